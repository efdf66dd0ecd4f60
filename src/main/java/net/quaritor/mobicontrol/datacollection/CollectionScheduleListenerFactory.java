/*
 * Creates a CollectionScheduleListener for an item, its collector and a watermark.
 */
package net.quaritor.mobicontrol.datacollection;

public interface CollectionScheduleListenerFactory {
    CollectionScheduleListener get(CollectedItem collectedItem, Collector collector, long watermark);
}
