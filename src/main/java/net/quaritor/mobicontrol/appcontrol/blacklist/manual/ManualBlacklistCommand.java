/*
 * Script command that reads an option word and optional arguments, then passes the request to the
 * handler. The first argument is lower-cased with the English locale and looked up among the
 * option names. The remaining arguments go to the chosen option. An unknown option falls back to a
 * do-nothing option, and the command still returns OK. Only an empty argument array returns
 * FAILED. Enum constants are process-wide singletons, so the handler is stored on the chosen
 * constant just before each execute.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Locale;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManualBlacklistCommand implements ScriptCommand {

    public static final String NAME = "manualblacklist";
    private static final Logger LOGGER = LoggerFactory.getLogger(ManualBlacklistCommand.class);
    /**
     * The single required argument is the option word; every option accepts any number of further
     * arguments, including none.
     */
    private static final int MINIMUM_ARGS = 1;
    private final ManualBlacklistCommandHandler manualBlacklistCommandHandler;

    @Inject
    public ManualBlacklistCommand(final ManualBlacklistCommandHandler manualBlacklistCommandHandler) {
        this.manualBlacklistCommandHandler = manualBlacklistCommandHandler;
    }

    @Override
    public ScriptResult execute(String[] args) {
        LOGGER.debug("executing {} {} command..", NAME, Arrays.toString(args));
        return doProcess(args);
    }

    private ScriptResult doProcess(String[] input) {
        if (input.length < MINIMUM_ARGS) {
            LOGGER.error("not enough parameters for {}: {}", NAME, Arrays.toString(input));
            return ScriptResult.FAILED;
        }

        // Locale.ENGLISH keeps lower-casing independent of the device locale, so "ADDALLOWED"
        // always becomes "addallowed".
        final String commandOption = input[0].toLowerCase(Locale.ENGLISH);
        // The option word is dropped from the arguments. For example, ["add", "a.b", "c.d"]
        // selects ADD with ["a.b", "c.d"], and ["list"] yields an empty array.
        final String[] commandArguments = Arrays.copyOfRange(input, 1, input.length);

        // OK is returned for any option, including an unrecognised one. Exceptions thrown by the
        // handler are not caught here.
        ManualBlacklistOptions.getByName(commandOption).init(manualBlacklistCommandHandler).execute(commandArguments);
        LOGGER.debug("completed {} command", NAME);
        return ScriptResult.OK;
    }

    private enum ManualBlacklistOptions {
        /**
         * ON, OFF, LIST and RESET ignore any arguments given after the option word.
         */
        ON("on") {
            @Override
            protected void execute(String[] parameters) {
                handler.turnOnApplicationBlacklist();
            }
        },
        OFF("off") {
            @Override
            protected void execute(String[] parameters) {
                handler.turnOffApplicationBlacklist();
            }
        },
        /**
         * Passes the remaining arguments as they are, so "add" with nothing after it hands the
         * handler an empty array.
         */
        ADD("add") {
            @Override
            protected void execute(String[] input) {
                handler.addBlacklistedPackages(input);
            }
        },
        REMOVE("remove") {
            @Override
            protected void execute(String[] input) {
                handler.removeBlacklistedPackages(input);
            }
        },
        LIST("list") {
            @Override
            protected void execute(String[] parameters) {
                handler.logBlacklistedPackages();
            }
        },
        RESET("reset") {
            @Override
            protected void execute(String[] parameters) {
                handler.resetBlacklist();
            }
        },
        ADD_ALLOWED("addallowed") {
            @Override
            protected void execute(String[] input) {
                handler.addAllowedActivity(input);
            }
        },
        REMOVE_ALLOWED("removeallowed") {
            @Override
            protected void execute(String[] input) {
                handler.removeAllowedActivity(input);
            }
        },
        /**
         * Fallback returned by getByName when no other name matches, which lets an unknown option
         * succeed without doing anything.
         */
        NULL_OPTION("") {
            @Override
            protected void execute(String[] parameters) {
                // do nothing
            }
        };

        private final String name;
        /**
         * The handler is mutable state on a shared enum constant; it is set by init immediately
         * before execute on every command run.
         */
        protected ManualBlacklistCommandHandler handler;

        ManualBlacklistOptions(final String name) {
            this.name = name;
        }

        /**
         * Searches the constants in declaration order with an exact, case-sensitive comparison.
         * The caller lower-cases the word first, and all names are lower case.
         */
        private static ManualBlacklistOptions getByName(final String value) {
            for (ManualBlacklistOptions option : values()) {
                if (value.equals(option.name)) {
                    return option;
                }
            }
            return NULL_OPTION;
        }

        protected abstract void execute(final String[] parameters);

        /**
         * Returns the same constant, so the handler can be stored and execute called in one
         * chained expression.
         */
        private ManualBlacklistOptions init(ManualBlacklistCommandHandler handler) {
            this.handler = handler;
            return this;
        }
    }
}
