/*
 * Looks up one key in the app's manifest meta-data through PackageManager and returns it as text,
 * or absent when it cannot be found.
 */
package net.quaritor.mobicontrol.bootstrap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.common.base.Optional;

/**
 * Reads the meta-data entries of the application's manifest.
 */
public class AndroidApplicationMetaDataReader implements ApplicationMetaDataReader {
    private final Context context;

    public AndroidApplicationMetaDataReader(final Context context) {
        this.context = context;
    }

    @Override
    public Optional<String> read(final String key) {
        try {
            final Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            final Object value = metaData == null ? null : metaData.get(key);
            // Non-string values such as integers or booleans come back through toString. A missing
            // bundle or a missing key gives absent.
            return Optional.fromNullable(value == null ? null : value.toString());
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package name does not resolve, the caller gets absent rather than
            // an exception.
            return Optional.absent();
        }
    }
}
