/*
 * Holds one parsed alert rule from the Alert settings section: its key, sequence id, schedule,
 * script name and its events. AlertStorage builds it and fills in the events through add.
 */
package net.quaritor.mobicontrol.alert;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.util.Assert;

public class AlertRule {
    private final String ruleId;
    private final String sequenceId;
    private final String scriptName;
    private final List<AlertEvent> alertEvents;
    private final Schedule schedule;

    public AlertRule(final String ruleId, final String sequenceId, final Schedule schedule, final String scriptName) {
        this.ruleId = ruleId;
        this.sequenceId = sequenceId;
        this.schedule = schedule;
        this.scriptName = scriptName;
        this.alertEvents = new ArrayList<AlertEvent>();
    }

    /**
     * Null events are rejected by the assertion; events keep the order they are added in, which
     * follows the ID1, ID2 numbering.
     */
    public void add(final AlertEvent e) {
        Assert.notNull(e);
        alertEvents.add(e);
    }

    /**
     * Returns the internal list itself, so changes made through it alter this rule.
     */
    public List<AlertEvent> getAlertEvents() {
        return alertEvents;
    }

    /**
     * Keys built by AlertStorage always start with R, so "R12" yields "12".
     */
    public String getRuleIndex() {
        return ruleId.substring(1); // remove the R
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public String getScriptName() {
        return scriptName;
    }
}
