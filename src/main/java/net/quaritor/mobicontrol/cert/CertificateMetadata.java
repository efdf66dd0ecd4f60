package net.quaritor.mobicontrol.cert;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CertificateMetadata	{
	static final String SNAPSHOT_FIELD_SEPARATOR = "@@";
	private static final String UNICODE_ZERO = "\\u0000";
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    private String alias;
    private final String serialNumber;
	private final String subjectDN;
	private final String issuerDN;
	private final Date notBefore;
	private final Date notAfter;
    private final Origin origin;


    public CertificateMetadata(final String alias, final X509Certificate cert, final Origin origin) {
        this(alias, cert.getSerialNumber(), cert.getSubjectDN().getName(), cert.getIssuerDN().getName(),
                (Date)cert.getNotBefore().clone(), (Date)cert.getNotAfter().clone(), origin);
    }

	public CertificateMetadata(final String alias, final BigInteger serialNumber, final String subjectDN, final String issuerDN, final Date notBefore, final Date notAfter, final Origin origin) {
		this.alias = alias;
		this.serialNumber = CertificateHelper.serialNumberAsString(serialNumber);
		this.subjectDN = subjectDN;
		this.issuerDN = issuerDN;
		this.notBefore = (Date)notBefore.clone();
		this.notAfter = (Date)notAfter.clone();
        this.origin = origin;
	}

	public CertificateMetadata(final String alias, final String serialNumber, final String subjectDN, final String issuerN, final Date notBefore, final Date notAfter, final Origin origin) {
		this.alias = alias;
		this.serialNumber = serialNumber;
		this.subjectDN = subjectDN;
		this.issuerDN = issuerN;
		this.notBefore = (Date)notBefore.clone();
		this.notAfter = (Date)notAfter.clone();
        this.origin = origin;
	}

	public String getAlias() {
		return alias;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getSubjectDN() {
		return subjectDN;
	}

	public String getIssuerDN() {
		return issuerDN;
	}

    public Date getNotBefore() {
		return (Date)notBefore.clone();
	}

    public Date getNotAfter() {
		return (Date)notAfter.clone();
	}

    public Origin getOrigin() {
        return origin;
    }

    @Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final CertificateMetadata that = (CertificateMetadata) o;

		if (serialNumber == null && that.serialNumber == null) {
			return CertificateHelper.isEqualCN(CertificateHelper.getCommonName(issuerDN), CertificateHelper.getCommonName(that.issuerDN));
		}

		if (serialNumber == null || !serialNumber.equals(that.serialNumber)) {
			return false;
		}

		return CertificateHelper.isEqualCN(CertificateHelper.getCommonName(issuerDN), CertificateHelper.getCommonName(that.issuerDN));
	}

	@Override
	public int hashCode() {
		// The serial number alone: equals compares the issuer by its common name only.
		return serialNumber != null ? serialNumber.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "CertificateMetadata{"
                + "alias='" + alias + '\''
                + ", serialNumber=" + serialNumber
                + ", subjectDN='" + subjectDN + '\''
                + ", issuerDN='" + issuerDN + '\''
				+ ", notBefore=" + notBefore
                + ", notAfter=" + notAfter
                + ", origin=" + origin
                + '}';
	}

	public String toSnapshotString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getSubjectDN().replaceAll(UNICODE_ZERO, ""));
		sb.append(SNAPSHOT_FIELD_SEPARATOR);

		sb.append(getSerialNumber().toUpperCase());

		sb.append(SNAPSHOT_FIELD_SEPARATOR);
		sb.append(getIssuerDN());

		sb.append(SNAPSHOT_FIELD_SEPARATOR);
		sb.append(DATE_FORMAT.print(new DateTime(getNotBefore())));

		sb.append(SNAPSHOT_FIELD_SEPARATOR);
        sb.append(DATE_FORMAT.print(new DateTime(getNotAfter())));

		return sb.toString();
	}

    public void setAlias(final String alias) {
        this.alias = alias;
    }
}
