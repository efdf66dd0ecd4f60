package net.quaritor.mobicontrol.appcatalog;

import java.util.Comparator;

/**
 * Comparator for sorting Applications.
 */
public enum AppComparator implements Comparator<AppCatalogEntry> {

    /**
     * Sort by Name.
     */
    SORT_BY_NAME (0) {
        @Override
        public int compare(final AppCatalogEntry lhs, final AppCatalogEntry rhs) {
            // Names are lower-cased first, so "apps" and "Apps" compare as equal.
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }
    },
    /**
     * Sort by Cost.
     */
    SORT_BY_COST (1) {
        @Override
        public int compare(final AppCatalogEntry lhs, final AppCatalogEntry rhs) {
            // Raw bit patterns of non-negative doubles order like the values, so 0.0 sorts before
            // 0.99 and 0.99 before 1.99.
            return Long.compare(Double.doubleToRawLongBits(lhs.getPrice()), Double.doubleToRawLongBits(rhs.getPrice()));
        }
    },
    /**
     * Sort by Installed.
     */
    SORT_BY_INSTALLED (2) {
        @Override
        public int compare(final AppCatalogEntry lhs, final AppCatalogEntry rhs) {
            final boolean lhsAppInstalled = lhs.getState().isAppInstalled();
            final boolean rhsAppInstalled = rhs.getState().isAppInstalled();
            // Apps that are not installed come first, and apps in the same install state compare
            // as equal.
            if (!lhsAppInstalled && rhsAppInstalled) {
                return -1;
            }
            if (lhsAppInstalled && !rhsAppInstalled) {
                return 1;
            }

            return 0;
        }
    },
    /**
     * Sort by Developer.
     */
    SORT_BY_DEVELOPER (3) {
        @Override
        public int compare(final AppCatalogEntry lhs, final AppCatalogEntry rhs) {
            return lhs.getVendor().toLowerCase().compareTo(rhs.getVendor().toLowerCase()); // Sort by Vendor.
        }
    };

    /**
     * Id for current application Comparator.
     */
    private int id;

    /**
     * AppComparator constructor.
     *
     * @param id  app comparator id.
     */
    AppComparator(final int id) {
        // IDs 0 to 3 match those of AppDescendingComparator for the same sort key.
        this.id = id;
    }

    /**
     * Getter for id.
     *
     * @return app comparator id.
     */
    public int getId() {
        return id;
    }
}
