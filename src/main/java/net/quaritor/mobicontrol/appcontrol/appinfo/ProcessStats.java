package net.quaritor.mobicontrol.appcontrol.appinfo;

/**
 * The statistics of one running process, as a {@link ProcessStatsAdapter} reads them.
 */
public interface ProcessStats {
}
