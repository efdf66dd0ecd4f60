/*
 * Decides whether an AppCatalogEntry passes the current filter mask and search text. The mask
 * combines FILTER_BY constants. apply treats the set bits as alternatives and keeps an entry that
 * matches any selected category, or every entry when the mask is zero. It then also requires the
 * entry to contain the search text. The mask and the search text can be changed between calls, and
 * apply reads them each time.
 */
package net.quaritor.mobicontrol.appcatalog;

/**
 * Facilitates filtering and searching of App Catalog items.
 */
public class AppCatalogFilters {

    public static final int FILTER_NONE = 0x00;
    public static final int FILTER_BY_NEW = 0x01;
    public static final int FILTER_BY_MANDATORY = 0x02;
    public static final int FILTER_BY_FREE = 0x04;
    public static final int FILTER_BY_PAID = 0x08;
    public static final int FILTER_BY_AVAILABLE = 0x10;
    public static final int FILTER_BY_INSTALLED = 0x20;
    public static final int FILTER_BY_UPDATE_AVAILABLE = 0x40;
    /**
     * Since FREE and PAID together cover every price, FILTER_BY_ALL (0x7F) lets every entry
     * through, leaving only the search text to decide.
     */
    public static final int FILTER_BY_ALL = FILTER_BY_NEW
            | FILTER_BY_MANDATORY
            | FILTER_BY_FREE
            | FILTER_BY_PAID
            | FILTER_BY_AVAILABLE
            | FILTER_BY_INSTALLED
            | FILTER_BY_UPDATE_AVAILABLE;

    /**
     * Starts as "", and because every string contains "", a new instance matches on search alone.
     */
    private String searchText;
    private int filterFlag;

    /**
     * Constructor
     */
    public AppCatalogFilters(final int filterFlag) {
        searchText = "";
        this.filterFlag = filterFlag;
    }

    /**
     * returns true if search and filter conditions are met
     *
     * @param appCatalogEntry Application Item
     */
    public boolean apply(final AppCatalogEntry appCatalogEntry) {
        // Example: mask 0x05 (NEW | FREE) keeps an entry that is new or free; in every case
        // searchText must also appear, ignoring case, in the name, appId or description.
        return (noFiltersSelected() || (isFilterByFree() && appCatalogEntry.isFree())
                || (isFilterByMandatory() && appCatalogEntry.isMandatory())
                || (isFilterByNew() && appCatalogEntry.isNew())
                || (isFilterByPaid() && !appCatalogEntry.isFree())
                || (isFilterByAvailable() && appCatalogEntry.isAvailable())
                || (isFilterByInstalled() && appCatalogEntry.isInstalled())
                || (isFilterByUpdateAvailable() && appCatalogEntry.isUpdateAvailable()))
                && appCatalogEntry.contains(searchText);
    }

    private boolean noFiltersSelected() {
        // Only an exact zero means no filtering; a mask holding only bits outside FILTER_BY_ALL,
        // such as 0x80, makes this false and matches no category, so apply rejects every entry.
        return filterFlag == FILTER_NONE;
    }

    private boolean isFilterByNew() {
        return (filterFlag & FILTER_BY_NEW) != 0;
    }

    private boolean isFilterByMandatory() {
        return (filterFlag & FILTER_BY_MANDATORY) != 0;
    }

    private boolean isFilterByFree() {
        return (filterFlag & FILTER_BY_FREE) != 0;
    }

    private boolean isFilterByPaid() {
        return (filterFlag & FILTER_BY_PAID) != 0;
    }

    private boolean isFilterByAvailable() {
        return (filterFlag & FILTER_BY_AVAILABLE) != 0;
    }

    private boolean isFilterByInstalled() {
        return (filterFlag & FILTER_BY_INSTALLED) != 0;
    }

    private boolean isFilterByUpdateAvailable() {
        return (filterFlag & FILTER_BY_UPDATE_AVAILABLE) != 0;
    }

    /**
     * Set Search Text
     *
     * @param s Search Text
     */
    public void setSearch(String s) {
        // s must not be null, because apply passes it to AppCatalogEntry.contains, which
        // lowercases it.
        searchText = s;
    }

    /**
     * Get search text
     *
     * @return Search Text
     */
    public String getSearchText() {
        return this.searchText;
    }

    /**
     * Set filter flag to AppCatalogFilters#FILTER_BY_..
     *
     * @param flag Filter flag
     */
    public void setFilterFlag(final int flag) {
        // Replaces the whole mask rather than adding bits, so callers must combine flags with |
        // before calling.
        this.filterFlag = flag;
    }
}
