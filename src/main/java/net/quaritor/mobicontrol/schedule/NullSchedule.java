package net.quaritor.mobicontrol.schedule;

import net.quaritor.mobicontrol.util.Assert;

/**
 * No run schedule. It's just place holder to ensure schedule is not null.
 */
public class NullSchedule implements Schedule {
  private final String scheduleId;

  /**
   * Creates schedule with specified id.
   *
   * @param id id of the schedule.
   */
  public NullSchedule(String id) {
    Assert.hasLength(id, "scheduleId parameter can't be null or empty.");

    scheduleId = id;
  }

  @Override
  public String getId() {
    return scheduleId;
  }

  /**
   * Never fires: hasNext is always false, so the 0 returned here is not a real time.
   */
  @Override
  public long getNextTime(long scheduledTime) {
    return 0;
  }

  @Override
  public boolean hasNext(long time) {
    return false;
  }

  @Override
  public boolean shouldWakeup() {
    return false;
  }
}
