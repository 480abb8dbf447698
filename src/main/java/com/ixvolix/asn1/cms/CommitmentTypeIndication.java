package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * <em>CommitmentTypeIndication</em> ::= SEQUENCE { <br>
 *     commitmentTypeId CommitmentTypeIdentifier, <br>
 *     commitmentTypeQualifier SEQUENCE SIZE (1..MAX) OF CommitmentTypeQualifier OPTIONAL } <br><br>
 *
 * <em>CommitmentTypeIdentifier</em> ::= OBJECT IDENTIFIER <br><br>
 *
 * <em>CommitmentTypeQualifier</em> ::= SEQUENCE { <br>
 *     commitmentTypeIdentifier CommitmentTypeIdentifier, <br>
 *     qualifier ANY DEFINED BY commitmentTypeIdentifier OPTIONAL } <br><br>
 *
 * Signed Attribute OID:  1.2.840.113549.1.9.16.2.16 <br><br>
 *
 */

public class CommitmentTypeIndication extends ASN1Sequence {

	/**
	 * This is the OID of the signed attribute that carries this value. The id_cti constants below
	 * are the values for commitmentTypeIdentifier.
	 */
	public static final String id_aa_ets_commitmentType    	   = "1.2.840.113549.1.9.16.2.16";

	// Commitment Type OIDs
	public static final String id_cti_ets_proofOfOrigin        = "1.2.840.113549.1.9.16.6.1";
	public static final String id_cti_ets_proofOfReceipt       = "1.2.840.113549.1.9.16.6.2";
	public static final String id_cti_ets_proofOfDelivery      = "1.2.840.113549.1.9.16.6.3";
	public static final String id_cti_ets_proofOfSender        = "1.2.840.113549.1.9.16.6.4";
	public static final String id_cti_ets_proofOfApproval      = "1.2.840.113549.1.9.16.6.5";
	public static final String id_cti_ets_proofOfCreation      = "1.2.840.113549.1.9.16.6.6";

	private ASN1ObjectIdentifier commitmentTypeIdentifier;
	private ASN1SequenceOf commitmentTypeQualifier;
	/**
	 * Kept alongside the ASN.1 sequence for getCommitmentTypeQualifier and hashCode.
	 */
	private List<CommitmentTypeQualifier> commitmentTypeQualifierList = new ArrayList<CommitmentTypeQualifier>();

	/*
	 * The derEncoded has the DER-encoding of this object
	 */
	private byte[] derEncoded;

	/**
	 * Element 0 is the OID and element 1 the qualifier sequence. The sequence is marked optional,
	 * so it may be absent.
	 */
	public CommitmentTypeIndication() {
		commitmentTypeIdentifier = new ASN1ObjectIdentifier();
		add(commitmentTypeIdentifier);

		commitmentTypeQualifier = new ASN1SequenceOf(CommitmentTypeQualifier.class);
		commitmentTypeQualifier.setOptional(true);
      	add(commitmentTypeQualifier);
	}

	public CommitmentTypeIndication(byte[] encodedBytes) {
		this();
		// The input bytes become the cached encoding. Decoding fills the ASN.1 elements, and
		// commitmentTypeQualifierList is then rebuilt from them.
		ASN1Tools.derDecode(encodedBytes, this);
		getCommitmentTypeQualifier();
		this.derEncoded = encodedBytes;
	}

	public CommitmentTypeIndication(String commitmentTypeOid, List<CommitmentTypeQualifier> commitmentTypeQualifier) {
		commitmentTypeIdentifier = new ASN1ObjectIdentifier(commitmentTypeOid);
		add(commitmentTypeIdentifier);

		this.commitmentTypeQualifier = new ASN1SequenceOf(CommitmentTypeQualifier.class);
		// A null or empty list leaves the sequence empty and optional, so SIZE (1..MAX) is met by
		// leaving it out. A non-empty list is kept by reference and made required.
		if (commitmentTypeQualifier != null && !commitmentTypeQualifier.isEmpty())  {
			this.commitmentTypeQualifierList = commitmentTypeQualifier;
			this.commitmentTypeQualifier.setOptional(false);
			this.commitmentTypeQualifier.addAll(this.commitmentTypeQualifierList);
		}
		else {
			this.commitmentTypeQualifier.setOptional(true);
		}
		add(this.commitmentTypeQualifier);
	}

	/**
	 * Replacing element 0 as well keeps the field and the encoded OID the same object.
	 */
	public void setCommitmentTypeIdentifier(ASN1ObjectIdentifier commitmentTypeIdentifier) {
		this.commitmentTypeIdentifier = commitmentTypeIdentifier;
		set(0, commitmentTypeIdentifier);
	}
	
	
	public void setCommitmentTypeIdentifier(String commitmentTypeIdOid) {
		commitmentTypeIdentifier = new ASN1ObjectIdentifier(commitmentTypeIdOid);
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
	 * Sets the commitment type qualifier list.
	 * 
	 */
	public void setCommitmentTypeQualifier(List<CommitmentTypeQualifier> commitmentTypeQualifier) {
		// The previous qualifiers are dropped. A null or empty list then leaves the sequence empty
		// and optional. A non-empty list is kept by reference and makes the sequence required.
		this.commitmentTypeQualifier.clear();
		if (commitmentTypeQualifier != null && !commitmentTypeQualifier.isEmpty()) {
			this.commitmentTypeQualifierList = commitmentTypeQualifier;
			this.commitmentTypeQualifier.addAll(this.commitmentTypeQualifierList);
			this.commitmentTypeQualifier.setOptional(false);
		}
		else {
			this.commitmentTypeQualifierList = new ArrayList<CommitmentTypeQualifier>();
			this.commitmentTypeQualifier.setOptional(true);
		}
		set(1, this.commitmentTypeQualifier);
	}

	/**
	 * Returns the commitment type qualifier list.
	 * 
	 */
	public List<CommitmentTypeQualifier> getCommitmentTypeQualifier() {
		commitmentTypeQualifierList = new ArrayList<CommitmentTypeQualifier>(commitmentTypeQualifier.getCollection());
		return commitmentTypeQualifierList;
	}

	/**
	 * The equal method to compare the object.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof CommitmentTypeIndication)) {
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
		// The hash starts from the OID's hash and XORs in each qualifier in the list, so qualifier
		// order does not matter.
		int xor = commitmentTypeIdentifier.hashCode();

		for (int i = 0 ; i < commitmentTypeQualifierList.size() ; i++) {
			xor ^=  commitmentTypeQualifierList.get(i).hashCode();
		}
		
		return xor;
	}

	/**
	 * Returns this object as a string.
	 */
	@Override
	public String toString() {
		String str = "\nAttributeCertificateInfo [\n" +
			"   commitmentTypeIdentifier: " + commitmentTypeIdentifier.toString();

		for (int i = 0 ; i < commitmentTypeQualifierList.size() ; i++) {
			str += "\n  (" + (i + 1) + ") : " + commitmentTypeQualifierList.get(i).toString();
		}

		return str + "\n]";
	}

}
