package net.quaritor.comm;

import java.util.Map;

import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Comm server return codes for results of enrollment and synchronisation operation.
 * These codes are passed to the client agent for displaying meaningful messages.
 */
public enum ServerCode {

    /**
     * Not returned for unmatched codes; getErrorFromCode falls back to UNSUPPORTED instead.
     */
    UNKNOWN(-1, "<unknown>", SystemString.DUMMY_STRING, true),

    SYNC_RESULT_OK(0, "ok", SystemString.SERVER_ERROR_OK, false), ///< not really an error

    UNSUPPORTED(1, "unsupported", SystemString.DUMMY_STRING, true), ///< unsupported device type


    // general errors
    SYNC_RESULT_ERROR_BAD_RESPONSE(100, "bad response", SystemString.DUMMY_STRING, true),


    /* The other device with a same id has connected. */
    SYNC_RESULT_ERROR_DUPLICATE_ID(101, "duplicate id", SystemString.SERVER_ERROR_DUPLICATE_ID, true),


    /** unknown message class received */
    SYNC_RESULT_ERROR_UNKNOWN_CLASS(102, "unknown class", SystemString.DUMMY_STRING, true),

    SYNC_RESULT_ERROR_INVALID_VERSION(103, "invalid version", SystemString.SERVER_ERROR_INVALID_VERSION, true),

    /** unexpected message received from client */
    SYNC_RESULT_ERROR_INVALID_MESSAGE(104, "invalid message", SystemString.DUMMY_STRING, true),

    /** database error */
    SYNC_RESULT_ERROR_DB(105, "server database error", SystemString.DUMMY_STRING, true),

    SYNC_RESULT_ERROR_NONACTIVE(106, "device disabled", SystemString.SERVER_ERROR_DEVICE_DISABLED, true),

    SYNC_RESULT_ERROR_LICENCE(107, "license required", SystemString.SERVER_ERROR_LICENSE_ERROR, true),

    /** shows there is a mismatch between the device and the site it wishes to
     * connect with. */
    SYNC_RESULT_ERROR_WRONG_SITE(108, "wrong site", SystemString.SERVER_ERROR_WRONG_SITE, true),

    /** device cannot process a snapshot */
    SYNC_RESULT_BAD_SNAPSHOT(109, "bad snapshot", SystemString.DUMMY_STRING, false),

    /** Signature is wrong. this indicates the agent package is changed*/
    SYNC_RESULT_ERROR_INVALID_ANDROID_PLATFORM_SIGNATURE(114, null, SystemString.SERVER_ERROR_UPGRADE_AGENT_NOT_FOUND,
            true),

    /** Android OS version is invalid and do not connect*/
    SYNC_RESULT_ERROR_INVALID_OS_VERSION(115, null, SystemString.SERVER_ERROR_WRONG_OS_VERSION, true),

    //Authentication status
    SYNC_RESULT_AUTH_FAIL(300, "auth failed", SystemString.SERVER_ERROR_AUTH_FAILED, false),

    /** password expired */
    SYNC_RESULT_AUTH_PASSWORD_EXPIRED(301, "pass expired", SystemString.DUMMY_STRING, true),

    /** can't change password */
    SYNC_RESULT_AUTH_CANT_CHANGE_PASSWORD(302, "can't change password", SystemString.DUMMY_STRING, true),

    /** bad password */
    SYNC_RESULT_AUTH_BAD_PASSWORD(303, "bad password", SystemString.DUMMY_STRING, true),

    // authentication has been refused
    SYNC_RESULT_AUTH_REFUSED(304, "auth refused", SystemString.SERVER_ERROR_AUTH_REFUSED, true),

    /** authentication will be deferred. */
    SYNC_RESULT_AUTH_DEFERRED(305, "auth deferred", SystemString.DUMMY_STRING, true),

    /** device simple auth failed */
    SYNC_RESULT_AUTH_SIMPLE_FAIL(306, "simple auth failed", SystemString.SERVER_ERROR_AUTH_SIMPLE_FAILED, false),

    /** device simple auth required; the device is trying to connect without authenticating
        first. */
    SYNC_RESULT_AUTH_SIMPLE_REQUIRED(307, "simple auth required", SystemString.SERVER_ERROR_AUTH_REQUIRED, false),

    /** server requires authentication */
    SYNC_RESULT_AUTH_REQUIRED(308, null, SystemString.SERVER_ERROR_AUTH_REQUIRED, false),

    /** SSO (single sign on) auth required */
    SYNC_RESULT_AUTH_SSO_REQUIRED(311, null, SystemString.SERVER_ERROR_AUTH_REQUIRED, false),

