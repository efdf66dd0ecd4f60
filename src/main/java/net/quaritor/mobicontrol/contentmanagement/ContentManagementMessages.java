/*
 * Defines the content update info message name as a constant; the class is never instantiated.
 */
package net.quaritor.mobicontrol.contentmanagement;

public final class ContentManagementMessages {

    final public static String CONTENT_UPDATE_INFO = "net.quaritor.mobicontrol.CONTENT_UPDATE_INFO";


    private ContentManagementMessages() {
        // prevent instantiation
    }
}
