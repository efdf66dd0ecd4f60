/*
 * Persists a password policy's five minimums and its system quality as integers in one device
 * preference store, and keeps an unlock-attempt count in a second, separate store. save adds all
 * six values to one transaction and applies it with a single call. read rebuilds a policy from the
 * store when it holds any key at all, and clear applies an empty transaction to that store. A
 * rebuilt policy gets its quality from a private stub that carries only the system quality number;
 * its settings quality, name and display string are fixed constants.
 */
package net.quaritor.mobicontrol.auth;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PasswordPolicyPreference {

    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordPolicyPreference.class);

    /**
     * Returned by getAttempts while no count has been stored; getAttemptsDefault exposes the same
     * number.
     */
    private static final int DEFAULT_ATTEMPT_VALUE = 99;

    @SuppressWarnings("SpellCheckingInspection")
    private static final String PASSWORD_POLICY_PREFERENCE_STORAGE_KEY = "PasswordPolicyPreference";
    /**
     * The quality of the password.
     */
    private static final String SYSTEM_QUALITY_KEY = "systemQuality";

    /**
     * The minimum password length.
     */
    private static final String PASSWORD_MINIMUM_LENGTH_KEY = "passwordMinimumLength";

    private static final String MINIMUM_LETTERS_KEY = "minimumLetters";

    private static final String MINIMUM_NUMBERS_KEY = "minimumNumbers";

    private static final String MINIMUM_UPPER_CASE_KEY = "minimumUpperCase";

    private static final String MINIMUM_LOWER_CASE_KEY = "minimumLowerCase";

    /**
     * Serves as the fallback system quality in read and as the settings quality the stub always
     * reports.
     */
    private static final int DEFAULT_SETTINGS_QUALITY = 0;

    private static final int DEFAULT_VALUE_ZERO = 0;

    private static final String DEFAULT_DISPLAY_STRING = "";

    private static final String METHOD_BEGIN_LOG = "begin";
    private static final String METHOD_END_LOG = "end";

    @SuppressWarnings("SpellCheckingInspection")
    private static final String ATTEMPTS_STORAGE_KEY = "attemptsStorage";
    private static final String ATTEMPTS_MADE_TO_UNLOCK_KEY = "attemptsMadeToUnlock";

    private final PrefsStorage storage;
    /**
     * The attempt count lives in its own store, so clear, which only touches storage, leaves the
     * count as it was.
     */
    private final PrefsStorage attempts;


    @Inject
    public PasswordPolicyPreference(final DeviceStorageProvider deviceStorageProvider) {
        // Both stores are fetched once here, and every later read and write goes through these two
        // instances.
        storage = deviceStorageProvider.getStorage(PASSWORD_POLICY_PREFERENCE_STORAGE_KEY);
        attempts = deviceStorageProvider.getStorage(ATTEMPTS_STORAGE_KEY);
    }

    public void save(final PasswordPolicy policy) {
        LOGGER.debug(METHOD_BEGIN_LOG);
        // All six values are added to this one transaction and written by a single
        // applyTransaction call.
        final PrefsTransaction transaction = new PrefsTransaction(true);
        transaction.addInteger(PASSWORD_MINIMUM_LENGTH_KEY, policy.getPasswordMinimumLength());
        transaction.addInteger(MINIMUM_LETTERS_KEY, policy.getMinimumLetters());
        transaction.addInteger(MINIMUM_NUMBERS_KEY, policy.getMinimumNumbers());
        transaction.addInteger(MINIMUM_UPPER_CASE_KEY, policy.getMinimumUpperCase());
        transaction.addInteger(MINIMUM_LOWER_CASE_KEY, policy.getMinimumLowerCase());
        // Only the numeric system quality is stored; name, display string and settings quality are
        // not kept, which is why read has to rebuild the quality through the stub.
        transaction.addInteger(SYSTEM_QUALITY_KEY, policy.getPasswordQuality().getSystemQuality());
        storage.applyTransaction(transaction);
        LOGGER.debug(METHOD_END_LOG);
    }

    public Optional<PasswordPolicy> read() {
        LOGGER.debug(METHOD_BEGIN_LOG);
        final PasswordPolicy passwordPolicy;

        // The presence of any key counts as a stored policy, and each missing key falls back on
        // its own: if only minimumLetters were stored, the policy would get quality 0, minimum
        // length 0 and the stored letter count.
        if (!storage.getAllKeys().isEmpty()) {
            passwordPolicy = new PasswordPolicy(PasswordQualityStub.toPasswordQuality(storage.getInt(SYSTEM_QUALITY_KEY, DEFAULT_SETTINGS_QUALITY)));
            passwordPolicy.setPasswordMinimumLength(storage.getInt(PASSWORD_MINIMUM_LENGTH_KEY, DEFAULT_VALUE_ZERO));
            passwordPolicy.setMinimumLetters(storage.getInt(MINIMUM_LETTERS_KEY, DEFAULT_VALUE_ZERO));
            passwordPolicy.setMinimumNumbers(storage.getInt(MINIMUM_NUMBERS_KEY, DEFAULT_VALUE_ZERO));
            passwordPolicy.setMinimumUpperCase(storage.getInt(MINIMUM_UPPER_CASE_KEY, DEFAULT_VALUE_ZERO));
            passwordPolicy.setMinimumLowerCase(storage.getInt(MINIMUM_LOWER_CASE_KEY, DEFAULT_VALUE_ZERO));
            return Optional.of(passwordPolicy);
        }

        LOGGER.debug(METHOD_END_LOG);
        return Optional.absent();
    }

    public void clear() {
        LOGGER.debug(METHOD_BEGIN_LOG);
        // The transaction has no values added and is built with the same true flag that save uses.
        storage.applyTransaction(new PrefsTransaction(true));
        LOGGER.debug(METHOD_END_LOG);
    }

    /**
     * The value is written as given, with no range check, so zero or a negative count is stored
     * unchanged.
     */
    public void setAttempts(int attempts) {
        final PrefsTransaction prefsTransaction = new PrefsTransaction(true);
        prefsTransaction.addInteger(ATTEMPTS_MADE_TO_UNLOCK_KEY, attempts);
        this.attempts.applyTransaction(prefsTransaction);
    }

    public int getAttempts() {
        // Yields 99 until setAttempts has written a count to the attempts store.
        return attempts.getInt(ATTEMPTS_MADE_TO_UNLOCK_KEY, getAttemptsDefault());
    }

    public int getAttemptsDefault() {
        return DEFAULT_ATTEMPT_VALUE;
    }

    /**
     * getSystemQuality is the only abstract method left, so a lambda can supply it while the
     * defaults below cover the rest.
     */
    @FunctionalInterface
    private interface PasswordQualityStub extends PasswordQuality {
        static PasswordQuality toPasswordQuality(final int systemQuality) {
            // The cast makes the lambda a stub, so the returned quality reports the given number
            // as its system quality and gets the constant defaults.
            return (PasswordQualityStub) () -> systemQuality;
        }

        @Override
        default int getSettingsQuality() {
            return DEFAULT_SETTINGS_QUALITY;
        }

        @Override
        default String toDisplayString(final StringRetriever stringRetriever, final int count) {
            return DEFAULT_DISPLAY_STRING;
        }

        @Override
        default String getName() {
            return DEFAULT_DISPLAY_STRING;
        }
    }
}
