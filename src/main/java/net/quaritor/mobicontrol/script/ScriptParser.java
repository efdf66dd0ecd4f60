/*
 * Turns script text into command descriptors. Line endings become "\n", and a StringTokenizer
 * returns the delimiters themselves as tokens. nextStatement collects words from next() until a
 * line ends; next() handles whitespace, backslash escapes, quotes and ';' comments. ParserState
 * carries the current delimiter set across calls and statements, because the tokenizer keeps
 * whatever set its last nextToken call used. Non-empty statements become descriptors, and "notify
 * kiosk off" statements are moved to the front.
 */
package net.quaritor.mobicontrol.script;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import net.quaritor.mobicontrol.toggle.ToggleRouter;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SCRIPT PARSER extracts one or more commands from the script source supplied as the text input. All the spaces
 * and comments are stripped away from the commands. However, multiple lines for text broken up with quotes are
 * preserved in the command argument.
 *
 * The parser output is a List of command descriptors, where each element is one command.
 */
public final class ScriptParser {
    public static final String MC_199183_TOGGLE_ID = "MC-199183";
    private static final String COMMAND_DESCRIPTOR_NOTIFY = "notify";
    private static final Logger LOGGER = LoggerFactory.getLogger(ScriptParser.class);
    private static final String SPACE = " ";
    private static final String COMMENT = ";";

    public static final String MC_203739_TOGGLE_ID = "MC-203739";

    private static final String SQUOTE = "'";
    private static final String QUOTE = "\"";
    private static final String TAB = "\t";

    private static final Set<String> QUOTE_SET = new HashSet<>();

    private static class ParserState {
        private String delimiter;

        ParserState(String delimiter) {
            this.delimiter = delimiter;
        }

        String getDelimiter() {
            return delimiter;
        }

        void setDelimiter(String delimiter) {
            this.delimiter = delimiter;
        }
    }

    static {
        QUOTE_SET.add(QUOTE);
        QUOTE_SET.add(SQUOTE);
    }

    private static final String BSLASH = "\\";
    private static final Set<String> EOL = new HashSet<>();
    private static final Set<String> WHITESPACE = new HashSet<>();
    private static final Set<String> SPECIAL_CHARACTERS = new HashSet<>();
    private static final String DELIMITERS;

    static {
        EOL.add("\n");
        EOL.add("\r");
        WHITESPACE.add(SPACE);
        WHITESPACE.add(TAB);
        WHITESPACE.addAll(EOL);
        SPECIAL_CHARACTERS.add(BSLASH);
        // Outside quotes, every character of this string splits tokens and is itself returned as a
        // token.
        DELIMITERS = QUOTE + SQUOTE + EOL + COMMENT + SPACE + TAB;
    }

    private ScriptParser() {
        // don't
    }

    // Receives a text written in script language and extracts commands from it.
    public static List<ScriptCommandDescriptor> parse(String strInput) {
        // Empty or whitespace-only input only logs a warning; it yields an empty list.
        if (StringUtils.isEmpty(strInput.trim())) // received empty script
        {
            LOGGER.warn("script command: ! received empty script message");
        }

        if (StringUtils.hasAmbiguousCharacter(strInput)) {
            LOGGER.warn("SCRIPT CONTAINS AN AMBIGUOUS UNICODE CHARACTER! IT WILL LIKELY NOT WORK AS EXPECTED!");
        }

        // Both "\r\n" and a lone "\r" become "\n", so a CRLF ends one line rather than two.
        final String input = strInput.replaceAll("\r\n?", "\n");

        final StringTokenizer tokenizer = new StringTokenizer(input, DELIMITERS, true);
        // Starts with the default set, which nextToken then reuses until a quote switches it.
        final ParserState parserState = new ParserState(DELIMITERS);
        final List<ScriptCommandDescriptor> statements = new LinkedList<>();

        while (hasNext(tokenizer)) {
            final List<String> cmd = nextStatement(tokenizer, parserState);
            if (!cmd.isEmpty()) { // skip empty commands
                if (ToggleRouter.isEnabledStatic(MC_199183_TOGGLE_ID)) {
                    RecordModeScriptHelper.processRecordCommand(tokenizer, cmd);
                }

                final ScriptCommandDescriptor commandDescriptor = new ScriptCommandDescriptor(cmd);
                String[] arguments = commandDescriptor.getArguments();
                boolean hasArguments = arguments != null;

                // Matches exactly two arguments, "kiosk" and "off", ignoring case.
                boolean hasKioskOffArguments = (arguments.length == 2) && "kiosk".equalsIgnoreCase(arguments[0]) && "off".equalsIgnoreCase(arguments[1]);
                // "notify kiosk off" is moved to the front of the script
                if (COMMAND_DESCRIPTOR_NOTIFY.equalsIgnoreCase(commandDescriptor.getName()) && hasArguments && hasKioskOffArguments) {
                    // Example: lines "a", "notify kiosk off", "b" give [notify kiosk off, a, b].
                    // Several such lines end up in reverse order, the last one first.
                    statements.add(0, commandDescriptor);
                } else {
                    statements.add(commandDescriptor);
                }
            }
        }

        // Unmodifiable; LegacyScriptExecutor.execute(String) copies it before removing commands.
        return Collections.unmodifiableList(statements);
    }

