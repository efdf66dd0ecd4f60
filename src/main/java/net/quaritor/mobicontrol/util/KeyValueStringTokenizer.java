package net.quaritor.mobicontrol.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides the functionality for  tokenizing an input key-value pair string into keys. 
 * 
 */
public final class KeyValueStringTokenizer {

	/**
	 * These are package-private because KeyValueString uses them to split, unquote and escape.
	 */
	static final String KEY_DELIMITER = ";";
	static final String VALUE_DELIMITER= "=" ;
	static final String QUOTE = "\"" ;
	static final String ESCAPE_QUOTE = "`";
	static final String PIPE_DELIMITER = "|";
	static final String COLON_DELIMITER = ":";

	private static final Logger LOGGER = LoggerFactory.getLogger(KeyValueStringTokenizer.class);

	private static final int FIRST_MATCH = 1;
	private static final int SECOND_MATCH = 2;
	
	private KeyValueStringTokenizer() {
	}

	/**
	 * The strategy for tokenization begins with splitting the input key-value pair string by ; if there is a value enclosed by either ` or ",
	 * then this is preserved as a single token and the string is tokenized accordingly.
	 * 
	 * @psuedocode
	 * 1. parts <- split by delimiter
	 * 2. Iterate over the parts
	 *  		2.1 Concatenate it with the pending preceding parts if they are unbalanced.
	 *  		2.2 If the concatenation contains matching quotes, then accept it as a token.
	 *  		2.3 else keep it as pending and continue
	 */
	public static List<String> tokenize(String string) {
		final String delimiter = KEY_DELIMITER;
		// Example: a=1;b="x;y";c=2 splits into a=1, b="x, y", c=2 and yields the tokens a=1,
		// b="x;y" and c=2. split drops trailing empty strings, so a trailing ';' adds no token.
		String[] parts = string.split(Pattern.quote(delimiter));
		ImmutableList.Builder<String> tokens = ImmutableList.builder();
		String possibleToken = "";

		for(String part: parts) {
			// Rejoining with the delimiter restores the ';' that split removed inside a quoted
			// value.
			part = possibleToken.isEmpty() ? part: possibleToken.concat(delimiter).concat(part);

			// Empty parts from ";;" with nothing pending are dropped. Accepted tokens are trimmed.
			if (!part.isEmpty() && hasMatchingQuotes(part)) {
				tokens.add(part.trim());
				possibleToken = "";
				continue;
			}
			possibleToken = part;
		}
		
		// Text still unbalanced at the end is kept as one final token.
		if(!possibleToken.isEmpty()) {
			/* 
			 * If there are any pending characters, aka there are unmatched quotes in the string, that we could not identify while looping, then the below debug
			 * statements help us know which string had the issue. Also only this string is added at the end, which might lead to weird results downstream
			 */
			LOGGER.debug("Encountered unmatched quotes during parsing!! Appending the remaining piece as a fallback, but this will likely result in unexpected behaviour downstream!");
			LOGGER.debug("The faulty string: {}", string);
			tokens.add(possibleToken.trim());
		}

		return tokens.build();
	}

