package net.quaritor.mobicontrol.webserviceclient;

/**
 * The services server's answer to an antivirus licence activation or deactivation.
 */
public interface SsAntivirusResponse {
    long getCallBackSeconds();

    String getLicense();

    String getErrorMessage();

    int getErrorCode();

    boolean deviceCannotBeAuthenticated();
}
