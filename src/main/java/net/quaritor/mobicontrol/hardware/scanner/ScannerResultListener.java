/*
 * Callback that receives the data string from one scan.
 */
package net.quaritor.mobicontrol.hardware.scanner;

public interface ScannerResultListener
{
    void handle(String data);
}
