/*
 * Builds a fixed activation reply. SotiServicesClient.activate returns it instead of contacting
 * the server when its mock-connection flag is set.
 */
package net.quaritor.mobicontrol.webserviceclient;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.webserviceclient.bd.BdSsAntivirusResponse;

public final class MockAntivirusResponse {
    private static final int CALLBACK_SECONDS = 2160000;

    private MockAntivirusResponse() {
    }

    /**
     * Each call creates a new response with the constant callback period and a fixed license key
     * string, and returns it as a present Optional.
     */
    public static Optional<SsAntivirusResponse> getActivationResponse() {
        BdSsAntivirusResponse response = new BdSsAntivirusResponse();
        response.Result = new BdSsAntivirusResponse.Result();
        response.Result.CallBackSeconds = CALLBACK_SECONDS;
        response.Result.LicenseKey = "YOUR_LICENSE_KEY";
        return Optional.<SsAntivirusResponse>of(response);
    }
}
