/*
 * Contract for encrypted file storage addressed by logical file names. The nested holder supplies
 * the prefix placed before each name to form the on-disk file.
 */
package net.quaritor.mobicontrol.storage.helper;

public interface SecureFileManager {

    final class SecureFilePrefix {

        /**
         * Throwing here also stops instantiation through reflection.
         */
        private SecureFilePrefix() {
            super();
            throw new IllegalStateException("Utility class");
        }

        public static final String SECURE_FILE_PREFIX = "secure_file_";

    }

    boolean encryptAndSaveDataToFile(final byte[] data, final String fileName);

    byte[] readAndDecryptFromFile(final String fileName);

    void removeFile(final String fileName);

    void renameFile(final String fileName, final String newFileName);

    String getFilePath(final String fileName);

}
