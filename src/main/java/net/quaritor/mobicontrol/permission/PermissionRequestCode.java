/*
 * Maps three permission-request purposes to the fixed integer codes 1, 2 and 3, and converts a
 * code back to its constant.
 */
package net.quaritor.mobicontrol.permission;

public enum PermissionRequestCode {

    REQUEST_BEFORE_ENROLL(1),

    REQUEST_PENDING_ACTION(2),

    REQUEST_SINGLE_PERMISSION(3);

    private final int requestCode;

    PermissionRequestCode(int code) {
        requestCode = code;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Compares the code with each constant in turn; any other integer throws
     * IllegalArgumentException rather than returning null, so fromInteger(0) throws.
     */
    public static PermissionRequestCode fromInteger(int code) {
        if (REQUEST_BEFORE_ENROLL.getRequestCode() == code) {
            return REQUEST_BEFORE_ENROLL;
        } else if (REQUEST_PENDING_ACTION.getRequestCode() == code) {
            return REQUEST_PENDING_ACTION;
        } else if (REQUEST_SINGLE_PERMISSION.getRequestCode() == code) {
            return REQUEST_SINGLE_PERMISSION;
        } else {
            throw new IllegalArgumentException("Unknown argument");
        }
    }
}
