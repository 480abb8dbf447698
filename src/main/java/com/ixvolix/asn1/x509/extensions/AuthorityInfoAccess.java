/*
 * A non-critical X.509 extension carrying the authority information access OID, whose value is the
 * AuthorityInfoAccessSyntax held in aiaSyntax. Every constructor and mutator calls setValue with
 * aiaSyntax after changing or replacing it. The setters also restore the OID and the non-critical
 * flag. toString(prefix) prints the OID and criticality, then the syntax's own listing.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

public class AuthorityInfoAccess extends X509Extension {
    public static final String NAME = "AuthorityInfoAccess";
    public static final String OID  = "1.3.6.1.5.5.7.1.1";
    public static final String IDENT = "com.ixvolix.asn1.x509.extensions.AuthorityInfoAccess";

    public static final ASN1ObjectIdentifier extensionsOID = X509Extension.id_pe_authorityInfoAccess;
    
    private AuthorityInfoAccessSyntax aiaSyntax = new AuthorityInfoAccessSyntax();
    
    public AuthorityInfoAccess() 
	     throws IOException, ConstraintException, CertificateEncodingException {
    	super();
        setOID(X509Extension.id_pe_authorityInfoAccess);
        setCritical(false);
        setValue(this.aiaSyntax);
    }
    
    public void addAccessDescription(AccessDescription accDescription) 
    	  throws CertificateEncodingException, IOException {
    	aiaSyntax.addAccessDescription(accDescription);
    	setValue(this.aiaSyntax);
    }

    
    public String toString(String prefix) 
    {
      StringBuffer sb = new StringBuffer();

      sb.append(prefix);
      sb.append("AuthorityInfoAccess [" + getOID() + "] {");

      if(isCritical()) sb.append(" (CRITICAL)\n");
      else sb.append(" (NOT CRITICAL)\n");

      sb.append(prefix).append(aiaSyntax.toString());
      sb.append(prefix).append("}\n");
      return (sb.toString());
    }

    public AuthorityInfoAccessSyntax getAuthorityInfoAccessSyntax() {
      return this.aiaSyntax;
     }
   
    public String toString()
    { 
      return this.toString("");
    }
    
    /**
     * The caller's object is stored as is, not copied, so the caller and this extension share one
     * syntax instance.
     */
    public void setAuthorityInfoAccessSyntax(AuthorityInfoAccessSyntax aias) 
          throws ConstraintException, CertificateEncodingException
    {
      setOID (X509Extension.id_pe_authorityInfoAccess);
      setCritical (false);
      this.aiaSyntax = aias;
      setValue(this.aiaSyntax);
    }

    public void setAuthorityInfoAccessSyntax(byte [] buf) 
          throws IOException 
    {
       // A leading 0x04 marks the OCTET STRING wrapper from getExtensionValue, which is decoded
       // away; any other first byte is taken as the bare SEQUENCE OF. buf must hold at least one
       // byte.
       if (buf[0] == 0x04){
    	  ASN1OctetString ASN1OctetStringValue = new ASN1OctetString();
          ASN1Tools.derDecode(buf, ASN1OctetStringValue);
          buf = ASN1OctetStringValue.getByteArray();
       }
       aiaSyntax = new AuthorityInfoAccessSyntax(buf);
       // Failures while setting the OID, criticality or value surface as IOException with the same
       // message.
       try {
     	   setOID (X509Extension.id_pe_authorityInfoAccess);
     	   setCritical (false);
           setValue(this.aiaSyntax);
       } catch (Exception ce) {
     	  throw new IOException (ce.getMessage());
       }
    }
   
}
