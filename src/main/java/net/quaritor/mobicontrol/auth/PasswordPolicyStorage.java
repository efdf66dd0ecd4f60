/*
 * Defines reading, default creation, cleanup and an availability check for a stored password
 * policy, plus an optional revert timeout.
 */
package net.quaritor.mobicontrol.auth;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.processor.PayloadIdSource;

public interface PasswordPolicyStorage extends PayloadIdSource {

    PasswordPolicy read();

    void cleanup();

    boolean isPolicyAvailable();

    Optional<Integer> getRevertTimeOut();

    PasswordPolicy createDefault();
}
