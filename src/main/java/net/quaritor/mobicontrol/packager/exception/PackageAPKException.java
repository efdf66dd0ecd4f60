/*
 * Package exception that also carries the name of the APK package the message concerns.
 */
package net.quaritor.mobicontrol.packager.exception;

public class PackageAPKException extends PackageException {

    private final String apkPackageName;

    public PackageAPKException(String a_apkPackageName, String a_message) {
        super(a_message);
        apkPackageName = a_apkPackageName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }
}
