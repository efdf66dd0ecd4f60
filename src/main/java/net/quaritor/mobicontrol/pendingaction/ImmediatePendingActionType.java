package net.quaritor.mobicontrol.pendingaction;

/**
 * How a pending action is put before the user as soon as it is added: as an item, as a panel, or not at once.
 */
public enum ImmediatePendingActionType {
    DISPLAY_ITEM,
    DISPLAY_PANEL,
    NOT_IMMEDIATE;

    public boolean isImmediate() {
        return this != NOT_IMMEDIATE;
    }

    public boolean shouldDisplayItem() {
        return this == DISPLAY_ITEM;
    }
}
