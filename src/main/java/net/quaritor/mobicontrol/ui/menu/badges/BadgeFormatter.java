package net.quaritor.mobicontrol.ui.menu.badges;

/**
 * Transforms menu badges value to a string representation. Values greater or equal to 1000 are displayed as 999+.
 */
public final class BadgeFormatter {
    /**
     * Values above this show as MAX_DISPLAY, so 999 prints as "999" and 1000 prints as "999+".
     */
    private static final int MAX_BADGE_VALUE = 999;
    private static final String MAX_DISPLAY = MAX_BADGE_VALUE + "+";

    /**
     * Only the upper bound is capped; zero and negative values print unchanged, e.g. -5 gives
     * "-5".
     */
    public String formatBadgeValue(int badgeValue) {
        return badgeValue > MAX_BADGE_VALUE ? MAX_DISPLAY : Integer.toString(badgeValue);
    }
}