	/**
	 * This method first collects the opening quotes  and then closing quotes and the corresponding position of quotes in the string if there are any.
	 * If there is no opening quotes then the string is considered as true, although the closing quote can be present or not.</p>
	 * If there is an opening quote and there is no closing quote, then the string is considered to be unbalanced and hence false</p>
	 * If there is opening quotes and the closing quotes</br> The tokenizer checks whether it is nested or not, and makes sure that the quotes themselves are not nested and hence tokenizing it correctly.
	 * */
	private static boolean hasMatchingQuotes(String string) {
		
		// An opening quote is one directly after '=', with spaces allowed between them. A quote
		// anywhere else never opens.
		final Map<Integer,Character> openingQuotesPosition = getOpeningQuotes(string);
		if(openingQuotesPosition.isEmpty()) {
			return true;
		}
		// A closing quote is a run of quotes followed by ';' or the end of the string, and each
		// char in the run gets its own position.
		final Map<Integer,Character> closingQuotesPosition = getClosingQuotes(string);
		
		if(closingQuotesPosition.isEmpty()) {
			// there is atleast one opening quote, but if there is no closing quote
			// then the string contains unbalanced quotes and hence return false
			return false;
		}
		
		/*
		 * There are cases where - the closing quote matches with the opening quote
		 * but they are just inner nested quotes which before assuming to balance need to be ignored.
		 * Hence tracing the quotes and keeping track of them , if the last opening quote was not closed then the data is unbalanced.
		 * If all open quotes are closed then the data is balanced
		 */
	
		final Deque<Character> bracketTracker = new ArrayDeque<>();
		// Only positions up to the last quote found need scanning.
		final int maxLength = Math.max(Collections.max(openingQuotesPosition.keySet()), Collections.max(closingQuotesPosition.keySet()));
		
		for(int i=0; i<=maxLength;i++) {
			
			final Character openingQuote = openingQuotesPosition.get(i);
			final Character closingQuote = closingQuotesPosition.get(i);
			final boolean endsClosingRun = closingQuote != null && !closingQuotesPosition.containsKey(i + 1)
					&& closingQuote.equals(bracketTracker.peekFirst());
			
			// A position in both maps counts as opening, unless it ends its closing run and matches
			// the innermost open quote. For a="" the quote at 2 opens and the one at 3 closes.
			if(openingQuote != null && !endsClosingRun) {
				bracketTracker.addFirst(openingQuote);
			}
			
			else if ( (closingQuote !=null) && (closingQuote.equals(bracketTracker.peekFirst())) ) {
				bracketTracker.removeFirst();	
			}
		}
	
		// if all open quotes are closed then the data is balanced, if the last open quote was not closed then the data is unbalanced.
		return bracketTracker.isEmpty();
	}
	
	/*
	 * This method collects the position of opening quotes in a string if there are any.
	 */
	private static Map<Integer,Character> getOpeningQuotes(final String string) {
		// This matches '=', optional spaces, then one ` or ", capturing the quote.
		final String patternSequence = Pattern.quote(KeyValueStringTokenizer.VALUE_DELIMITER).concat("\\s*([")
											  .concat(KeyValueStringTokenizer.ESCAPE_QUOTE).concat(KeyValueStringTokenizer.QUOTE).concat("])");
		final Pattern pattern = Pattern.compile(patternSequence);
		final Matcher matcher = pattern.matcher(string);
		ImmutableMap.Builder<Integer,Character> openingQuotesPosition = ImmutableMap.builder();

		while(matcher.find()) {
			putMatchesFromString(openingQuotesPosition, matcher.group(FIRST_MATCH), matcher.start(FIRST_MATCH));
		} 

		return openingQuotesPosition.build();
	}	
	
	/*
	 * This method collects the position of both single or consecutive closing quotes in a string if there are any.
	 */
	private static Map<Integer,Character> getClosingQuotes(final String string) {
		// This matches a run of ` or " followed by optional spaces and then ';' (group 1), or by
		// the end of the input (group 2).
		final String patternSequence ="([".concat(KeyValueStringTokenizer.ESCAPE_QUOTE).concat(KeyValueStringTokenizer.QUOTE).concat("]+)\\s*")
										.concat(Pattern.quote(KeyValueStringTokenizer.KEY_DELIMITER)).concat("|([")
										.concat(KeyValueStringTokenizer.ESCAPE_QUOTE).concat(KeyValueStringTokenizer.QUOTE).concat("]+)\\s*$");
		
		final Pattern pattern = Pattern.compile(patternSequence);
		final Matcher matcher = pattern.matcher(string);
		final ImmutableMap.Builder<Integer,Character> closingQuotesPosition = ImmutableMap.builder();

		while(matcher.find()) {
			final String group = matcher.group(FIRST_MATCH);

			if (null == group) {
				putMatchesFromString(closingQuotesPosition, matcher.group(SECOND_MATCH), matcher.start(SECOND_MATCH));
				continue;
			}
			putMatchesFromString(closingQuotesPosition, group, matcher.start(FIRST_MATCH));
		} 

		return closingQuotesPosition.build();
	}
	
	/*
	 * This method adds entries into the given map builder.
	 * In case, if the match is a set of either single or consecutive quotes then this places the position and the quote itself into the map. 
	 */
	private static void putMatchesFromString(final ImmutableMap.Builder<Integer,Character> map, final String matches, final int position) {
		char[] consecutiveBrackets =matches.toCharArray();
		for(int i=0 ; i< consecutiveBrackets.length ;i++) {
			// For a run "" found at 5, positions 5 and 6 are recorded.
			map.put(position + i , consecutiveBrackets[i]);
		} 
	}
}
