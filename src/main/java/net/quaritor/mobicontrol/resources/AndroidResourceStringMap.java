package net.quaritor.mobicontrol.resources;

import android.content.Context;
import android.content.res.Resources;

import com.google.inject.Inject;

/**
 * Reads the strings from the application's resources; an unknown id gives null.
 */
public class AndroidResourceStringMap implements ResourceStringMap {
    private final Context context;

    @Inject
    public AndroidResourceStringMap(final Context context) {
        this.context = context;
    }

    @Override
    public String get(final int id) {
        try {
            return context.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
