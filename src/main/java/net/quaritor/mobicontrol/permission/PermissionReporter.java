/*
 * Declares two callbacks for reporting permission state, one for revoked and one for granted.
 */
package net.quaritor.mobicontrol.permission;

public interface PermissionReporter {
    void reportPermissionRevokedState();

    void reportPermissionGrantedState();

}
