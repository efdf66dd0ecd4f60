/*
 * Descending counterparts of the ascending sort orders, using the same ids. Each one reverses the
 * order by comparing item2 against item1.
 */
package net.quaritor.mobicontrol.contentmanagement;

import java.util.Comparator;

public enum ContentInfoDescendingComparator implements Comparator<ContentInfoItem> {
	SORT_BY_NAME(0) {
		@Override
		public int compare(final ContentInfoItem item1, final ContentInfoItem item2) {
			if (item1 == null || item2 == null)
				return 0;

			final boolean bothFolders = item2.isFolder() && item1.isFolder();
			final boolean bothFiles = !item2.isFolder() && !item1.isFolder();

			// both are folders or files
			if (bothFolders || bothFiles) {
				// Because item2 is compared against item1, "Banana" sorts before "apple" in this
				// order.
				return item2.getFriendlyName().toLowerCase().compareTo(item1.getFriendlyName().toLowerCase());
			} else if (item1.isFolder()) {
				// Folders still sort before files here; only the order within the folders and
				// within the files is reversed.
				return -1;
			} else {
				return 1;
			}
		}
	},

	SORT_BY_DATE(1) {
		@Override
		public int compare(final ContentInfoItem item1, final ContentInfoItem item2) {
			// Newer modification dates sort first, so 200 comes before 100.
			return Long.compare(item2.getFileModDate(), item1.getFileModDate());
		}
	},

	SORT_BY_TYPE(2) {
		@Override
		public int compare(final ContentInfoItem item1, final ContentInfoItem item2) {
			return FileExtensionUtils.getExtension(item2.getSourceFile()).toLowerCase().compareTo(
					FileExtensionUtils.getExtension(item1.getSourceFile()).toLowerCase());
		}
	},

	SORT_BY_SIZE(3) {
		@Override
		public int compare(final ContentInfoItem item1, final ContentInfoItem item2) {
			// Larger files sort first.
			return Long.compare(item2.getFileSize(), item1.getFileSize());
		}
	};

	private int id;

	private ContentInfoDescendingComparator(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

}
