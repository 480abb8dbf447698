package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1BMPString;
import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.ASN1UTF8String;
import com.ixvolix.asn1.ASN1VisibleString;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * This class implements the DisplayText type as a choice of
 * VisibleString, BMPString or UTF8String.<p>
 *
 * DisplayText ::= CHOICE {<p>
 *   visibleString    VisibleString  (SIZE (1..200)),<p>
 *   bmpString        BMPString      (SIZE (1..200)),<p>
 *   utf8String       UTF8String     (SIZE (1..200))<p>
 * }<p>
 */

public class DisplayText extends ASN1Choice{
	private ASN1VisibleString visibleString = null;
	private ASN1BMPString bmpString = null;
	private ASN1UTF8String utf8String = null;
	
	/**
	 * Registers the three alternatives without selecting one, so all getters return null until a
	 * value is set.
	 */
	public DisplayText(){
		addType(new ASN1VisibleString());
		addType(new ASN1BMPString());
		addType(new ASN1UTF8String());
	}
	
	/**
	 * Creates a DisplayText object with the specified VisibleString
	 * (SIZE (1..200)).<p>
	 *
	 * Size limit is not enforced.
	 */
	public DisplayText(ASN1VisibleString s){
		// Only the given string becomes the inner type; no alternatives are registered here.
		visibleString = s;
		setInnerType(visibleString);
	}
	
	/**
	 * Creates a DisplayText with the specified BMPString
	 * (SIZE (1..200)).<p>
	 *
	 * Size limit is not enforced.
	 */
	public DisplayText(ASN1BMPString s){
		bmpString = s;
		setInnerType(bmpString);
	}

	/**
	 * Creates a DisplayText with the specified UTF8String
	 * (SIZE (1..200)).<p>
	 *
	 * Size limit is not enforced.
	 */
	public DisplayText(ASN1UTF8String s){
		utf8String = s;
		setInnerType(utf8String);
	}
	
	/**
	 * Decodes a DisplayText object from the specified byte
	 * array.<p>
	 *
	 * @param derEncoded Byte array containing the ASN.1 encoded DisplayText
	 */
	
	public DisplayText(byte[] derEncoded){
		this();
		
		try{
			// Decodes into an open type rather than into this choice, then picks the alternative
			// by runtime class.
			ASN1OpenType ot = new ASN1OpenType();
			ASN1Tools.derDecode(derEncoded, ot);
			
			ASN1Type tmp = ot.getInnerType();
			
			// Cleared first so at most one alternative is set after decoding.
			visibleString = null;
			bmpString = null;
			utf8String = null;
			
			// Any other inner type is rejected; that error and any decode failure are rethrown as
			// IllegalArgumentException.
			if(tmp instanceof ASN1VisibleString)
				visibleString = (ASN1VisibleString)tmp;
			else if(tmp instanceof ASN1BMPString)
				bmpString = (ASN1BMPString)tmp;
			else if(tmp instanceof ASN1UTF8String)
				utf8String = (ASN1UTF8String)tmp;
			else
				throw new IOException("Illegal ASN.1 object in DisplayText: " + tmp.getClass().getName());
			// The decoded string is also the selected alternative, so the object encodes again.
			setInnerType(tmp);
			
		}catch(Exception e){
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Decodes in place (inside a NoticeReference) and points the field of the decoded
	 * alternative at it, so the getters see the value.
	 */
	public void decode(Decoder dec) throws ASN1Exception, IOException{
		super.decode(dec);
		ASN1Type tmp = getInnerType();
		if(tmp instanceof ASN1VisibleString)
			visibleString = (ASN1VisibleString)tmp;
		else if(tmp instanceof ASN1BMPString)
			bmpString = (ASN1BMPString)tmp;
		else
			utf8String = (ASN1UTF8String)tmp;
	}

	/**
	 * Returns the ASN.1 string that is part of the DisplayText
	 *
	 * @return The ASN.1 string object, or null if none is set.
	 */
	public ASN1Type getAsn1String(){
		// The check order decides the result if more than one field were set.
		if(visibleString != null)
			return visibleString;
		else if(bmpString != null)
			return bmpString;
		else if(utf8String != null)
			return utf8String;
		else
			return null;
	}
	
	/**
	 * Returns the string that is part of the DisplayText
	 *
	 * @return The DisplayText or null if none is set.
	 */
	public String getString(){
		if(visibleString != null)
			return visibleString.getString();
		else if(bmpString != null)
			return bmpString.getString();
		else if(utf8String != null)
			return utf8String.getString();
		else
			return null;
	}
	
	public boolean equals(Object obj){
		if(!(obj instanceof DisplayText))
			return false;
		else
			return obj.hashCode() == hashCode() && super.equals(obj);
	}
	
	/**
	 * Hash uses only the text, not which alternative holds it, so VisibleString "abc" and
	 * UTF8String "abc" hash alike and equals treats them as equal. With nothing set the hash is 0.
	 */
	public int hashCode(){
		if(visibleString != null)
			return visibleString.getString().hashCode();
		else if(bmpString != null)
			return bmpString.getString().hashCode();
		else if(utf8String != null)
			return utf8String.getString().hashCode();
		else
			return 0x0;
	}
	
	public String toString(){
		String ret = "\nDisplayText [";
		
		if(visibleString != null)
			ret += "\n" + "  visibleString: " + visibleString.toString();
		else if(bmpString != null)
			ret += "\n" + "  bmpString: " + bmpString.toString();
		else if(utf8String != null)
			ret += "\n" + "  utf8String: " + utf8String.toString();
		
		ret += "\n]";
		
		return ret;
	}
}
