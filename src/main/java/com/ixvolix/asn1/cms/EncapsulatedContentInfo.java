package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.util.Hex;

import java.util.Arrays;

/**
 * This class implements the EncapsulatedContentInfo element in the Cryptographic
 * Message Syntax specified in RFC 5652.<p>
 *
 * <pre>
 * EncapsulatedContentInfo ::= SEQUENCE {
 *   eContentType ContentType,          // ContentType is equivalent to ASN1ObjectIdentifier
 *   eContent     [0] OCTET STRING OPTIONAL
 * }
 * </pre>
 *
 * @see com.ixvolix.asn1.ASN1ObjectIdentifier
 * @see com.ixvolix.asn1.ASN1OctetString
 */

public class EncapsulatedContentInfo extends ASN1Sequence{

	private ASN1ObjectIdentifier contentType;
	private ASN1TaggedType eContent;
	private ASN1OctetString contentOctet;
	// eContent 가 Optional 이면 값이 존재하지 않을 경우가 있음
	private byte[] content = null;

	public EncapsulatedContentInfo(){
		super(2);

		contentType = new ASN1ObjectIdentifier();
		add(contentType);

		contentOctet = new ASN1OctetString();
		// Tag [0] wraps an OCTET STRING; the last flag true marks it optional so an absent
		// eContent still decodes.
		eContent = new ASN1TaggedType(0, contentOctet, true, true);
		add(eContent);
	}
	
	public EncapsulatedContentInfo(String OID){
		this();

		// Replaces slot 0 added by this(); eContent stays the empty optional template.
		contentType = new ASN1ObjectIdentifier(OID);
		set(0, contentType);
	}

	/**
	 * Creates a new EncapsulatedContentInfo.
	 *
	 * @param OID  Object identifier of the attached content.
	 * @param data The content octets, or null for no content.
	 */
	public EncapsulatedContentInfo(String OID, byte[] data){

		super(2);

		contentType = new ASN1ObjectIdentifier(OID);
		add(contentType);

		// Null data leaves eContent optional, so it is omitted; otherwise the bytes are kept both
		// in the OCTET STRING and in content.
		if(data != null){
			contentOctet = new ASN1OctetString(data);
			content = data;
			eContent = new ASN1TaggedType(0, contentOctet, true, false); // present
		}else{
			contentOctet = new ASN1OctetString();
			eContent = new ASN1TaggedType(0, contentOctet, true, true); // optional
		}
		add(eContent);
	}

	public EncapsulatedContentInfo(byte[] derEncoded){
		this();
		
		try{
			ASN1Tools.derDecode(derEncoded, this);
			// A non-optional eContent after decoding means it was present. An OCTET STRING yields
			// its bytes, any other inner type its DER encoding.
			if(!eContent.isOptional()){
				ASN1Type innerType = eContent.getInnerType();
				// tag 4 is OCTET STRING
				if(innerType.getTag() == 4){
					content = ((ASN1OctetString)innerType).getByteArray();
				}else{
					content = ASN1Tools.derEncode(innerType);
				}
			}
		}catch(Exception e){
			throw new IllegalArgumentException("EncapsulatedContentInfo: " + e.getMessage());
		}
	}

	/**
	 * Returns the encapsulated content.
	 *
	 * @return The content octets, or the DER encoding of the inner type
	 *         if it is not an OCTET STRING. Null if no content (detached SignedData).
	 */
	public byte[] getContent(){
		// Re-read from slot 1 so the field follows the list. With eContent absent, the cached
		// content is returned, null unless set earlier.
		eContent = (ASN1TaggedType)get(1);

		if(!eContent.isOptional()){
			ASN1Type innerType = eContent.getInnerType();
			// tag 4 is OCTET STRING
			if(innerType.getTag() == 4){
				content = ((ASN1OctetString)innerType).getByteArray();
			}else{
				content = ASN1Tools.derEncode(innerType);
			}
		}

		return content;
	}

	/**
	 * Returns the ASN.1 object identifier of the attached content.
	 */
	public String getContentType(){
		contentType = (ASN1ObjectIdentifier)get(0);
		return contentType.toString();
	}
	
	public boolean equals(Object obj){
		if(!(obj instanceof EncapsulatedContentInfo))
			return false;
		else
			return obj.hashCode() == hashCode() && super.equals(obj);
	}
	
	public int hashCode(){
		int hashCode;

		hashCode = getContentType().toString().hashCode();
		content = getContent();
		// Content is XORed in only when present; two instances with the same type and no content
		// hash alike.
		if(!eContent.isOptional() && content != null) hashCode = hashCode ^ Arrays.hashCode(content);

		return hashCode;
	}
	
	public String toString(){
		String ret = "\nEncapsulatedContentInfo [\n" + "  contentType: " + getContentType().toString();

		content = getContent();
		if(!eContent.isOptional() && content != null) ret += "\n" + "  content: " + Hex.encodeWithSpace(content);

		ret += "\n]";

		return ret;
	}
}
