/*
 * Known device models, each tied to the model string it matches, with a case-insensitive lookup
 * from that string.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

/**
 * Device model constants.
 */
public enum DeviceModel {
    TC55("TC55"),
    SGH_I717("SAMSUNG-SGH-I717"),
    FZ_X1("FZ-X1"),
    FZ_N1("FZ-N1"),
    FZ_A2("FZ-A2A"),
    FZ_A3("FZ-A3"),
    FZ_S1("FZ-S1"),
    FZ_B2("FZ-B2D"),
    IT_G400("IT-G400"),
    DT_X400("DT-X400"),
    KC503("503KC"),
    TB_X704L("Lenovo TB-X704L"),
    T81("T81"),
    T81N("T81N"),
    T81N_UP("T81N_UP");

    /**
     * The matched string, which may differ from the constant name.
     */
    private final String name;

    DeviceModel(String name) {
        this.name = name;
    }

    /**
     * Returns the first constant whose string equals the input ignoring case, so "fz-a2a" gives
     * FZ_A2; null or unknown input gives absent.
     */
    public static Optional<DeviceModel> forName(String name) {
        for (DeviceModel model : DeviceModel.values()) {
            if (model.isNameMatches(name)) {
                return Optional.of(model);
            }
        }
        return Optional.absent();
    }

    public String getName() {
        return name;
    }

    private boolean isNameMatches(String name) {
        return this.name.equalsIgnoreCase(name);
    }
}
