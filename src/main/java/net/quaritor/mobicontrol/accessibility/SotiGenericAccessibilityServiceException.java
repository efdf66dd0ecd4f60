/*
 * Exception for accessibility-service failures, built from a message and optionally an underlying
 * cause, and handled as a MobiControlException.
 */
package net.quaritor.mobicontrol.accessibility;

import net.quaritor.mobicontrol.MobiControlException;

public class SotiGenericAccessibilityServiceException extends MobiControlException {
  public SotiGenericAccessibilityServiceException(final String message) {
    super(message);
  }

  public SotiGenericAccessibilityServiceException(String message, Throwable cause) {
    super(message, cause);
  }
}
