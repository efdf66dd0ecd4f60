package net.quaritor.mobicontrol.toast;

/**
 * A service to display system related toasts
 */
public interface ToastDisplay {
	
	/**
	 * Shows a fixed toast for a failed SSL connection and takes no text.
	 */
	void displaySslConnectFailedToast();
	
	/**
	 * Displays a toast message related to elm network problem  
	 */
	void displayElmNetworkProblem();
	
	/**
	 * Displays a toast message related to knox network problem  
	 */
	void displayKnoxNetworkProblem();
}
