/*
 * Names the button sets a message box can have. Each set carries the id string it is parsed from
 * and written as, and its number of buttons.
 */
package net.quaritor.mobicontrol.dialog;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;

public enum MessageBoxButtons {

    OK("ok", 1),
    YES_NO("yesno", 2),
    OK_CANCEL("okcancel", 2),
    CUSTOM("custom",-1)
    ;

    /**
     * Maps each dialog result to a button position: positive 0, negative 1, neutral 2.
     */
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public static final Map<DialogResultType, Integer> BUTTON_ORDER = ImmutableMap.of(
        DialogResultType.POSITIVE_BUTTON_CLICKED, 0,
        DialogResultType.NEGATIVE_BUTTON_CLICKED, 1,
        DialogResultType.NEUTRAL_BUTTON_CLICKED, 2
    );

    private final String id;
    private final int numberOfButtons;

    MessageBoxButtons(String id, int numberOfButtons) {
        this.id = id;
        this.numberOfButtons = numberOfButtons;
    }

    public String getId() {
        return id;
    }

    public int getNumberOfButtons() {
        return numberOfButtons;
    }

    /**
     * Any text matching no id, including null, gives CUSTOM, whose button count is -1; for example
     * "yesno" gives YES_NO but "YesNo" gives CUSTOM.
     */
    public static MessageBoxButtons fromString(String text) {
        for (MessageBoxButtons messageBoxButtons : values()) {
            if (messageBoxButtons.id.equals(text)) {
                return messageBoxButtons;
            }
        }
        return CUSTOM;
    }
}
