package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Type;

/**
 * <em>CommitmentTypeQualifier</em> ::= SEQUENCE { <br>
 *     commitmentTypeIdentifier CommitmentTypeIdentifier, <br>
 *     qualifier ANY DEFINED BY commitmentTypeIdentifier OPTIONAL } <br><br>
 *
 */

public class CommitmentTypeQualifier extends ASN1Sequence {

	private ASN1ObjectIdentifier commitmentTypeIdentifier;
	private ASN1Type qualifier;

	/**
	 * Element 0 is the OID. Element 1 is an open type, because the qualifier's syntax is defined
	 * by that OID; it is optional, so it may be absent until setQualifier.
	 */
	public CommitmentTypeQualifier() {
		commitmentTypeIdentifier = new ASN1ObjectIdentifier();
		add(commitmentTypeIdentifier);
		qualifier = new ASN1OpenType();
		qualifier.setOptional(true);
		add(qualifier);
	}

	/**
	 * Replacing element 0 as well keeps the field and the encoded OID the same object.
	 */
	public void setCommitmentTypeIdentifier(ASN1ObjectIdentifier commitmentTypeIdentifier)   {
		this.commitmentTypeIdentifier = commitmentTypeIdentifier;
		set(0, commitmentTypeIdentifier);
	}

	/**
	 * Returns the commitment type identifier.
	 * 
	 */
	public ASN1ObjectIdentifier getCommitmentTypeIdentifier() {
		return commitmentTypeIdentifier;
	}

	/**
	 * Replacing element 1 as well keeps the field and the encoded qualifier the same object.
	 */
	public void setQualifier(ASN1Type qualifier) {
		this.qualifier = qualifier;
		set(1, qualifier);
	}

	/**
	 * Returns the qualifier.
	 * 
	 */
	public ASN1Type getQualifier() {
		return this.qualifier;
	}

	/**
	 * The equal method to compare the object.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof CommitmentTypeQualifier)) {
			return false;
		}
		else {
			return (object.hashCode() == this.hashCode()) && super.equals(object);
		}
	}

	/**
	 * Returns the hash code.
	 */
	@Override
	public int hashCode() {
		// The OID is hashed through its string form and XORed with the qualifier's hash.
		return commitmentTypeIdentifier.toString().hashCode() ^ qualifier.hashCode();
	}

	/**
	 * Returns this object as a string.
	 */
	@Override
	public String toString() {
		String str = "\nCommitmentTypeQualifier [\n" +
			"   commitmentTypeIdentifier: " + commitmentTypeIdentifier.toString() +
			"\n   qualifier: " + qualifier.toString();

		return str + "\n]";
	}

}
