/*
 * Decides whether a content item passes a set of filter bits and a set of category names. An item
 * passes if it is a folder, if no bit and no category is set, if any set bit matches the item, or
 * if any of its labels is among the categories.
 */
package net.quaritor.mobicontrol.contentmanagement;

import java.util.Set;

import net.quaritor.mobicontrol.util.Assert;

public class ContentInfoFilters {


	public static final int FILTER_NONE = 0;
	public static final int FILTER_BY_NEW = 1;
	public static final int FILTER_BY_NO_CATEGORY = 1 << 2;
	public static final int FILTER_BY_EXPIRING = 1 << 1;
	public static final int FILTER_BY_PUSHED = 1 << 4;
	public static final int FILTER_BY_ON_DEMAND = 1 << 3;
	/**
	 * 31 sets all five filter bits: 1, 2, 4, 8 and 16.
	 */
	public static final int FILTER_BY_ALL = 31;

	private final int filterFlag;
	private final Set<String> filters;



	public ContentInfoFilters(final int filterFlag, Set<String> categories) {
		Assert.notNull(categories);

		this.filterFlag = filterFlag;
		this.filters = categories;

	}

	public boolean apply(final ContentInfoItem contentInfoItem) {
		boolean result = noFiltersChecked();

		if (contentInfoItem.isFolder()) {
			result = true;
		}

		if (filterNew() && contentInfoItem.isNew()) {
			result = true;
		}

		if (filterOnDemand() && contentInfoItem.isOnDemand()) {
			result = true;
		}

		// Pushed here means not on demand, so with both the pushed and the on-demand bits set,
		// every item passes.
		if (filterPushed() && !contentInfoItem.isOnDemand()) {
			result = true;
		}

		if (filterExpiring() && contentInfoItem.isExpiring()) {
			result = true;
		}

		// An unlabeled item passes at once when this bit is set; a labeled item goes on to the
		// category check.
		if (filterNoCatagory() && contentInfoItem.getLabels().isEmpty()) {
			return true;
		}

		for (String s : contentInfoItem.getLabels()) {
			if (filters.contains(s)) {
				result = true;
			}
		}

		return result;
	}

	private boolean filterOnDemand() {
		return (filterFlag & FILTER_BY_ON_DEMAND) == FILTER_BY_ON_DEMAND;
	}

	private boolean filterPushed() {
		return (filterFlag & FILTER_BY_PUSHED) == FILTER_BY_PUSHED;
	}

	private boolean filterNoCatagory() {
		return (filterFlag & FILTER_BY_NO_CATEGORY) == FILTER_BY_NO_CATEGORY;
	}

	private boolean filterExpiring() {
		return (filterFlag & FILTER_BY_EXPIRING) == FILTER_BY_EXPIRING;
	}

	private boolean filterNew() {
		return (filterFlag & FILTER_BY_NEW) == FILTER_BY_NEW;
	}

	private boolean noFiltersChecked() {
		// With flag 0 and a nonempty category set, only folders and items with a matching label
		// pass.
		return filterFlag == 0 && filters.isEmpty();
	}

}
