/*
 * Reads the call-blocking policy from the CallBlocking settings section and builds a CallPolicy
 * from it. getPolicy resolves the incoming and outgoing modes and collects numbered entries
 * InNumber1, InNumber2 and so on, plus the matching OutNumber entries, up to the first missing
 * index. Each entry becomes an anchored regular expression, and the notification bits are decoded
 * from the Notify key.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallPolicyStorage extends BasePayloadStorage {

    public static final String CALL_BLOCKING_SECTION = "CallBlocking";

    static final String INCOMING_NUMBER_KEY_STR = "InNumber";
    static final String OUTGOING_NUMBER_KEY_STR = "OutNumber";

    static final StorageKey INCOMING_MODE_KEY = StorageKey.forSectionAndKey(CALL_BLOCKING_SECTION, "IncomingMode");
    static final StorageKey OUTGOING_MODE_KEY = StorageKey.forSectionAndKey(CALL_BLOCKING_SECTION, "OutgoingMode");
    static final StorageKey NOTIFY_KEY = StorageKey.forSectionAndKey(CALL_BLOCKING_SECTION, "Notify");
    private static final int NOTIFY_USER_FLAG = 1;
    /**
     * Notify is a bit set: bit 0 asks to notify the user and bit 1 the server, so a stored 3
     * enables both and a 2 only the server.
     */
    private static final int NOTIFY_SERVER_FLAG = 1 << 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(CallPolicyStorage.class);

    @Inject
    public CallPolicyStorage(final SettingsStorage storage) {
        super(CALL_BLOCKING_SECTION, storage);
    }

    public CallPolicy getPolicy() {
        PolicyType incomingMode = getMode(INCOMING_MODE_KEY);
        PolicyType outgoingMode = getMode(OUTGOING_MODE_KEY);
        // An INHERITED side takes the other side's mode, and if both are INHERITED both stay
        // INHERITED. Example: incoming INHERITED with outgoing DENY gives DENY on both sides.
        incomingMode = (incomingMode == PolicyType.INHERITED) ? outgoingMode : incomingMode;
        outgoingMode = (outgoingMode == PolicyType.INHERITED) ? incomingMode : outgoingMode;

        final CallPolicyBase inPolicy = new CallPolicyBase(getNumbers(INCOMING_NUMBER_KEY_STR), incomingMode);
        final CallPolicyBase outPolicy = new CallPolicyBase(getNumbers(OUTGOING_NUMBER_KEY_STR), outgoingMode);
        final CallPolicy callPolicy = new CallPolicy(inPolicy, outPolicy);
        final int notifyFlags = readValueOrDefault(NOTIFY_KEY, 0);
        callPolicy.setNotifyUser((notifyFlags & NOTIFY_USER_FLAG) != 0);
        callPolicy.setNotifyServer((notifyFlags & NOTIFY_SERVER_FLAG) != 0);

        return callPolicy;
    }

    List<String> getNumbers(final String numMask) {
        final List<String> numbers = new ArrayList<String>();

        String number = "";
        // The loop ends after the first index with no stored string, so with a gap such as
        // InNumber1 and InNumber3 present, InNumber3 is never read.
        for (int i = 1; number != null; ++i) {
            number = readValueOrDefault(StorageKey.forSectionAndKey(CALL_BLOCKING_SECTION, numMask + i), null);
            if (number == null) {
                continue;
            }
            if (!CallPolicyBase.UNKNOWN.equals(number) && !CallPolicyBase.RESTRICTED.equals(number)) {
                // Keeps only digits, ? and *, then maps ? to any one character and * to any run of
                // characters, anchored at both ends: "+1-555-12??" becomes "^155512..$". The two
                // markers are kept as literal text instead.
                number = "^" + number.replaceAll("[^0-9\\?\\*]", "").replace("?", ".").replace("*", ".*") + "$";
                numbers.add(number);
            } else {
                numbers.add(number);
            }
        }

        return numbers;
    }

    private PolicyType getMode(final StorageKey key) {
        // A missing key reads as 0 and goes through PolicyType.fromInt like any stored value; a
        // null result falls back to DENY.
        final int mode = readValueOrDefault(key, 0);
        final PolicyType modeType = PolicyType.fromInt(mode);
        if (modeType == null) {
            LOGGER.error("Wrong parameter. Enforce BlackList. Param[{}]", mode);
            return PolicyType.DENY;
        }

        return modeType;
    }

    private int readValueOrDefault(final StorageKey key, final int defaultValue) {
        return storage.getValue(key).getInteger().or(defaultValue);
    }

    /**
     * A null default returns orNull so that absence stays null, which getNumbers needs to end its
     * loop; Guava's Optional.or does not accept null.
     */
    private String readValueOrDefault(final StorageKey key, final String defaultValue) {
        final StorageValue storageValue = storage.getValue(key);
        if (defaultValue == null) {
            return storageValue.getString().orNull();
        }

        return storageValue.getString().or(defaultValue);
    }
}
