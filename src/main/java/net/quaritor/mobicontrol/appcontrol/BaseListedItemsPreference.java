/*
 * Keeps a list of strings in one named preference storage: a count under List_Count and the items
 * under List_Item0, List_Item1 and so on. Every edit reads the whole list, changes it and writes
 * it all back. The methods are synchronized, so on one instance these read-modify-write cycles
 * don't interleave. Runtime failures from storage are rethrown as PreferenceAccessException.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

public class BaseListedItemsPreference {
    protected static final String LIST_COUNT = "List_Count";
    protected static final String LIST_ITEM = "List_Item";

    private final DeviceStorageProvider deviceStorageProvider;
    private final String preference;

    protected BaseListedItemsPreference(final DeviceStorageProvider deviceStorageProvider, final String preference) {
        this.deviceStorageProvider = deviceStorageProvider;
        this.preference = preference;
    }

    protected PrefsStorage getSharedPreferences() throws PreferenceAccessException {
        try {
            return deviceStorageProvider.getStorage(preference);
        } catch (RuntimeException exception) {
            throw new PreferenceAccessException("Could not get shared preference: " + preference, exception);
        }
    }

    public synchronized void add(final String line) throws PreferenceAccessException {
        List<String> lines = read();
        // Duplicates are ignored, so a list filled only through add holds each line once, in
        // insertion order.
        if (!lines.contains(line)) {
            lines.add(line);
            write(lines);
        }
    }

    public synchronized void remove(final String line) throws PreferenceAccessException {
        List<String> lines = read();
        // Removes only the first equal entry, and nothing is written when no entry matched.
        if (lines.remove(line)) {
            write(lines);
        }
    }

    public synchronized void removeAll() throws PreferenceAccessException {
        // Goes through write with an empty list, which adds no count or item entries to the
        // transaction.
        write(new ArrayList<String>());
    }


    public synchronized boolean hasItem(final String line) throws PreferenceAccessException {
        List<String> lines = read();
        return lines.contains(line);
    }

    public synchronized List<String> read() throws PreferenceAccessException {
        final PrefsStorage prefs = getSharedPreferences();
        int numItems = getNumItems(prefs);
        // Sized by the stored count; a missing count reads as 0 and gives an empty list, and a
        // missing item within the count reads back as the empty default.
        List<String> items = new ArrayList<String>(numItems);
        try {
            for (int i = 0; i < numItems; ++i) {
                items.add(prefs.getString(LIST_ITEM + i, ""));
            }
        } catch (RuntimeException exception) {
            throw new PreferenceAccessException("Error reading from preferences", exception);
        }

        return items;
    }

    public synchronized void write(final List<String> lines) throws PreferenceAccessException {
        // Built with a true flag on every write; a null or empty list adds no entries at all, not
        // even a zero count.
        PrefsTransaction transaction = new PrefsTransaction(true);
        int count = 0;
        try {
            if (lines != null && !lines.isEmpty()) {
                // Items go to List_Item0 through List_Item(n-1), matching the keys read loops
                // over; e.g. three lines give a count of 3 and keys List_Item0, List_Item1 and
                // List_Item2.
                transaction.addInteger(LIST_COUNT, lines.size());
                for (String line : lines) {
                    transaction.addString(LIST_ITEM + count, line);
                    ++count;
                }
            }
            getSharedPreferences().applyTransaction(transaction);
        } catch (RuntimeException exception) {
            throw new PreferenceAccessException("Error writing to shared preferences", exception);
        }
    }

    protected synchronized int getNumItems(PrefsStorage prefs) throws PreferenceAccessException {
        try {
            // An absent count defaults to 0, so a storage that was never written reads as an empty
            // list.
            return prefs.getInt(LIST_COUNT, 0);
        } catch (RuntimeException exception) {
            throw new PreferenceAccessException("Error reading from preferences", exception);
        }
    }
}
