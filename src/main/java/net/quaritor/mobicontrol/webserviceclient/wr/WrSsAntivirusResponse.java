/*
 * Holds an antivirus service response whose Result carries a callback interval and a list of
 * parent licenses, and whose Error carries a number and text. The getters read these parts with
 * fallbacks when a part is null. The setters create missing parts on demand, so a caller can write
 * a license or error message into an empty response and read it back through the same getters.
 */
package net.quaritor.mobicontrol.webserviceclient.wr;

import static com.google.common.base.Optional.fromNullable;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.webserviceclient.SsAntivirusResponse;

public class WrSsAntivirusResponse implements SsAntivirusResponse {

    public static class ResultClass {

        public long CallBackSeconds;
        public List<ParentLicense> ParentLicenses;
    }

    public static class ParentLicense {

        public String Key;
        public String LicenseType;
    }

    public static class ErrorClass {

        public int ErrorNumber;
        public String ErrorText;
    }

    public WrSsAntivirusResponse.ResultClass Result;
    public WrSsAntivirusResponse.ErrorClass Error;

    @Override
    public long getCallBackSeconds() {
        if (fromNullable(Result).isPresent()) {
            return Result.CallBackSeconds;
        }
        return -1;
    }

    @Override
    public String getLicense() {
        if (fromNullable(Result).isPresent()) {
            if (Result.ParentLicenses != null && !Result.ParentLicenses.isEmpty()) {
                // Only the first parent license is used and its LicenseType is never read; a null
                // Key at index 0 is returned as null.
                return Result.ParentLicenses.get(0).Key;
            }
        }
        return "";
    }

    public void setLicense(final String license) {
        // A blank license leaves the response unchanged, so this setter cannot clear a key that is
        // already stored.
        if (StringUtils.isNotBlank(license)) {
            if (Result == null) {
                Result = new ResultClass();
            }

            // A new list is seeded with one blank entry so that the key can be written at index 0
            // below.
            if (Result.ParentLicenses == null) {
                Result.ParentLicenses = new ArrayList<>();
                Result.ParentLicenses.add(new ParentLicense());
            }

            Result.ParentLicenses.get(0).Key = license;
        }
    }

    protected void setErrorMessage(final String message) {
        if (Error == null) {
            Error = new ErrorClass();
        }
        Error.ErrorText = message;
    }

    @Override
    public String getErrorMessage() {
        if (fromNullable(Error).isPresent()) {
            return Error.ErrorText;
        }
        return "";
    }

    @Override
    public int getErrorCode() {
        if (fromNullable(Error).isPresent()) {
            return Error.ErrorNumber;
        }
        return 0;
    }

    @Override
    public boolean deviceCannotBeAuthenticated() {
        // Always false, because no error number in this response format is mapped to an
        // authentication failure.
        return false;
    }

}
