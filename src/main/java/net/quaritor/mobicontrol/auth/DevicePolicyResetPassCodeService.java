/*
 * Resets the device pass code with DevicePolicyManager's token-based reset, keeping the token
 * Base64-encoded in settings under PasswordReset/Token. Each reset first fetches the stored token,
 * or makes a new random one and registers it with the platform. The reset only proceeds once the
 * platform reports the token active; otherwise it returns false. A SecurityException or
 * IllegalStateException from the platform becomes PasswordPolicyException.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Base64;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.security.SecureRandom;

/**
 * Resets the pass code with DevicePolicyManager's reset-password token. The token is made and handed to the device
 * on the first reset; the device takes it once the user has confirmed it, and until then a reset fails.
 */
public class DevicePolicyResetPassCodeService extends ResetPassCodeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePolicyResetPassCodeService.class);
    static final StorageKey RESET_TOKEN = StorageKey.forSectionAndKey("PasswordReset", "Token");
    private static final int TOKEN_LENGTH = 32;

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final SettingsStorage settingsStorage;

    @Inject
    public DevicePolicyResetPassCodeService(final MessageBus messageBus,
                                            final AdminContext adminContext,
                                            final ExecutionPipeline executionPipeline,
                                            final Context context,
                                            final SettingsStorage settingsStorage) {
        super(messageBus, adminContext, executionPipeline);
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
        this.settingsStorage = settingsStorage;
    }

    @Override
    public boolean doResetPassword(final String passCode, final boolean raiseExistingCredentials) throws PasswordPolicyException {
        try {
            // Runs before the active check so that the first reset registers a token. That call
            // then returns false, as do later ones, until the token is active.
            final byte[] token = getOrCreateToken();
            if (!devicePolicyManager.isResetPasswordTokenActive(admin)) {
                LOGGER.warn("reset password token is not active yet");
                return false;
            }
            // When raiseExistingCredentials is true, the platform is told not to ask for
            // credentials on boot; otherwise flags stay 0.
            final int flags = raiseExistingCredentials ? DevicePolicyManager.RESET_PASSWORD_DO_NOT_ASK_CREDENTIALS_ON_BOOT : 0;
            return devicePolicyManager.resetPasswordWithToken(admin, passCode, token, flags);
        } catch (final SecurityException | IllegalStateException e) {
            throw new PasswordPolicyException(e.getMessage(), e);
        }
    }

    private byte[] getOrCreateToken() {
        final Optional<String> stored = settingsStorage.getValue(RESET_TOKEN).getString();
        if (stored.isPresent()) {
            // NO_WRAP matches the encoding used when storing, so the decoded bytes equal the ones
            // registered.
            return Base64.decode(stored.get(), Base64.NO_WRAP);
        }
        final byte[] token = new byte[TOKEN_LENGTH];
        // A fresh SecureRandom fills the 32 bytes, which meets the platform's minimum token
        // length.
        new SecureRandom().nextBytes(token);
        // The token is stored only if the platform accepted it. If not, the next reset makes and
        // offers a new token.
        if (devicePolicyManager.setResetPasswordToken(admin, token)) {
            settingsStorage.setValue(RESET_TOKEN, StorageValue.fromString(Base64.encodeToString(token, Base64.NO_WRAP)));
        }
        return token;
    }
}
