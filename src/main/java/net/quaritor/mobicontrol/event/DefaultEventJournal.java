/*
 * Keeps every event in one in-memory list guarded by the journal's lock and tells each listener
 * after every addition. All string and resource-id overloads funnel through addEvent into add,
 * which stamps the current date and default time zone. Readers get a snapshot or a single entry.
 * Nothing here removes events, so the list grows for the life of the singleton.
 */
package net.quaritor.mobicontrol.event;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The agent's event journal, kept in memory while the agent runs. Numeric ids are string resources.
 */
@Singleton
public class DefaultEventJournal implements EventJournal {
    private final Context context;
    private final List<EventMessage> events = new ArrayList<>();
    /**
     * Copy-on-write lets listeners be added or removed while add is iterating, without taking the
     * journal lock.
     */
    private final List<OnJournalChangeListener> listeners = new CopyOnWriteArrayList<>();

    @Inject
    public DefaultEventJournal(final Context context) {
        this.context = context;
    }

    @Override
    public synchronized Collection<EventMessage> getAll() {
        // A read-only copy: events added later do not appear in it, and callers cannot change the
        // journal through it.
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    @Override
    public synchronized EventMessage get(final int index) {
        // Index 0 is the oldest event; a negative index or one at or past size returns null
        // instead of throwing.
        return index >= 0 && index < events.size() ? events.get(index) : null;
    }

    @Override
    public synchronized int size() {
        return events.size();
    }

    @Override
    public void infoEvent(final String message) {
        addEvent(EventMessageType.EVENT_LOG_INFO, message);
    }

    @Override
    public void warningEvent(final String message) {
        addEvent(EventMessageType.EVENT_LOG_WARNING, message);
    }

    @Override
    public void errorEvent(final String message) {
        addEvent(EventMessageType.EVENT_LOG_ERROR, message);
    }

    @Override
    public void infoEvent(final int id, final Object... params) {
        // The resource string is formatted with params by Context.getString before it is logged;
        // the warning and error overloads follow the same pattern.
        infoEvent(context.getString(id, params));
    }

    @Override
    public void infoEvent(final int id) {
        infoEvent(context.getString(id));
    }

    @Override
    public void warningEvent(final int id, final Object... params) {
        warningEvent(context.getString(id, params));
    }

    @Override
    public void warningEvent(final int id) {
        warningEvent(context.getString(id));
    }

    @Override
    public void errorEvent(final int id, final Object... params) {
        errorEvent(context.getString(id, params));
    }

    @Override
    public void errorEvent(final int id) {
        errorEvent(context.getString(id));
    }

    @Override
    public void addListener(final OnJournalChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(final OnJournalChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void add(final EventMessage eventMessage) {
        // Only the list change holds the lock. Listeners run after it is released, so a slow
        // listener does not block other threads, and two concurrent adds may notify in either
        // order.
        synchronized (this) {
            events.add(eventMessage);
        }
        for (final OnJournalChangeListener listener : listeners) {
            listener.onEventAdded(eventMessage);
        }
    }

    private void addEvent(final EventMessageType type, final String message) {
        add(new EventMessage(type, new Date(), TimeZone.getDefault(), message));
    }
}
