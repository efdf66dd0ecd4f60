/*
 * Carries everything needed to install or delete one certificate: file path or raw bytes, type,
 * password, install mode, storage choice, alias, issuer, serial number and payload identifiers.
 * Values come either straight from constructor arguments or from an array of switch/value strings
 * that the varargs constructor parses after filling in defaults. When built from switches the
 * bytes are not set, so initializeData must read the file at certPath before getData is used.
 * Constructor bytes are copied on the way in, and getData returns a copy.
 */
package net.quaritor.mobicontrol.cert;

import java.io.IOException;
import java.util.Arrays;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.processor.PayloadIdSource;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CertificateParameters implements PayloadIdSource {
    public static final String PARAM_PATH = "-cert";
    public static final String PARAM_TYPE = "-ctype";
    public static final String PARAM_PWD = "-pwd";
    public static final String PARAM_ITYPE = "-itype";
    public static final String PARAM_STORAGE = "-storage";
    public static final String PARAM_ISSUER = "-issuer";
    public static final String PARAM_SERIAL = "-sn";
    private static final String PARAM_ALIAS = "-alias";
    private static final String PARAM_PAYLOAD_ID = "-PayloadId";
    private static final String PARAM_PAYLOAD_TYPE_ID = "-PayloadTypeId";
    private static final String CLIENT_STORAGE = "MY";
    private static final String DEFAULT_PASSWORD = "SOTI";
    private static final int KEY_VALUE_PAIR_LENGTH = 2;

    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateParameters.class);

    /**
     * Returns a fresh copy of the array, or the shared empty array for null, so the explicit-value
     * constructors never leave data null.
     */
    private static byte[] copy(final byte[] data) {
        byte[] result;
        if (data == null) {
            result = EMPTY_BODY;
        } else {
            result = new byte[data.length];
            System.arraycopy(data, 0, result, 0, result.length);
        }
        return result;
    }

    private static final byte[] EMPTY_BODY = new byte[0];

    private final Environment environment;
    private final FileSystem fileSystem;

    // String CertPath means path to certificate (*.crt or *.pfx)
    private String certPath;
    // byte[] data contains certificate bytes
    private byte[] data;
    private CertificateType certType;
    private String certPassword;
    private String installType;
    private boolean useClientStorage;
    private String alias; //Current alias item. Name of certificate entry in Target DB
    private String issuerCn;
    private String serialNumber;
    private String payloadId;                   //PayloadId Profile payload Strings from MDM - if present.
    private int payloadTypeId = -1;             //PayloadTypeId Profile payload Strings from MDM - if present.

    public CertificateParameters(Environment environment, FileSystem fileSystem, final String certPath, final byte[] data, final CertificateType certType,
                                 final String certPassword, final String installType) {
        this.environment = environment;
        this.fileSystem = fileSystem;
        this.certPath = certPath;
        this.data = CertificateParameters.copy(data);
        this.certType = certType;
        this.certPassword = certPassword;
        this.installType = installType;
    }

    public CertificateParameters(Environment environment, FileSystem fileSystem, final String certPath, final byte[] data, final CertificateType certType,
                                 final String certPassword, final String installType, String certAlias, String issuerCn, String certSerialNum, int payloadTypeId) {
        this(environment, fileSystem, certPath, data, certType, certPassword, installType);
        setCertAlias(certAlias);
        this.payloadTypeId = payloadTypeId;
        this.issuerCn = issuerCn;
        this.serialNumber = certSerialNum;
    }

    /**
     * Defaults are set before parsing so that any switch can override them, and any switch left
     * out keeps its default.
     */
    public CertificateParameters(Environment environment, FileSystem fileSystem, final String... arguments) {
        this.environment = environment;
        this.fileSystem = fileSystem;

        certPassword = DEFAULT_PASSWORD;
        useClientStorage = false;
        installType = "silent";

        // Each pass consumes two entries, a switch and then its value, so the arguments must come
        // in pairs. Switch names match case-insensitively, unknown switches are ignored, and a
        // repeated switch keeps its last non-null value. Example: {"-ctype", "pkcs12", "-itype",
        // "x"} sets type PKCS12 and install type ui.
        int argPos = 0;
        while (argPos < arguments.length) {
            final String switchType = arguments[argPos++];
            final String switchValue = arguments[argPos++];

            // A null value skips the switch entirely and leaves the default or earlier value in
            // place.
            if(switchValue == null) continue;

            if (PARAM_PATH.equalsIgnoreCase(switchType)) {
                setCertPathFromPath(switchValue);
            } else if (PARAM_TYPE.equalsIgnoreCase(switchType)) {
                setCertTypeFromString(switchValue);
            } else if (PARAM_PWD.equalsIgnoreCase(switchType)) {
                setCertPassword(switchValue);
            } else if (PARAM_ITYPE.equalsIgnoreCase(switchType)) {
                setInstallTypeFromString(switchValue);
            } else if (PARAM_STORAGE.equalsIgnoreCase(switchType)) {
                setUseClientStorageFromString(switchValue);
            }else if (PARAM_ALIAS.equalsIgnoreCase(switchType)) {
                setCertAlias(switchValue);
            }else if (PARAM_PAYLOAD_ID.equalsIgnoreCase(switchType)) {
                setPayloadId(switchValue);
            }else if (PARAM_PAYLOAD_TYPE_ID.equalsIgnoreCase(switchType)) {
                setPayloadTypeId(switchValue);
            }else if (PARAM_ISSUER.equalsIgnoreCase(switchType)) {
                setCertIssuer(switchValue);
            }else if (PARAM_SERIAL.equalsIgnoreCase(switchType)) {
                setCertSerialNum(switchValue);
            }
        }
    }

    private void setPayloadId(String payloadIdStr) {
        payloadId = payloadIdStr;
    }

    /**
     * Unlike the eleven-argument constructor, this one assigns the alias directly, so a null alias
     * is stored as given.
     */
    public CertificateParameters(Environment environment, FileSystem fileSystem, final String certPath, final byte[] data, final CertificateType certType,
								 final String certPassword, final String installType, String alias) {
        this(environment, fileSystem, certPath, data, certType, certPassword, installType);
        this.alias = alias;
    }

	/**
	 * Replaces data with the contents of the file at certPath. If readFile throws an IOException,
	 * the previous data stays because the assignment never happens.
	 */
	public void initializeData() throws IOException {
		this.data = fileSystem.readFile(this.certPath);
	}

	/**
	 * Only presence is checked. CertificateType.fromString yields UNKNOWN instead of null, so an
	 * unrecognised -ctype value still counts as valid here.
	 */
	public boolean  isCertValid() {
		return certPath != null && certType != null;
	}

	public String getCertPath() {
		return certPath;
	}

	public CertificateType getCertType() {
		return certType;
	}

	public String getCertPassword() {
		return certPassword;
	}

	public String getInstallType() {
		return installType;
	}

    public String getAlias() {
        return alias;
    }

    public boolean shouldUseClientStorage() {
        return useClientStorage;
    }

	public byte[] getData() {
		// Requires data to be set. For switch-built parameters, initializeData must run first.
		return Arrays.copyOf(data, data.length);
    }

    //Alternate id created by MDM for the profile payload provides a second way to identify a profile payload independent from the UUID
    @Override
    public int getPayloadTypeId() {
        return payloadTypeId;
    }

    //Alternate id created by MDM for the profile payload provides a second way to identify a profile payload dependent from the payload typ id
    @Override
    public String getPayloadId()     {
        return payloadId;
    }

    //Certificate issuer common name provided by MDM.
    public String getIssuerCn() {
        return issuerCn;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    private void setCertTypeFromString(final String certType) {
        this.certType = CertificateType.fromString(certType);
    }

    private void setUseClientStorageFromString(final String useClientStorage) {
        // Only the value MY, in any letter case, selects client storage; any other value turns it
        // off.
        this.useClientStorage = CLIENT_STORAGE.equalsIgnoreCase(useClientStorage);
    }

    private void setCertPathFromPath(String certPath) {
        // Surrounding quotes are removed before the environment maps the path to a real one.
        this.certPath = environment.getRealPath(StringUtils.removeQuotes(certPath));
    }

    private void setCertPassword(final String certPassword) {
        if (certPassword != null) {
            this.certPassword = certPassword;
        }
    }

    private void setInstallTypeFromString(final String installType) {
        // Any value other than silent, an unknown one included, falls back to ui mode.
        if ("silent".equalsIgnoreCase(installType)) {
            this.installType = "silent";
        } else {
            this.installType = "ui";
        }
    }

    /**
     * A null alias is ignored, so it never clears an alias set earlier.
     */
    public void setCertAlias(final String alias) {
        if (alias != null) {
            this.alias = alias;
        }
    }

    public void setCertIssuer(final String issuerCn) {
        this.issuerCn = issuerCn;
    }

    public void setCertSerialNum(final String serialNum) {
        this.serialNumber = serialNum;
    }

    /**
     * Integer.decode accepts decimal, 0x or # hex, and leading-zero octal; for example "0x1A"
     * gives 26 and "012" gives 10. On a parse failure the error is logged and the previous value
     * stays, which is -1 by default.
     */
    public void setPayloadTypeId(final String payloadTypeId) {
        try {
            this.payloadTypeId = Integer.decode(payloadTypeId);
        } catch(NumberFormatException e) {
            LOGGER.error("Cannot parse PayloadTypeId", e);
        }
    }
}
