/*
 * Answers version questions about content library items on top of ContentLibraryStorage, and marks
 * items read. Whether a version is current or scheduled depends on its notBefore and notAfter
 * bounds truncated to the start of their day, compared with TimeService's current time truncated
 * the same way. isItemDeletable builds on isItemLatestOrInTheFuture, which combines the
 * latest-version search with the future-version filter over all versions stored for the item's
 * fileId.
 */
package net.quaritor.mobicontrol.contentmanagement;

import com.google.common.base.Optional;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.joda.time.DateTime;

public class ContentLibraryService {
    private final ContentLibraryStorage storage;
    private final TimeService timeService;

    private final MessageBus messageBus;

    @Inject
    public ContentLibraryService(final ContentLibraryStorage storage, final TimeService timeService, final MessageBus messageBus) {
        this.storage = storage;
        this.timeService = timeService;
        this.messageBus = messageBus;
    }

    /**
     * The read flag is stored first, then UNREAD_NUMBER_CHANGED is posted on the message bus, so
     * the message follows the update.
     */
    public void updateItemReadStatus(ContentInfoItem item) {
        storage.updateRead(item.getId(), true);
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
    }

    public ContentInfoItem loadItemById(final long itemId) {
        return storage.getItem(itemId);
    }

    public ContentInfoItem loadItemByFileIdAndFileVersion(int fileId, int fileVersion) {
        return storage.getItem(fileId, fileVersion);
    }

    /**
     * On-demand items can always be deleted; any other item only when it is neither the current
     * version nor one scheduled ahead.
     */
    public boolean isItemDeletable(final ContentInfoItem item) {
        if (item.isOnDemand()) {
            return true;
        } else {
            return !isItemLatestOrInTheFuture(item);
        }
    }

    public List<ContentInfoItem> getAllVersions(ContentInfoItem item) {
        return storage.getAllVersions(item.getFileId());
    }

    /**
     * An item counts when it is the first stored version active today, or when it matches a future
     * version by fileId and fileVersion.
     */
    public boolean isItemLatestOrInTheFuture(ContentInfoItem item) {
        List<ContentInfoItem> allFileVersions = storage.getAllVersions(item.getFileId());

        Optional<ContentInfoItem> latestVersion = getLatestVersion(allFileVersions);
        boolean isItemLatest = latestVersion.isPresent() &&
                latestVersion.get().getFileId() == item.getFileId() &&
                latestVersion.get().getFileVersion() == item.getFileVersion();

        return isItemLatest? isItemLatest : anyFutureVersionMatches(allFileVersions, fileVersion ->
                item.getFileId() ==fileVersion.getFileId() &&
                item.getFileVersion() == fileVersion.getFileVersion());
    }

    private boolean anyFutureVersionMatches(List<ContentInfoItem> allFileVersions, Predicate<ContentInfoItem> matcher) {

        return getAllFutureVersions(allFileVersions).any(matcher);
    }

    private Iter<ContentInfoItem> getAllFutureVersions(List<ContentInfoItem> allFileVersions) {

        // Keeps versions whose set bounds both lie after today, by day: with today D, notBefore
        // D+2 and no notAfter passes, while notBefore D fails. A version with neither bound set
        // also passes.
        return Iter.of(allFileVersions).filter(version -> {
            final boolean notAfterIsSet = version.hasNotAfter();
            final boolean notBeforeIsSet = version.hasNotBefore();
            DateTime notAfter = new DateTime(version.getNotAfter()).withTimeAtStartOfDay();
            DateTime notBefore = new DateTime(version.getNotBefore()).withTimeAtStartOfDay();
            DateTime now = new DateTime(timeService.getCurrentTime()).withTimeAtStartOfDay();
            return (!notAfterIsSet || notAfter.isAfter(now)) && (!notBeforeIsSet || notBefore.isAfter(now));
        });
    }

    private Optional<ContentInfoItem> getLatestVersion(List<ContentInfoItem> allFileVersions) {

        // Picks the first version in storage order that has started (notBefore unset or on or
        // before today) and not expired (notAfter unset or after today). Example: a notAfter later
        // today truncates to today, is not after today, so that version is skipped.
        return Iter.of(allFileVersions).findFirst(version -> {
                    final boolean notAfterIsSet = version.hasNotAfter();
                    final boolean notBeforeIsSet = version.hasNotBefore();
                    DateTime notAfter = new DateTime(version.getNotAfter()).withTimeAtStartOfDay();
                    DateTime notBefore = new DateTime(version.getNotBefore()).withTimeAtStartOfDay();
                    DateTime now = new DateTime(timeService.getCurrentTime()).withTimeAtStartOfDay();
                    boolean notStartedYet = notBeforeIsSet && !notBefore.isBefore(now) && !notBefore.isEqual(now);
                    boolean notExpired = !notAfterIsSet || notAfter.isAfter(now);
                    return notExpired && !notStartedYet;
                }
        );
    }

}
