/*
 * Shows the stored pending actions as a list, one row per action, and starts an action when its
 * row is tapped. The manager and message bus come from the application's injector. A listener on
 * the bus reloads the list on each refresh message until the screen is destroyed, and each resume
 * reloads it too; when no actions remain the screen closes itself.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.quaritor.mobicontrol.InjectionAppWrapper;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pending-action screen: lists the stored pending actions, highest priority first; choosing one sends its
 * message. The list reloads whenever the manager refreshes it.
 */
public class PendingActionActivity extends Activity {
    /**
     * Message name the refresh listener is registered under on the bus.
     */
    static final String REFRESH_LIST = "net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list";

    private final List<PendingAction> actions = new ArrayList<>();
    /**
     * runOnUiThread makes the reload touch the adapter on the UI thread, whatever thread the bus
     * delivers on.
     */
    private final MessageListener refreshListener = message -> runOnUiThread(this::reload);
    private PendingActionManager pendingActionManager;
    private MessageBus messageBus;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be an InjectionAppWrapper; any other application class fails this
        // cast.
        final InjectionAppWrapper app = (InjectionAppWrapper) getApplication();
        pendingActionManager = app.getInjector().getInstance(PendingActionManager.class);
        messageBus = app.getInjector().getInstance(MessageBus.class);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        final ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                pendingActionManager.startPendingAction(actions.get(position)));
        setContentView(list);
        // Registered here and removed in onDestroy, so refreshes still arrive while the screen is
        // paused.
        messageBus.registerListener(REFRESH_LIST, refreshListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows changes made while the screen was hidden.
        reload();
    }

    @Override
    protected void onDestroy() {
        // messageBus stays null if onCreate stopped before fetching it, and then there is nothing
        // to unregister.
        if (messageBus != null) {
            messageBus.unregisterListener(REFRESH_LIST, refreshListener);
        }
        super.onDestroy();
    }

    private void reload() {
        actions.clear();
        actions.addAll(pendingActionManager.getPendingActions());
        // Sorted by PendingAction's natural order so rows and positions agree.
        Collections.sort(actions);
        if (actions.isEmpty()) {
            // With nothing pending the screen closes and the adapter is left as it was.
            finish();
            return;
        }
        adapter.clear();
        for (final PendingAction action : actions) {
            // The description, when present, goes on a second line under the title.
            adapter.add(action.getDescription() == null ? action.getTitle() : action.getTitle() + "\n" + action.getDescription());
        }
    }
}