    private static boolean hasNext(StringTokenizer tokenizer) {
        return tokenizer.hasMoreTokens();
    }

    // Reads the next token of a statement into the builder; returns true when the statement ends
    private static boolean next(StringBuilder builder, StringTokenizer tokenizer, ParserState state) {
        // Clears the word from the previous call before reading one word. The return value is true
        // when the statement ends.
        builder.setLength(0);

        if (!hasNext(tokenizer)) {
            return true;
        }

        boolean prevQuote = false;
        boolean isParsed = false;
        // Starts true, so running out of tokens also ends the statement.
        boolean isEOL = true;

        while (!isParsed && hasNext(tokenizer)) {
            final String token = tokenizer.nextToken(state.getDelimiter());

            if (WHITESPACE.contains(token)) {
                isEOL = EOL.contains(token);

                // Leading spaces are skipped, but a newline ends the statement even when no word
                // was read.
                if ((builder.length() > 0) || isEOL) {
                    isParsed = true;
                }
            } else if (SPECIAL_CHARACTERS.contains(token)) {
                // Keep the backslash unless it escapes whitespace or a quote, then add the escaped token
                final String nextToken = tokenizer.nextToken(state.getDelimiter());

                // Inside quotes, where backslash is a delimiter, an escaped quote keeps only the
                // quote, so "a\"b" yields a"b. Any other following token keeps the backslash.
                if (!WHITESPACE.contains(nextToken) && !QUOTE_SET.contains(nextToken)) {
                    builder.append(token);
                }

                builder.append(nextToken);
            } else if (QUOTE_SET.contains(token)) {
                // A closing quote restores the defaults. Quotes themselves are never appended, so
                // "" adds nothing to the word.
                if (prevQuote) {
                    prevQuote = false;
                    state.setDelimiter(DELIMITERS);
                } else {
                    prevQuote = true;
                    // After an opening quote, only that quote character and backslash split
                    // tokens. Spaces, newlines, ';' and the other quote kind therefore stay
                    // literal until the same quote closes.
                    state.setDelimiter(token.equals(state.getDelimiter()) ? DELIMITERS : (token + BSLASH));
                }
            } else if (COMMENT.equals(token)) {
                // A comment ends both the word and the statement.
                skipComment(token, tokenizer);
                isParsed = true;
                isEOL = true;
            } else {
                builder.append(token);
            }
        }

        // Warns only when a line or the input ends with a quote still open.
        if (prevQuote && isEOL) {
            LOGGER.warn("finished in improper parser state. No closing quote was found");
        }

        return isEOL;
    }

    private static void skipComment(String token, StringTokenizer tokenizer) {
        // Stops after consuming the newline, so the next statement starts on the following line.
        while (tokenizer.hasMoreTokens() && !EOL.contains(token)) {
            token = tokenizer.nextToken();
        }
    }

    /**
     * Collects words until next() reports a line end. An empty word stops early, so a blank or
     * comment-only line gives an empty list, which parse skips.
     */
    private static List<String> nextStatement(StringTokenizer tokenizer, ParserState state) {
        final List<String> statement = new ArrayList<>();
        final StringBuilder builder = new StringBuilder();
        boolean isEOL = false;

        while (hasNext(tokenizer)) {
            isEOL = next(builder, tokenizer, state);
            final String cmd = builder.toString();

            if (builder.length() > 0) {
                statement.add(cmd);
            } else {
                break;
            }

            if (isEOL) {
                break;
            }
        }

        return statement;
    }
}
