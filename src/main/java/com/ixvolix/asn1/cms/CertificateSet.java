package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <em>CertificateChoices</em>::= CHOICE { <br>
 * 		certificate Certificate, <br>
 * 		extendedCertificate [0] IMPLICIT ExtendedCertificate, -- Obsolete <br>
 * 		v1AttrCert [1] IMPLICIT AttributeCertificateV1, -- Obsolete <br>
 * 		v2AttrCert [2] IMPLICIT AttributeCertificateV2, <br>
 * 		other [3] IMPLICIT OtherCertificateFormat } <br><br>
 *
 * <em>CertificateSet</em> ::= SET OF CertificateChoices <br>
 *
 */

public class CertificateSet extends ASN1SetOf {

	/**
	 * Kept alongside the ASN.1 elements, so that getCertificateChoicesList can return the entries
	 * as a plain list.
	 */
	private List<CertificateChoices> certificateChoicesList = new ArrayList<CertificateChoices>();
	/*
	 * The encodedBytes has the DER-encoding of this object
	 */
	private byte[] encodedBytes;


	public CertificateSet() {
		super(CertificateChoices.class);
		addAll(certificateChoicesList);
	}


	public CertificateSet(byte[] encodedBytes) {
		this();
		// The check runs after this(), so an empty set is built before a null input is rejected.
		if (encodedBytes == null) {
			throw new IllegalArgumentException("Illegal encoding of CertificateSet.");
		}

		ASN1Tools.derDecode(encodedBytes, this);

		// The input bytes become the cached encoding, which getEncoded returns until an entry is
		// added.
		this.encodedBytes = encodedBytes;
	}


	/**
	 * A null list gives an empty set. Otherwise the caller's list is kept by reference rather than
	 * copied.
	 */
	public CertificateSet(List<CertificateChoices> certificateChoicesList) {
		super(CertificateChoices.class);
		if (certificateChoicesList != null) {
			this.certificateChoicesList = certificateChoicesList;
			addAll(certificateChoicesList);
		}
	}


	/**
	 * Decodes the set in place; the decoded entries are taken into the list in the same order.
	 */
	public void decode(Decoder dec) throws ASN1Exception, IOException {
		super.decode(dec);
		certificateChoicesList = new ArrayList<CertificateChoices>(this);
	}


	public boolean addCertificateChoices(CertificateChoices certificateChoice) {
		// Entries are compared with CertificateChoices.equals, and a duplicate returns false.
		if (certificateChoicesList.contains(certificateChoice)) {
			return false;
		}
		else {
			certificateChoicesList.add(certificateChoice);
			add(certificateChoice);
			encodedBytes = null;
			return true;
		}
	}


	/**
	 * Retrieves the list of certificate choices.
	 * @return List of CertificateChoices
	 */
	public List<CertificateChoices> getCertificateChoicesList() {
		return certificateChoicesList;
	}


	/**
	 * Retrieve the DER-encoded of the object.
	 * @return DER-encoded bytes
	 */
	public byte[] getEncoded() {
		// The encoding is computed once and cached until addCertificateChoices adds an entry.
		if (encodedBytes == null) {
			encodedBytes = ASN1Tools.derEncode(this);
		}
		return encodedBytes;
	}


	@Override
	public boolean equals(Object object) {
		if (!(object instanceof CertificateSet)) {
			return false;
		}
		else {
			return object.hashCode() == this.hashCode() && super.equals(object);
		}
	}


	@Override
	public int hashCode() {
		// XOR makes the hash independent of element order. An empty set hashes to 0.
		int xor = 0;
		for (int i = 0 ; i < size() ; i++) {
			xor ^= get(i).hashCode();
		}
		return xor;
	}


	@Override
	public String toString() {
		String str = "\nCertificateSet [";

		for (int i = 0 ; i < size() ; i++) {
			str += "\n  {" + i + "): " + get(i).toString();
		}

		return str + "\n]";
	}

}
