/*
 * Declares the three operations an email processor offers over maps of accounts: applying them
 * with a manifest, rolling a map back, and wiping existing ones. Each can fail with
 * FeatureProcessorException.
 */
package net.quaritor.mobicontrol.email;

import java.util.Map;

import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Generic interface for processing email accounts
 *
 */
public interface EmailProcessorService {
    void apply(Map<String, EmailAccount> accounts, KeyValueString manifest) throws FeatureProcessorException;

    void rollback(Map<String, EmailAccount> configMap) throws FeatureProcessorException;

    void wipe(Map<String, EmailAccount> existingEmailConfigMap) throws FeatureProcessorException;
}
