/*
 * Value type for an activity's package and class, with equality on both names. It has two string
 * forms: the full "package/class" and a short one that abbreviates a class inside its own package.
 */
package net.quaritor.mobicontrol.appcontrol;

/**
 * An activity as a package and class name, in the flattened forms that the blacklists hold.
 */
public final class ComponentName {
    private final String packageName;
    private final String className;

    public ComponentName(final String packageName, final String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * "package/class".
     */
    public String flattenToString() {
        return packageName + "/" + className;
    }

    /**
     * "package/class", with a class in the package written as ".Class".
     */
    public String flattenToShortString() {
        // E.g. package "a.b" with class "a.b.Main" gives "a.b/.Main"; class "a.bc.Main" does not
        // start with "a.b." and stays whole; an empty package never shortens.
        final String shortClass = className.startsWith(packageName + ".") && !packageName.isEmpty()
                ? className.substring(packageName.length())
                : className;
        return packageName + "/" + shortClass;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ComponentName)) {
            return false;
        }
        final ComponentName other = (ComponentName) o;
        return packageName.equals(other.packageName) && className.equals(other.className);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal components hash alike.
        return 31 * packageName.hashCode() + className.hashCode();
    }

    @Override
    public String toString() {
        return flattenToShortString();
    }
}
