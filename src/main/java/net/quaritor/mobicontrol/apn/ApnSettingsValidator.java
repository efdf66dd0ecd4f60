/*
 * Checks the MCC and MNC of an ApnSettings and throws a FeatureProcessorException tagged with the
 * apn handler's name at the first code that fails.
 */
package net.quaritor.mobicontrol.apn;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Utility class for validating apn data.
 */
public class ApnSettingsValidator {

    public static final int MIN_MOBILE_CODE_VALUE = 0;
    public static final int MAX_MOBILE_CODE_VALUE = 999;
    public static final int MAX_MOBILE_CODE_LENGTH = 3;

    /**
     * Three checks run in order: non-empty and at most three characters, parseable as an integer,
     * then within 0 to 999. For example "310" passes, "1234" fails the length check and "ab" fails
     * parsing. "-1" passes length and parsing but fails the range check, which is what catches
     * negative values.
     */
    static void validateMobileCodeValue(final String codeName, final String codeValue) throws FeatureProcessorException {
        if (StringUtils.isEmpty(codeValue) || codeValue.length() > MAX_MOBILE_CODE_LENGTH) {
            throw new FeatureProcessorException(ApplyApnSettingsHandler.NAME,
                    String.format("Invalid %s text value: '%s'", codeName, codeValue));
        }

        final Optional<Integer> codeInt = ParseUtils.parseInteger(codeValue);
        if (!codeInt.isPresent()) {
            throw new FeatureProcessorException(ApplyApnSettingsHandler.NAME,
                    String.format("Can't parse %s value: '%s'", codeName, codeValue));
        }

        if (codeInt.get() < MIN_MOBILE_CODE_VALUE || codeInt.get() > MAX_MOBILE_CODE_VALUE) {
            throw new FeatureProcessorException(ApplyApnSettingsHandler.NAME,
                    String.format("Invalid %s int value: %s", codeName, codeInt));
        }
    }

    public void validateSettings(final ApnSettings settings) throws FeatureProcessorException {
        validateMobileSettings(settings);
    }

    /**
     * MCC is checked before MNC, so when both are wrong only the MCC error is reported.
     */
    public void validateMobileSettings(final ApnSettings settings) throws FeatureProcessorException {
        validateMobileCodeValue("MCC", settings.getMcc());
        validateMobileCodeValue("MNC", settings.getMnc());
    }
}
