package net.quaritor.mobicontrol;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The agent's long-running service: it owns the server connection through {@link MobiControlServiceDelegate}
 * and runs the service commands sent on the bus to {@link Messages.Destinations#SERVICE_COMMAND}, one at a
 * time and in order, on its own thread.
 */
public class MobiControlService extends Service {
    private static final Logger LOGGER = LoggerFactory.getLogger(MobiControlService.class);
    private static final int WHAT_SERVICE_COMMAND = 1;

    private final MobiControlServiceDelegate serviceDelegate = new MobiControlServiceDelegate();
    private final MessageListener commandListener = this::scheduleCommand;
    private HandlerThread thread;
    private Handler handler;
    private ExecutorService executor;
    private MessageBus messageBus;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("MobiControlService");
        thread.start();
        handler = new Handler(thread.getLooper(), msg -> {
            runCommand((Message) msg.obj);
            return true;
        });
        executor = Executors.newSingleThreadExecutor();
        // The injector may still be building: everything that needs it runs on the service's thread.
        handler.post(() -> {
            serviceDelegate.onCreate(this, executor);
            messageBus = InjectorUtils.getInjector().getInstance(MessageBus.class);
            messageBus.registerListener(Messages.Destinations.SERVICE_COMMAND, commandListener);
        });
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.post(() -> {
            if (messageBus != null) {
                messageBus.unregisterListener(Messages.Destinations.SERVICE_COMMAND, commandListener);
            }
            serviceDelegate.onDestroy();
            executor.shutdown();
            thread.quitSafely();
        });
        super.onDestroy();
    }

    /**
     * Drops the commands that are queued and not yet run; a connect or disconnect in progress supersedes them.
     */
    public void removeMessages() {
        handler.removeMessages(WHAT_SERVICE_COMMAND);
    }

    private void scheduleCommand(final Message message) {
        handler.sendMessage(handler.obtainMessage(WHAT_SERVICE_COMMAND, message));
    }

    private void runCommand(final Message message) {
        final Optional<ServiceCommand> command = ServiceCommand.forName(message.getAction());
        if (command.isPresent()) {
            serviceDelegate.processServiceCommand(command.get(), message.getExtraData());
        } else {
            LOGGER.warn("Unknown service command: {}", message.getAction());
        }
    }
}
