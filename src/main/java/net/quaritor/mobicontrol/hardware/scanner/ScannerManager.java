/*
 * Controls a scanner: enable state, start and stop, and one-off scans.
 */
package net.quaritor.mobicontrol.hardware.scanner;

public interface ScannerManager {
	
	boolean isActive();
	boolean isCameraScanner();
	
	void disable();
	void enable();
	
	void start();
	void stop();
	
	void scan(ScannerResultListener listener);
}
