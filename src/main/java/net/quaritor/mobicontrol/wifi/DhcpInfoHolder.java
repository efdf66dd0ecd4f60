/*
 * Exposes the gateway, the netmask and two DNS addresses, each as a plain int.
 */
package net.quaritor.mobicontrol.wifi;

public interface DhcpInfoHolder {
    int getGateway();

    int getNetmask();

    int getDns1();

    int getDns2();
}
