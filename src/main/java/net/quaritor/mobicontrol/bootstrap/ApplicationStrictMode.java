/*
 * Turns on strict mode when the application metadata key "StrictMode" equals "1".
 */
package net.quaritor.mobicontrol.bootstrap;

import com.google.common.base.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationStrictMode {
	
	private static final Logger LOGGER = LoggerFactory.getLogger( ApplicationStrictMode.class);
	
	private final ApplicationMetaDataReader metaDataReader;
	private final StrictModeWrapper strictModeWrapper;
	
	public ApplicationStrictMode( ApplicationMetaDataReader metaDataReader, StrictModeWrapper strictModeWrapper ) {
		super();
		this.metaDataReader = metaDataReader;
		this.strictModeWrapper = strictModeWrapper;
	}


	public void configure() {
		Optional<String> strictModeFlag = metaDataReader.read("StrictMode");
		LOGGER.debug("strictModeFlag: {}", strictModeFlag);
		
		// A missing key counts as "0", so strict mode stays off. Values such as "true" or " 1"
		// also leave it off, because only the exact string "1" matches.
		if ( "1".equals(strictModeFlag.or("0")) ) {
			LOGGER.debug("enabling strict mode...");
			strictModeWrapper.configure();
		}
	}
}
