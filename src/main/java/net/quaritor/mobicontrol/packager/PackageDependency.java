/*
 * Holds one dependency of a package: a name plus two version strings. Lists of dependencies are
 * read from numbered keys in a KeyValueString and converted to and from JSON with Gson. On bad
 * JSON or a serialization failure, the Gson methods return an empty list or an empty string
 * instead of throwing.
 */
package net.quaritor.mobicontrol.packager;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;

public class PackageDependency {

    /**
     * Each key is suffixed with a 1-based index, for example DepPkg1, DepIntVer1 and DepExtVer1
     * for the first dependency.
     */
    public static final String KEY_DEPENDENCIES = "DepPkg";
    public static final String KEY_DEP_INT_VER = "DepIntVer";
    public static final String KEY_DEP_EXT_VER = "DepExtVer";

    private static final String EMPTY_STRING = "";

    /**
     * Gson uses these field names as the JSON keys, so renaming a field changes how stored
     * dependency lists are read back. packageInfoVersion comes from DepIntVer and packageVersion
     * from DepExtVer.
     */
    private final String packageName;
    private final String packageInfoVersion;
    private final String packageVersion;

    PackageDependency(final String packageName, final String packageInfoVersion, final String packageVersion) {
        this.packageName = packageName;
        this.packageInfoVersion = packageInfoVersion;
        this.packageVersion = packageVersion;
    }

    /**
     * Reads index 1, 2, 3 and so on, and stops at the first index whose name is empty. With
     * DepPkg1 and DepPkg3 but no DepPkg2, only one dependency is returned. With no DepPkg1, the
     * result is an empty list.
     */
    public static List<PackageDependency> fromKeyString(final KeyValueString keyString) {
        List<PackageDependency> packageDependencies = new ArrayList<>();
        int index = 1;
        while (true) {
            final Optional<PackageDependency> dependencyItem = createPackageDependency(index, keyString);
            if (!dependencyItem.isPresent()) {
                break;
            }
            packageDependencies.add(dependencyItem.get());
            index++;
        }

        return packageDependencies;
    }

    public static List<PackageDependency> fromGson(final String gsonPackageDependency) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // PackageDependency objects instead of generic maps.
        final Type listType = new TypeToken<List<PackageDependency>>() {
        }.getType();

        final Optional<List<PackageDependency>> packageDependencies = ParseUtils.parseJson(listType, gsonPackageDependency);

        if (packageDependencies.isPresent()) {
            return packageDependencies.get();
        }

        // A JSON string that can't be parsed gives an empty list, the same as having no
        // dependencies. The returned list is immutable.
        return Collections.emptyList();
    }

    /**
     * A RuntimeException from Gson, or a null result, becomes the empty string rather than
     * reaching the caller.
     */
    public static String toGson(final List<PackageDependency> packageDependencies) {
        String gsonString;
        try {
            gsonString = new Gson().toJson(packageDependencies);
        } catch (RuntimeException e) {
            return EMPTY_STRING;
        }
        if (gsonString == null) {
            return EMPTY_STRING;
        }
        return gsonString;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageInfoVersion() {
        return packageInfoVersion;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    private static Optional<PackageDependency> createPackageDependency(int index, KeyValueString keyString) {
        String name = keyString.getString(KEY_DEPENDENCIES + index);

        if (StringUtils.isEmpty(name)) {
            return Optional.absent();
        }

        // Surrounding quotes are stripped from both versions. A null result is replaced with an
        // empty string, so stored versions are never null.
        String internalVersion = StringUtils.removeQuotes(keyString.getString(KEY_DEP_INT_VER + index));
        String externalVersion = StringUtils.removeQuotes(keyString.getString(KEY_DEP_EXT_VER + index));
        if (internalVersion == null) {
            internalVersion = "";
        }
        if (externalVersion == null) {
            externalVersion = "";
        }
        return Optional.of(new PackageDependency(name, internalVersion, externalVersion));
    }
}
