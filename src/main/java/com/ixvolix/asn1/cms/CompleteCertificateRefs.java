package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <em>CompleteCertificateRefs</em> ::= SEQUENCE OF OtherCertID <br><br>
 *
 */

public class CompleteCertificateRefs extends ASN1SequenceOf {

	private List<OtherCertID> certRefsList = new ArrayList<OtherCertID>();

	/* The DER encoding of this object */
	private byte[] derEncoded;

	/*
	 * Constructors
	 */

	public CompleteCertificateRefs() {
		super (OtherCertID.class);
		addAll(certRefsList);
	}


	/**
	 * this() adds nothing, so the elements come only from certRefs. The list is kept by reference.
	 */
	public CompleteCertificateRefs(List<OtherCertID> certRefs) {
		this();
		this.certRefsList = certRefs;
		addAll(certRefsList);
	}


	public CompleteCertificateRefs(byte[] encoded) {
		this();
		// The decoded elements are copied into the list in order, and the input bytes become the
		// cached encoding.
		ASN1Tools.derDecode(encoded, this);
		certRefsList.addAll(getCollection());
		this.derEncoded = encoded;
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


	public List<OtherCertID> getOtherCertIDs() {
		return certRefsList;
	}


	/**
	 * The hashCode() method.
	 */
	@Override
	public int hashCode() {
		// XOR makes the hash independent of order. An empty list hashes to 0.
		int xor = 0;
		for (int i = 0 ; i < certRefsList.size() ; i++) {
			xor ^= certRefsList.get(i).hashCode();
		}
		return xor;
	}


	/**
	 * The equal method to compare the object.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof CompleteCertificateRefs)) {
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
		String str = "\nCompleteCertificateRefs [";

		// Prints the ASN.1 elements, not certRefsList.
		Collection c= this.getCollection();
		if(c != null) {
			Iterator iter = c.iterator();
			if(iter != null) {
				for(int i = 0 ; iter.hasNext() ; i++ ) {
					str += "\n    (" + i + ")\n    " + iter.next().toString();
				}
			}
		}

		return str + "\n]";
	}

}
