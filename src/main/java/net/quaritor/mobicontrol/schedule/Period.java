/*
 * Maps each schedule period to the name it uses for the server and to the week days it covers.
 * EVERYDAY lists all seven days, WEEKDAYS Monday to Friday, WEEKENDS Saturday and Sunday, each day
 * constant only itself, and NONE the placeholder "-" with no days.
 */
package net.quaritor.mobicontrol.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Period {
  EVERYDAY("DAILY", new ArrayList<WeekDay>(Arrays.asList(
      WeekDay.MONDAY, WeekDay.TUESDAY, WeekDay.WEDNESDAY, WeekDay.THURSDAY, WeekDay.FRIDAY, WeekDay.SATURDAY, WeekDay.SUNDAY))), //
  WEEKDAYS("WEEKDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.MONDAY, WeekDay.TUESDAY, WeekDay.WEDNESDAY, WeekDay.THURSDAY, WeekDay.FRIDAY))), //
  WEEKENDS("WEEKEND", new ArrayList<WeekDay>(Arrays.asList(WeekDay.SATURDAY, WeekDay.SUNDAY))), //
  MONDAY("MONDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.MONDAY))), //
  TUESDAY("TUESDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.TUESDAY))), //
  WEDNESDAY("WEDNESDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.WEDNESDAY))), //
  THURSDAY("THURSDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.THURSDAY))), //
  FRIDAY("FRIDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.FRIDAY))), //
  SATURDAY("SATURDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.SATURDAY))), //
  SUNDAY("SUNDAY", new ArrayList<WeekDay>(Arrays.asList(WeekDay.SUNDAY))), //
  /**
   * NONE has an empty day list, so callers that iterate getDays get no days for it.
   */
  NONE("-", new ArrayList<WeekDay>()); //
  
  private final String serverName;
  private final List<WeekDay> days;
  
  Period(final String serverString, final List<WeekDay> weekDays) {
    this.serverName = serverString;
    this.days = weekDays;
  }
  
  public String getServerName() {
    return serverName;
  }
  
  /**
   * Returns the constant's own ArrayList rather than a copy, so any change a caller makes to it is
   * seen by every later user of that constant.
   */
  public List<WeekDay> getDays() {
    return days;
  }
}
