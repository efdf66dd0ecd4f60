/*
 * Describes one condition of an alert rule: the item to read, the numeric operator, the value to
 * compare against and the event id. The actual value is not stored; it is fetched from the alert
 * item when asked for.
 */
package net.quaritor.mobicontrol.alert;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.alert.alertitems.AlertItem;
import net.quaritor.mobicontrol.util.Assert;

public class AlertEvent {
    private final String eventId;
    private final AlertItem alertItem;
    private final int operator;
    private final String compareValue;

    public AlertEvent(final AlertItem alertItem, final int operator, final String compareValue, final String eventId) {
        Assert.notNull(operator);
        Assert.notNull(compareValue);
        Assert.notNull(eventId);
        this.alertItem = alertItem;
        this.operator = operator;
        this.compareValue = compareValue;
        this.eventId = eventId;
    }

    public String getCompareValue() {
        return compareValue;
    }

    public int getOperator() {
        return operator;
    }

    /**
     * Each call reads the item anew and passes on any MobiControlException it throws.
     */
    public String getActualValue() throws MobiControlException {
        return alertItem.getAlertValue();
    }

    public String getEventId() {
        return eventId;
    }
}
