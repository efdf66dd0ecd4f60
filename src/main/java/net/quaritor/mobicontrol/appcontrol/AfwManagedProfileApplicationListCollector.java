package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import kotlinx.coroutines.CoroutineScope;

import net.quaritor.kotlin.DispatcherProvider;
import net.quaritor.mobicontrol.androidwork.AfwPreferences;
import net.quaritor.mobicontrol.androidwork.AfwProvisionStage;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * Acts as {@link DefaultApplicationListCollector} except it waits for Android For Work Device Owner to setup the
 * Managed Profile before collecting the application list.
 */
@Subscriber
public class AfwManagedProfileApplicationListCollector extends DefaultApplicationListCollector {

    private final AfwPreferences afwPreferences;

    @Inject
    public AfwManagedProfileApplicationListCollector(InstalledApplicationsList listOfInstalledApps,
                                                     AfwPreferences afwPreferences,
                                                     MessageDataRetriever messageDataRetriever,
                                                     MessageBus messageBus,
                                                     DispatcherProvider dispatcherProvider,
                                                     CoroutineScope coroutineScope) {

        super(listOfInstalledApps, messageDataRetriever, messageBus, dispatcherProvider, coroutineScope);
        this.afwPreferences = afwPreferences;
    }

    @Override
    @Subscribe(@To(value = "net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void initializeApplicationList() {
        // At startup the list is collected only if provisioning has already completed. Otherwise
        // collection waits for the provisioning-complete message handled below.
        int stage = afwPreferences.getMdmProvisionStage();

        if (stage == AfwProvisionStage.COMPLETED_PROVISION.getStage()) {
            super.initializeApplicationList();
        }
    }

    /**
     * Responds when configuring the managed profile is complete. In this case, the list of applications within the profile is read.
     */
    @Subscribe(@To(value = "net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"))
    public void initializeAppListInProfile() {
        // There is no stage check here, because this message is itself the completion signal.
        super.initializeApplicationList();
    }
}
