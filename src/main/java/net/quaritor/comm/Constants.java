package net.quaritor.comm;

import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Simple class for globally replicated constants and declarations
 */
public final class Constants {	
	/** 
	 * Settings storage section names
	 */
	public final static String SECTION_COMM = "Comm";
	/**
	 * Section names become part of every stored key; renaming one leaves values already stored
	 * under the old name unreachable.
	 */
	public final static String SECTION_PRIVATE = "_private";
	public final static String SECTION_AUTH = "Auth";
    public final static String SECTION_INFO = "Info";
    public final static String SECTION_LOGGING = "Logging";
    public final static String SECTION_CONNECTION = "Connection";
    public final static String SECTION_DEVICE = "Device";

    /**
     * Key of the force connection option
     */
	public static final String FORCE_CONNECTION = "force";

    /**
     * Device class key in its section
     */
    public final static String DEVICE_KEY_DEVICECLASS = "DeviceClass";
	
	/**
	 * Key only; FULL_SITE_NAME places it in the Info section.
	 */
	public static final String SN_SITE_NAME = "SiteName";
	
	/**
	 * Combines the Device section with the DeviceClass key, so both constants must keep their
	 * values for stored data to be found.
	 */
	public static final StorageKey FULL_DEVICE_CLASS = StorageKey.forSectionAndKey(SECTION_DEVICE, DEVICE_KEY_DEVICECLASS);
	/**
	 * Site name lives under Info, so a lookup by SN_SITE_NAME in any other section finds nothing.
	 */
	public final static StorageKey FULL_SITE_NAME = StorageKey.forSectionAndKey(SECTION_INFO, SN_SITE_NAME);
	
	/** 
	 * The key name for TLS mode in settings
	 */
	public static final String TLS_MODE_KEY = "TLSMode";
	
	/**
	 * Fully qualified storage key of the TLS mode.
	 */
	public final static StorageKey TLS_MODE_STORAGE_KEY = StorageKey.forSectionAndKey(SECTION_COMM, TLS_MODE_KEY); 	
	
	
	/**
	 * Key name of the sign key id.
	 */
	public static final String SIGN_KEY_ID = "SignKeyId";
	

	/**
	 * Key name of the sign key.
	 */
	public static final String SIGN_KEY = "SignKey";
	
	/**
	 * public key id used by direct server to sign incoming messages.
	 */
	public final static StorageKey DS_MESSAGES_SIGN_KEY_ID = StorageKey.forSectionAndKey(SECTION_INFO, SIGN_KEY_ID); 	
	
	/**
	 * public key used by direct server to sign incoming messages.
	 */
	public final static StorageKey DS_MESSAGES_SIGN_KEY = StorageKey.forSectionAndKey(SECTION_COMM, SIGN_KEY);
	
	/** 
	 * Extension of temporary received files
	 */
	public static final String RX_TEMP_EXT = ".mrx.tmp";
	
	/** 
	 * Extension of temporary transmitted files
	 */
	public static final String TX_TEMP_EXT = ".mtx.tmp";
	
	/** 
	 * Intent action for configuration changes
	 */
	public static final String INTENT_CONFIG_FILTER = "net.quaritor.mobicontrol.CONFIGURATION_CHANGES"; 
	
	/**
	* Intent action for RC API changes.
	*/
	public static final String INTENT_RC_API_CHANGES_FILTER = "net.quaritor.mobicontrol.RC_API_CHANGES";
	
	/** 
	 * Intent extra key for parameters
	 */
	public static final String INTENT_PARAMS = "params";
	
	/** 
	 * Tells RC plus agent to perform a start service
	 */
	public static final String START_SERVICE_FILTER = ".START_SERVICE";

	/** 
	 * Intent action suffix for Device Administrator
	 */
	public static final String INTENT_DEV_ADMIN_FILTER_SHORT = ".DEVICE_ADMIN";

    /**
     * Tells RC plus agent to perform a reactivation of Device Administrator
     */
    public static final String INTENT_REACTIVATE_DEV_ADMIN_FILTER_SHORT = ".REACTIVATE_DEVICE_ADMIN";
	
	/**
	 * Time in milliseconds which service should wait while binding service
	 */
	public static final int SERVICE_BINDING_TIMEOUT_DELAY = 10000;

    /**
     * Time in milliseconds which service should wait before checking if instance is already available
     */
    public static final int GET_INSTANCE_BLOCKING_DELAY = 1000;
	
	/**
	 * One minute in Millis
	 */
	public static final long MIN_MILLIS = 60 * 1000;

	/**
	 * One second in millissecs
	 */
	public static final long SEC_MILLIS = 1000;

    /**
     * End of line constant
     */
    public final static String EOL = "\n";
    
    /**
     * Name of intent extra that tells where we are started from.
     */
    public final static String INTENT_AGENT_ORIGIN_KEY  = "startedFrom";
    
    /**
     * Name of intent extra that tells whether the agent has been upgraded.
     */
    public final static String INTENT_AGENT_IS_UPGRADED_KEY = "agentUpgraded";
	
	/**
	 * Name of intent extra that tells us from which type of installer is started.
	 */
	public final static String INTENT_AGENT_ORIGIN_INSTALLER_TYPE = "startedFromInstaller";

	/**
	 * Value of the agent upgraded intent extra meaning the agent has been upgraded.
	 */
	public final static int INTENT_AGENT_IS_UPGRADED_YES = 1;

    /**
     * Constant that defines that this instance of service is started from installer, not from migration agent.
     */
    public final static int STARTED_FROM_INSTALLER = 1;
    
    /**
     * Constant that defines that this instance of service is started from migration agent, not from installer.
     */
    public final static int STARTED_FROM_MIGRATION = 2;
    
    /**
     * Constant that defines installation from generic ELM installer
     */
    public static final int INTENT_AGENT_ORIGIN_TYPE_GENERIC_ELM_INSTALLER = 1;
    
    /**
     * Constant that defines installation from plus installer 
     */
    public static final int INTENT_AGENT_ORIGIN_TYPE_PLUS_INSTALLER = 2;
    
	/**
	 * Extras key for the dialog id.
	 */
	public static final String DIALOG_ID = "dialogId";
    
	/**
	 * Mobicontrol service extras key for Originating Agent Package name
	 */
	public static final String INTENT_ORIGINATING_PACKAGE = "originatingAgentPackage";

    /**
	 * Mobicontrol managed profile provisioning extras key to suppress unenroll dialog from admin.
     */
    public static final String AFW_PROVISION_EXTRAS_SUPRESS_DELETE_FLAG = "suppress-unenroll-admin-msg";

	/**
	 * Numeric platform codes; each value must stay distinct from the other.
	 */
	public static final int DEVICE_PLATFORM_ANDROID_TYPE = 600;

	/**
	 * Kept separate from DEVICE_PLATFORM_ANDROID_TYPE so the two platforms can be told apart by
	 * value.
	 */
	public static final int DEVICE_PLATFORM_ANDROID_PLUS_TYPE = 800;

	/**
	 * Prevent class instantiation 
	 */
	private Constants() {
	}
}
