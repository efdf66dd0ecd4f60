package net.quaritor.mobicontrol.toast;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.resources.ResourceStringMap;

/**
 * Represents a toast instructions to display a message.
 */
public class ToastMessage {

  private final static String LENGTH = "length";
  private final static String RESOURCE_ID = "resource_id";
  private final static String DEFAULT_MESSAGE = "message";
  
  /**
   * Toast length constant indicating that the toast should be shown for a short time.
   */
  public final static int LENGTH_SHORT = 0;
  
  /**
   * Toast length constant indicating that the toast should be shown for a long time.
   */
  public final static int LENGTH_LONG = 1;

  /** The message for displaying. */
  private final String message;
  
  /** A resource id of the message for displaying. */
  private final int messageResourceId;
  
  /** The toast length. */
  private final int length;

  /**
   * Only one of message and messageResourceId is used for display. A resource id above 0 takes
   * precedence in getMessage.
   */
  ToastMessage( final String message, final int messageResourceId, final int length ) {
    super();
    this.message = message;
    this.messageResourceId = messageResourceId;
    this.length = length;
  }

  /**
   * Creates a toast notification by using specified resource id.
   *
   * @param messageResourceId A string resource id.
   * @param length The toast length.
   * @return the created toast notification.
   */
  public static ToastMessage fromResource( final int messageResourceId, final int length ) {
    return new ToastMessage( null, messageResourceId, length );
  }

  /**
   * Creates a toast notification by using specified string.
   *
   * @param message A string to display.
   * @param length The toast length.
   * @return the created toast notification.
   */
  public static ToastMessage fromString( final String message, final int length ) {
    // -1 marks "no resource", so getMessage falls back to the text.
    return new ToastMessage( message, -1, length );
  }

  /**
   * Creates a toast notification by using a message bus message.
   *
   * @param source The toast message.
   * @return the created toast notification.
   */
  public static ToastMessage fromMessage( final Message source ) {
    // Missing keys default to LENGTH_SHORT, resource id -1 and null text, so a bare TOAST message
    // gives an absent getMessage result.
    final int length = source.getExtraData().getInt( LENGTH, LENGTH_SHORT );
    final int resourceId = source.getExtraData().getInt( RESOURCE_ID, -1 );
    final String message = source.getExtraData().getString( DEFAULT_MESSAGE );
    return new ToastMessage( message, resourceId, length );
  }
  
  /**
   * Gets messages text.
   *
   * @param resources The resource map.
   * @return the message text for display.
   */
  public Optional<String> getMessage( final ResourceStringMap resources ) {
    // A resource id of 0 or below selects the text. A resource lookup that returns null also
    // yields an absent Optional.
    return Optional.fromNullable( messageResourceId > 0 ? resources.get( messageResourceId ) : message );
  }

  /**
   * Gets the toast length.
   *
   * @return the toast length.
   */
  public int getDelay() {
    // Returns the length constant (0 short, 1 long), not a delay.
    return length;
  }

  @Override
  public boolean equals( final Object o ) {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    final ToastMessage that = (ToastMessage)o;

    if( length != that.length ) return false;
    if( messageResourceId != that.messageResourceId ) return false;
    if( message != null ? !message.equals( that.message ) : that.message != null ) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // A null message hashes as 0, consistent with equals treating two null messages as equal.
    int result = Optional.fromNullable( message ).isPresent() ? message.hashCode() : 0;
    result = 31 * result + messageResourceId;
    result = 31 * result + length;
    return result;
  }
  
  /**
   * The method creates a message for displaying toast.
   *
   * @return a created toast message.
   */
  public Message toMessage() {
    final MessageData data = new MessageData();
    // The text may be null for resource-based toasts. The keys match those read by fromMessage, so
    // the fields round-trip.
    data.putString( DEFAULT_MESSAGE, message );
    data.putInt( LENGTH, length );
    data.putInt( RESOURCE_ID, messageResourceId );
    return new Message( Messages.TOAST, null, data );
  }
}
