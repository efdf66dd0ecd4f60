/*
 * Checks that WeekDay.getDayStart gives midnight of the named day within the Monday-to-Sunday week
 * that holds the reference time, in a zone with a daylight-saving change.
 */
package net.quaritor.mobicontrol.schedule;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class WeekDayTest {
    private static final DateTimeZone ZONE = DateTimeZone.forID("Europe/Berlin");

    @Test
    public void dayStartStaysInTheWeekOfTheReference() {
        // Wednesday 2024-03-27 15:30
        final DateTime wednesday = new DateTime(2024, 3, 27, 15, 30, ZONE);

        assertEquals(new DateTime(2024, 3, 25, 0, 0, ZONE), WeekDay.MONDAY.getDayStart(wednesday));
        assertEquals(new DateTime(2024, 3, 27, 0, 0, ZONE), WeekDay.WEDNESDAY.getDayStart(wednesday));
        // Sunday 2024-03-31 is the day clocks go forward there; it still starts at midnight.
        assertEquals(new DateTime(2024, 3, 31, 0, 0, ZONE), WeekDay.SUNDAY.getDayStart(wednesday));
    }

    @Test
    public void sundayReferenceBelongsToTheWeekStartingTheMondayBefore() {
        // A late-Sunday reference still maps MONDAY back six days, so the week ends on Sunday
        // rather than starting there.
        final DateTime sunday = new DateTime(2024, 3, 31, 23, 0, ZONE);

        assertEquals(new DateTime(2024, 3, 25, 0, 0, ZONE), WeekDay.MONDAY.getDayStart(sunday));
    }
}
