package net.quaritor.mobicontrol.script.command;

/**
 * Retrieves arguments from {@param args} for command "appkeypair [packageId] -sn [serial number] -issuer [issuer]".
 * Calls to {@link #AppKeyPairCommandArguments(String[])} will not throw exception if the length of {@param args} equals
 * {@link #ARGUMENT_LENGTH} and the correct flags are present, otherwise calls will throw
 * {@link AppKeyPairCommandArgumentsException}.
 */
public class AppKeyPairCommandArguments {
    protected static final String SERIAL_NUMBER_FLAG = "-sn";
    protected static final int PACKAGE_ID_INDEX = 0;
    protected static final String ISSUER_FLAG = "-issuer";
    protected static final int ARGUMENT_LENGTH = 5;
    private static final int FLAG_AND_ARG_LENGTH = 2;
    private static final int FIRST_FLAG_OFFSET = 1;
    private static final int FLAG_VALUE_OFFSET = 1;
    protected String packageId;
    protected String issuer;
    protected String serialNumber;

    /**
     * @throws AppKeyPairCommandArgumentsException if the wrong number of arguments or wrong amount of flags
     *         is present in {@param args} on a call to create a new instance
     */
    /* package */AppKeyPairCommandArguments(String[] args) throws AppKeyPairCommandArgumentsException {
        // Exactly five arguments are needed: the package id, then two flag and value pairs.
        if (args.length != ARGUMENT_LENGTH) {
            String exceptionMessage = String.format("Incorrect number of args. Expected %d. Received %d.",
                    ARGUMENT_LENGTH, args.length);
            throw new AppKeyPairCommandArgumentsException(exceptionMessage);
        }
        // ignoring first index because it is package id
        // all other arguments are pairs of flags and arguments
        for (int i = FIRST_FLAG_OFFSET; i + FLAG_VALUE_OFFSET < args.length; i += FLAG_AND_ARG_LENGTH) {
            if (SERIAL_NUMBER_FLAG.equals(args[i])) {
                this.serialNumber = args[i + FLAG_VALUE_OFFSET];
            } else if (ISSUER_FLAG.equals(args[i])) {
                this.issuer = args[i + FLAG_VALUE_OFFSET];
            }
        }
        // Index 0 is always taken as the package id and is never checked against the flags.
        this.packageId = args[PACKAGE_ID_INDEX];

        // The serial number is checked first, so if both flags are missing only the serial number
        // error is reported.
        if (this.serialNumber == null) {
            throw new AppKeyPairCommandArgumentsException("Missing serial number flag \"-sn\".");
        } else if (this.issuer == null) {
            throw new AppKeyPairCommandArgumentsException("Missing issuer flag \"-issuer\"");
        }
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getPackageId() {
        return packageId;
    }
}
