package net.quaritor.mobicontrol.location;

/**
 * Receives the fixes an {@link LbsProvider} delivers.
 */
public interface LbsListener {
    void onLocation(LocationEvent event);
}
