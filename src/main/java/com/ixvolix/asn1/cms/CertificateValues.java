package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <em>CertificateValues</em> ::= SEQUENCE OF Certificate <br><br>
 * 
 * Unsigned attribute OID: 1.2.840.113549.1.9.16.2.23 <br>
 * 
 */

public class CertificateValues extends ASN1SequenceOf {

	/**
	 * This is the OID of the unsigned attribute that carries this value.
	 */
	public static final String id_aa_ets_certValues              = "1.2.840.113549.1.9.16.2.23";
	
	private List<Certificate> certificateList = new ArrayList<Certificate>();

	/* The DER encoded certificates list */
	byte[] derEncoded;


	/*
	 * Constructors
	 */
	
	public CertificateValues() {
		super (Certificate.class);
		addAll(certificateList);
	}


	/**
	 * A null list is rejected with an IOException. The given list is kept by reference.
	 */
	public CertificateValues(List<Certificate> certificateList) throws IOException {
		super (Certificate.class);
		
		if (certificateList == null) {
			throw new IOException("The list of Certificate must be not null.");
		}
		
		this.certificateList = certificateList;
		addAll(this.certificateList);
	}


	public CertificateValues(Vector<java.security.cert.Certificate> certList) throws IOException {
		super (Certificate.class);
		
		if (certList == null) {
			throw new IOException("The list of Certificate must be not null.");
		}
		
		// Each certificate is rebuilt from its own encoding. Any failure, including a null
		// element, is rethrown as an IOException carrying only the original message.
		try {
			for (int i = 0 ; i < certList.size() ; i++) {
				certificateList.add(new Certificate(certList.get(i).getEncoded()));
			}
			addAll(certificateList);
		}
		catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}


	public CertificateValues(byte[] encoded) {
		this();
		// The decoded elements are copied into the list, and the input bytes become the cached
		// encoding.
		ASN1Tools.derDecode(encoded, this);
		certificateList.addAll(getCollection());
		this.derEncoded = encoded;
	}


	/**
	 * Retrieves the list of Certificates.
	 * @return List of Certificate objects
	 */
	public List<Certificate> getCertificates() {
		return certificateList;
	}


	/**
	 * Retrieves a Vector of Java security Certificates.
	 * @return Vector of Java Certificates
	 */
	public Vector<java.security.cert.Certificate> getCertificatesJava() throws CertificateException {
		try {
			Vector<java.security.cert.Certificate> certVector = new Vector<java.security.cert.Certificate>();
			// "X.509" is the standard CertificateFactory type. Certificates are parsed in list
			// order, and any failure is rethrown as a CertificateException.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			for (int i = 0 ; i < certificateList.size() ; i++) {
				certVector.add(cf.generateCertificate(new ByteArrayInputStream(certificateList.get(i).getEncoded())));
			}

			return certVector;
		}
		catch (Exception e) {
			throw new CertificateException(e.getMessage());
		}
	}


	/**
	 * Retrieve the DER-encoded of the object.
	 * @return DER-encoded bytes
	 */
	@Override
	public byte[] getEncoded() {
		// The encoding is computed once and then cached.
		if (derEncoded == null) {
			derEncoded = ASN1Tools.derEncode(this);
		}
		return derEncoded;
	}


	/**
	 * Retrieves the hash code.
	 */
	@Override
	public int hashCode() {
		// The hash is taken over the list, not the ASN.1 elements. XOR makes it independent of
		// order, and an empty list gives 0.
		int xor = 0;
		for (int i = 0 ; i < certificateList.size() ; i++) {
			xor ^= certificateList.get(i).hashCode();
		}
		return xor;
	}


	/**
	 * The equal method to compare the object.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof CertificateValues)) {
			return false;
		}
		else {
			// Same hash code and DER encoding, so that equal objects also hash alike.
			return object.hashCode() == hashCode() && super.equals(object);
		}
	}


	/**
	 * Returns the object as a string.
	 */
	@Override
	public String toString() {
		String str = "\nCertificateValues [";

		for (int i = 0 ; i < certificateList.size() ; i++) {
			str += "\n (" + i + ") " + certificateList.get(i).toString();
		}

		return str + "\n]";
	}

}
