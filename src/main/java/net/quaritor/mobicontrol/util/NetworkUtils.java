package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.validator.routines.InetAddressValidator;

/**
 * Contains helper methods for network operations.
 */
public final class NetworkUtils {

    private NetworkUtils() {
        // Utility class
    }

    private static InetAddressValidator inetAddressValidator = InetAddressValidator.getInstance();

    public static final int HOST_NAM_MIN_LABELS = 2;
    public static final int HOST_NAME_MIN_LABEL_LENGTH = 1;
    public static final int HOST_NAME_MAX_LENGTH = 255;
    public static final int HOST_NAME_MIN_LENGTH = 3; // t.co

    /**
     * Builds the dotted IPV4 string representation of an address stored as an int.
     * @param ipAddressAsString address as an int, lowest byte first
     * @return dotted IPV4 address string
     */
    public static String getIpv4AddressByString(int ipAddressAsString)   {
        return (ipAddressAsString & 0xff) + "." +
                ((ipAddressAsString >>>= 8) & 0xff) + "." +
                ((ipAddressAsString >>>= 8) & 0xff) + "." +
                (ipAddressAsString >>> 8 & 0xff) ;
    }

    /**
     * Checks if the given address is Server address in the form host.domain .
     * This is based on the assumption that server address always contains ".".
     * Does not check if the given address is a real host!
     * @param hostAddress
     * @return If the given host address is of form host.domain
     */
    public static boolean isServerAddress(final String hostAddress) {
        // The minimum length is checked on the trimmed text but the maximum on the raw text.
        if(hostAddress == null || hostAddress.trim().length() < HOST_NAME_MIN_LENGTH || hostAddress.length() > HOST_NAME_MAX_LENGTH) {
            return false;
        }
        // String.split drops trailing empty strings, so "a.b." yields ["a","b"] and passes, while
        // ".a" yields an empty first label and fails.
        String[] parts = hostAddress.trim().split("\\.");
        if(parts.length < HOST_NAM_MIN_LABELS) {
            return false;
        }
        for (String part : parts) {
            // Rejects whitespace-only labels such as in "a. .b".
            if(part == null || part.trim().length() < HOST_NAME_MIN_LABEL_LENGTH) {
                return false;
            }
        }
        return true;
    }


    public static final String HTTPS = "https://";
    public static final String HTTP = "http://";

    public static boolean isIpAddress(String server) {
        server = server.toLowerCase();
        if(server.contains(HTTPS)) {
            server = server.substring(server.indexOf(HTTPS) + HTTPS.length(), server.length());
        } else if(server.contains(HTTP)) {
            server = server.substring(server.indexOf(HTTP) + HTTP.length(), server.length());
        }
        // Only the host part before the first '/' is handed to the validator.
        if(server.contains("/")) {
            server = server.substring(0, server.indexOf('/'));
        }
        // A single ':' separates a port; bare IPv6 addresses contain more than one.
        final int colon = server.indexOf(':');
        if(colon >= 0 && colon == server.lastIndexOf(':')) {
            server = server.substring(0, colon);
        }
        return inetAddressValidator.isValid(server);
    }

    public static final int MAX_PORT = 65535;
    public static final int MIN_PORT = 0;

    public static Optional<Integer> parsePort(final String hostUrl) {
        final Matcher matcher = Pattern.compile(":[0-9]+").matcher(hostUrl);
        if(matcher.find()) {
            final String portString = matcher.group().substring(1);
            Optional<Integer> parsed = ParseUtils.parseInteger(portString);
            return parsed.isPresent() && isValidPort(parsed.get()) ? parsed : Optional.absent();
        }
        return Optional.absent();
    }

    private static boolean isValidPort(final int value){
        return value >= MIN_PORT && value <= MAX_PORT;
    }

    public static final int BITS_IN_A_BYTE = 8;
    public static final int BYTE_MASK = 255;
}
