/*
 * Stores strings and ints in two append-only lists, each read back in write order through its own
 * cursor. Booleans share the int list as 1 or 0, so reads must follow the same interleaving of
 * ints and booleans as the writes.
 */
package net.quaritor.mobicontrol.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JavaParcel implements Serializable {

	private final List<String> strings = new ArrayList<String>(0);
	private final List<Integer> integers = new ArrayList<Integer>(0);
	private int stringIndex;
	private int integerIndex;

	public void writeString(String string) {
		strings.add(string);
	}

	public String readString() {
		// Once every string has been read, this returns null instead of throwing.
		if (stringIndex >= strings.size()) {
			return null;
		}

		String readString = strings.get(stringIndex);
		stringIndex++;
		return readString;
	}

	public void writeInt(int number) {
		integers.add(number);
	}

	public int readInt() {
		// Once every int has been read, this returns 0, so readBoolean then yields false.
		if (integerIndex >= integers.size()) {
			return 0;
		}

		int readInt = integers.get(integerIndex);
		integerIndex++;
		return readInt;
	}

	public void writeBoolean(boolean value) {
		integers.add(value ? 1 : 0);
	}

	public boolean readBoolean() {
		return readInt() == 1;
	}
}
