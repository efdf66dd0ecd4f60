/*
 * Android bound service that exposes the agent's server connection to other apps over a binder
 * interface. Each call first checks that the Guice injector is ready and then fetches CommClient
 * or CommunicationManager from it on demand. Subscribing needs the caller's package, found from
 * the binder's calling uid; the uuid returned there is what a later disconnect passes back.
 * Sending checks that the communication manager reports a connection before handing the buffer to
 * the client's message sender.
 */
package net.quaritor.comm.mux;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.inject.Injector;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMuxError;
import net.quaritor.comm.ICommMuxCallback;
import net.quaritor.comm.ICommMuxService;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.mobicontrol.InjectorUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets other apps share the agent's server connection: a bound app subscribes to the message types it
 * handles (they reach its callback, and messages of type 251 only when addressed to its package), and sends
 * its own buffers over the connection.
 */
public class CommMuxService extends Service {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommMuxService.class);

    /**
     * One stub serves every bound client; binder calls arrive on binder threads, not the main
     * thread.
     */
    private final ICommMuxService.Stub binder = new ICommMuxService.Stub() {
        @Override
        public String connectCommService(final byte[] types, final ICommMuxCallback callback) {
            final String callerPackage = callerPackage();
            // Returning null instead of a uuid tells the caller the subscription was refused.
            if (callerPackage == null || !InjectorUtils.isInjectorReady()) {
                LOGGER.warn("Subscriber refused: package {}, injector ready {}", callerPackage, InjectorUtils.isInjectorReady());
                return null;
            }
            // CommClient is a singleton, so the subscriber added here is the one a later
            // disconnectCommService call with this uuid removes.
            final String uuid = injector().getInstance(CommClient.class)
                    .addMuxSubscriber(types, new CallbackPassThrough(callback), callerPackage);
            LOGGER.debug("Subscriber {} for {}", uuid, callerPackage);
            return uuid;
        }

        @Override
        public int disconnectCommService(final String uuid) {
            if (!InjectorUtils.isInjectorReady()) {
                return CommMuxError.ERROR_NO_INJECTION;
            }
            // Returns 0 once removeMuxSubscriber has run.
            injector().getInstance(CommClient.class).removeMuxSubscriber(uuid);
            return 0;
        }

        @Override
        public int sendBuffer(final byte[] buffer, final int offset, final int length) {
            if (!InjectorUtils.isInjectorReady()) {
                return CommMuxError.ERROR_NO_INJECTION;
            }
            // Without a connection the buffer is not queued; the caller gets ERROR_NO_SERVER and
            // must retry itself.
            if (!injector().getInstance(CommunicationManager.class).isConnected()) {
                return CommMuxError.ERROR_NO_SERVER;
            }
            // A false result from the sender maps to ERROR_INTERRUPTED; 0 means it was sent.
            return injector().getInstance(CommClient.class).getCommMessageSender().sendBuffer(buffer, offset, length)
                    ? 0 : CommMuxError.ERROR_INTERRUPTED;
        }
    };

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    private String callerPackage() {
        // Binder.getCallingUid is only meaningful inside a binder call, which is where this is
        // used; when several packages share the uid, the first one is taken.
        final String[] packages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
        return packages == null || packages.length == 0 ? null : packages[0];
    }

    private static Injector injector() {
        return InjectorUtils.getInjector();
    }
}
