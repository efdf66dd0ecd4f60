/*
 * Builds the "AuthData" snapshot entry from the stored authentication type and the agent's
 * credentials. getAuthInfo picks the credentials for the type, encryptAuthenticationParameters
 * hands them to the AuthenticationEncoder, and serialize joins the type byte, the encoder's salt
 * and the ciphertext into one string. The salt belongs to the encoder instance, so the salt
 * written out is the same one that went into the key for the encryption. When the type is
 * NO_AUTHENTICATION the result is empty and add writes no entry.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.ds.auth.DsAuthenticationStorage;
import net.quaritor.mobicontrol.util.ArrayUtils;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationInfo extends SnapshotItem {

    public static final int AUTHENTICATE_SIMPLE = 2;
    public static final int AUTHENTICATE = 0;
    public static final int AUTHENTICATE_SSO = 6;
    public static final int NO_AUTHENTICATION = 3;
    public static final String AUTH_DATA = "AuthData";
    public static final String SSO_URL_KEY = "SSO_URL";

    static final String NAME = "AuthData";
    private static final String[] EMPTY_STRING_ARRAY = {};

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationInfo.class);

    private final AgentManager agentManager;
    private final AuthenticationEncoder authenticationEncoder;
    private final DsAuthenticationStorage dsAuthenticationStorage;

    @Inject
    public AuthenticationInfo(final AgentManager em, final AuthenticationEncoder ae, final DsAuthenticationStorage authenticationStorage) {
        agentManager = em;
        authenticationEncoder = ae;
        dsAuthenticationStorage = authenticationStorage;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void add(final KeyValueString keyValueString) {
        final String data = getAuthInfo();

        // An empty result comes from the NO_AUTHENTICATION path; every other type still goes
        // through serialize, even when no credentials were found.
        if (!StringUtils.isEmpty(data)) {
            keyValueString.addString(NAME, data);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    private static boolean isPasswordPresent(final CharSequence password) {
        return !StringUtils.isEmpty(password);
    }

    /**
     * Returns a string containing encrypted user credentials. If the auth type is
     * NO_AUTHENTICATION - an empty string is returned.
     *
     * @return encoded credentials, or an empty string, if auth type is NO_AUTHENTICATION.
     */
    private String getAuthInfo() {
        final int authenticationType = dsAuthenticationStorage.getAuthType();
        // Returning early here means no encryption and no salt output happen for devices that do
        // not authenticate.
        if (authenticationType == AuthenticationInfo.NO_AUTHENTICATION) {
            return "";
        }

        return serialize(authenticationType, encryptAuthenticationParameters(getAuthenticationParametersByType(authenticationType)));
    }

    private byte[] encryptAuthenticationParameters(final String[] authenticationParameters) {
        // The empty array is the fallback both when there is nothing to encrypt and when
        // encryption throws, so such cases still serialize the type and salt with no ciphertext
        // after them.
        final byte[] bytes = new byte[0];
        if (authenticationParameters.length > 0) {
            try {
                return authenticationEncoder.encrypt(authenticationParameters);

            } catch (Exception e) {
                LOGGER.error("getAuthInfo failed", e);
            }
        }

        return bytes;
    }

    private String[] getAuthenticationParametersByType(final int authenticationType) {
        String[] authenticationParameters = EMPTY_STRING_ARRAY;
        switch (authenticationType) {
            case AUTHENTICATE:
                final String user = agentManager.getUserName();
                final String pwd = agentManager.getUserPassword();

                // Both the user name and the password must be non-empty; if either one is missing,
                // the array stays empty.
                if (isPasswordPresent(pwd) && !StringUtils.isEmpty(user)) {
                    authenticationParameters = new String[]{user, pwd};
                }
                break;
            case AUTHENTICATE_SIMPLE:
                final String password = agentManager.getUserPassword();
                if (isPasswordPresent(password)) {
                    authenticationParameters = new String[]{password};
                }
                break;
            case AUTHENTICATE_SSO:
                // The token is read once for this check and read again to build the array.
                if (!StringUtils.isEmpty(agentManager.getSsoToken())) {
                    authenticationParameters = new String[]{agentManager.getSsoToken()};
                }
                break;
            default:
                // An unknown type still reaches serialize, with an empty parameter list.
                LOGGER.warn("Unknown authentication type - unsupported auth type {{}}", authenticationType);
        }
        return authenticationParameters;
    }

    private String serialize(final int authenticationType, final byte[] encryptedAuthInfo) {
        // The type is cast to one byte, so only its low eight bits are kept; for example,
        // AUTHENTICATE_SSO gives the single byte 6. The builder capacity is only an initial size
        // hint.
        return new StringBuilder(2 * encryptedAuthInfo.length)
                .append(ArrayUtils.bytes2String(new byte[]{(byte) authenticationType}))
                .append(ArrayUtils.bytes2String(authenticationEncoder.getSalt()))
                .append(ArrayUtils.bytes2String(encryptedAuthInfo)).toString();
    }

}
