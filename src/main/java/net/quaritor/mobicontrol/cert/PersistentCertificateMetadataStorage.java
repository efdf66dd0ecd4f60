/*
 * Keeps a certificate inventory in one database table and each certificate's password in an
 * encrypted file. Rows are updated and deleted by issuer DN plus serial number, and the password
 * file name is derived from the same two values. addCertificate writes the metadata and carries
 * over any stored content. storeData then fills the content column of that existing row and writes
 * the password file. Lookups by alias, or by serial narrowed by issuer, rebuild
 * CertificateMetadata through fromQueryResult. An AGENT_UPGRADED message from an old enough
 * version renames password files from the legacy scheme to the hashed scheme.
 */
package net.quaritor.mobicontrol.cert;

import com.google.common.base.Optional;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.storage.helper.SecureFileManager;
import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the metadata and content of certificates. The metadata and the contents of the certificates are stored in the database,
 * while the passwords are stored as encrypted files.
 */
@Singleton
@Subscriber
public class PersistentCertificateMetadataStorage implements CertificateMetadataStorage, CertificateDataStorage {

    /**
     * Stored agent versions at or below this value still have password files under legacy names,
     * which updateToNewCertNamesIfRequired renames.
     */
    private static final int LAST_AGENT_VERSION_WITH_LEGACY_FILE_NAMES = 154_46_00_00;

    private static final Logger LOGGER = LoggerFactory.getLogger(PersistentCertificateMetadataStorage.class);

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    private static final String CERTIFICATE_TABLE = Table.NAME;

    /**
     * Columns read by fromQueryResult; content is left out so metadata queries do not load
     * certificate bytes.
     */
    private static final String[] METADATA_PERSPECTIVE = {
            Table.FIELD_ALIAS,
            Table.FIELD_SUBJECT,
            Table.FIELD_ISSUER,
            Table.FIELD_NOT_AFTER,
            Table.FIELD_NOT_BEFORE,
            Table.FIELD_SERIAL,
            Table.FIELD_ORIGIN
    };
    private static final String[] DATA_PERSPECTIVE = {
            Table.FIELD_CONTENT
    };

    /**
     * The issuer placeholder comes first and the serial second, matching the order of the array
     * built by getCertificateKey.
     */
    static final String SELECTOR = Table.FIELD_ISSUER + " = ? AND " + Table.FIELD_SERIAL + " = ?";
    private final SecureFileManager pwdFileManager;
    private final DatabaseHelper databaseHelper;

    @Inject
    public PersistentCertificateMetadataStorage(
            final DatabaseHelper databaseHelper,
            final SecureFileManager pwdFileManager) {

        this.pwdFileManager = pwdFileManager;

        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");

        this.databaseHelper = databaseHelper;
    }

    /*
     * Provides a map of data objects that correspond to metadata parameters.
     */
    static Map<String, Object> certificateToMappedValues(final CertificateMetadata metadata) {
        // Dates are stored as epoch milliseconds and origin as its int value, so null dates or
        // origin throw NullPointerException. Content is not included; callers add it when needed.
        final Map<String, Object> row = new HashMap<>();
        row.put(Table.FIELD_ALIAS, metadata.getAlias());
        row.put(Table.FIELD_SUBJECT, metadata.getSubjectDN());
        row.put(Table.FIELD_ISSUER, metadata.getIssuerDN());
        row.put(Table.FIELD_SERIAL, metadata.getSerialNumber());
        row.put(Table.FIELD_NOT_BEFORE, metadata.getNotBefore().getTime());
        row.put(Table.FIELD_NOT_AFTER, metadata.getNotAfter().getTime());
        row.put(Table.FIELD_ORIGIN, metadata.getOrigin().intValue());
        return row;
    }

    /*
     * List of columns required to construct the metadata fields.
     */
    public static String[] getMetadataPerspective() {
        // Returns a copy so callers cannot alter the shared constant array.
        return Arrays.copyOf(METADATA_PERSPECTIVE, METADATA_PERSPECTIVE.length);
    }

    /*
     * Construct a meta data object from the query result. Return the object.
     */
    public static CertificateMetadata fromQueryResult(final SqlQueryResult row) {
        // Columns are looked up by name, so the query must have selected every
        // METADATA_PERSPECTIVE column and the cursor must sit on a row.
        return new CertificateMetadata(
                row.getString(row.getColumnIndexByName(Table.FIELD_ALIAS)),
                row.getString(row.getColumnIndexByName(Table.FIELD_SERIAL)),
                row.getString(row.getColumnIndexByName(Table.FIELD_SUBJECT)),
                row.getString(row.getColumnIndexByName(Table.FIELD_ISSUER)),
                new Date(row.getLong(row.getColumnIndexByName(Table.FIELD_NOT_BEFORE))),
                new Date(row.getLong(row.getColumnIndexByName(Table.FIELD_NOT_AFTER))),
                Origin.fromInt(row.getInt(row.getColumnIndexByName(Table.FIELD_ORIGIN)))
        );
    }

