package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains SystemProperties related methods.
 */
public final class SystemPropertyUtils {

    private SystemPropertyUtils() {

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemPropertyUtils.class);
    public static final String PROPERTY_SERIAL_NUMBER = "ro.serialno";
    public static final String PROPERTY_SECURITY_PATCH_VERSION = "ro.build.version.security_patch";
    private static final String ANDROID_OS_SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String GET = "get";

    /**
     * Fetch property informtaion using system properties
     *
     * @param prop : {@link java.lang.String}
     * @return Property Information: {@link com.google.common.base.Optional<String>}
     */
    public static Optional<String> getPropertyInfo(final String prop) {
        try {
            // android.os.SystemProperties is not public SDK API, so it is reached by reflection.
            // Off-device the class is missing and the result is absent.
            final Class systemPropertyClass = Class.forName(ANDROID_OS_SYSTEM_PROPERTIES);

            //invoke get method from systemproperties class with prop as param.
            //Method will return property information as a String
            return Optional
                    .fromNullable((String) systemPropertyClass.getMethod(GET, String.class).invoke(systemPropertyClass, prop));
        } catch (Exception ex) {
            // Any reflection failure is logged and turned into absent rather than thrown.
            LOGGER.error("Exception:", ex);
        }
        return Optional.absent();
    }
}
