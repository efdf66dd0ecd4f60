/*
 * Gives callers one entry point to an optional barcode scanner and an optional camera. Guice
 * injects each one through an optional setter, so either field can stay null when no binding
 * exists. Every scanner operation is checked against hasScanner first, so it does nothing quietly
 * when no active scanner is present.
 */
package net.quaritor.mobicontrol.hardware;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.hardware.camera.CameraManager;
import net.quaritor.mobicontrol.hardware.scanner.ScannerManager;
import net.quaritor.mobicontrol.hardware.scanner.ScannerResultListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class HardwareManager {
	@Inject
	private static final Logger LOGGER = LoggerFactory.getLogger(HardwareManager.class);
	
	private ScannerManager scannerManager;
	private CameraManager cameraManager;
	
	/**
	 * With optional injection, Guice skips this setter when ScannerManager has no binding, and the
	 * field stays null.
	 */
	@Inject(optional=true)
	public void setScannerManager(ScannerManager scannerManager) {
		this.scannerManager = scannerManager;
	}
	
	@Inject(optional=true)
	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}
	
	public boolean hasScanner() {
		return scannerManager != null && scannerManager.isActive();
	}
	
	/**
	 * A camera counts as available only if it is injected and active and no injected scanner
	 * reports itself as camera based, so a camera-based scanner hides the camera.
	 */
	public boolean hasCamera() {
		return cameraManager != null && cameraManager.isActive()
				&& (scannerManager == null || !scannerManager.isCameraScanner());
	}
	
	public void disableScanner() {
        LOGGER.debug("Call");
        if (hasScanner()) {
            scannerManager.disable();
        }
	}
	
	public void enableScanner() {
        LOGGER.debug("Call");
        if (hasScanner()) {
            scannerManager.enable();
        }
	}
	
	public void startScanner() {
        LOGGER.debug("Call");
        if (hasScanner()) {
            scannerManager.start();
        }
	}
	
	public void stopScanner() {
        LOGGER.debug("Call");
        if (hasScanner()) {
            scannerManager.stop();
        }
	}
	
	/**
	 * The listener goes straight to the scanner; if hasScanner is false it is never handed on, so
	 * it gets no callback.
	 */
	public void doScan(ScannerResultListener listener) {
        LOGGER.debug("Call");
        if (hasScanner()) {
            scannerManager.scan(listener);
        }
	}
}
