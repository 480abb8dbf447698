/*
 * An X.509 authority key identifier extension modelled as a three-field SEQUENCE: [0] key
 * identifier OCTET STRING, [1] issuer GeneralNames and [2] serial INTEGER. The no-argument
 * constructor builds every field with a tag flagged optional and stores the sequence as the
 * extension value. The setters fill a field, clear its optional flag and set the value again, and
 * toString prints only non-optional fields. The byte constructor decodes a whole extension or a
 * getExtensionValue result onto that template, while the (Boolean, Object) constructor parses the
 * value with sun.security DER classes and creates only the fields present.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1Boolean;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.x509.KeyIdentifier;
import sun.security.x509.PKIXExtensions;
import sun.security.x509.SerialNumber;

public class AuthorityKeyIdentifier 
       extends X509Extension
{
  public final static String 	ID_CE_AUTHORITY_KEY_IDENTIFIER = "2.5.29.35";
  
  protected ASN1Sequence authorityKeyIdentifier = new ASN1Sequence(3);
  
  /**
   * Tag numbers 0, 1 and 2 are used both to build the tags here and to match elements in the DER
   * parser below.
   */
  public static final int 	KEY_IDENTIFIER_TYPE  = 0; 
  
  private ASN1TaggedType keyIdentifierTag;
  private ASN1OctetString keyIdentifier;

  public static final int 	CERT_ISSUER_TYPE  = 1; 

  private ASN1TaggedType certIssuerTag;
  private ASN1SequenceOf 	certIssuer;
  
  public static final int	CERT_SERIAL_NUMBER_TYPE  = 2;

  private ASN1TaggedType certSerialNumberTag;
  protected ASN1Integer		certSerialNumber;  
  
  public AuthorityKeyIdentifier()
    throws Exception 
  {
    super();
    setOID(new ASN1ObjectIdentifier(ID_CE_AUTHORITY_KEY_IDENTIFIER));
    setCritical(false);
    
    keyIdentifier = new ASN1OctetString();
    // Each field starts in a context tag marked optional; the setters clear that flag once a value
    // is given.
    keyIdentifierTag = new ASN1TaggedType(KEY_IDENTIFIER_TYPE, keyIdentifier, false, true);
    authorityKeyIdentifier.add(keyIdentifierTag);
    
    certIssuer = new GeneralNames();
    certIssuerTag = new ASN1TaggedType(CERT_ISSUER_TYPE, certIssuer, false, true);;
    authorityKeyIdentifier.add(certIssuerTag);

    certSerialNumber = new ASN1Integer();
    certSerialNumberTag = new ASN1TaggedType(CERT_SERIAL_NUMBER_TYPE, certSerialNumber, false, true);;
    authorityKeyIdentifier.add(certSerialNumberTag);
  
    setValue(authorityKeyIdentifier);
  }

  public AuthorityKeyIdentifier(byte[] data)
  throws Exception 
  { 
    this();
    // 0x30 means a whole extension SEQUENCE, which is decoded into this object. 0x04 means the
    // OCTET STRING-wrapped value from getExtensionValue, whose SEQUENCE is decoded into the value
    // template the same way.
    if (data[0] == 0x30) {
    	ASN1Tools.derDecode(data, this);
    } else if (data[0] == 0x04) {
    	ASN1OctetString ASN1OctetStringValue = new ASN1OctetString();
    	ASN1Tools.derDecode(data, ASN1OctetStringValue);
    	ASN1Tools.derDecode(ASN1OctetStringValue.getByteArray(), authorityKeyIdentifier);
    	setValue(authorityKeyIdentifier);
    } else {
    	throw new ASN1Exception("Bad input ASN.1 structure.");
    }
  }
  
  /**
   * Create the extension from the passed DER encoded value of the 
   * AuthorityKeyIdentifier.
   *
   * @param critical true if the extension is to be treated as critical.
   * @param value an array of DER encoded bytes of the actual value.
   * @exception IOException thrown if there is an error decoding the extension.
   */
  public AuthorityKeyIdentifier(Boolean critical, Object value)
    throws IOException 
  {
    // This path does not call this(), so the three fields start null and only those found in the
    // DER value are created; the null checks therefore catch a second element with the same tag.
    // extnID, critical and extnValue are set directly from the arguments. value must be a byte[]
    // holding the SEQUENCE.
    this.extnID = new ASN1ObjectIdentifier(PKIXExtensions.AuthorityKey_Id.toString());
    this.critical = new ASN1Boolean(critical.booleanValue());
    this.extnValue = new ASN1OctetString((byte [])value);
    DerValue val = new DerValue((byte [])value);
    if(val.tag != DerValue.tag_Sequence) {
        throw new IOException ("Invalid encoding for AuthorityKeyIdentifierExtension.");
    }
    while ((val.data != null) && (val.data.available() != 0)) {
        DerValue opt = val.data.getDerValue();
        // Components are recognised by context tag and form: [0] and [2] must be primitive and [1]
        // constructed; anything else is rejected. For the value 30 16 80 14 followed by 20 key
        // bytes, the single element is [0], so only keyIdentifier is set, with 20 bytes, while the
        // issuer and serial stay null.
        if(opt.isContextSpecific((byte)0) && !opt.isConstructed()) {
            if (keyIdentifier != null) {
                throw new IOException("Duplicate KeyIdentifier in " + "AuthorityKeyIdentifier.");
            }
            // resetTag swaps the implicit context tag for the universal OCTET STRING tag so that
            // KeyIdentifier can parse the content.
            opt.resetTag(DerValue.tag_OctetString);
            KeyIdentifier ki = new KeyIdentifier(opt);
            keyIdentifier = new ASN1OctetString(ki.getIdentifier());
            keyIdentifierTag = new ASN1TaggedType(KEY_IDENTIFIER_TYPE, keyIdentifier, false, false);
        }
        else if(opt.isContextSpecific((byte)1) && opt.isConstructed()) {
            if (certIssuer != null) {
            	throw new IOException("Duplicate GeneralNames in " + "AuthorityKeyIdentifier.");
            }
            /* Remove the implcit entry. */
            opt.resetTag(DerValue.tag_Sequence);
            try {
                // The issuer is parsed with the sun GeneralNames, re-encoded to DER, and parsed
                // again into this package's GeneralNames. Any failure becomes IOException.
                sun.security.x509.GeneralNames gns = new sun.security.x509.GeneralNames(opt);
                DerOutputStream out = new DerOutputStream();
                gns.encode(out);                
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();

                out.derEncode(bOut);

                certIssuer = new GeneralNames(bOut.toByteArray());
                out.close();
                bOut.close();
                certIssuerTag = new ASN1TaggedType(CERT_ISSUER_TYPE, certIssuer, false, false);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        else if(opt.isContextSpecific((byte)2) && !opt.isConstructed()) {
            if (certSerialNumber != null) {
            			throw new IOException("Duplicate SerialNumber in " + "AuthorityKeyIdentifier.");
            }
            // As for [0], the context tag becomes the INTEGER tag so that SerialNumber can read
            // it, and its BigInteger goes into certSerialNumber.
            opt.resetTag(DerValue.tag_Integer);
            SerialNumber serSn = new SerialNumber(opt);
            certSerialNumber = new ASN1Integer(serSn.getNumber());
            certSerialNumberTag = new ASN1TaggedType(CERT_SERIAL_NUMBER_TYPE, certSerialNumber, false, false);
        }
        else {
        	throw new IOException("Invalid encoding of " +"AuthorityKeyIdentifierExtension.");
        }
    }

  }  
  
  /**
   * The getters return null only when a field was never created, which can happen on the (Boolean,
   * Object) path.
   */
  public byte[] getKeyIdentifier(){
	  if (keyIdentifier != null)
		  return keyIdentifier.getByteArray(); 
	  else return null;
  }
  
  public  GeneralNames getCertIssuer(){
	  if (certIssuer != null)
		  return (GeneralNames) certIssuer;
	  else return null;
  }
  
  public BigInteger getCertSerialNumber(){
	  if (certSerialNumber != null)
		  return certSerialNumber.getBigInteger();
	  else return null;
  }

  /**
   * Each setter needs the fields built by the no-argument or byte constructor. After filling its
   * field it marks the tag non-optional, which toString also checks, and passes the sequence to
   * setValue again.
   */
  public void setKeyIdentifier(byte[] keyId) throws Exception{
	  keyIdentifier.setByteArray(keyId);
	  keyIdentifierTag.setOptional(false);
	  setValue(authorityKeyIdentifier);
  }
  
  /**
   * Issuer names accumulate: each call appends one GeneralName.
   */
  public void addCertIssuer(GeneralName generalName) throws Exception {
	  certIssuer.add(generalName);	
	  certIssuerTag.setOptional(false);
	  setValue(authorityKeyIdentifier);
  }
  
  public void setCertSerialNumber(java.math.BigInteger bi) throws Exception {
	  certSerialNumber.setBigInteger(bi);
	  certSerialNumberTag.setOptional(false);
	  setValue(authorityKeyIdentifier);	
  }

  public void decode(Decoder dec) throws ASN1Exception, IOException
  {
    // The extension envelope is decoded first, then decodeExtensionValue reads the value into
    // authorityKeyIdentifier and its three tagged fields.
    super.decode(dec);
    super.decodeExtensionValue(authorityKeyIdentifier);
  }

  public String toString(String prefix)
  {
    StringBuffer sb = new StringBuffer();

    sb.append(prefix + "AuthorityKeyIdentifier [" + getOID() + "] {");
    
    if(isCritical()) sb.append(" (CRITICAL)\n");
    else sb.append(" (NOT CRITICAL)\n");

    // Fields still flagged optional, or never created (Boolean, Object constructor), are left out.
    if (keyIdentifierTag != null && !keyIdentifierTag.isOptional()) sb.append(prefix + "  keyIdentifier: " + keyIdentifier + "\n");
    if (certIssuerTag != null && !certIssuerTag.isOptional()) sb.append(prefix + "  certIssuers: " + certIssuer + "\n");
    if (certSerialNumberTag != null && !certSerialNumberTag.isOptional()) sb.append(prefix + "  certSerialNumber: " + certSerialNumber + "\n");

    sb.append(prefix + "}\n");
    return (sb.toString());
  }

  public String toString()
  { 
    return (toString(""));
  }
}
