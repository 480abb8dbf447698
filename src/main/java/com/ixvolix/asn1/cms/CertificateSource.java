package com.ixvolix.asn1.cms;

import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

/**
 * Source of X.509 certificates, looked up by name or by issuer and serial number.
 */
interface CertificateSource {

	/**
	 * Return all certificates matching the given name.
	 * @param issuerDN distinguished name to match.
	 * @return an iterator of X509Certificate objects.
	 */
	public Iterator getCertificates(Principal issuerDN);

	/**
	 * Return all certificates matching the given name and key usage.
	 * @param issuerDN distinguished name to match.
	 * @param keyUsage key usage flags to match.
	 * @return an iterator of X509Certificate objects.
	 * @throws CertificateEncodingException if a certificate cannot be decoded
	 */
	public Iterator getCertificates(Principal issuerDN, int keyUsage)
		throws CertificateEncodingException;

	/**
	 * Get a certificate given issuer name and serial number.
	 * @param issuerDN distinguished name of the certificate issuer
	 * @param serialNumber serial number of certificates
	 * @return the matching certificate, or null if none matches
	 * @throws CertificateEncodingException if a certificate cannot be decoded
	 */
	public X509Certificate getCertificate(Principal issuerDN, BigInteger serialNumber)
		throws CertificateEncodingException;

	/** Key usage: key certificate signing. */
	public static final int KEY_CERT_SIGN = 1 << 5;
	/** Key usage: key agreement. */
	public static final int KEY_AGREEMENT = 1 << 4;
	/** Key usage: data encipherment. */
	public static final int DATA_ENCIPHERMENT = 1 << 3;
	/** Key usage: key encipherment. */
	public static final int KEY_ENCIPHERMENT  = 1 << 2;
	/** Key usage: non-repudiation. */
	public static final int NON_REPUDIATION   = 1 << 1;
	/** All key usages. */
	public static final int ALL = 0;
}
