package net.quaritor.mobicontrol.schedule;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Days of an ISO week, which starts on Monday.
 */
public enum WeekDay {
  MONDAY(DateTimeConstants.MONDAY),
  TUESDAY(DateTimeConstants.TUESDAY),
  WEDNESDAY(DateTimeConstants.WEDNESDAY),
  THURSDAY(DateTimeConstants.THURSDAY),
  FRIDAY(DateTimeConstants.FRIDAY),
  SATURDAY(DateTimeConstants.SATURDAY),
  SUNDAY(DateTimeConstants.SUNDAY);

  private final int dayOfWeek;

  WeekDay(final int dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }

  /**
   * Start of this day in the Monday-to-Sunday week holding weekRef, in weekRef's zone. For a
   * Wednesday, MONDAY gives the Monday before and SUNDAY the Sunday after, both at their first
   * instant.
   */
  public DateTime getDayStart(final DateTime weekRef) {
    return weekRef.withDayOfWeek(dayOfWeek).withTimeAtStartOfDay();
  }
}
