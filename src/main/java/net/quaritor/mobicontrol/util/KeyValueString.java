package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides utilities for Key value string.
 * <p><p/>
 * For Example:<br/>
 * {@code Age=15;Error=true;Message="Hello World"} <p/>
 * This data when saved in this class then be queried using {@code keyStr.getInt("Age")} and the return would in <i>Integer</i> type.
 * Similarly, long, string, boolean, etc. can be retrieved. <br/>
 * The retrieved value in a map is an Object type, based on the type of data the map object can be converted into expected return type.
 */
public class KeyValueString {
	/**
	 * Insertion order is kept, so serialize and toList emit keys in the order they were added.
	 * Overwriting a key keeps its first position.
	 */
	private final Map<String, Object> keys = new LinkedHashMap<>();
	private final String quote;
	/**
	 * Only the first '=' separates key from value, so "a=b=c" gives key "a" and value "b=c".
	 */
	private static final int LIMIT = 2;
	/**
	 * A quoted value must be longer than its two quotes to be unquoted, so "" is stored as the
	 * two-quote string itself.
	 */
	private static final int NON_EMPTY_QUOTED_STRING_LENGTH = 2;

	public static class Pair {
		private final String key;
		private final String value;

		public Pair(final String key, final String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	public KeyValueString() {
		this.quote = "\"";
	}

	/**
	 * This char is used only when writing string values. deserialize always recognises both " and
	 * `.
	 */
	public KeyValueString(final char quote) {
		this.quote = String.valueOf(quote);
	}

	/**
	 * Constructor to de-serialize from string
	 * @param data which contains data pairs (special characters are need to be escaped)
	 */
	public KeyValueString(final String data) {
		this();
		deserialize(data);
	}

	public KeyValueString(final String data, final char quote) {
		this(quote);
		deserialize(data);
	}

	/**
	 * A pair with a null key or value is skipped by addString.
	 */
	public KeyValueString(final List<Pair> list) {
		this();
		for (final Pair keyValuePair : list) {
			addString(keyValuePair.getKey(), keyValuePair.getValue());
		}
	}

	/**
	 * convenience method to empty this of keys
	 */
	public void empty() {
		keys.clear();
	}

	/**
	 * Returns true if this contains the (case-sensitive) given key.
	 * @param key the key to be checked for existence.
	 * @return true if the key exits; otherwise false.
	 */
	public boolean containsKey(final String key) {
		return keys.containsKey(key);
	}

	/**
	 * Returns how many keys are contained in this.
	 * @return the number of keys.
	 */
	public int getCount() {
		return keys.size();
	}

	/**
	 * Returns how many keys are contained in this.
	 *
	 * @return the number of keys.
	 */
	public int size() {
		return keys.size();
	}

	/**
	 * Get a reference to the underlying hash table.
	 * @return the hash table with all the keys
	 */
	public Map<String, Object> getHashtable() {
		// The live map is returned, so changes to it change this object.
		return keys;
	}

	public Object remove(final String key) {
		return keys.remove(key);
	}

	/**
	 * Adds a key with the given value to this. If there is already a value for this key, then it will be overwritten.
	 * @param key the key.
	 * @param value the value.
	 */
	public void addKey(final String key, final Object value) {
		keys.put(key, value);
	}

	/**
	 * Returns the value for the given key.
	 * @param key the key.
	 * @return the value for the given key {@code key}, or {@code null} if there is no corresponding value.
	 */
	public Object getKey(final String key) {
		return keys.get(key);
	}

	/**
	 * Gets a list of keys beginning with the specified prefix
	 */
	public List<String> getKeysWithPrefix(final String prefix) {
		final List<String> retVal = new ArrayList<>();
		for (final String key : keys.keySet()) {
			if (key.startsWith(prefix)) {
				retVal.add(key);
			}
		}
		return retVal;
	}

	///// Strings //////

	/**
	 * Adds a string to this.
	 * @param key name of the key.
	 * @param value string value for the given key.
	 */
	public void addString(final String key, final String value) {
		// A null key or value is ignored here, while addKey stores it.
		if (key == null || value == null) {
			return;
		}
		keys.put(key, value);
	}

	/**
	 * Gets a string from this based on {@code key} specified. The key lookup is case-insensitive.
	 * @param key name of the key
	 * @return the value if there is a value for the given key, otherwise {@code null}.
	 */
	public String getStringIgnoreCase(final String key) {
		for (final String tmpKey : keys.keySet()) {
			// The first key in insertion order that matches without regard to case wins.
			if (tmpKey.compareToIgnoreCase(key) == 0) {
				return getString(tmpKey);
			}
		}
		return null;
	}

	/**
	 * 
	 * @param key The key to lookup
	 * @return The value for the given key as a string, otherwise <i>null</i>
	 */
	public String getString(final String key) {
		// Other types go through String.valueOf, so Integer 15 gives "15" and Boolean true gives
		// "true".
		final Object result = keys.get(key);
		if (result instanceof String) {
			return (String) result;
		}
		if (result == null) {
			return null;
		}
		return String.valueOf(result);
	}

	///// Ints /////

	/**
	 * Adds a short to this.
	 * @param key name of the key.
	 * @param value short value for the given key.
	 */
	public void addShort(final String key, final Short value) {
		keys.put(key, value);
	}

	/**
	 * Gets a Short from this.
	 * @param key name of the key.
	 * @return the value if there is a Short for the given key, otherwise {@code null}.
	 */
	public Short getShort(final String key) {
		final Object result = keys.get(key);
		if (result == null) {
			return null;
		}
		if (result instanceof Number) {
			// Wider numbers are narrowed, e.g. 70000 becomes 4464 (70000 - 65536).
			return ((Number) result).shortValue();
		}
		if (result instanceof Character) {
			return (short) (char) (Character) result;
		}
		if (result instanceof String) {
			// An unparsable string becomes 0, not null. Types other than these, such as Boolean,
			// give null.
			return (short) fromString((String) result);
		}
		return null;
	}

	/**
	 * Adds an int to this.
	 * @param key name of the key.
	 * @param value int value for the given key.
	 */
	public void addInt(final String key, final Integer value) {
		keys.put(key, value);
	}

	/**
	 * Gets an int from this.
	 * @param key name of the key.
	 * @return the value if there is a Int for the given key, otherwise {@code null}.
	 */
	public Integer getInt(final String key) {
		Assert.hasLength(key, "key parameter can't be null or empty.");

		final Object result = keys.get(key);
		if (result == null) {
			return null;
		}
		if (result instanceof Number) {
			return ((Number) result).intValue();
		}
		if (result instanceof Character) {
			// A char gives its code, e.g. 'A' gives 65.
			return (int) (char) (Character) result;
		}
		if (result instanceof String) {
			return (int) fromString((String) result);
		}
		return null;
	}

	/**
	 * Gets an int from this.
	 * @param key name of the key.
	 * @param defaultVal integer value to be used as a default value.
	 * @return the value if there is a Int for the given key, otherwise {@code defaultValue}.
	 */
	public int getInt(final String key, final int defaultVal) {
		Assert.hasLength(key, "key parameter can't be null or empty.");
		final Integer result = getInt(key);
		return (result == null) ? defaultVal : result;
	}

	////// Long ////


	/**
	 * Adds a long to this.
	 * @param key name of the key.
	 * @param value long value for the given key.
	 */
	public void addLong(final String key, final Long value) {
		keys.put(key, value);
	}

	/**
	 * Gets a long from this.
	 * @param key name of the key.
	 * @return the value if there is a long for the given key, otherwise {@code null}.
	 */
	public Long getLong(final String key) {
		final Object result = keys.get(key);
		if (result == null) {
			return null;
		}
		if (result instanceof Number) {
			return ((Number) result).longValue();
		}
		if (result instanceof Character) {
			return (long) (char) (Character) result;
		}
		if (result instanceof String) {
			return fromString((String) result);
		}
		return null;
	}

	/**
	 * Gets a long from this.
	 * @param key name of the key.
	 * @param defaultVal a default value to be used instead of null
	 * @return the value if there is a Long for the given key, otherwise {@code defaultValue}.
	 */
	public long getLong(final String key, final long defaultVal) {
		final Long result = getLong(key);
		return (result == null) ? defaultVal : result;
	}

	/**
	 * Gets a byte from this.
	 * @param key name of the key.
	 * @return the value if there is a byte for the given key, otherwise {@code null}.
	 */
	public Byte getByte(final String key) {
		final Object result = keys.get(key);
		if (result == null) {
			return null;
		}
		if (result instanceof Number) {
			return ((Number) result).byteValue();
		}
		if (result instanceof Character) {
			return (byte) (char) (Character) result;
		}
		if (result instanceof String) {
			return (byte) fromString((String) result);
		}
		return null;
	}

	///// Chars /////

	/**
	 * Adds a char to this.
	 * @param key name of the key.
	 * @param value char value for the given key.
	 */
	public void addChar(final String key, final Character value) {
		keys.put(key, value);
	}

	/**
	 * Gets a char from this.
	 * @param key name of the key.
	 * @return the value if there is a char for the given key, otherwise {@code null}
	 */
	public Character getChar(final String key) {
		final Object result = keys.get(key);
		if (result == null) {
			return null;
		}
		// Only Character values are returned, so a String "x" gives null.
		return (result instanceof Character) ? (Character)result : null;
	}

	///// Boolean /////

	/**
	 * Adds a boolean to this.
	 * @param key name of the key
	 * @param value boolean value for the key {@code key}
	 */
	public void addBoolean(final String key, final boolean value) {
		// serialize writes booleans as '1' or '0', which deserialize reads back as Integer.
		keys.put(key, value);
	}

	/**
	 * Gets a boolean from this.
	 * @param key name of the key
	 * @param defaultVal a default value to be used instead of null
	 * @return the boolean value for {@code key} if it exists and is convertible; otherwise {@code defaultVal}.
	 */
	public boolean getBoolean(final String key, final boolean defaultVal) {
		final Object result = keys.get(key);
		if (result != null) {
			if (result instanceof Boolean) {
				return (Boolean) result;
			}
			if (result instanceof Number) {
				// intValue truncates, so 0.5 gives 0 (false), and 4294967296L gives 0 (false).
				return ((Number) result).intValue() != 0;
			}
			if (result instanceof Character) {
				return (Character) result != 0;
			}
			if (result instanceof String) {
				// Strings count only as numbers: "1" is true, while "true" parses to 0 and reads
				// as false.
				return fromString((String) result) != 0;
			}
		}
		return defaultVal;
	}

	/// Serialize
	/**
	 * Deserializes the data using a tokenizer strategy in order to convert <i>key-value</i> pair into separated keys.
	 */

	public void deserialize(final String data) {
		// Existing keys are cleared first, so the data replaces the content instead of merging
		// into it.
		empty();
		final List<String> tokens = KeyValueStringTokenizer.tokenize(data);
		for (final String token : tokens) {
			final String[] keyValuePair = token.split(KeyValueStringTokenizer.VALUE_DELIMITER, LIMIT);
			// Tokens with an empty key are skipped.
			if (!StringUtils.isEmpty(keyValuePair[0])) {
				addDeserializedKeyAndValueToMap(keyValuePair[0], keyValuePair.length > 1 ? keyValuePair[1] : "");
			}
		}
	}

	private void addDeserializedKeyAndValueToMap(final String key, final String value) {
		// If there is a value enclosed inside ` or ", then this needs to be preserved while deserialization and is added to the map as a string.
		// else it is first checked whether it is an integer, if not then added as string.
		final int totalLength = value.length();
		// Backtick or double quotes, the same char at both ends, are stripped once, e.g. b="x;y"
		// stores x;y.
		if ((isSurroundedBy(value, KeyValueStringTokenizer.ESCAPE_QUOTE) || isSurroundedBy(value, KeyValueStringTokenizer.QUOTE))
				&& totalLength > NON_EMPTY_QUOTED_STRING_LENGTH) {
			addString(key, value.substring(1, totalLength - 1));
		} else {
			// Unquoted values that parse as integers are stored as Integer, so serialize writes
			// them back unquoted.
			final Optional<Integer> possibleNumericValue = ParseUtils.parseInteger(value);

			if (possibleNumericValue.isPresent()) {
				addInt(key, possibleNumericValue.get());
			} else {
				addString(key, value);
			}
		}
	}

	private static boolean isSurroundedBy(final String string, final String stringToCheck) {
		return string.startsWith(stringToCheck) && string.endsWith(stringToCheck);
	}

	public String serialize() {
		return serialize(KeyValueStringTokenizer.KEY_DELIMITER);
	}

	public String serialize(KeyValueStringUnicodeEscaper stringUnicodeEscaper) {
		return serialize(KeyValueStringTokenizer.KEY_DELIMITER, stringUnicodeEscaper);
	}

	public String serialize(final String keyDelimiter) {
		return serialize(keyDelimiter, KeyValueStringUnicodeEscaperFactory.NULL_ESCAPER);
	}

	/**
	 * This mutates the escaper's replacement sequences, so one instance reflects the delimiter and
	 * quote of its latest call. Empty keys write only the escaped value, with no '='.
	 */
	public String serialize(final String keyDelimiter, KeyValueStringUnicodeEscaper stringUnicodeEscaper) {
		final StringBuilder sb = new StringBuilder();
		stringUnicodeEscaper.setReplacementSequences(keyDelimiter, quote);
		for (final Map.Entry<String, Object> entry : keys.entrySet()) {
			final Object value = entry.getValue();
			final String key = stringUnicodeEscaper.escape(entry.getKey());
			if (key.length() == 0) {
				sb.append(stringUnicodeEscaper.escape(value));
			} else {
				sb.append(key);
				sb.append(KeyValueStringTokenizer.VALUE_DELIMITER);

				if (value instanceof String) {
					sb.append(quote);
					sb.append(stringUnicodeEscaper.escape((String) value));
					sb.append(quote);
				} else if (value instanceof Boolean) {
					// Unlike the other values, booleans bypass the escaper.
					sb.append((boolean) value ? '1' : '0');
				} else {
					sb.append(stringUnicodeEscaper.escape(value));
				}
			}
			sb.append(keyDelimiter);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return serialize();
	}

	/**
	 * Keys already present are overwritten by the other object's values. merge does the same.
	 */
	public void append(KeyValueString string) {
		keys.putAll(string.getHashtable());
	}

	/**
	 * @return string values in a pipe delimited system, as key:value|key:value
	 */
	public String asPipedString() {
		StringBuilder sb = new StringBuilder();
		final Map<String, Object> hash = getHashtable();

		// A fresh escaper per call escapes '|' and ':' along with the default '\' and '='.
		KeyValueStringUnicodeEscaper escaper = new KeyValueStringUnicodeEscaper.UnicodeEscaper();
		escaper.setReplacementSequences(KeyValueStringTokenizer.PIPE_DELIMITER, KeyValueStringTokenizer.COLON_DELIMITER);
		for (final Map.Entry<String, Object> entry : hash.entrySet()) {
			appendDelimiter(sb, escaper, entry, KeyValueStringTokenizer.COLON_DELIMITER, KeyValueStringTokenizer.PIPE_DELIMITER);
		}
		return sb.toString();
	}

	/**
	 * To be used on compact values
	 * @return key value string as key=value;key=value
	 */
	public String asColonString() {
		StringBuilder sb = new StringBuilder();
		final Map<String, Object> hash = getHashtable();

		KeyValueStringUnicodeEscaper escaper = new KeyValueStringUnicodeEscaper.UnicodeEscaper();
		// Along with the defaults, ';' and '|' are escaped.
		escaper.setReplacementSequences(KeyValueStringTokenizer.PIPE_DELIMITER, KeyValueStringTokenizer.KEY_DELIMITER);
		for (final Map.Entry<String, Object> entry : hash.entrySet()) {
			appendDelimiter(sb, escaper, entry, KeyValueStringTokenizer.VALUE_DELIMITER, KeyValueStringTokenizer.KEY_DELIMITER);
		}
		return sb.toString();
	}

	private static void appendDelimiter(StringBuilder sb, KeyValueStringUnicodeEscaper stringUnicodeEscaper,
			Map.Entry<String, Object> entry, String equalSign, final String delimiter) {
		final String key = entry.getKey();
		final Object value = entry.getValue();
		sb.append(stringUnicodeEscaper.escape(key));
		sb.append(equalSign);
		if (value instanceof String) {
			sb.append(stringUnicodeEscaper.escape((String) value));
		} else if (value instanceof Boolean) {
			sb.append(value);
		} else {
			// Other values are written with String.valueOf. A null value is written as "null".
			sb.append(String.valueOf(value));
		}
		sb.append(delimiter);
	}

	public void merge(final KeyValueString keyValueString) {
		for (final Map.Entry<String, Object> entry : keyValueString.getHashtable().entrySet()) {
			addKey(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * This method simply converts the tokens into key-value pair and store it in list
	 * @return List of Pair
	 */
	public List<Pair> toList() {
		final List<Pair> list = new ArrayList<>();
		// This parses toString(), so string values come back with their quotes and booleans as "1"
		// or "0". The first '=' in each piece is the split point, and pieces without '=' are
		// dropped.
		final List<String> pairToken = StringUtils.split(toString(), KeyValueStringTokenizer.KEY_DELIMITER);

		for (final String pair : pairToken) {
			final String trimmedPair = pair.trim();
			final int indexOfEqualsSign = trimmedPair.indexOf('=');

			if (indexOfEqualsSign != -1) {
				final String key = trimmedPair.substring(0, indexOfEqualsSign);
				final String value = trimmedPair.substring(indexOfEqualsSign + 1, trimmedPair.length());
				list.add(new Pair(key, value));
			}
		}
		return list;
	}

	/**
	 * A string that ParseUtils.parseLong cannot parse counts as 0.
	 */
	private static long fromString(final String s) {
		return ParseUtils.parseLong(s).or(0L);
	}
}
