package net.quaritor.mobicontrol.toast;

/**
 * A service to display toasts.
 */
public interface ToastService {
  
  /**
   * Displays a toast.
   * 
   * @param message The message to be shown.
   */
  void showToast( final ToastMessage message );
  
  /**
   * Displays a toast after a delay.
   *
   * @param message The message to be shown.
   * @param delay The delay before toast appears.
   */
  void showToast( final ToastMessage message, final int delay );

  /**
   * Forces to display a toast.
   *
   * @param message The message to be shown.
   */
  void forceShowToast( final ToastMessage message );

  /**
   * Paired with enable. ToastManager exposes both as disableToastDisplay and enableToastDisplay.
   */
  void disable();

  /**
   * Enables toast display back.
   */
  void enable();
}