    /**
     * Values in SELECTOR placeholder order: issuer DN, then serial.
     */
    private static String[] getCertificateKey(final CertificateMetadata metadata) {
        return new String[]{
                metadata.getIssuerDN(), metadata.getSerialNumber()
        };
    }

    @Override
    public void addCertificate(final CertificateMetadata metadata) {
        final Map<String, Object> row = certificateToMappedValues(metadata);

        // Looks up any existing entry by the issuer's common name and serial. Its stored bytes are
        // copied into the new row, so the replacing insert keeps the content that storeData wrote
        // earlier.
        final CertificateMetadata existCertificate = findCertificate(
                CertificateHelper.getCommonName(metadata.getIssuerDN()),
                metadata.getSerialNumber()
        );

        if (existCertificate != null) {
            final byte[] certificateContent = getData(existCertificate);
            if (certificateContent != null) {
                row.put(Table.FIELD_CONTENT, certificateContent);
            }
        }
        databaseHelper.getDatabase().insertRowWithReplacement(CERTIFICATE_TABLE, null, row);
    }

    @Override
    public void removeCertificate(final CertificateMetadata metadata) {
        // Deletes the row by issuer and serial, then removes the password file under the hashed
        // name.
        databaseHelper.getDatabase().deleteRows(CERTIFICATE_TABLE,
                SELECTOR,
                getCertificateKey(metadata));
        final String fileName = getFileNameForPasswordStorage(metadata);

        pwdFileManager.removeFile(fileName);
    }

    @Override
    public CertificateMetadata findCertificate(final String fullAlias) {
        try (final SqlQueryResult queryResult = databaseHelper.getDatabase().query(
                CERTIFICATE_TABLE,
                METADATA_PERSPECTIVE,
                Table.FIELD_ALIAS + " = ?",
                new String[]{fullAlias},
                null,
                null,
                null)) {

            // An empty result and a failed move both yield null; otherwise the first row matching
            // the alias is used.
            if (queryResult.getNumberOfRows() == 0) {
                return null;
            }

            if (!queryResult.moveToNextRow()) {
                return null;
            }

            return fromQueryResult(queryResult);
        }
    }

    @Override
    public CertificateMetadata findCertificate(final String commonName, final String serialNumber) {
        // A null serial returns null without querying.
        if (serialNumber == null) {
            return null;
        }

        try (final SqlQueryResult result = databaseHelper.getDatabase().query(
                CERTIFICATE_TABLE,
                METADATA_PERSPECTIVE,
                Table.FIELD_SERIAL + " = ?",
                new String[]{serialNumber},
                null,
                null,
                null)) {

            final int numberOfRows = result.getNumberOfRows();
            if (numberOfRows == 0) {
                return null;
            }

            // Every serial match, single or multiple, is narrowed by issuer.
            return findProperCertificate(result, commonName);
        }
    }

    /**
     * Walks the rows whose serial matched and returns the first whose issuer fits commonName, or
     * null if none do. When commonName needs no parsing, it is compared with the common name taken
     * from the row's issuer. In every case it is also compared with the full issuer string.
     */
    private static CertificateMetadata findProperCertificate(final SqlQueryResult result, final String commonName) {
        final boolean needParsing = CertificateHelper.isNeededToBeParsed(commonName);
        while (result.moveToNextRow()) {
            final String currentCertificateIssuer = result.getString(result.getColumnIndexByName(Table.FIELD_ISSUER));
            if ((!needParsing && CertificateHelper.isEqualCN(commonName, CertificateHelper.getCommonName(currentCertificateIssuer)))
                    || CertificateHelper.isEqualCN(commonName, currentCertificateIssuer)) {
                return fromQueryResult(result);
            }
        }

        return null;
    }

    @Override
    public Optional<String> findAlias(final String subjectDN, final String serial) {
        // The first argument goes to the two-argument findCertificate, where it is compared with
        // each row's issuer; absent when nothing matches.
        final CertificateMetadata metadata = findCertificate(subjectDN, serial);
        if (metadata == null) {
            return Optional.absent();
        }

        return Optional.of(metadata.getAlias());
    }

