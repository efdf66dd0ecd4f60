package net.quaritor.mobicontrol.toast;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.messagebus.Message;

/**
 * A toast manager.
 */
@Singleton
public class ToastManager {
  
  /**
   * Every show and forceShow call goes through this service. The createMessage methods are static
   * and do not use it.
   */
  private final ToastService toastService;

  /**
   * The default constructor.
   *
   * @param toastService The toast service which will be used for displaying the toasts.
   */
  @Inject
  public ToastManager( ToastService toastService ) {
    super();
    this.toastService = toastService;
  }
  
  /**
   * Displays a toast for a long time.
   *
   * @param id The message id to be shown.
   * @param delay The delay before toast appears.
   */
  public void showWithLong( int id, int delay ) {
    // The delay is passed unchanged to ToastService.showToast.
    show( id, ToastMessage.LENGTH_LONG, delay );
  }
  
  /**
   * Displays a toast for a long time.
   *
   * @param text The message to be shown.
   * @param delay The delay before toast appears.
   */
  public void showWithLong( String text, int delay ) {
    show( text, ToastMessage.LENGTH_LONG, delay );
  }
  
  /**
   * Displays a toast for a short time.
   *
   * @param id The message id to be shown.
   * @param delay The delay before toast appears.
   */
  public void showWithShort( int id, int delay ) {
    show( id, ToastMessage.LENGTH_SHORT, delay );
  }
  
  /**
   * Displays a toast for a short time.
   *
   * @param text The message to be shown.
   * @param delay The delay before toast appears.
   */
  public void showWithShort( String text, int delay ) {
    show( text, ToastMessage.LENGTH_SHORT, delay );
  }
  
  /**
   * Displays a toast for a long time.
   *
   * @param id The message id to be shown.
   */
  public void showWithLong( int id ) {
    show( id, ToastMessage.LENGTH_LONG );
  }
  
  /**
   * Displays a toast for a long time.
   *
   * @param text The message to be shown.
   */
  public void showWithLong( String text ) {
    show( text, ToastMessage.LENGTH_LONG );
  }
  
  /**
   * Displays a toast for a short time.
   *
   * @param id The message id to be shown.
   */
  public void showWithShort( int id ) {
    show( id, ToastMessage.LENGTH_SHORT );
  }
  
  /**
   * Displays a toast for a short time.
   *
   * @param text The message to be shown.
   */
  public void showWithShort( String text ) {
    show( text, ToastMessage.LENGTH_SHORT );
  }
  
  /**
   * Creates a toast for a long time message using a message id.
   *
   * @param id The message to be shown.
   * @return The message for a long time message using a message id.
   */
  public Message createMessageWithLong( int id ) {
    // The createMessage methods only build a TOAST bus message and never call toastService
    // themselves.
    return createMessage( id, ToastMessage.LENGTH_LONG );
  }
  
  /**
   * Creates a toast for a long time message using a text.
   *
   * @param text The message to be shown.
   * @return The message for a long time message using a text
   */  
  public Message createMessageWithLong( String text ) {
    return createMessage( text, ToastMessage.LENGTH_LONG );
  }
  
  /**
   * Creates a toast for a short time message using a message id.
   *
   * @param id The message to be shown.
   * @return The message for a short time message using a message id.
   */
  public Message createMessageWithShort( int id ) {
    return createMessage( id, ToastMessage.LENGTH_SHORT );
  }
  
  /**
   * Creates a toast for a short time message using a text.
   *
   * @param text The message to be shown.
   * @return The message for a short time message using a text
   */  
  public Message createMessageWithShort( String text ) {
    return createMessage( text, ToastMessage.LENGTH_SHORT );
  }

  /**
   * Creates a message for displaying toast by using specified message id.
   *
   * @param id The message to be shown.
   * @param length The toast duration duration.
   */
  private static Message createMessage( int id, int length ) {
    // Resource-based messages carry a null text and the given resource id.
    return ToastMessage.fromResource( id, length ).toMessage();
  }

  /**
   * Creates a message for displaying toast by using specified text.
   *
   * @param text The message to be shown.
   * @param length The toast duration duration.
   */
  private static Message createMessage( String text, int length ) {
    // Text-based messages carry resource id -1, so getMessage uses the text.
    return ToastMessage.fromString( text, length ).toMessage();
  }
  
  /**
   * Displays a toast by using specified message id.
   *
   * @param id The message to be shown.
   * @param length The toast duration duration.
   * @param delay The delay before toast appears.
   */
  private void show( int id, int length, int delay ) {
    toastService.showToast( ToastMessage.fromResource( id, length ), delay );
  }
  
  /**
   * Displays a toast by using specified text.
   *
   * @param text The message to be shown.
   * @param length The toast duration duration.
   * @param delay The delay before toast appears.
   */  
  private void show( String text, int length, int delay ) {
    toastService.showToast( ToastMessage.fromString( text, length ), delay );
  }
  
  /**
   * Displays a toast by using specified message id.
   *
   * @param id The message to be shown.
   * @param length The toast duration duration.
   */
  private void show( int id, int length ) {
    // Calls the single-argument showToast instead of passing a delay of 0.
    toastService.showToast( ToastMessage.fromResource( id, length ) );
  }
  
  /**
   * Displays a toast by using specified text.
   *
   * @param text The message to be shown.
   * @param length The toast duration duration.
   */  
  private void show( String text, int length ) {
    toastService.showToast( ToastMessage.fromString( text, length ) );
  }

  /**
   * Always uses the short length, and there is no delay or resource-id variant. It goes through
   * forceShowToast rather than showToast.
   */
  public void forceShow( String text ) {
    toastService.forceShowToast( ToastMessage.fromString( text, ToastMessage.LENGTH_SHORT ) );
  }

  /**
   * Only delegates to the service, so what happens to pending toasts depends on the service.
   */
  public void disableToastDisplay() {
    toastService.disable();
  }

  public void enableToastDisplay() {
    toastService.enable();
  }
}
