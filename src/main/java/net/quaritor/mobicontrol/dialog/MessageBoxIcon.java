/*
 * Lists message box icons, each with a numeric id, and looks them up by name or by id.
 */
package net.quaritor.mobicontrol.dialog;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

public enum MessageBoxIcon {
    INFORMATION(1),
    EXCLAMATION(3),
    QUESTION(4),
    ERROR(5),
    NONE(6),
    TEXT_PROMPT(7);

    private final int iconId;

    MessageBoxIcon(int id) {
        this.iconId = id;
    }

    public static Optional<MessageBoxIcon> forName(String name) {
        return EnumUtils.forName(MessageBoxIcon.class, name);
    }

    /**
     * Ids with no match fall back to INFORMATION; for example no icon has id 2, so fromId(2) gives
     * INFORMATION.
     */
    public static MessageBoxIcon fromId(int iconId) {
        for (MessageBoxIcon icon : values()) {
            if (icon.getId() == iconId) {
                return icon;
            }
        }
        return INFORMATION;
    }

    public int getId() {
        return iconId;
    }
}
