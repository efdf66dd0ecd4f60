/*
 * Reads an antivirus service response made of an optional Result part and an optional Error part.
 * Each getter falls back to a fixed value when its part is null: -1 seconds, an empty license or
 * message, or error code 0.
 */
package net.quaritor.mobicontrol.webserviceclient.bd;

import static com.google.common.base.Optional.fromNullable;

import net.quaritor.mobicontrol.webserviceclient.SsAntivirusResponse;

public class BdSsAntivirusResponse implements SsAntivirusResponse {

    /**
     * Error code that marks a device the service could not authenticate; only
     * deviceCannotBeAuthenticated checks it.
     */
    private static final int VALIDATION_FAILED_STATUS_CODE = 1001;

    public static class Result {

        public long CallBackSeconds;
        public String LicenseKey;
    }

    public static class Error {

        public int ErrorCode;
        public String ErrorMessage;
    }

    public BdSsAntivirusResponse.Result Result;
    public BdSsAntivirusResponse.Error Error;

    @Override
    public long getCallBackSeconds() {
        if (fromNullable(Result).isPresent()) {
            return Result.CallBackSeconds;
        }

        return -1;
    }

    @Override
    public String getLicense() {
        // An empty string comes back both when Result is absent and when LicenseKey is null, so
        // callers cannot tell these cases apart.
        if (fromNullable(Result).isPresent()) {
            if (Result.LicenseKey != null) {
                return Result.LicenseKey;
            }
        }

        return "";
    }

    @Override
    public String getErrorMessage() {
        if (fromNullable(Error).isPresent()) {
            // Unlike getLicense, a present Error with a null ErrorMessage yields null rather than
            // an empty string.
            return Error.ErrorMessage;
        }
        return "";
    }

    @Override
    public int getErrorCode() {
        if (fromNullable(Error).isPresent()) {
            return Error.ErrorCode;
        }
        return 0;
    }

    @Override
    public boolean deviceCannotBeAuthenticated() {
        return fromNullable(Error).isPresent() && Error.ErrorCode == VALIDATION_FAILED_STATUS_CODE;
    }

}
