/*
 * Callback contract for reporting app-ops permission changes. Each of six special permissions
 * (usage stats, draw over, notification access, accessibility service, write settings and manage
 * storage) has one method for a grant and one for a revocation.
 */
package net.quaritor.mobicontrol.appops;

public interface AppOpsChangeDsNotifier {
    void sendUsagePermissionGrantedMessage();
    void sendUsagePermissionRevokedMethod();

    void sendDrawOverPermissionGrantedMessage();
    void sendDrawOverPermissionRevokedMessage();

    void sendNotificationAccessPermissionGrantedMessage();
    void sendNotificationAccessPermissionRevokedMessage();

    void sendAccessibilityServicePermissionGrantedMessage();
    void sendAccessibilityServicePermissionRevokedMessage();

    void sendWriteSettingsPermissionGrantedMessage();
    void sendWriteSettingsPermissionRevokedMessage();

    void sendManageStoragePermissionGrantedMessage();
    void sendManageStoragePermissionRevokedMessage();

}
