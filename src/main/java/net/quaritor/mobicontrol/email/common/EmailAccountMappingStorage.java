/*
 * Persists EmailAccountMapping records in one database table reached through the injected
 * DatabaseHelper. Writes go through storeOrUpdate, which returns a copy carrying the row id the
 * database gave back. Reads rebuild mappings row by row in createEmailAccountIdPairFromCursor,
 * converting the stored intern code back with EmailType.fromString and turning a missing container
 * id into the device container. Every query closes its cursor in a finally block, and lookups by a
 * single column return only the first matching row.
 */
package net.quaritor.mobicontrol.email.common;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

/**
 * Manages a store of mappings between server side and local/native id's
 */
public class EmailAccountMappingStorage {
    /**
     * Suffix for a single-column parameterised where clause such as "_id = ?", with the value
     * passed separately as a selection argument.
     */
    public static final String EQUALS_PARAM = " = ?";
    private static final String MOBICONTROL_ID_COLUMN = "mc_id";
    private static final String ID_COLUMN = "_id";
    private static final String USER_NAME_COLUMN = "user_name";
    private static final String NATIVE_ID_COLUMN = "native_id";
    private static final String ACCOUNT_TYPE_COLUMN = "account_type";
    private static final String EMAIL_ADDRESS = "email_address";
    private static final String CONTAINER_ID_COLUMN = "container_id";
    private static final String TABLE_NAME = "email_account_id_mapping";

    private final DatabaseHelper databaseHelper;

