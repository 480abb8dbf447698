/*
 * Time-stamp token used as an ESC time stamp, reusing TimeStampToken for decoding and encoding.
 * The decoding constructor keeps its input bytes so getEncoded returns them unchanged; otherwise
 * the superclass encoding is computed on first call and cached.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.tsp.TimeStampToken;

import java.io.IOException;

public class ESCTimeStampToken extends TimeStampToken{

	/*
	 * id-aa-ets-escTimeStamp OBJECT IDENTIFIER ::= { iso(1) member-body(2)
	 *  us(840) rsadsi(113549) pkcs(1) pkcs9(9) smime(16) aa(2) 25 }
	 */
	public static final String id_aa_ets_escTimeStamp = "1.2.840.113549.1.9.16.2.25";
	private byte[] derEncoded;
	
	public ESCTimeStampToken(){
	}
	
	public ESCTimeStampToken(byte[] derEncoded){
		this();
		// Decodes before storing the bytes, so nothing is cached if decoding throws.
		ASN1Tools.derDecode(derEncoded, this);
		this.derEncoded = derEncoded;
	}
	
	public byte[] getEncoded() throws IOException{
		// Null means not yet encoded.
		if(derEncoded == null)
			derEncoded = super.getEncoded();
		return derEncoded;
	}
	
	public boolean equals(Object obj){
		if(!(obj instanceof ESCTimeStampToken))
			return false;
		else
			return obj.hashCode() == hashCode() && super.equals(obj);
	}
		
	public String toString(){
		String ret = "\nESCTimeStampToken [\n   " + super.toString();
	
		ret += "\n]";
		
		return ret;
	}
}
