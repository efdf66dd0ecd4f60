/*
 * Guice bindings for storage encryption. The internal manager goes to the DevicePolicyManager
 * implementation, the external one to GenericExternalEncryptionManager, and one notification
 * manager is shared. GenericEncyptionProcessor is a singleton, also registered with ScriptModule
 * under FeatureName.ENCRYPTION.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.encryption.android.DevicePolicyInternalEncryptionManager;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureName;
import net.quaritor.mobicontrol.script.ScriptModule;

/**
 * The storage encryption policy ("StEnc", applied by "apply Encryption"): the internal storage on
 * DevicePolicyManager; Android offers no separate encryption of external storage.
 */
@AfWReady
@Id("encryption")
public class EncryptionModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(InternalEncryptionManager.class).to(DevicePolicyInternalEncryptionManager.class);
        bind(ExternalEncryptionManager.class).to(GenericExternalEncryptionManager.class);
        bind(EncryptionPolicyNotificationManager.class).in(Singleton.class);
        // BaseStorageEncryptionProcessor resolves through the singleton GenericEncyptionProcessor
        // binding, so both keys and the script registration get the same instance.
        bind(BaseStorageEncryptionProcessor.class).to(GenericEncyptionProcessor.class);
        bind(GenericEncyptionProcessor.class).in(Singleton.class);

        ScriptModule.bindReportingProcessor(binder(), FeatureName.ENCRYPTION, GenericEncyptionProcessor.class);
    }
}
