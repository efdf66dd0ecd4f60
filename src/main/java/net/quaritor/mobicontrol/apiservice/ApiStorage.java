package net.quaritor.mobicontrol.apiservice;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.sql.SqlDatabase;
import net.quaritor.mobicontrol.sql.SqlQueryResult;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.collections.Joiner;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table of apps allowed to call the API, one row per app id and signature pair, each with a
 * permissions value.
 */
public class ApiStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiStorage.class);

    static final String TABLE_NAME = "api_allowed_apps";
    static final String FIELD_APP_ID = "app_id";
    static final String FIELD_SIGNATURE = "signature";
    static final String FIELD_PERMISSIONS = "permissions";

    private final DatabaseHelper databaseHelper;

    @Inject
    public ApiStorage(final DatabaseHelper databaseHelperArg) {
        this.databaseHelper = databaseHelperArg;
    }

    /**
     * Save the application ID and signature to allows it to use the API.
     * If signature already exists no changes is done
     *
     * @param packageId package id or name
     * @param signature signature of the app
     * @param successor permissions value stored for the app; non-zero allows API access
     * @return if operation was successful
     */
    public boolean addAllowedApp(final String packageId, final String signature, final int successor) {
        try (final SqlQueryResult query = databaseHelper.getDatabase().query(
                TABLE_NAME,
                null,
                FIELD_APP_ID + "=? AND " + FIELD_SIGNATURE + "=?",
                new String[]{packageId, signature},
                null,
                null,
                null)) {

            // An existing pair counts as success and is left unchanged. A second call with a
            // different permissions value does not update the stored one.
            if (query.getNumberOfRows() > 0) {
                return true;
            }

            final Map<String, Object> values = new HashMap<>();
            values.put(FIELD_APP_ID, packageId);
            values.put(FIELD_SIGNATURE, signature);
            values.put(FIELD_PERMISSIONS, successor);
            // A negative row id is treated as a failed insert.
            final long result = databaseHelper.getDatabase().insertNewRow(TABLE_NAME, null, values);
            if (result < 0) {
                LOGGER.error("failed to insert record {}", values);
            }

            return result >= 0;
        }
    }

    /**
     * Deletes all signatures of an application by App ID or a specific signature
     *
     * @param appId     app id
     * @param signature signature or an asterisk ('*') to delete all signatures of this app.
     * @return TRUE if it was deleted successfully.
     */
    public boolean deleteAllowedApp(final String appId, final String signature) {
        final StringBuilder sbClause = new StringBuilder(FIELD_APP_ID + " = ?");
        final List<String> params = new ArrayList<>();
        params.add(appId);
        // "*" drops the signature condition, so every row for the app id is deleted.
        if ("*".equals(signature)) {
            LOGGER.debug("deleting all signatures for package {}", appId);
        }
        else {
            sbClause.append(" AND ").append(FIELD_SIGNATURE).append(" =?");
            params.add(signature);
        }

        final int rows = databaseHelper.getDatabase().deleteRows(TABLE_NAME, sbClause.toString(),
                params.toArray(new String[params.size()]));
        if (rows <= 0) {
            LOGGER.warn("no records deleted for app_id = {}", appId);
        }

        // Also false when the app or signature was not in the table.
        return rows > 0;
    }

    /**
     * Creates matcher that can test signature against allowed list of packages
     *
     * @param allowedPackages the list of allowed packages
     */
    public Predicate<byte[]> allowedPackagesMatcher(final List<String> allowedPackages) {
        // The matcher keeps this database and its own copy of the list, so later changes to
        // allowedPackages do not affect it.
        return new SignatureMatcher(databaseHelper.getDatabase(), allowedPackages);
    }

    /**
     * Object that matches signatures against set of allowed packages
     */
    static class SignatureMatcher implements Predicate<byte[]> {

        private final SqlDatabase db;
        private final List<String> packages;
        private final String packageListPlaceholders;

        SignatureMatcher(final SqlDatabase db, final List<String> allowedPackages) {
            // Copied so that appending "*" leaves the caller's list untouched. Rows stored under
            // app id "*" match callers from any package.
            this.packages = new ArrayList<>(allowedPackages);
            this.packages.add("*"); //add default name to match all signatures
            this.db = db;
            // One placeholder per package including "*". Two allowed packages give "?,?,?", and an
            // empty list still yields "?" for "*".
            this.packageListPlaceholders = Joiner.on(",").join(Collections.nCopies(packages.size(), "?"));
        }

        @Override
        public Boolean f(final byte[] signature) {
            if (null != signature) {
                // Both sides are compared as uppercase hex, so the letter case of the stored
                // signature does not matter.
                final String currentSignature = Optional.fromNullable(StringUtils.byteArrayToHex(signature)).or("").toUpperCase();
                // Rows with permissions 0 are excluded, so a pair added without "AllowedAll" never
                // matches.
                try (final SqlQueryResult query = db.query(
                        TABLE_NAME,
                        new String[]{FIELD_SIGNATURE},
                        FIELD_APP_ID + " IN (" + packageListPlaceholders + ") AND " + FIELD_PERMISSIONS + " != 0",
                        packages.toArray(new String[0]),
                        null,
                        null,
                        null)) {

                    return hasSignature(currentSignature, query);
                }
            }

            // A null signature never matches.
            return false;
        }

        private static boolean hasSignature(final String currentSignature, final SqlQueryResult query) {
            if (query != null) {
                while (query.moveToNextRow()) {
                    final String sig = query.getString(query.getColumnIndexByName(FIELD_SIGNATURE));
                    if (currentSignature.equals(sig.toUpperCase())) {
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
