/*
 * Builds CertificateParameters with the injected environment and file system already supplied, so
 * callers pass only certificate values. Its three entry points cover switch arrays, explicit
 * values and pending certificates.
 */
package net.quaritor.mobicontrol.cert;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;

public class CertificateParametersProvider {

	private final Environment environment;
	private final FileSystem fileSystem;

	@Inject
	public CertificateParametersProvider(final Environment environment, final FileSystem fileSystem) {
		this.environment = environment;
		this.fileSystem = fileSystem;
	}

	public CertificateParameters get(final String... arguments) {
		return new CertificateParameters(environment, fileSystem, arguments);
	}

	public CertificateParameters get(final String certPath, final byte[] data, final CertificateType certType, final String certPassword, final String installType) {
		return new CertificateParameters(environment, fileSystem, certPath, data, certType, certPassword, installType);
	}

    /**
     * The path slot receives an alias built from the issuer's common name and the serial number.
     * The pending certificate's own alias becomes the alias field, and its stored bytes become the
     * data.
     */
    public CertificateParameters get(final PendingCertificateStore.PendingCertificate pendingCert) {
        return new CertificateParameters(environment,
                fileSystem,
                CertificateHelper.createAlias(CertificateHelper.getCommonName(pendingCert.getIssuerDn()), pendingCert.getSerialNumber()),
                pendingCert.getCertificate(),
                pendingCert.getCertificateType(),
                pendingCert.getPassword(),
                pendingCert.getInstallationType(),
                pendingCert.getAlias());
    }
}
