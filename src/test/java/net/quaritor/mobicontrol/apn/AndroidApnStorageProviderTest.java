/*
 * Checks that the APN storage provider, wrapped by the generic settings manager, writes an APN
 * into the carriers table, makes it the preferred APN and deletes it again. The nested
 * ContentProvider is registered under the "telephony" authority and keeps its rows in memory. It
 * gives out increasing ids and treats every update as choosing the preferred row. It answers
 * queries by the last segment of the URI. The test reads the provider's fields directly and
 * compares them with what the manager reports.
 */
package net.quaritor.mobicontrol.apn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * APNs on the device's telephony provider: a default APN is created as the preferred one and deleted again.
 * ApnFromStartTest drives the same provider through "apply apn" from the agent's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidApnStorageProviderTest {

    /** Stand-in for the device's telephony provider: the carriers table and its preferred row. */
    public static class Carriers extends ContentProvider {
        /**
         * Rows keyed by id; the LinkedHashMap keeps insertion order, so a "carriers" query lists
         * rows in the order they were inserted.
         */
        final Map<Long, ContentValues> rows = new LinkedHashMap<>();
        /**
         * -1 means no row is preferred; ids start at 1, so no row matches until update is called.
         */
        long preferred = -1;
        long next = 1;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied into a new ContentValues, so changes the caller makes
            // afterwards do not reach the stored row; the post-increment gives the first insert id
            // 1 and the second id 2.
            rows.put(next, new ContentValues(values));
            return ContentUris.withAppendedId(Telephony.Carriers.CONTENT_URI, next++);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes by the id at the end of the URI and ignores the selection: deleting id 5
            // twice returns 1, then 0.
            return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Any update, whatever its URI, sets the preferred id; the values must hold "apn_id",
            // since a missing key yields null and unboxing it into the long throws.
            preferred = values.getAsLong("apn_id");
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            final MatrixCursor cursor = new MatrixCursor(new String[]{Telephony.Carriers._ID, Telephony.Carriers.APN});
            for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
                // Only the last path segment decides: "preferapn" yields just the preferred row,
                // "carriers" yields every row, and a numeric segment such as ".../carriers/2"
                // yields row 2; the projection, selection and sort are ignored.
                final String last = uri.getLastPathSegment();
                final boolean wanted = last.equals("preferapn") ? row.getKey() == preferred
                        : last.equals("carriers") || last.equals(String.valueOf(row.getKey()));
                if (wanted) {
                    cursor.addRow(new Object[]{row.getKey(), row.getValue().getAsString(Telephony.Carriers.APN)});
                }
            }
            return cursor;
        }
    }

    @Test
    public void createdApnIsPreferredAndDeleteRemovesIt() throws Exception {
        // Registers the provider under the "telephony" authority, so resolver calls made by the
        // storage provider reach this instance.
        final Carriers carriers = Robolectric.setupContentProvider(Carriers.class, "telephony");
        final ApnSettingsManager manager = new GenericMdmApnSettingsManager(
                new AndroidApnStorageProvider(RuntimeEnvironment.getApplication()));
        final ApnSettings settings = new ApnSettings();
        settings.setApnName("corp.apn");
        settings.setDisplayName("Corp");
        settings.setMcc("302");
        settings.setMnc("720");
        settings.setDefault(true);

        final long id = manager.createApnSettings(settings);

        assertEquals("corp.apn", carriers.rows.get(id).getAsString(Telephony.Carriers.APN));
        // NUMERIC joins the MCC and the MNC: "302" and "720" give "302720".
        assertEquals("302720", carriers.rows.get(id).getAsString(Telephony.Carriers.NUMERIC));
        // setDefault(true) is what makes the new row preferred.
        assertEquals(id, carriers.preferred);
        assertEquals(id, manager.getPreferredApnSettings().get().getMdmId());
        assertTrue(manager.isApnConfigured(id));

        // After the delete, both the provider's table and the manager's check must agree that the
        // id is gone.
        manager.deleteApn(id);
        assertTrue(carriers.rows.isEmpty());
        assertFalse(manager.isApnConfigured(id));
    }
}