    @Inject
    public EmailAccountMappingStorage(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public EmailAccountMapping storeOrUpdate(EmailAccountMapping emailAccountIdPair) {
        Map<String, Object> emailData = new HashMap<>();
        // Only a positive row id is written as _id; a zero or negative one leaves the column out
        // of the row.
        if (emailAccountIdPair.getDatabaseId() > 0) {
            emailData.put(ID_COLUMN, emailAccountIdPair.getDatabaseId());
        }
        emailData.put(MOBICONTROL_ID_COLUMN, emailAccountIdPair.getMobiControlId());
        emailData.put(NATIVE_ID_COLUMN, emailAccountIdPair.getNativeId());
        // The type is stored by intern code, for example EXCHANGE as "S"; accountType and
        // container must be non-null here.
        emailData.put(ACCOUNT_TYPE_COLUMN, emailAccountIdPair.getAccountType().getInternCode());
        emailData.put(USER_NAME_COLUMN, emailAccountIdPair.getUserName());
        emailData.put(EMAIL_ADDRESS, emailAccountIdPair.getEmailAddress());
        emailData.put(CONTAINER_ID_COLUMN, emailAccountIdPair.getContainer().getId());

        long id = databaseHelper.getDatabase().insertRowWithReplacement(TABLE_NAME, "", emailData);
        // A result of -1 from the insert is taken as failure and returns null. Otherwise a new
        // mapping is built from the input with the returned id, and the input itself is left as it
        // is.
        if (id == -1) {
            return null;
        }

        return new EmailAccountMappingBuilder()
            .from(emailAccountIdPair)
            .withDatabaseId(id)
            .build();
    }

    public void delete(EmailAccountMapping emailAccountIdPair) {
        if ((databaseHelper == null) || (emailAccountIdPair == null)) {
            return;
        }

        // A mapping without a positive row id deletes nothing; rows are matched by _id only, not
        // by mobiControlId.
        if (emailAccountIdPair.getDatabaseId() > 0) {
            databaseHelper.getDatabase().deleteRows(TABLE_NAME, ID_COLUMN + EQUALS_PARAM,
                new String[]{String.valueOf(emailAccountIdPair.getDatabaseId())});
        }
    }

    public List<EmailAccountMapping> getMappingsForAccountTypes(EmailType... accountTypes) {
        List<EmailAccountMapping> result = new ArrayList<>();

        // Builds one placeholder per type: for EXCHANGE and POP the clause is "account_type in
        // (?,?)" with the arguments {"S", "P"}.
        String[] accountTypeStrings = FIterable.of(accountTypes).map(EmailType::getInternCode).toArray(new String[0]);
        String paramString = Joiner.on(",").join(Collections.nCopies(accountTypes.length, "?"));

        SqlQueryResult cursor = null;
        try {
            cursor = databaseHelper.getDatabase().query(TABLE_NAME, null,
                ACCOUNT_TYPE_COLUMN + " in (" + paramString + ")", accountTypeStrings, null, null, null);

            // Rows are added to a list in cursor order, so duplicates are kept, unlike in
            // getAllMappings.
            while (cursor.moveToNextRow()) {
                result.add(createEmailAccountIdPairFromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public Optional<EmailAccountMapping> getMappingByNativeId(String nativeId) {
        return findMappingByField(NATIVE_ID_COLUMN, nativeId);
    }

    public Optional<EmailAccountMapping> getMappingByEmailAddress(String emailAddress) {
        return findMappingByField(EMAIL_ADDRESS, emailAddress);
    }

    /**
     * Filters all stored mappings to the given types and keys them by mobiControlId; with no types
     * nothing matches and the map is empty. If two kept mappings share a mobiControlId, the one
     * that comes later in the set's iteration order wins.
     */
    public Map<String, EmailAccountMapping> getAllMappingsWithId(EmailType... accountTypes) {
        Map<String, EmailAccountMapping> emailAccountMapping = new HashMap<>();
        Set<EmailType> accountTypeSet = Sets.newHashSet(accountTypes);

        for (EmailAccountMapping mapping : getAllMappings()) {
            if (accountTypeSet != null && !accountTypeSet.contains(mapping.getAccountType())) {

                continue;
            } else {
                emailAccountMapping.put(mapping.getMobiControlId(), mapping);
            }
        }

        return emailAccountMapping;
    }

    public Collection<EmailAccountMapping> getAllMappings() {
        // The HashSet drops rows that are equal by EmailAccountMapping.equals, that is, rows
        // differing only in row id or container.
        Set<EmailAccountMapping> result = new HashSet<>();
        SqlQueryResult cursor = null;
        try {
            cursor = databaseHelper.getDatabase().query(TABLE_NAME, null,
                null, null, null, null, null);
            while (cursor.moveToNextRow()) {
                result.add(createEmailAccountIdPairFromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public EmailAccountMapping getAccountMapping(String id) {
        SqlQueryResult cursor = null;
        try {
            cursor = databaseHelper.getDatabase().query(TABLE_NAME,
                    null,
                    MOBICONTROL_ID_COLUMN + EQUALS_PARAM,
                    new String[]{id},
                    null,
                    null,
                    null);

            EmailAccountMapping result = null;

            // Returns only the first row with this mobiControlId, or null when there is none.
            if ((cursor != null) && cursor.moveToNextRow()) {
                result = createEmailAccountIdPairFromCursor(cursor);
            }

            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void clean() {
        // A null where clause with null arguments removes every row in the table.
        databaseHelper.getDatabase().deleteRows(TABLE_NAME, null, null);
    }

    private static EmailAccountMapping createEmailAccountIdPairFromCursor(SqlQueryResult cursor) {
        // A null container_id maps to the device container when the mapping is rebuilt below. The
        // type goes through EmailType.fromString, so an unrecognised code comes back as UNDEFINED.
        String containerId = getString(cursor, CONTAINER_ID_COLUMN);

        return new EmailAccountMappingBuilder()
            .withDatabaseId(getLong(cursor, ID_COLUMN))
            .withMobiControlId(getString(cursor, MOBICONTROL_ID_COLUMN))
            .withNativeId(getString(cursor, NATIVE_ID_COLUMN))
            .withUserName(getString(cursor, USER_NAME_COLUMN))
            .withAccountType(EmailType.fromString(getString(cursor, ACCOUNT_TYPE_COLUMN)))
            .withEmailAddress(getString(cursor, EMAIL_ADDRESS))
            .withContainer(containerId == null ? Container.forDevice() : Container.fromId(containerId))
            .build();
    }

    /**
     * Looks the column up by name on each call, so the result does not depend on column order in
     * the query.
     */
    private static long getLong(SqlQueryResult cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexByName(columnName));
    }

    private static String getString(SqlQueryResult cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexByName(columnName));
    }

    private Optional<EmailAccountMapping> findMappingByField(String fieldName, String fieldValue) {
        SqlQueryResult cursor = null;
        try {
            cursor = this.databaseHelper.getDatabase().query(
                    TABLE_NAME,
                    null,
                    fieldName + EQUALS_PARAM,
                    new String[]{fieldValue},
                    null,
                    null,
                    null);
            // Only the first matching row is used; Guava's Optional.absent is returned when there
            // is none.
            if (cursor.moveToNextRow()) {
                return Optional.of(createEmailAccountIdPairFromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return Optional.absent();
    }
}
