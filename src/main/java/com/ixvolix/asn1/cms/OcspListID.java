package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * OcspListID::=			SEQUENCE {
ocspResponses			SEQUENCE OF OcspResponsesID
															}
 */
public class OcspListID extends ASN1Sequence {
	
	private byte[] derEncoded;
	
	private List<OcspResponsesID> ocspResponsesIDList;
	private ASN1SequenceOf ocspResponses;
	
	/**
	 * Constructs a new OcspListID object without
	 * data.
	 */
	public OcspListID() {
		ocspResponsesIDList = new ArrayList<OcspResponsesID>();
		ocspResponses = new ASN1SequenceOf(OcspResponsesID.class);
		// The list and ocspResponses hold the same entries. Getters, hashCode and toString read
		// the list, and the encoding uses the sequence.
		ocspResponses.addAll(ocspResponsesIDList);
		add(ocspResponses);
	}
	
	/**
	 * Constructs a new OcspListID object from
	 * given binary data.
	 * 
	 * @param data the binary data of this object.
	 */
	public OcspListID(byte[] data) {
		this();
		
		ASN1Tools.derDecode(data, this);
		
		// After decoding, component 0 holds the decoded sequence. Its items are copied into the
		// list so both views agree.
		ocspResponses = (ASN1SequenceOf)this.get(0);
		ocspResponsesIDList.addAll(ocspResponses.getCollection());
		
		// The input array is kept and returned by getEncoded until an entry is added.
		derEncoded = data;
	}
	
	/**
	 * Constructs a OcspListID
	 * 
	 * @param ocspResponsesIDList the list with OcspResponsesID
	 */
	public OcspListID(List<OcspResponsesID> ocspResponsesIDList) {
		// The caller's list is kept as is, and its entries are copied into ocspResponses only
		// once, here.
		this.ocspResponsesIDList = ocspResponsesIDList;
		
		ocspResponses = new ASN1SequenceOf(OcspResponsesID.class);
		ocspResponses.addAll(this.ocspResponsesIDList);
		add(ocspResponses);
	}
	
	/**
	 * Gets the OcspResponsesID of
	 * this object.
	 * 
	 * @return the OcspResponsesIDs list.
	 */
	public List<OcspResponsesID> OcspResponsesIDs() {
		// Returns the same list object this instance holds, not a copy.
		return this.ocspResponsesIDList;
	}
	
	/**
	 * Adds an entry OcspResponsesID
	 * to this OcspListID object.
	 * 
	 * @param ocspResponsesID the OcspResponsesID to add.
	 */
	public void addOcspResponsesID(OcspResponsesID ocspResponsesID) {
		if (ocspResponsesID != null) {
			// An entry equal to one already present is skipped; equality compares hash codes. A
			// null entry throws NullPointerException.
			if (ocspResponsesIDList.contains(ocspResponsesID) == false) {
				ocspResponsesIDList.add(ocspResponsesID);
				// The sequence is rebuilt from the list so the two stay in step, then stored again
				// as component 0.
				ocspResponses.clear();
				ocspResponses.addAll(this.ocspResponsesIDList);
				set(0, ocspResponses);
				derEncoded = null;
			}
		} else
			throw new NullPointerException("Need not null OcspResponsesID.");
	}
	
	/**
	 * Gets the DER encoding of
	 * this OcspListID object.
	 * 
	 * @return the DER encoding.
	 */
	public byte[] getEncoded () {
		if (derEncoded == null)
			derEncoded = ASN1Tools.derEncode(this);			
		return derEncoded;
	}
	
	/**
	 * Computes the hash code of the OcspListID
	 * object.
	 * 
	 * @return the hash code of this OcspListID.
	 */
	public int hashCode () {
		int hash = 0;
		
		// XOR of all entries. An empty list hashes to 0, and the order of entries does not matter.
		for (int i=0; i<ocspResponsesIDList.size(); i++) {
			OcspResponsesID ocspResponsesID = ocspResponsesIDList.get(i);
			hash = hash ^ ocspResponsesID.hashCode();
		}
		
		return hash;
	}
	
	/**
	 * Compares this OcspListID with other object.
	 * 
	 * @param obj the object to be compare to.
	 * 
	 * @return true if and only if obj is a OcspListID
	 * 				   and their hash codes and DER encodings are equal
	 * 				   false otherwise.
	 */
	public boolean equals (Object obj) {
		if (!(obj instanceof OcspListID)) {
			return false;
		}
		
		return obj.hashCode() == this.hashCode() && super.equals(obj);
	}
	
	/**
	 * Gets a string representation of this OcspListID object.
	 * 
	 * @return the string describing this object.
	 */
	public String toString () {
		String out = "\nOcspListID [";
		
		for (int i=0; i<ocspResponsesIDList.size(); i++) {
			out += "\n (" + i + ") " + ocspResponsesIDList.get(i).toString();			
		}
		
		out += "\n]";
		
		return out;
	}

}