    @Override
    public void clear() {
        // Deletes every row; password files are not touched.
        databaseHelper.getDatabase().deleteRows(CERTIFICATE_TABLE, null, null);
    }

    @Override
    public List<CertificateMetadata> getCertificates() {
        LOGGER.debug("begin");

        final List<CertificateMetadata> results = new ArrayList<>();
        // Rows come back ordered by alias.
        try (final SqlQueryResult queryResult = databaseHelper.getDatabase().query(
                CERTIFICATE_TABLE,
                METADATA_PERSPECTIVE,
                null,
                null,
                null,
                null,
                Table.FIELD_ALIAS)) {

            while (queryResult.moveToNextRow()) {
                results.add(fromQueryResult(queryResult));
            }
        }

        LOGGER.debug("end. result = {}", results);
        return results;
    }

    @Override
    public void storeData(CertificateMetadata metadata, byte[] data, String password) {
        // The password is encoded as UTF-8 and saved encrypted before the content update; a null
        // password throws NullPointerException. updateTable only changes an existing issuer/serial
        // row, so addCertificate must run first for the content to be kept.
        final Map<String, Object> values = new HashMap<>();
        values.put(Table.FIELD_CONTENT, data);
        final String fileName = getFileNameForPasswordStorage(metadata);
        pwdFileManager.encryptAndSaveDataToFile(password.getBytes(UTF8_CHARSET), fileName);
        databaseHelper.getDatabase().updateTable(CERTIFICATE_TABLE, values, SELECTOR, getCertificateKey(metadata));
    }

    @Override
    public byte[] getData(CertificateMetadata metadata) {
        // Returns null when no row matches; the blob itself may be empty if storeData never ran
        // for this certificate.
        final String selection = SELECTOR;
        final String[] selectionArgs = getCertificateKey(metadata);
        try (final SqlQueryResult queryResult = databaseHelper.getDatabase().query(
                CERTIFICATE_TABLE,
                DATA_PERSPECTIVE,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null)) {
            if (queryResult.moveToFirstRow()) {
                return queryResult
                        .getBlob(queryResult.getColumnIndexByName(Table.FIELD_CONTENT));
            } else {
                return null;
            }
        }
    }

    @Override
    public String getPassword(CertificateMetadata metadata) {
        final String fileName = getFileNameForPasswordStorage(metadata);
        final byte[] result = pwdFileManager.readAndDecryptFromFile(fileName);
        // Null from the file manager is passed on rather than decoded.
        if (result == null) {
            return null;
        }

        return new String(result, UTF8_CHARSET);
    }

    private String getFileNameForPasswordStorage(CertificateMetadata metadata) {
        // The decimal String hash code of serial followed by issuer DN. It may be negative, for
        // example "-1234567".
        return Integer.toString((metadata.getSerialNumber() + metadata.getIssuerDN()).hashCode());
    }

    private String getLegacyFileNameForPasswordStorage(CertificateMetadata metadata) {
        // Raw concatenation of serial and issuer DN, as used before the hashed scheme.
        return metadata.getSerialNumber() + metadata.getIssuerDN();
    }

    @Subscribe(@To(value = "net.quaritor.mobicontrol.AGENT_UPGRADED"))
    protected void updateToNewCertNamesIfRequired(Message message) {
        // Reads the prior version from the message extras. At or below the threshold, every stored
        // certificate's file is renamed from its legacy name to its hashed name.
        final int previousVersion = message.getExtraData().getInt("storedVersion");
        if (previousVersion <= LAST_AGENT_VERSION_WITH_LEGACY_FILE_NAMES) {
            for (CertificateMetadata certificate : getCertificates()) {
                pwdFileManager.renameFile(getLegacyFileNameForPasswordStorage(certificate), getFileNameForPasswordStorage(certificate));
            }
        }
    }

    /**
     * The constants for Certificate Inventory DB table.
     */
    public static final class Table {

        public static final String NAME = "certificate_inventory";

        public static final String FIELD_ALIAS = "alias";

        public static final String FIELD_SUBJECT = "subject";

        public static final String FIELD_ISSUER = "issuer";

        public static final String FIELD_SERIAL = "serial";

        public static final String FIELD_NOT_BEFORE = "not_before";

        public static final String FIELD_NOT_AFTER = "not_after";

        public static final String FIELD_ORIGIN = "origin";

        /**
         * Holds certificate bytes, written by storeData and read by getData and addCertificate.
         */
        public static final String FIELD_CONTENT = "content";

        private Table() {
        }
    }

}
