package net.quaritor.comm;

/**
 * The Class CommException.
 */
public class CommException extends Exception {

  /**
   * Instantiates a new comm exception.
   *
   * @param message the message
   */
  public CommException(String message) {
    super(message);
  }

  /**
   * Instantiates a new comm exception.
   *
   * @param cause the cause
   */
  public CommException(Throwable cause) {
    // Throwable sets the message to the cause's toString(), or null when the cause is null.
    super(cause);
  }
}
