/*
 * Models a three-way status of successful, failed or none. Implementers supply getStatus, and each
 * default method compares it with one of the three constants.
 */
package net.quaritor.mobicontrol.script.javascriptengine.callback;

public interface CallbackArgumentStatusCode {

    enum StatusCodeStatus {
        SUCCESSFUL,
        FAILED,
        NONE
    }
    default boolean isSuccessful() {
        return getStatus() == StatusCodeStatus.SUCCESSFUL;
    }

    default boolean isFailed() {
        return getStatus() == StatusCodeStatus.FAILED;
    }

    default boolean isNone() {
        return getStatus() == StatusCodeStatus.NONE;
    }

    StatusCodeStatus getStatus();
}
