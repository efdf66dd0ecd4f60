/*
 * Builds a key-value snapshot of device state from the injected items and writes it to a data
 * buffer. For items not flagged for partial snapshots, it sends only the values that changed since
 * the previous update. update() fills the stored snapshot string and then replaces the diff
 * baseline. serialize() logs that string, writes it and bumps the sequence id, which the next
 * update() puts under SnapshotID, so update must run before each serialize. clear() empties the
 * baseline so the next update sends every value again. getSystemSnapshot() runs apart from this
 * state and collects every item, putting a placeholder for any item that adds nothing.
 */
package net.quaritor.mobicontrol.snapshot;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.KeyValueStringUnicodeEscaper;
import net.quaritor.mobicontrol.util.KeyValueStringUnicodeEscaperFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic implementation of Snaphot which includes method clear to clear previous snapshot,
 * separate update and get method. Also includes getSystemSnapshot to create standard snapshot.
 * Subclasses should inject a Set<SnapshotItem>
 * to provide snapshot items
 * <p/>
 * this snapshot saves the last snapshot which has already been sent to server
 * it only sends items that has changed since last snapshot
 * - call {@link #update()} will update the snapshot string by collecting added items
 * and do the filter out process
 * - call {@link #clear(boolean)} will clear the last snapshot
 * - call {@link #serialize(SotiDataBuffer)} or {@link #toString()} to serialize the snapshot to display to server
 *
 */
abstract class BaseSnapshot implements Snapshot {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseSnapshot.class);

    /**
     * Longest piece of text written per debug log call; longer entries are split into pieces of
     * this size by printSnapshotText.
     */
    private static final int LENGTH_OF_LOGGING_MESSAGE = 3060;

    private final KeyValueStringUnicodeEscaperFactory keyValueStringUnicodeEscaperFactory;

    private final Set<SnapshotItem> items;

    /**
     * Result of the last update(), which serialize writes; it stays empty until update() is first
     * called, and calling serialize twice without update sends the same string again while still
     * incrementing the id.
     */
    private KeyValueString snapshotString;
    /**
     * Full set of non-partial values from the last update, used as the diff baseline; clear()
     * empties it.
     */
    private KeyValueString previousSnapshot;

    /**
     * Sequence number placed in each update result; serialize increments it and clear(true) sets
     * it back to 0.
     */
    private int snapshotId;

    /**
     * Key under which the sequence id is added as the first entry of every update result.
     */
    static final String SN_SEQNO = "SnapshotID";

    /**
     * Only items is checked for null; the escaper factory is first used in serialize. Both strings
     * start empty, so the first update diffs against nothing and sends every value.
     */
    protected BaseSnapshot(final Set<SnapshotItem> items, KeyValueStringUnicodeEscaperFactory keyValueStringUnicodeEscaperFactory) {
        Assert.notNull(items, "items could not be null");

        this.keyValueStringUnicodeEscaperFactory = keyValueStringUnicodeEscaperFactory;
        this.items = items;

        this.snapshotString = new KeyValueString();
        this.previousSnapshot = new KeyValueString();
    }

    @Override
    public void serialize(SotiDataBuffer sdb) throws IOException {
        KeyValueStringUnicodeEscaper keyValueStringUnicodeEscaper = keyValueStringUnicodeEscaperFactory.getForDsVersion();
        printSnapshot(snapshotString, keyValueStringUnicodeEscaper);
        sdb.writeString(snapshotString.serialize(keyValueStringUnicodeEscaper));
        // Incremented after writing, so the id in the buffer is the one captured at update time;
        // e.g. id 0 is written, then the next update carries 1.
        snapshotId++;
    }

    @Override
    public String toString() {
        return "GenericSnapshot [snapshotId=" + this.snapshotId + ", snapshotString=" + this.snapshotString + "]";
    }

    @Override
    public void clear(boolean resetSeqNumber) {
        if (resetSeqNumber) {
            snapshotId = 0;
        }
        // With an empty baseline, getDiffSnapshot treats every key as new, so the next update
        // sends the full set; clear(false) keeps the current id.
        previousSnapshot.empty();
    }

    /**
     * Final, so subclasses change what is collected by overriding updateInternal instead.
     */
    @Override
    public final void update() {
        snapshotString = updateInternal();
    }

    protected KeyValueString updateInternal() {
        final KeyValueString result = new KeyValueString();
        // Captures the id as it stands now; after two serialize calls since the last reset this is
        // 2.
        result.addInt(SN_SEQNO, snapshotId);

        final KeyValueString newSnapshot = new KeyValueString();
        for (final SnapshotItem item : items) {
            // Partial items skip the diff and are sent on every update even when unchanged. A
            // failure in one item is logged and the loop moves on to the rest.
            if (item.isNeededForPartialSnapshot()) {
                try {
                    item.add(result);
                } catch (SnapshotItemException e) {
                    LOGGER.warn("Unable to add SnapshotItem: " + item.toString(), e);
                } catch (Exception e) {
                    LOGGER.error("Partial Snapshot Exception", e);
                }
            } else {
                try {
                    item.add(newSnapshot);
                } catch (SnapshotItemException e) {
                    LOGGER.warn("Unable to add SnapshotItem:" + item.toString(), e);
                } catch (Exception e) {
                    LOGGER.error("Exception", e);
                }
            }
        }

        // The diff must be taken against the old baseline before it is replaced. Keys that vanish
        // from the new set are not reported; they drop out of the baseline and are sent as new if
        // they come back.
        result.append(BaseSnapshot.getDiffSnapshot(newSnapshot, previousSnapshot));
        // The baseline becomes the full new set, not the diff, so unchanged keys stay in it for
        // the next comparison.
        this.previousSnapshot = newSnapshot;

        return result;
    }

    @Override
    public KeyValueString getSystemSnapshot() {
        final KeyValueString result = new KeyValueString();

        for (SnapshotItem item : items) {
            // Comparing the count before and after add() shows whether this item wrote anything,
            // whether it had no data or threw SnapshotItemException. Other exception types are not
            // caught here and leave the method.
            final int currSize = result.getCount();

            try {
                item.add(result);
            } catch (SnapshotItemException e) {
                LOGGER.error("fix me [{}]", item.getName(), e);
            }

            // An item that added nothing gets its name with the value not_available, so every item
            // appears in the result.
            if (result.getCount() == currSize) {
                result.addString(item.getName(), "not_available");
            }
        }

        return result;
    }

    private static void printSnapshot(KeyValueString snapshotString, KeyValueStringUnicodeEscaper keyValueStringUnicodeEscaper) {
        final KeyValueString printableSnapshot = new KeyValueString();

        LOGGER.debug("Snapshot:");

        // A TreeMap copy sorts the keys alphabetically for the log without touching the snapshot's
        // own map.
        final Map<String, Object> hashtable = new TreeMap<>(snapshotString.getHashtable());

        for (final Map.Entry<String, Object> entry : hashtable.entrySet()) {
            printableSnapshot.addKey(entry.getKey(), entry.getValue());
        }

        // Serializes with "\n\t" as the separator and splits on it again, so each key-value pair
        // is logged on its own line.
        final String[] tokens = printableSnapshot.serialize("\n\t", keyValueStringUnicodeEscaper).split("\n\t");

        for (final String token : tokens) {
            printSnapshotText(token);
        }
    }

    private static void printSnapshotText(String text) {
        boolean appended = false;

        // A 7000-character entry is logged as 3060, 3060 and 880 characters; the first piece has
        // one tab and the continuation pieces have two.
        while (text != null && text.length() > LENGTH_OF_LOGGING_MESSAGE) {
            LOGGER.debug(appended ? "\t\t{}" : "\t{}", text.substring(0, LENGTH_OF_LOGGING_MESSAGE));
            text = text.substring(LENGTH_OF_LOGGING_MESSAGE);
            appended = true;
        }

        LOGGER.debug(appended ? "\t\t{}" : "\t{}", text);
    }

    /**
     * Returns the keys of snapshot that are absent from previousSnapshot or whose value's string
     * form differs; keys found only in previousSnapshot are ignored. For example, previous
     * {Power=50} and new {Power=50, BSSID=x} give {BSSID=x}.
     */
    private static KeyValueString getDiffSnapshot(KeyValueString snapshot, KeyValueString previousSnapshot) {
        final KeyValueString result = new KeyValueString();
        final Map<String, Object> previousHashtable = previousSnapshot.getHashtable();

        for (final Map.Entry<String, Object> entry : snapshot.getHashtable().entrySet()) {
            final Object previousObject = previousHashtable.get(entry.getKey());
            final String newVal = entry.getValue().toString();
            final String key = entry.getKey();

            // A new key is added in its string form, while a changed key keeps its original value
            // object through addKey.
            if (previousObject == null) {
                result.addString(key, newVal);
            } else {
                final String val = previousObject.toString();
                Assert.notNull(val, String.format("val cannot be null [%s]", key));
                Assert.notNull(newVal, "newVal cannot be null");
                if (!val.equals(newVal)) {
                    result.addKey(key, entry.getValue());
                }
            }
        }

        return result;
    }
}
