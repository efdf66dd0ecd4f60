/*
 * Ascending sort orders for content items; each constant carries a numeric id that getID returns.
 */
package net.quaritor.mobicontrol.contentmanagement;

import java.util.Comparator;

public enum ContentInfoComparator implements Comparator<ContentInfoItem> {
	SORT_BY_NAME(0) {
		@Override
		public int compare(final ContentInfoItem item1, final ContentInfoItem item2) {
			// A null on either side compares as equal to the other item.
			if (item1 == null || item2 == null)
				return 0;

			final boolean bothFolders = item2.isFolder() && item1.isFolder();
			final boolean bothFiles = !item2.isFolder() && !item1.isFolder();

			// both are folders or files
			if (bothFolders || bothFiles) {
				// Lowercasing both names makes the order case-insensitive, so "apple" sorts before
				// "Banana".
				return item1.getFriendlyName().toLowerCase().compareTo(item2.getFriendlyName().toLowerCase());
			}	else if (item1.isFolder()) {
				// In a mixed pair the folder sorts first, so all folders come before all files.
				return -1;
			} else {
				return 1;
			}
		}
	},

	SORT_BY_DATE(1) {
		@Override
		public int compare(final ContentInfoItem item1, final ContentInfoItem item2) {
			return Long.compare(item1.getFileModDate(), item2.getFileModDate());
		}
	},

	SORT_BY_TYPE(2) {
		@Override
		public int compare(final ContentInfoItem item1, final ContentInfoItem item2) {
			// Compares lowercased file extensions as strings, so "doc" sorts before "PDF".
			return FileExtensionUtils.getExtension(item1.getSourceFile()).toLowerCase().compareTo(
					FileExtensionUtils.getExtension(item2.getSourceFile()).toLowerCase());
		}
	},

	SORT_BY_SIZE(3) {
		@Override
		public int compare(final ContentInfoItem item1, final ContentInfoItem item2) {
			// Smaller files sort first.
			return Long.compare(item1.getFileSize(), item2.getFileSize());
		}
	};

	private int id;

	private ContentInfoComparator(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

}
