/*
 * Answers multi-user questions from Android's UserManager, fetched once at construction from the
 * given context.
 */
package net.quaritor.mobicontrol.multiuser;

import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

/**
 * The device users as Android's UserManager sees them.
 */
public class DefaultMultiUserManager implements McMultiUserManager {
    private final UserManager userManager;

    @Inject
    public DefaultMultiUserManager(final Context context) {
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public boolean isPrimaryUser() {
        // True only when the agent runs as the device's system user.
        return userManager.isSystemUser();
    }
}
