package net.quaritor.mobicontrol.cert;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

/**
 * Installs the certificate file that the switches name ({@code -cert PATH -ctype CERT|PKCS12 [-pwd PASSWORD]
 * [-alias ALIAS] [-PayloadId ID]}) through the certificate processor. A certificate that waits for credential
 * storage to be unlocked counts as done.
 */
public class CertificateImportCommand implements ScriptCommand {
    public static final String NAME = "certimport";
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateImportCommand.class);

    private final CertificateParametersProvider parametersProvider;
    private final CertificateProcessor certificateProcessor;

    @Inject
    public CertificateImportCommand(final CertificateParametersProvider parametersProvider,
                                    final CertificateProcessor certificateProcessor) {
        this.parametersProvider = parametersProvider;
        this.certificateProcessor = certificateProcessor;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        if (args.length % 2 != 0) {
            LOGGER.error("Arguments must come in switch/value pairs");
            return ScriptResult.FAILED;
        }
        final CertificateParameters params = parametersProvider.get(args);
        if (!params.isCertValid()) {
            LOGGER.error("Certificate path or type missing");
            return ScriptResult.FAILED;
        }
        try {
            params.initializeData();
        } catch (IOException e) {
            LOGGER.error("Cannot read certificate {}", params.getCertPath(), e);
            return ScriptResult.FAILED;
        }
        return certificateProcessor.addCertificate(params) == FeatureConfigurationStatus.FAILURE
                ? ScriptResult.FAILED : ScriptResult.OK;
    }
}
