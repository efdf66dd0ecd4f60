/*
 * Pairs a cellular data state check with one boolean setter that both enables and disables it.
 */
package net.quaritor.mobicontrol.featurecontrol;

public interface DisableCellularDataManager {
    boolean isCellularDataEnabled();

    void enableCellularData(final boolean enable);
}
