/*
 * Implements EventJournal with no storage at all. Every add or event call does nothing, listeners
 * are never kept, and every query reports an empty journal, so code wired to it can log without
 * effect.
 */
package net.quaritor.mobicontrol.event;

import java.util.Collection;
import java.util.Collections;

/**
 * No operation (noop) event journal.
 */
public class NoopEventJournal implements EventJournal {

    @Override
    public Collection<EventMessage> getAll() {
        // Returns the shared immutable empty list, so a caller that tries to modify it gets an
        // UnsupportedOperationException.
        return Collections.<EventMessage>emptyList();
    }

    @Override
    public EventMessage get(int index) {
        // Null for every index, the interface's "not found" result, which agrees with size()
        // always being zero.
        return null;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public void infoEvent(String message) {
    }

    @Override
    public void warningEvent(String message) {
    }

    @Override
    public void errorEvent(String message) {
    }

    @Override
    public void infoEvent(int id, Object... params) {
    }

    @Override
    public void infoEvent(int id) {
    }

    @Override
    public void warningEvent(int id, Object... params) {
    }

    @Override
    public void warningEvent(int id) {
    }

    @Override
    public void errorEvent(int id, Object... params) {
    }

    @Override
    public void errorEvent(int id) {
    }

    @Override
    public void addListener(OnJournalChangeListener listener) {
    }

    @Override
    public void removeListener(OnJournalChangeListener listener) {
    }

    @Override
    public void add(EventMessage eventMessage) {
    }
}
