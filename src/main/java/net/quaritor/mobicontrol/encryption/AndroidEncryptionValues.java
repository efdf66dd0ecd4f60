/*
 * Keeps two independent sets of integer encryption values, active and default. Callers fill them
 * through the add methods and then test membership.
 */
package net.quaritor.mobicontrol.encryption;

import java.util.HashSet;
import java.util.Set;

public class AndroidEncryptionValues {

	private final Set<Integer> activeEncryptionValues;
	private final Set<Integer> defaultEncryptionValues;

	public AndroidEncryptionValues() {
		this.activeEncryptionValues = new HashSet<Integer>();
		this.defaultEncryptionValues = new HashSet<Integer>();
	}

	/**
	 * Adding a value twice has no effect because both collections are sets, and one value may sit
	 * in both sets.
	 */
	public void addActiveEncryptionValue(final int value) {
		this.activeEncryptionValues.add(value);
	}

	public void addDefaultEncryptionValue(final int value) {
		this.defaultEncryptionValues.add(value);
	}

	/**
	 * Returns false for any value that was never added.
	 */
	public boolean isActiveEncryptionValue(final int value) {
		return this.activeEncryptionValues.contains(value);
	}

	public boolean isDefaultEncryptionValue(final int value) {
		return this.defaultEncryptionValues.contains(value);
	}

}
