package net.quaritor.mobicontrol.resource;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

enum ProtocolType {
    HTTP,
    HTTPS,
    FTP,
    FTPS;

    /**
     * Gets {@link ProtocolType} enum for given string.
     *
     * @param value - Protocol string <code>String</code>.
     * @return {@link ProtocolType} enum if known
     */
    public static Optional<ProtocolType> forName(final String value) {
        // Upper-casing lets a lower-case URI scheme such as "https" match HTTPS. A null value is
        // passed to EnumUtils unchanged.
        final String newValue;
        if (value != null) {
            newValue = value.toUpperCase();
        } else {
            newValue = value;
        }
        return EnumUtils.forName(ProtocolType.class, newValue);
    }
}