    /** SSO or LDAP auth required */
    SYNC_RESULT_AUTH_SSO_OR_LDAP_REQUIRED(312, null, SystemString.SERVER_ERROR_AUTH_REQUIRED, false),

    //Enrollment status
    SYNC_ENROLLMENT_ID_NOT_FOUND(400, "enrollment failed", SystemString.ENROLLMENT_ID_NOT_FOUND, true),

    SYNC_ENROLLMENT_OK(401, "enrollment passed", SystemString.SERVER_ERROR_ENROLLMENT_PASSED, false),

    /** snapshot was expected but not sent, or not parsed properly */
    SYNC_ENROLLMENT_SNAPSHOT_ERROR(402, null, SystemString.ENROLLMENT_ID_NOT_FOUND, false),

    /** device version error */
    SYNC_ENROLLMENT_VERSION_ERROR(403, null, SystemString.ENROLLMENT_ID_NOT_FOUND, true),

    /** Enrollment Method mismatch */
    SYNC_ENROLLMENT_METHOD_MISMATCH(404, null, SystemString.SERVER_ERROR_ENROLLMENT_METHOD_MISMATCH, true),

    /** deviceID was changed */
    SYNC_ENROLLMENT_DEVICEID_CHANGE(405, null, SystemString.SERVER_ERROR_ENROLLMENT_DEVICE_ID_CHANGE, false),

    /** attestation certificate request */
    SYNC_ENROLLMENT_ATTESTATION_REQUEST(406, null, SystemString.SERVER_ERROR_ENROLLMENT_ATTESTATION_REQUEST, false),

    /** attestation failed */
    SYNC_ENROLLMENT_ATTESTATION_FAILED(407, null, SystemString.SERVER_ERROR_ENROLLMENT_ATTESTATION_FAILED, false);

    /**
     * Numeric code exchanged with the server; it must be unique, because getErrorFromCode returns
     * the first constant in declaration order that matches.
     */
    private final int error;
    private final String meaning;
    private final SystemString message;
    /**
     * True when the agent should drop the connection after receiving this code; both OK codes keep
     * it open.
     */
    private final boolean disconnect;
    public static final String CODE_BUNDLE_KEY = "ServerCode";
    /**
     * Enum constants are single shared instances, so this map is shared by every holder of the
     * constant and replaced by the last setExtraData call. It is not part of toMessageData.
     */
    private transient Map<String, String> extraData;

    ServerCode(final int error, final String meaning, final SystemString message, final boolean disconnect) {
        this.error = error;
        this.meaning = meaning;
        this.message = message;
        this.disconnect = disconnect;
    }

    /**
     * messageData must not be null; only the int under CODE_BUNDLE_KEY is read.
     */
    public static ServerCode fromMessageData(final MessageData messageData) {
        Assert.notNull(messageData, "messageData parameter can't be null.");
        return getErrorFromCode(messageData.getInt(CODE_BUNDLE_KEY));
    }

    /**
     * Linear scan over all constants. Any code not listed, such as 110 or 310, maps to UNSUPPORTED
     * rather than UNKNOWN.
     */
    public static ServerCode getErrorFromCode(final int error) {
        for (ServerCode code : ServerCode.values()) {
            if (code.getError() == error) {
                return code;
            }
        }

        return UNSUPPORTED;
    }

    public boolean shouldDisconnect() {
        return disconnect;
    }

    public int getError() {
        return error;
    }

    public String getMeaning() {
        // Falls back to the constant name when no text was given, e.g. SYNC_RESULT_AUTH_REQUIRED
        // returns "SYNC_RESULT_AUTH_REQUIRED".
        return (meaning == null) ? toString() : meaning;
    }

    /**
     * Many codes use DUMMY_STRING, so several codes can resolve to the same display text.
     */
    public String getMessage(final StringRetriever stringRetriever) {
        return stringRetriever.getSystemString(message);
    }

    /**
     * Counterpart of fromMessageData: the round trip carries only the numeric code, keyed by
     * CODE_BUNDLE_KEY.
     */
    public MessageData toMessageData() {
        MessageData messageData = new MessageData();
        messageData.putInt(CODE_BUNDLE_KEY, error);

        return messageData;
    }

    public void setExtraData(final Map<String, String> extraData) {
        this.extraData = extraData;
    }

    /**
     *
     * @param key the key to return the value for
     * @return the value mapped to the key in the extra data, or {@code null} if there is none
     */
    public String getExtraData(final String key) {
        return (extraData == null) ? null : extraData.get(key);
    }
}
