package net.quaritor.comm;

import com.google.inject.Inject;

/**
 * Binary data strategy for PfxCertificate messages. The received data is sent back as the response.
 */
public class PfxCertificateBinaryDataMsgStrategy extends BinaryDataMsgStrategy {
  @Inject
  PfxCertificateBinaryDataMsgStrategy(final CommMessageSender msgSender) {
    super(msgSender);
  }

  @Override
  public void processMessage(final CommBinaryDataMsg binMsg) {
    // simply rewind buffer to start so we can write it back to response
    binMsg.getBinary().rewind();
    // Sent after the rewind, so the response holds the received data from position zero rather
    // than an exhausted buffer.
    sendResponse(binMsg);
  }
}
