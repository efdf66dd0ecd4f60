package net.quaritor.mobicontrol.messagebus;

import javax.inject.Inject;

/**
 * Sends a single post startup data sense ready message once the config device ready message is received.
 */
@Subscriber
public class PostStartupDsReadySender {

    private final MessageBus messageBus;
    /**
     * Keeps the ready message to a single send, even when the device-ready message arrives again.
     * The module binds this class as a singleton, so one flag serves the whole injector.
     */
    private boolean hasMessageSent;

    @Inject
    public PostStartupDsReadySender(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    void handleConfigDeviceReadyMessage() {
        if (!hasMessageSent) {
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready");
            hasMessageSent = true;
        }
    }

}
