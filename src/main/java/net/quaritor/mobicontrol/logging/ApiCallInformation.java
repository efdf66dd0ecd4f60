/*
 * Value pair that records a feature name and the value passed to it. toString gives a compact form
 * such as "(SetTimeZone|UTC)".
 */
package net.quaritor.mobicontrol.logging;

public class ApiCallInformation {
    private final String featureCalled;
    private final Object passedValue;

    public ApiCallInformation(final String featureCalled, final Object passedValue) {
        this.featureCalled = featureCalled;
        this.passedValue = passedValue;
    }

    public String getFeatureCalled() {
        return featureCalled;
    }

    public Object getPassedValue() {
        return passedValue;
    }

    @Override
    public String toString() {
        return "(" + featureCalled + '|' + passedValue + ')';
    }
}
