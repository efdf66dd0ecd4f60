/*
 * Resolves agent texts through Android string resources looked up by name at run time. When no
 * resource matches, the raw name is returned instead.
 */
package net.quaritor.mobicontrol.strings;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Locale;

/**
 * System strings from the agent's string resources, each named by its constant in lower case.
 */
public class AndroidStringRetriever implements StringRetriever, FeatureNameLocalizer {
    private final Context context;

    @Inject
    public AndroidStringRetriever(final Context context) {
        this.context = context;
    }

    @Override
    public String getSystemString(final SystemString string, final Object... args) {
        // The resource name is the constant's name lower-cased with the root locale, so a constant
        // FOO_BAR looks up foo_bar. getIdentifier returns 0 when no such string exists, and then
        // the constant's name is shown.
        final int id = context.getResources().getIdentifier(string.name().toLowerCase(Locale.ROOT), "string",
                context.getPackageName());
        return id == 0 ? string.name() : context.getString(id, args);
    }

    @Override
    public String localize(final String featureName) {
        // Feature names get a feature_ prefix, so Wifi looks up feature_wifi. A name with no
        // matching resource is returned unchanged.
        final int id = context.getResources().getIdentifier("feature_" + featureName.toLowerCase(Locale.ROOT), "string",
                context.getPackageName());
        return id == 0 ? featureName : context.getString(id);
    }
}
