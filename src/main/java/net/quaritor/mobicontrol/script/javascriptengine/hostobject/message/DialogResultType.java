/*
 * Maps numeric dialog result ids to outcomes such as button clicks, dismissal and a timed-out
 * decision.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.message;

import net.quaritor.mobicontrol.preconditions.Preconditions;

public enum DialogResultType {

    POSITIVE_BUTTON_CLICKED(0),
    NEGATIVE_BUTTON_CLICKED(1),
    DIALOG_DISMISSED(2),
    DIALOG_DECISION_TIMED_OUT(3),
    RESULT_UNKNOWN(4),
    NEUTRAL_BUTTON_CLICKED(5);

    private final int id;

    DialogResultType(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Searches the six constants in order, so for example fromId(5) returns
     * NEUTRAL_BUTTON_CLICKED. An id that matches no constant falls through to RESULT_UNKNOWN.
     */
    public static DialogResultType fromId(final int id) {
        Preconditions.checkPositionIndex(id, DialogResultType.values().length);

        for (final DialogResultType resultType : DialogResultType.values()) {
            if (id == resultType.getId()) {
                return resultType;
            }
        }

        return RESULT_UNKNOWN;
    }
}
