package net.quaritor.ssl;

import java.security.cert.X509Certificate;

/**
 * The user's answer to the trust dialog.
 */
public interface TrustDialogActionListener {
    void onClickYes(X509Certificate certificate);

    void onClickNo();
}
