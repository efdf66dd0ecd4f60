/*
 * Stores bytes as encrypted files in the app data folder. Each logical name maps to a path with a
 * fixed prefix; the settings cipher encrypts data before writing and decrypts it after reading.
 * Rename falls back to decrypt, re-encrypt and delete when a plain rename fails. I/O failures are
 * logged rather than thrown and show up as a false result or an empty array.
 */
package net.quaritor.mobicontrol.storage.helper;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.settings.SettingsStorageCipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSecureFileManager implements SecureFileManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSecureFileManager.class);

    private final Environment environment;
    private final SettingsStorageCipher cipher;

    @Inject
    public DefaultSecureFileManager(final Environment environment, SettingsStorageCipher cipher){
        this.environment = environment;
        this.cipher = cipher;
    }

    @Override
    public void removeFile(final String fileName) {
        final String filePath = getFilePath(fileName);
        final  File file = new File(filePath);
        // Short-circuits: a missing file is never passed to delete, and it logs the same warning
        // as a failed delete.
        if (!file.exists() || !file.delete()) {
            LOGGER.warn("can't find or delete file name={}", filePath);
        }
    }

    @Override
    public String getFilePath(final String fileName) {
        // Plain concatenation adds no separator, so the folder value needs a trailing one; a
        // folder ending in a separator plus name keys ends in secure_file_keys.
        return environment.getAppDataFolder() + SecureFilePrefix.SECURE_FILE_PREFIX + fileName;
    }

    @Override
    public boolean encryptAndSaveDataToFile(final byte[] data, final String fileName){
        final String filePath = getFilePath(fileName);
        // Encrypting before the stream opens means an exception from the cipher leaves any
        // existing file untruncated.
        final byte[] encryptedData = cipher.encrypt(data);
        try(final FileOutputStream fos = new FileOutputStream(filePath)){
            fos.write(encryptedData);
            // True only after the full encrypted buffer was written without an IOException.
            return true;
        } catch (FileNotFoundException e) {
            LOGGER.error("can't find file name={}", filePath, e);
        } catch (IOException e) {
            LOGGER.error("can't write into file name={}", filePath, e);
        }
        return false;
    }

    @Override
    public byte[] readAndDecryptFromFile(final String fileName){
        final String filePath = getFilePath(fileName);
        // Stays empty when the file is missing or cannot be opened or read.
        byte[] data = new byte[0];
        try (final FileInputStream fis = new FileInputStream(filePath)) {
            // available() is taken as the file size; if read returns a different count, decryption
            // is skipped and the buffer is returned as read.
            int size = fis.available();
            data = new byte[size];
            if (fis.read(data) == size) {
                data = cipher.decrypt(data);
            }
        } catch (FileNotFoundException e) {
            LOGGER.error("can't find file name={}", filePath, e);
        } catch (IOException e) {
            LOGGER.error("can't read from file name={}", filePath, e);
        }
        return data;
    }

    @Override
    public void renameFile(final String fileName, String newFileName) {
        // If renameTo fails, fall back to a copy: decrypt the old file, encrypt it again under the
        // new name, then delete the old file once the data was read and saved.
        if(!new File(getFilePath(fileName)).renameTo(new File(getFilePath(newFileName)))){
            final byte[] data = readAndDecryptFromFile(fileName);
            // An empty result counts as failure, so the old file is kept when nothing was read or
            // the new file was not written.
            if (data.length > 0 && encryptAndSaveDataToFile(data, newFileName)) {
                removeFile(fileName);
            }
        }
    }
}
