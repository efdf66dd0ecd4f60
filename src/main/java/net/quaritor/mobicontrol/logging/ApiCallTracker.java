/*
 * Process-wide record of API calls, kept only while the instrumentation flag is set. Each call is
 * stored under its feature name, so a later call replaces the earlier one, and the record can be
 * looked up, cleared or printed. Every method synchronizes on the class, so the map and the flag
 * are shared safely across threads.
 */
package net.quaritor.mobicontrol.logging;

import java.util.HashMap;
import java.util.Map;

public final class ApiCallTracker {
    private static Map<String, ApiCallInformation> calledApis = new HashMap<>();
    private static boolean isCalledByInstrumentation;

    private ApiCallTracker() {
    }

    public static synchronized void setCallingApi(final ApiCallInformation callingApi) {
        // Calls are dropped while the flag is off, so setCalledByInstrumentation(true) must come
        // first.
        if (!isCalledByInstrumentation) {
            return;
        }
        ApiCallTracker.calledApis.put(callingApi.getFeatureCalled(), callingApi);
    }

    public static synchronized ApiCallInformation getCalledApiInformation(final String featureCalled) {
        return calledApis.get(featureCalled);
    }

    public static synchronized void clearCalledApis() {
        ApiCallTracker.calledApis.clear();
    }

    public static synchronized void setCalledByInstrumentation(final boolean isCalledByInstrumentation) {
        ApiCallTracker.isCalledByInstrumentation = isCalledByInstrumentation;
    }

    public static synchronized String getStringRepresentation() {
        final StringBuilder callInformation = new StringBuilder();
        // HashMap order is unspecified, so the order of entries in the output can vary.
        for (final Map.Entry<String, ApiCallInformation> calledApiEntry : ApiCallTracker.calledApis.entrySet()) {
            callInformation.append(calledApiEntry.getValue());
            callInformation.append(" | ");
        }

        // The text ends with the current mode, for example "(A|1) | - Instrumentation".
        callInformation.append(isCalledByInstrumentation ? "- Instrumentation" : "- Production");

        return callInformation.toString();
    }
}
