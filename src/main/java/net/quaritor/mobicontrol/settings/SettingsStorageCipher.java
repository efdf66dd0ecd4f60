/*
 * Two-way byte-array transform used to protect selected stored settings values.
 */
package net.quaritor.mobicontrol.settings;

public interface SettingsStorageCipher {

    byte[] decrypt(byte[] encrptedBytes);

    byte[] encrypt(byte[] decryptedBytes);

}
