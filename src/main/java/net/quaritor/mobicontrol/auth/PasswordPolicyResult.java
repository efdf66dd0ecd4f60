/*
 * Holds the outcome of a password check: a success carries no reason, while a failure carries a
 * SystemString id plus format arguments that getPasswordFailedReason resolves through a
 * StringRetriever.
 */
package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

public final class PasswordPolicyResult {

    private final boolean satisfactory;
    private final SystemString reasonId;
    private final Object[] reasonArgs;

    private PasswordPolicyResult(boolean satisfactory, SystemString reasonId, Object... reasonArgs) {
        this.satisfactory = satisfactory;
        this.reasonId = reasonId;
        this.reasonArgs = reasonArgs;
    }

    public static PasswordPolicyResult getSuccess() {
        // The cast passes a null array instead of a one-element array holding null.
        return new PasswordPolicyResult(true, null, (Object[]) null);
    }

    public static PasswordPolicyResult getFailure(SystemString reasonId, Object... reasonArgs) {
        return new PasswordPolicyResult(false, reasonId, reasonArgs);
    }

    public boolean isSatisfactory() {
        return satisfactory;
    }

    public String getPasswordFailedReason(final StringRetriever stringRetriever) {
        // Successes, and failures created with a null id, yield an empty string without touching
        // the retriever.
        if (reasonId == null) {
            return "";
        }

        return stringRetriever.getSystemString(reasonId, reasonArgs);
    }

}
