/*
 * Runs at most one remote control session for the server connection. A start request must pass
 * isRemoteControlAllowed. It is refused when both AfwPreferences checks hold, or when another
 * session is running and the force flag is absent. Once allowed, it gets a new engine, runs any
 * embedded commands and sends the message back with their results. Later session data arrives
 * through processRemoteControlMsg. The session ends on a stop or decline event, a disconnect, or
 * detach. isRcEngineSetUp and rcEngine are the shared state, and start and stop synchronize on
 * this handler.
 */
package net.quaritor.comm.handlers;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommRCMsg;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.androidwork.AfwPreferences;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.remotecontrol.RemoteControlEngine;
import net.quaritor.remotecontrol.RemoteControlEngineFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class RemoteControlHandler extends MessageHandlerBase<CommRCMsg> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteControlHandler.class);

    /**
     * Set only after the engine starts and cleared on stop; processRemoteControlMsg and
     * isRemoteControlAllowed read it without the lock.
     */
    private boolean isRcEngineSetUp;
    private RemoteControlEngine rcEngine;
    /**
     * User name from the last start request; it is put in the refusal sent to a later request that
     * lacks the force flag.
     */
    private String rcCurrentUser;

    private final RemoteControlEngineFactory remoteControlEngineFactory;
    private final SettingsStorage settingsStorage;
    private final AfwPreferences afwPreferences;

    @Inject
    public RemoteControlHandler(final MessageBus bus,
                                final RemoteControlEngineFactory remoteControlEngineFactory,
                                final SettingsStorage settingsStorage,
                                final AfwPreferences afwPreferences) {
        super(bus);
        this.remoteControlEngineFactory = remoteControlEngineFactory;
        this.settingsStorage = settingsStorage;
        this.afwPreferences = afwPreferences;
    }

    public SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    @Subscribe(@To("RcRv"))
    public void onRemoteView(Message dst) {
        LOGGER.info("dst={}", dst);
        // A decline passes true to the engine's stop and a stop passes false; other actions on
        // this channel are ignored.
        if (dst.isSameAction("RcRvStopped")) {
            stopRemoteControl(false);
        } else if (dst.isSameAction("RcRvDeclined")) {
            stopRemoteControl(true);
        }
    }

    private synchronized void startRemoteControl() {
        // Starting while an engine is set up stops that engine and then throws, so the old session
        // must be stopped first; isRemoteControlAllowed does this for forced requests.
        if (isRcEngineSetUp) {
            stopRemoteControl(false);
            throw new IllegalStateException("rcEngine is not able to manage more than one connection");
        }
        // The factory gets this handler, whose sendBuffer and sendMessage let the engine write
        // back over the current server connection.
        rcEngine = remoteControlEngineFactory.get(this);
        rcEngine.start();
        isRcEngineSetUp = true;
    }

    private synchronized void stopRemoteControl(boolean isFromRcApp) {
        LOGGER.debug("begin");
        // When nothing is set up this does nothing, so the several stop triggers can overlap
        // without effect.
        if (isRcEngineSetUp) {
            rcEngine.stop(isFromRcApp);
            isRcEngineSetUp = false;
        }
    }

    public void processRemoteControlMsg(SotiDataBuffer msg) throws IOException {
        // Data arriving before a start or after a stop is dropped without notice.
        if (isRcEngineSetUp) {
            rcEngine.processRemoteControlData(msg);
        }
    }

    @Override
    public void handle(CommRCMsg msg) throws CommException {
        try {
            if (isRemoteControlAllowed(msg)) {
                processStartRemoteControlMsg(msg);
            }
        } catch (IOException e) {
            throw new CommException(e);
        }
    }

    private void processStartRemoteControlMsg(CommRCMsg msg) throws IOException {
        rcCurrentUser = msg.getUserName();
        // The success path advances the stage, while sendErrorMessage discards it, so the two
        // replies differ in stage.
        msg.increaseStage();

        // Start RC engine
        startRemoteControl();

        // Process extra data, if there is any
        SotiDataBuffer inputExtra = msg.getExtraData();
        if (inputExtra != null) {
            SotiDataBuffer outputExtra = new SotiDataBuffer();

            // The extra data holds command-id bytes, each followed by a buffer, and ends at a zero
            // id or at the end of the data. Each command runs on the engine and is echoed as id,
            // int result and buffer, in input order.
            while (inputExtra.available() > 0) {
                byte cmdId = inputExtra.readByte();
                if (cmdId == 0) {
                    break;
                }

                SotiDataBuffer cmdData = inputExtra.readBuffer();

                int ret = rcEngine.processRemoteControlCommand(cmdId, cmdData);

                // write out the result
                outputExtra.writeByte(cmdId);
                outputExtra.writeInt(ret);
                outputExtra.writeBuffer(cmdData);
            }

            // The reply's extra data is replaced only when the request had some.
            msg.setExtraData(outputExtra);
        }

        sendMessage(msg);
    }

    private boolean isRemoteControlAllowed(CommRCMsg msg) {
        // This check comes before the running-session check and refuses with an empty user name.
        if (afwPreferences.isInManagedDeviceWithWorkProfileMode() && afwPreferences.isCopeWpDisabled()) {
            LOGGER.info("COPE WP is disabled. Disallow RC connection");
            sendErrorMessage(msg, "");
            return false;
        }

        // A running session blocks the request unless RCF_FORCE_RC is set. With the flag, the old
        // session is stopped so that startRemoteControl does not throw.
        if (isRcEngineSetUp && rcEngine.isRunning()) {
            if (!msg.hasFlag(CommRCMsg.RcFlags.RCF_FORCE_RC)) {
                sendErrorMessage(msg, rcCurrentUser);
                return false;
            } else {
                stopRemoteControl(false);
                LOGGER.info("Stopping active RC session, and starting the new one");
            }
        }
        return true;
    }

    private void sendErrorMessage(CommRCMsg msg, String user) {
        // Remove RC message from stage
        msg.discardStage();

        msg.setUserName(user);

        sendMessage(msg);
    }

    @Subscribe(@To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void onConnectionChanged(Message dst) {
        String action = dst.getAction();
        // Only the disconnected action ends the session; other connection states leave it running.
        if ("disconnected".equals(action)) {
            stopRemoteControl(false);
        }
    }

    @Override
    public void detach() {
        stopRemoteControl(false);
    }
}
