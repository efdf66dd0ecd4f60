package net.quaritor.mobicontrol.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

/**
 * Android's setup state: the user's setup wizard has run when the secure setting "user_setup_complete" is 1; the
 * device is still being provisioned while the global DEVICE_PROVISIONED setting is 0.
 */
public class AndroidSetupWizardInfo implements SetupWizardInfo {
    private static final String USER_SETUP_COMPLETE = "user_setup_complete";

    private final ContentResolver contentResolver;

    @Inject
    public AndroidSetupWizardInfo(final Context context) {
        contentResolver = context.getContentResolver();
    }

    @Override
    public boolean isComplete() {
        return Settings.Secure.getInt(contentResolver, USER_SETUP_COMPLETE, 0) == 1;
    }

    @Override
    public boolean isProvisioningPending() {
        return Settings.Global.getInt(contentResolver, Settings.Global.DEVICE_PROVISIONED, 0) == 0;
    }
}
