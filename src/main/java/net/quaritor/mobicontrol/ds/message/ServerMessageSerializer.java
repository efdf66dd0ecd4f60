/*
 * Converts ServerMessages to stored text and back, with parsing returning an Optional.
 */
package net.quaritor.mobicontrol.ds.message;

import com.google.common.base.Optional;

public interface ServerMessageSerializer {

    String serializeMessage(final ServerMessage serverMessage);

    Optional<ServerMessage> parseServerMessage(String payload);
}
