/*
 * Reads and writes APN rows in Android's telephony content provider through the ContentResolver
 * and maps them to and from ApnSettings. Every read goes through query, which turns each cursor
 * row into an ApnSettings with fromCursor, and inserts are built by toValues. Rows are addressed
 * by their _ID: fromCursor stores it as the mdm id and addApnRecord returns it, and
 * setDefaultApnRecord, isApnAlreadyAdded and deleteApnRecord take it back. Runtime failures from
 * the provider are rewrapped in GenericMdmApnSettingsDbUtilsException, with the id, name or
 * address involved in the message.
 */
package net.quaritor.mobicontrol.apn;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.apn.util.GenericMdmApnSettingsDbUtilsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * APN records in the device's telephony provider (the carriers table); the preferred APN is the row
 * the "preferapn" address points to.
 */
public class AndroidApnStorageProvider implements ApnStorageProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidApnStorageProvider.class);

    /**
     * AndroidPreferApnSettingsChangeObserver registers on this same address, which is why the
     * constant is package-visible rather than private.
     */
    static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Column that an update on the preferapn address takes; its value is the _ID of the carriers
     * row to make preferred.
     */
    static final String PREFERRED_APN_ID = "apn_id";

    private final ContentResolver contentResolver;
    /**
     * getSystemService can return null; getCurrentOperatorApnSettingsList checks for it and
     * returns an empty list rather than failing.
     */
    private final TelephonyManager telephonyManager;

    @Inject
    public AndroidApnStorageProvider(final Context context) {
        this.contentResolver = context.getContentResolver();
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public boolean setDefaultApnRecord(final long id) throws GenericMdmApnSettingsDbUtilsException {
        final ContentValues values = new ContentValues();
        values.put(PREFERRED_APN_ID, id);
        try {
            // The row count decides the result, so a provider that updates nothing gives false
            // rather than an exception.
            return contentResolver.update(PREFERRED_APN_URI, values, null, null) > 0;
        } catch (RuntimeException e) {
            // A SecurityException from the provider is a RuntimeException too, so it is also
            // wrapped here.
            throw new GenericMdmApnSettingsDbUtilsException("Failed to set preferred APN " + id, e);
        }
    }

    @Override
    public boolean isApnAlreadyAdded(final long id) throws GenericMdmApnSettingsDbUtilsException {
        return !query(ContentUris.withAppendedId(Telephony.Carriers.CONTENT_URI, id), null, null).isEmpty();
    }

    @Override
    public long addApnRecord(final ApnSettings apnSettings) throws GenericMdmApnSettingsDbUtilsException {
        final Uri added;
        try {
            // The values come from toValues, so the inserted row's protocol is ApnSettings.IPV4
            // whatever the settings hold.
            added = contentResolver.insert(Telephony.Carriers.CONTENT_URI, toValues(apnSettings));
        } catch (RuntimeException e) {
            throw new GenericMdmApnSettingsDbUtilsException("Failed to add APN " + apnSettings.getApnName(), e);
        }
        // A null address means the provider refused the row without throwing; it is treated as a
        // failure so no caller receives an id for a row that does not exist.
        if (added == null) {
            throw new GenericMdmApnSettingsDbUtilsException("APN " + apnSettings.getApnName() + " was not added");
        }
        LOGGER.debug("Added APN {} as {}", apnSettings.getApnName(), added);
        return ContentUris.parseId(added);
    }

    @Override
    public void deleteApnRecord(final long id) throws GenericMdmApnSettingsDbUtilsException {
        try {
            // The delete count is ignored, so deleting an id that has no row returns normally.
            contentResolver.delete(ContentUris.withAppendedId(Telephony.Carriers.CONTENT_URI, id), null, null);
        } catch (RuntimeException e) {
            throw new GenericMdmApnSettingsDbUtilsException("Failed to delete APN " + id, e);
        }
    }

    @Override
    public Optional<ApnSettings> getPreferredApnSettings() throws GenericMdmApnSettingsDbUtilsException {
        // Only the first row the preferapn address returns is used; an empty result becomes
        // absent.
        final List<ApnSettings> preferred = query(PREFERRED_APN_URI, null, null);
        return preferred.isEmpty() ? Optional.<ApnSettings>absent() : Optional.of(preferred.get(0));
    }

    @Override
    public List<ApnSettings> getApnSettingsList() throws GenericMdmApnSettingsDbUtilsException {
        return query(Telephony.Carriers.CONTENT_URI, null, null);
    }

    @Override
    public List<ApnSettings> getCurrentOperatorApnSettingsList() throws GenericMdmApnSettingsDbUtilsException {
        // A missing telephony service or an empty SIM operator code yields an empty list without
        // querying the provider.
        final String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
        if (operator == null || operator.isEmpty()) {
            return new ArrayList<>();
        }
        // Matches on NUMERIC, the operator code that toValues writes as MCC followed by MNC; the
        // operator is bound as an argument rather than spliced into the selection.
        return query(Telephony.Carriers.CONTENT_URI, Telephony.Carriers.NUMERIC + " = ?", new String[]{operator});
    }

    private List<ApnSettings> query(final Uri uri, final String selection, final String[] selectionArgs)
            throws GenericMdmApnSettingsDbUtilsException {
        final List<ApnSettings> result = new ArrayList<>();
        // A null projection asks for every column. Try-with-resources closes the cursor on every
        // path, and a null cursor ends the loop at once, giving an empty list.
        try (Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } catch (RuntimeException e) {
            // Only runtime errors are wrapped; getColumnIndexOrThrow in fromCursor throws
            // IllegalArgumentException when _ID is missing, and that also ends up here.
            throw new GenericMdmApnSettingsDbUtilsException("Failed to read APNs from " + uri, e);
        }
        return result;
    }

    private static ContentValues toValues(final ApnSettings settings) {
        final ContentValues values = new ContentValues();
        values.put(Telephony.Carriers.NAME, settings.getDisplayName());
        values.put(Telephony.Carriers.APN, settings.getApnName());
        values.put(Telephony.Carriers.TYPE, settings.getApnType());
        values.put(Telephony.Carriers.MCC, settings.getMcc());
        values.put(Telephony.Carriers.MNC, settings.getMnc());
        // NUMERIC is the plain concatenation of the two strings; for example, MCC 123 and MNC 45
        // give 12345, the form the operator filter matches against.
        values.put(Telephony.Carriers.NUMERIC, settings.getMcc() + settings.getMnc());
        values.put(Telephony.Carriers.SERVER, settings.getServer());
        values.put(Telephony.Carriers.PROXY, settings.getProxy());
        values.put(Telephony.Carriers.PORT, settings.getPort());
        values.put(Telephony.Carriers.MMSC, settings.getMmscServer());
        values.put(Telephony.Carriers.MMSPROXY, settings.getMmsProxy());
        values.put(Telephony.Carriers.MMSPORT, settings.getMmsPort());
        values.put(Telephony.Carriers.USER, settings.getUser());
        values.put(Telephony.Carriers.PASSWORD, settings.getPassword());
        values.put(Telephony.Carriers.AUTH_TYPE, settings.getAuthType());
        // Protocol is fixed on every insert, and fromCursor does not read it back.
        values.put(Telephony.Carriers.PROTOCOL, ApnSettings.IPV4);
        values.put(Telephony.Carriers.MVNO_TYPE, settings.getMvnoType());
        values.put(Telephony.Carriers.MVNO_MATCH_DATA, settings.getMvnoMatchedData());
        return values;
    }

    private static ApnSettings fromCursor(final Cursor cursor) {
        final ApnSettings settings = new ApnSettings();
        // _ID is the only required column: a missing one throws, while any other missing or null
        // column is tolerated.
        settings.setMdmId(cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Carriers._ID)));
        settings.setDisplayName(string(cursor, Telephony.Carriers.NAME));
        settings.setApnName(string(cursor, Telephony.Carriers.APN));
        settings.setApnType(string(cursor, Telephony.Carriers.TYPE));
        settings.setMcc(string(cursor, Telephony.Carriers.MCC));
        settings.setMnc(string(cursor, Telephony.Carriers.MNC));
        settings.setServer(string(cursor, Telephony.Carriers.SERVER));
        settings.setProxy(string(cursor, Telephony.Carriers.PROXY));
        settings.setPort(string(cursor, Telephony.Carriers.PORT));
        settings.setMmscServer(string(cursor, Telephony.Carriers.MMSC));
        settings.setMmsProxy(string(cursor, Telephony.Carriers.MMSPROXY));
        settings.setMmsPort(string(cursor, Telephony.Carriers.MMSPORT));
        settings.setUser(string(cursor, Telephony.Carriers.USER));
        settings.setPassword(string(cursor, Telephony.Carriers.PASSWORD));
        // Auth type is read as an int and becomes -1 when the column is absent or null, since
        // string() would only give empty text.
        final int authType = cursor.getColumnIndex(Telephony.Carriers.AUTH_TYPE);
        settings.setAuthType(authType < 0 || cursor.isNull(authType) ? -1 : cursor.getInt(authType));
        settings.setMvnoType(string(cursor, Telephony.Carriers.MVNO_TYPE));
        settings.setMvnoMatchedData(string(cursor, Telephony.Carriers.MVNO_MATCH_DATA));
        return settings;
    }

    private static String string(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        // A missing column (index -1) and an SQL NULL both become the empty string, so none of
        // these fields is ever set to null.
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }
}
