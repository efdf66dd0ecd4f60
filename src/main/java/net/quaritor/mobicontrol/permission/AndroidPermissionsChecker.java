package net.quaritor.mobicontrol.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

/**
 * Checks the agent's own permissions with Context.checkSelfPermission. No plugin package is known to the agent,
 * so no plugin permission counts as granted.
 */
public class AndroidPermissionsChecker implements PermissionsChecker {
    private final Context context;

    @Inject
    public AndroidPermissionsChecker(final Context context) {
        this.context = context;
    }

    @Override
    public boolean arePermissionsGranted(final String... permission) {
        for (final String name : permission) {
            if (context.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean arePluginPermissionsGranted(final String... permission) {
        return false;
    }
}
