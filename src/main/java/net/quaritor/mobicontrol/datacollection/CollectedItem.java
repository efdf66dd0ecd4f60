/*
 * Value object for one collection entry. Equality and hashing use the collector id, the rule id
 * and the schedule, so equal entries collapse into one in sets and maps.
 */
package net.quaritor.mobicontrol.datacollection;

import net.quaritor.mobicontrol.schedule.Schedule;

/**
 * One item the agent collects: a collector id, the TEM rule it belongs to (0 outside TEM) and its schedule.
 */
public class CollectedItem {
    private final int id;
    private final int ruleId;
    private final Schedule schedule;

    public CollectedItem(final int id, final int ruleId, final Schedule schedule) {
        this.id = id;
        this.ruleId = ruleId;
        this.schedule = schedule;
    }

    public int getId() {
        return id;
    }

    public int getRuleId() {
        return ruleId;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes means a subclass instance never equals a plain CollectedItem.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final CollectedItem that = (CollectedItem) o;
        // A null schedule equals only another null schedule.
        return id == that.id && ruleId == that.ruleId
                && (schedule != null ? schedule.equals(that.schedule) : that.schedule == null);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash. For example, id 3, rule 0 and no schedule give 31 * (31 * 3
        // + 0) + 0 = 2883.
        int result = id;
        result = 31 * result + ruleId;
        result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CollectedItem{id=" + id + ", ruleId=" + ruleId + ", schedule=" + schedule + '}';
    }
}
