package net.quaritor.mobicontrol.customdata;

/**
 * Reads a custom data value for one URI scheme.
 */
public interface CustomDataReader {
    CustomData read(CustomDataConfig customDataConfig) throws CustomDataReaderException;
}
