package net.quaritor.mobicontrol.appcatalog;

import java.util.Comparator;

/**
 * Comparator for descending sorting Applications.
 */
public enum AppDescendingComparator implements Comparator<AppCatalogEntry> {

    /**
     * Sort by Name.
     */
    SORT_BY_NAME (0) {
        @Override
        public int compare(final AppCatalogEntry lhs, final AppCatalogEntry rhs) {
			// The arguments are swapped against AppComparator to reverse the order, still ignoring
			// case.
			return rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
        }
    },
    /**
     * Sort by Cost.
     */
    SORT_BY_COST (1) {
        @Override
        public int compare(final AppCatalogEntry lhs, final AppCatalogEntry rhs) {
            // Swapped raw-bit comparison, so for non-negative prices 1.99 sorts before 0.99.
            return Long.compare(Double.doubleToRawLongBits(rhs.getPrice()), Double.doubleToRawLongBits(lhs.getPrice()));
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
            // Installed apps come first, the reverse of AppComparator; apps in the same state
            // compare as equal.
            if (rhsAppInstalled && !lhsAppInstalled) {
                return 1;
            } else if (lhsAppInstalled && !rhsAppInstalled) {
                return -1;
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
            return rhs.getVendor().toLowerCase().compareTo(lhs.getVendor().toLowerCase()); // Sort by Vendor.
        }
    };

    /**
     * Id for current application Comparator.
     */
    private int id;

    /**
     * AppDescendingComparator constructor.
     *
     * @param id  app comparator id.
     */
    AppDescendingComparator(final int id) {
        // IDs 0 to 3 match those of AppComparator for the same sort key.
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
