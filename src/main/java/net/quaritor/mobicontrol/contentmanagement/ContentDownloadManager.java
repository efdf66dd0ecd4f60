/*
 * Keeps a process-wide, thread-safe table of pending content downloads keyed by file id and
 * version. Adding an item stores a new QUEUED record and replaces any earlier record with the same
 * id and version. Lookup, removal and counting all build the key the same way.
 */
package net.quaritor.mobicontrol.contentmanagement;

import com.google.common.base.Optional;

import java.util.Collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.util.func.collections.Iter;

@Singleton
public class ContentDownloadManager {

	private final Map<String, ContentDownloadInfo> map = Collections.synchronizedMap(new HashMap<String, ContentDownloadInfo>());

	public boolean hasDownloadingItem(final int fileID, final int fileVersion) {
		return getDownloadingItem(fileID, fileVersion).isPresent();
	}

	private static String createKey(final int fileID, final int fileVersion){
		// For file id 12 and version 3 the key is "12.3".
		return String.valueOf(fileID) + "." + fileVersion;
	}

	public Collection<ContentDownloadInfo> getQueuedItems() {
		// Returns the map's live view, so callers that iterate it must lock on the map, as
		// getNumberOfQueued does.
		return map.values();
	}

	public void addDownloadingItem(final ContentInfoItem contentInfoItem, final boolean userInitiated) {
		String key = createKey(contentInfoItem.getFileId(), contentInfoItem.getFileVersion());
		map.put(key, new ContentDownloadInfo(contentInfoItem, ContentDownloadState.QUEUED, userInitiated));
	}

	public Optional<ContentDownloadInfo> getDownloadingItem(final int fileID, final int fileVersion) {
		String key = createKey(fileID, fileVersion);
		return Optional.fromNullable(map.get(key));
	}

	public void removeDownloadingItem(final ContentInfoItem contentInfoItem) {
		String key = createKey(contentInfoItem.getFileId(), contentInfoItem.getFileVersion());
		map.remove(key);
	}

	public int getNumberOfQueued() {
		// Iterating a synchronized map's values is not atomic, so the lock keeps adds and removals
		// out while records in the QUEUED state are counted.
		synchronized (map) {
			return Iter.of(map.values())
					.filter(value -> value.getDownloadState() == ContentDownloadState.QUEUED)
					.toList()
					.size();
		}
	}

	public void clear() {
		map.clear();
	}

}
