/*
 * Reads and clears the password policy settings kept in the "Auth" section of settings storage.
 * read() builds a PasswordPolicy from the stored keys and fills each missing value with a default.
 * It picks the password quality through the PasswordQualityManager given at construction.
 * cleanup() deletes the whole section but writes back the admin-mode and payload keys listed in
 * KEYS_TO_SAVE_DURING_CLEANUP. Subclasses can change which qualities count as unsupported by
 * overriding getUnsupportedPasswordQualities.
 */
package net.quaritor.mobicontrol.auth;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.admin.AdminModeStorage;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public abstract class BasePasswordPolicyStorage extends BasePayloadStorage  implements PasswordPolicyStorage {
    /**
     * Keys within the "Auth" section that hold the stored policy values read() turns into
     * PasswordPolicy fields.
     */
    static final StorageKey PASSWORD_QUALITY_KEY = StorageKey.forSectionAndKey("Auth", "PWQ");
    static final StorageKey PASSWORD_MINIMUM_LENGTH_KEY = StorageKey.forSectionAndKey("Auth", "PWML");
    static final StorageKey MAXIMUM_FAILS_WIPE_KEY = StorageKey.forSectionAndKey("Auth", "MFPWFW");
    static final StorageKey MAXIMUM_TIME_KEY = StorageKey.forSectionAndKey("Auth", "ITO");

    static final StorageKey MIN_LETTER_CHARS = StorageKey.forSectionAndKey("Auth", "MinLetterChars");
    static final StorageKey MIN_NUMERIC_CHARS = StorageKey.forSectionAndKey("Auth", "MinNumericChars");
    static final StorageKey MIN_LOWERCASE = StorageKey.forSectionAndKey("Auth", "MinLowerChars");
    static final StorageKey MIN_UPPERCASE = StorageKey.forSectionAndKey("Auth", "MinUpperChars");
    static final StorageKey MAXIMUM_PASSWORD_AGE_KEY = StorageKey.forSectionAndKey("Auth", "MPA");
    static final StorageKey PAYLOAD_TYPE_ID_KEY = StorageKey.forSectionAndKey("Auth", "PayloadTypeId");
    static final StorageKey PAYLOAD_ID_KEY = StorageKey.forSectionAndKey("Auth", "PayloadId");

    static final StorageKey UNIQUE_PASSWORDS_BEFORE_REUSE_KEY = StorageKey.forSectionAndKey("Auth", "UPBR");

    /**
     * cleanup() copies these values out before deleting the "Auth" section and writes them back
     * afterwards, so admin-mode settings, the revert timeout and payload identifiers survive a
     * policy removal.
     */
    static final Set<StorageKey> KEYS_TO_SAVE_DURING_CLEANUP = Sets.newHashSet(AdminModeStorage.AUTH_ADMIN_PASSWORD,
            AdminModeStorage.AUTH_DYNAMIC_ADMIN_PASSWORD,
            AdminModeStorage.MAX_ATTEMPTS,
            AdminModeStorage.LOCKOUT_TIME_MINUTES,
            AdminModeStorage.ADMIN_PASSWORD_RESTRICTION,
            StorageKey.forSectionAndKey("Auth", "RevertTimeout"),
            PAYLOAD_TYPE_ID_KEY,
            PAYLOAD_ID_KEY);

    /**
     * For these stored quality values, read() ignores every other stored field and returns a
     * policy holding only the default quality.
     */
    static final Set<Integer> UNSUPPORTED_PASSWORD_QUALITIES = ImmutableSet.of(6);

    private final PasswordQualityManager passwordQualityManager;

    protected BasePasswordPolicyStorage(final SettingsStorage settingsStorage, final PasswordQualityManager passwordQualityManager) {
        super("Auth", settingsStorage);
        this.passwordQualityManager = passwordQualityManager;
    }

    @Override
    public Optional<Integer> getRevertTimeOut() {
        return storage.getValue(StorageKey.forSectionAndKey("Auth", "RevertTimeout")).getInteger();
    }

    @Override
    public boolean isPolicyAvailable() {
        // A missing quality key reads as -1, so a policy counts as available only when that key is
        // stored, whatever the other keys hold.
        int passwordQuality = storage.getValue(PASSWORD_QUALITY_KEY).getInteger().or(-1);
        return passwordQuality != -1;
    }

    @Override
    public PasswordPolicy read() {
        // Starts from the policy createDefault() supplies. Each field below overwrites it, except
        // the wipe limit, which is set only when stored.
        final PasswordPolicy passwordPolicy = createDefault();

        final int maximumFailedPasswordsForWipe = readIntValueOrDefault(MAXIMUM_FAILS_WIPE_KEY, -1);
        // A missing wipe key reads as -1 and leaves the default's wipe limit in place; 0 and above
        // are copied over.
        if (maximumFailedPasswordsForWipe > -1) {
            passwordPolicy.setMaximumFailedPasswordsForWipe(maximumFailedPasswordsForWipe);
        }

        // Stored as minutes in a float. A missing key (-1) or 0 becomes a 0 ms timeout, while 2.5
        // becomes 150000 ms.
        final float timeInMinutes = readFloatValueOrDefault(MAXIMUM_TIME_KEY, -1);
        final long maximumTimeToLock = PasswordPolicy.settingsToSystemMaximumTimeToLock(timeInMinutes);
        passwordPolicy.setMaximumTimeToLock(maximumTimeToLock);

        final int passwordMinimumLength = readIntValueOrDefault(PASSWORD_MINIMUM_LENGTH_KEY, 0);
        passwordPolicy.setPasswordMinimumLength(passwordMinimumLength);

        int passwordQuality = readIntValueOrDefault(PASSWORD_QUALITY_KEY, -1);
        // The early return discards the length, wipe limit and timeout already read, and skips the
        // reuse, character-count and age keys.
        if(getUnsupportedPasswordQualities().contains(passwordQuality)) {
            return new PasswordPolicy(getDefaultPasswordQuality());
        } else {
            // The raw values (-1 for a missing wipe key, 0 ms for no timeout) are passed so
            // getPasswordQuality can tell when nothing restrictive is stored.
            passwordPolicy.setPasswordQuality(getPasswordQuality(passwordQuality, passwordMinimumLength, maximumFailedPasswordsForWipe,
                    maximumTimeToLock));
        }

        int uniquePasswordsBeforeReuse = readIntValueOrDefault(UNIQUE_PASSWORDS_BEFORE_REUSE_KEY, 0);
        passwordPolicy.setUniquePasswordsBeforeReuse(uniquePasswordsBeforeReuse);

        passwordPolicy.setMinimumLetters(readIntValueOrDefault(MIN_LETTER_CHARS, 0));
        passwordPolicy.setMinimumNumbers(readIntValueOrDefault(MIN_NUMERIC_CHARS, 0));
        passwordPolicy.setMinimumLowerCase(readIntValueOrDefault(MIN_LOWERCASE, 0));
        passwordPolicy.setMinimumUpperCase(readIntValueOrDefault(MIN_UPPERCASE, 0));

        // Read as an int and widened to long for the policy.
        long maximumPasswordAge = readIntValueOrDefault(MAXIMUM_PASSWORD_AGE_KEY, 0);
        passwordPolicy.setMaximumPasswordAge(maximumPasswordAge);

        return passwordPolicy;
    }

    @Override
    public void cleanup() {
        // Capture happens before deleteSection so the listed values can be written back once the
        // section is gone.
        final Map<StorageKey, StorageValue> valuesToSave = new HashMap<>(KEYS_TO_SAVE_DURING_CLEANUP.size());
        for (StorageKey keyToSave : KEYS_TO_SAVE_DURING_CLEANUP) {
            valuesToSave.put(keyToSave, storage.getValue(keyToSave));
        }
        storage.deleteSection("Auth");

        for (Map.Entry<StorageKey, StorageValue> valueToSave : valuesToSave.entrySet()) {
            storage.setValue(valueToSave.getKey(), valueToSave.getValue());
        }
    }

    protected int readIntValueOrDefault(final StorageKey key, final int defaultValue) {
        return storage.getValue(key).getInteger().or(defaultValue);
    }

    protected float readFloatValueOrDefault(final StorageKey key, final float defaultValue) {
        return storage.getValue(key).getFloat().or(defaultValue);
    }

    protected PasswordQualityManager getPasswordQualityManager() {
        return passwordQualityManager;
    }

    /**
     * Falls back to the default password quality when no minimum length, wipe limit
     * or lock timeout is set; otherwise maps the stored settings quality.
     *
     * @param passwordQuality
     * @param passwordMinimumLength
     * @param maximumFailedPasswordsForWipe
     * @param maximumTimeToLock
     */
    PasswordQuality getPasswordQuality(final int passwordQuality,
                                               final int passwordMinimumLength,
                                               final int maximumFailedPasswordsForWipe,
                                               final long maximumTimeToLock) {
        // Example: stored quality 2 with length 0, no wipe key (-1) and a 0 ms timeout returns the
        // default quality. Length 4 with the same other values maps 2 through fromSettings.
        if (passwordMinimumLength == 0 && maximumFailedPasswordsForWipe == -1 && maximumTimeToLock == 0) {
            return getDefaultPasswordQuality();
        } else {
            return getPasswordQualityManager().fromSettings(passwordQuality);
        }
    }

    /**
     * @return Unsupported Password Qualities, for which the default policy is used instead.
     */
    Set<Integer> getUnsupportedPasswordQualities() {
        return UNSUPPORTED_PASSWORD_QUALITIES;
    }

    private PasswordQuality getDefaultPasswordQuality() {
        // Asks the quality manager for the quality matching system value -1.
        return passwordQualityManager.fromSystemQuality(-1);
    }

}
