/*
 * Logs each uncaught exception and then passes it to the default handler that was installed when
 * this object was built, or to one set through setOriginalDefaultUncaughtExceptionHandler.
 */
package net.quaritor.mobicontrol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobiControlUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
  private static final Logger LOGGER = LoggerFactory.getLogger(MobiControlUncaughtExceptionHandler.class);
  private Thread.UncaughtExceptionHandler originalDefaultUncaughtExceptionHandler;

  public MobiControlUncaughtExceptionHandler() {
    originalDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable e) {
    Throwable throwable;
    // Only an exact RuntimeException with a cause is unwrapped, and only for the summary: a
    // RuntimeException wrapping an IOException logs as IOException with its message, while the
    // full original is still logged and passed on.
    if (e.getClass().equals(RuntimeException.class) && e.getCause() != null) {
      throwable = e.getCause();
    } else {
      throwable = e;
    }
    LOGGER.error("Uncaught {}: {}.", throwable.getClass().getSimpleName(), throwable.getMessage(), e);

    // remove the next line to disable default behavior
    originalDefaultUncaughtExceptionHandler.uncaughtException(thread, e);
  }

  public void setOriginalDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler aMockUncaughtExceptionHandler) {
    originalDefaultUncaughtExceptionHandler = aMockUncaughtExceptionHandler;
  }
}
