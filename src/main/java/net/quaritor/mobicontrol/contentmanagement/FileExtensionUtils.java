package net.quaritor.mobicontrol.contentmanagement;

public final class FileExtensionUtils {

    private FileExtensionUtils() {

    }

    /**
     * Takes the text after the last dot, lower-cased: "a.TAR.GZ" gives "gz", and a name without a
     * dot or ending in one gives an empty string.
     */
    public static String getExtension(String fileName) {
        int extensionStartIndex = fileName.lastIndexOf('.');
        if (extensionStartIndex == -1) {
            return "";
        } else {
            return fileName.substring(extensionStartIndex + 1).toLowerCase();
        }
    }
}
