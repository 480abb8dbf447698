/*
 * An ASN.1 SEQUENCE holding an access method OID followed by an access location GeneralName; this
 * is the element type that AuthorityInfoAccessSyntax holds in its SEQUENCE OF. Both constructors
 * add the two components in that order, which fixes their order in the sequence. The no-argument
 * form starts with empty components.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.GeneralName;

import java.security.cert.CertificateException;

public class AccessDescription extends ASN1Sequence {
    private ASN1ObjectIdentifier AccessMethod;
    private GeneralName AccessLocation;    
    
    public AccessDescription() {
    	AccessLocation = new GeneralName();
    	AccessMethod = new ASN1ObjectIdentifier();

        add(AccessMethod);
        add(AccessLocation);
    }
    
    public AccessDescription(ASN1ObjectIdentifier oid, GeneralName name) {
    	if (oid == null || name == null) {
    		throw new NullPointerException("oid or name");
    	}
    	AccessLocation = name;
    	AccessMethod = oid;
    	
        add(AccessMethod);
        add(AccessLocation);	
    }
    
    public String toString() {
    	StringBuffer sb = new StringBuffer("AccessDescription :\n");
    	sb.append("  accessMethod : " + AccessMethod.toString() + "\n");
    	sb.append("  accessLocation : " + AccessLocation.toString());
    	return sb.toString();    	
    }
    
    /**
     * Returns the string of any GeneralName alternative stored as an ASN1IA5String. Any other type
     * raises CertificateException naming its class.
     */
    public String getURI() throws CertificateException {
    	ASN1Type type = AccessLocation.getGeneralName();
    	if (type instanceof ASN1IA5String) {
    		return ((ASN1IA5String) type).getString();
    	}
    	else throw new CertificateException("Must be ASN1IA5String, "
                                          + "but ASN.1 type is " 
                                          + type.getClass().getName());
    }
    
    public String getAccessMethod(){
    	return AccessMethod.toString();
    }
    
    public GeneralName getAccessLocation() {
    	return AccessLocation;
    }

}
