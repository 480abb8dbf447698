package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.Attribute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <em>ClaimedAttributes</em> ::= SEQUENCE OF Attribute <br><br>
 * 
 * <em>Attribute</em> ::= SEQUENCE { <br>
 *    attrType OBJECT IDENTIFIER, <br>
 *    attrValues SET OF AttributeValue } <br>
 * <br>
 * <em>AttributeValue</em> ::= ANY <br>
 * <br>
 */
public class ClaimedAttributes extends ASN1SequenceOf {

	private byte[] derEncoded;
	private List<Attribute> attrList = new ArrayList<Attribute>();

	/*
	 * Constructors
	 */

	public ClaimedAttributes() {
		super(Attribute.class);
	}

	
	public ClaimedAttributes(Attribute[] attrs) {
		this();
		// The array is copied into a new ArrayList, so later changes to the caller's array do not
		// reach attrList. A null array throws NullPointerException.
		attrList = new ArrayList<Attribute>(Arrays.asList(attrs));
		this.addAll(attrList);
	}
	
	
	public ClaimedAttributes(byte[] encoded) {
		this();
		// The input bytes are kept as the cached encoding. The decoded elements are then copied
		// into attrList in order.
		ASN1Tools.derDecode(encoded, this);
		derEncoded = encoded;
		for(int i = 0 ; i < size() ; i++) {
			attrList.add((Attribute)get(i));
		}
	}
	
	/**
	 * Append an attribute to the list.
	 */
	public void addAttribute(Attribute attr) {
		// A null is rejected before either store changes. The attribute is then appended to both
		// attrList and the ASN.1 elements, so the two stay in step, and the cached encoding is
		// dropped.
		if(attr == null) {
			throw new NullPointerException("Need not null Attribute.");
		}
		attrList.add(attr);
		this.add(attr);
		derEncoded = null;
	}
	
	/**
	 * Returns the list of attribute objects.
	 */
	public List<Attribute> getAttributes() {
		return attrList;
	}
	
	/**
	 * Returns an Attribute by searching for an OID.
	 * 
	 * @param oid object identifier to search the vector of attributes.
	 */
	public Attribute getAttribute(ASN1ObjectIdentifier oid) {
		if(oid == null) {
			throw new NullPointerException("Need an OID.");
		}
		// The ASN.1 elements are searched, not attrList. The first attribute with the OID is
		// returned, or null if none has it.
		Iterator iter = this.iterator();
		while(iter.hasNext()) {
			Attribute attr = (Attribute)iter.next();
			if(attr.getOID().equals(oid)) {
				return attr;
			}
		}
		return null;
	}
	
	/**
	 * Returns an attribute by OID.
	 */
	public Attribute getAttribute(String oid) {
		return getAttribute(new ASN1ObjectIdentifier(oid));
	}
	
	/**
	 * Return the i'th attribute.
	 */
	public Attribute getAttribute(int i) {
		// Indexes the ASN.1 elements, so i must lie in 0..size()-1.
		return (Attribute)get(i);
	}
	
	/**
	 * Determine if a named attribute exists.
	 */
	public boolean containsAttribute(String oid) {
		return ( getAttribute(oid) != null);
	}
	
	/**
	 * Retrieve the DER-encoded of the object.
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		if(derEncoded == null) {
			derEncoded = ASN1Tools.derEncode(this);
		}
		return derEncoded;
	}
	
	@Override
	public Class getElementType() {
		return Attribute.class;
	}
	
	@Override
	public int hashCode() {
		// XOR makes the hash independent of order. An empty list hashes to 0.
		int xor = 0;
		for (int i = 0 ; i < attrList.size() ; i++) {
			xor ^= attrList.get(i).hashCode();
		}
		return xor;
	}
	
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof ClaimedAttributes)) {
			return false;
		}
		else {
			return object.hashCode() == this.hashCode() && super.equals(object);
		}
	}
	
	@Override
	public String toString() {
		String str = "\nClaimedAttributes [";
		
		// Prints the ASN.1 elements, not attrList.
		Collection c = this.getCollection();
		if(c != null && c.size() > 0) {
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
