package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;

import java.math.BigInteger;
import java.util.Vector;

/**
 * This class represents a NoticeReference data structure.
 * 
 * <pre>NoticeReference ::= Sequence {
 *   organization	DisplayText,
 *   noticeNumbers	Sequence OF Integer}</pre>
 */
public class NoticeReference extends ASN1Sequence {

	private DisplayText organization;
	private ASN1SequenceOf noticeNumbers;

	/**
	 * Constructs a new and empty NoticeReference.
	 */
	public NoticeReference () {
		// This is
		// component 0.
		organization = new DisplayText();
		add(organization);

		// component 1.
		noticeNumbers = new ASN1SequenceOf(ASN1Integer.class);
		// The element class tells the decoder to create an ASN1Integer for each item.
		add(noticeNumbers);
	}
	
	/**
	 * Constructs a new NoticeReference.
	 */
	public NoticeReference (DisplayText organization, BigInteger[] noticeNumbers) {
		if (organization == null)
			throw new IllegalArgumentException("DisplayText organization must be not null.");		
		// At least one notice number is required. A null or zero-length array is rejected before
		// any component is added.
		if ((noticeNumbers == null) || (noticeNumbers.length == 0))
			throw new IllegalArgumentException("noticeNumbers must be not empty.");
		
		// This is
		// component 0.
		this.organization = organization;
		add(this.organization);
		 
		// component 1.
		Vector<ASN1Integer> v = new Vector<ASN1Integer>();
		// The numbers are wrapped in array order, and that order is kept in the encoding.
		for (int i=0; i<noticeNumbers.length; i++)
			v.add(new ASN1Integer(noticeNumbers[i]));
		
		this.noticeNumbers = new ASN1SequenceOf(ASN1Integer.class);
		this.noticeNumbers.addAll(v);
		add(this.noticeNumbers);
	}
	
	/**
	 * Constructs a new NoticeReference from its DER encoding.
	 */
	public NoticeReference (byte[] encoded) {
		// Any decoding failure becomes an IllegalArgumentException that carries only the message.
		// The original exception is not attached as its cause.
		this();
		try {
			ASN1Tools.derDecode(encoded, this);
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
	}
	
	/**
	 * Gets the organization of this NoticeReference.
	 * 
	 * @return the organization encoded as a DisplayText.
	 */
	public DisplayText getOrganization () {
		return organization;
	}
	
	/**
	 * Gets the notice numbers of this NoticeReference.
	 * 
	 * @return an array of notice numbers.
	 */
	public BigInteger[] getNoticeNumbers () {
		// A new array is built on each call. An empty sequence gives a zero-length array.
		BigInteger[] n = new BigInteger[noticeNumbers.size()];
		for (int i=0; i<n.length; i++) {
			ASN1Integer inm = (ASN1Integer)noticeNumbers.get(i);
			n[i] = inm.getBigInteger();
		}
		return n;
	}
	
	/**
	 * Gets a DER encoding of this NoticeReference.
	 * 
	 * @return the DER encoding of this NoticeReference.
	 */
	public byte[] getEncoded () {
		try {
			// Nothing is cached; this encodes again on every call.
			return ASN1Tools.derEncode(this);
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
	}
	
	/**
	 * Compares this NoticeReference with other one.
	 * 
	 * @param obj the object to be compare to.
	 * @return true if and only if obj is a NoticeReference and their hash codes
	 * 	       and DER encodings are equal; otherwise false.
	 */
	public boolean equals (Object obj) {
		if (!(obj instanceof NoticeReference))
			return false;
		NoticeReference nr = (NoticeReference)obj;
		return nr.hashCode() == hashCode() && super.equals(nr);
	}
	
	/**
	 * Computes the hash code of this NoticeReference.
	 * 
	 * @return the hash code
	 */
	public int hashCode () {
		// The organization and every number are combined by XOR. For example {1, 2} hashes like
		// {2, 1}, and a number that appears twice cancels itself out, so {5, 5} hashes like an
		// empty list.
		int hash = organization.hashCode();
		for (int i=0; i<noticeNumbers.size(); i++) {
			ASN1Integer inm = (ASN1Integer)noticeNumbers.get(i);
			hash ^= inm.getBigInteger().hashCode();
		}
		return hash;
	}
	
	/**
	 * Creates a printable representation of this NoticeReference object.
	 * 
	 * @return the string describing this object.
	 */
	public String toString () {
		String out = "\nNoticeReference  [";
		
		out += "\n   organization: " + organization.toString();
		out += "\n    noticeNumbers: ";
		for (int i=0; i<noticeNumbers.size(); i++) {
			ASN1Integer inm = (ASN1Integer)noticeNumbers.get(i);
			out += "\n        " + inm.getBigInteger();
		}		
		out += "\n]";
		return out;
	}
	
}
