/*
 * Static helpers that read data out of java.security X509Certificate objects: parsing certificates
 * from PEM text or DER bytes, listing subjectAltName entries, pulling key identifiers and subject
 * directory attributes from extensions, and picking single attributes out of issuer or subject
 * DNs. getExtensionValue returns the DER OCTET STRING that wraps an extension value, so that layer
 * must be removed before the inner value is parsed, either here or inside the extension classes.
 * The methods share no state. loadCertFromBase64 delegates to loadCertFromBytes, and
 * getSubjectDirectoryAttributesUA builds on getSubjectDirectoryAttributes.
 */
package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1PrintableString;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.DERDecoder;
import com.ixvolix.asn1.x509.extensions.AuthorityKeyIdentifier;
import com.ixvolix.asn1.x509.extensions.SubjectKeyIdentifier;
import com.ixvolix.util.Base64;

import java.io.ByteArrayInputStream;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.x509.GeneralNameInterface;
import sun.security.x509.GeneralNames;

public class X509Utils {
	
	// subjectAltName
    public static String getSubjectAlternativeName(X509Certificate cert) throws Exception { 
        // Builds one line per GeneralName, each ending in a newline. An empty string comes back
        // for a null certificate, a missing extension or an empty name list. For example, two DNS
        // names give "name1\nname2\n".
        if (cert == null)
        	return "";
        byte ext[] = cert.getExtensionValue(X509Extension.id_ce_SubjectAlternativeName.toString());
        if (ext == null)
        	return "";
        // Decoding the OCTET STRING wrapper leaves the inner GeneralNames SEQUENCE in
        // getByteArray, ready for the sun parser.
        ASN1OctetString asn = new ASN1OctetString();
        ByteArrayInputStream bais = new ByteArrayInputStream(ext);
        asn.decode(new DERDecoder(bais));
        DerValue d = new DerValue(asn.getByteArray());
        if (d == null)
        	return "";
        GeneralNames xname = new GeneralNames(d);
        if (xname.size() == 0) {
        	return "";
        }
        
        String ret="";
        for (int j = 0; j < xname.size(); j++) {
            sun.security.x509.GeneralName nm = xname.get(j);
            DerOutputStream o = new DerOutputStream();
            nm.encode(o);
        	
            // Most name types are copied as their toString text. Directory names get the prefix
            // "directoryName:" and registered IDs get "registeredID ". A type outside these cases
            // aborts the whole call with an exception instead of being skipped.
            int  type      = nm.getName().getType();  
            String nametxt = nm.getName().toString();

        	switch(type){
        	case GeneralNameInterface.NAME_ANY :
        		ret += nametxt + "\n";
            	break;
        	case GeneralNameInterface.NAME_RFC822 :
        		ret += nametxt + "\n";
            	break;
        	case GeneralNameInterface.NAME_DNS : 
        		ret += nametxt + "\n";
        		break;
        	case GeneralNameInterface.NAME_X400 : 
        		ret += nametxt + "\n";
        		break;
        	case GeneralNameInterface.NAME_DIRECTORY : 
        		ret += "directoryName:" + nametxt + "\n";
        		break;
        	case GeneralNameInterface.NAME_EDI : 
        		ret += nametxt + "\n";
        		break;
        	case GeneralNameInterface.NAME_URI : 
        		ret += nametxt + "\n";
        		break;
        	case GeneralNameInterface.NAME_IP : 
        		ret += nametxt + "\n";
            	break;
        	case GeneralNameInterface.NAME_OID : 
        		ret += "registeredID " + nametxt + "\n";
        		break;
        	default : 
        		throw new Exception("SubjectAltName of unknown type."); 
        	}
        }
        
        return ret;
    }
    
    public static byte[] getIpAsArrayOfByte(String ipstr) throws UnknownHostException {
    	// A literal address is only checked for format, while a host name is resolved. The result
    	// has 4 bytes for IPv4 and 16 for IPv6, and a name that cannot be resolved throws
    	// UnknownHostException.
    	return java.net.InetAddress.getByName(ipstr).getAddress();
    }
	
	// X509
	
    public static X509Certificate loadCertFromBase64(String pemFormatCert) {
    	// Accepts PEM text with or without the armor lines. Only newline characters are removed;
    	// then everything up to the end of the BEGIN line, and everything from the END line on, is
    	// cut away. So "-----BEGIN CERTIFICATE-----\nMIIB...\n-----END CERTIFICATE-----" reduces
    	// to "MIIB...".
    	String header = "-----BEGIN CERTIFICATE-----";
    	String tailer = "-----END CERTIFICATE-----";
    	String base64Cert = pemFormatCert.replaceAll("\n", "");
    	int ptr = base64Cert.indexOf(header);
    	if (ptr != -1) {    		
    		base64Cert = base64Cert.substring(ptr + header.length());
    	}
    	ptr = base64Cert.indexOf(tailer);
    	if (ptr != -1) {    		
    		base64Cert = base64Cert.substring(0, ptr);
    	}

    	X509Certificate cert = null;
		
		// Any decoding or parsing failure is swallowed and reported as a null return, whereas
		// loadCertFromBytes throws.
		try {
			byte [] binCert = Base64.decode(base64Cert);
			if (binCert != null)
				cert = loadCertFromBytes(binCert);
		} catch (Exception ex) {
			cert = null;
		}
			
		return cert;
    }
    
    public static X509Certificate loadCertFromBytes(byte [] binary) throws Exception {    	
    	String errMsgHead = "Error X.509 certificate ";

    	// An empty array makes available() zero, so it is rejected with "Error X.509 certificate
    	// structure" before the factory sees it. Each certificate exception is rethrown as a plain
    	// Exception with the prefix "Error X.509 certificate - " and the original message.
    	try {
    		CertificateFactory cf = CertificateFactory.getInstance("X.509");
    		ByteArrayInputStream bais = new ByteArrayInputStream(binary);
    		if (bais.available() > 0)
    			return (X509Certificate) cf.generateCertificate(bais);
    		else
    			throw new Exception(errMsgHead + "structure");
    	} catch (CertificateExpiredException e) {
    		throw new Exception(errMsgHead + "- " + e.getMessage());
    	} catch (CertificateNotYetValidException e) {
    		throw new Exception(errMsgHead + "- " + e.getMessage());
    	} catch (CertificateException e) {
    		throw new Exception(errMsgHead + "- " + e.getMessage());
    	}
    }
    
    /**
     * Извлечение SubjectKeyIdentitfier
     * 
     * @param x509Certificate Экземпляр класса X509Certificate.
     */
    public static byte[] getSubjectKeyIdentifier (X509Certificate x509Certificate) {
    	// Returns null for a null certificate or a missing extension. An extension that is present
    	// but cannot be parsed becomes InvalidParameterException carrying the parser's message.
    	// The bytes are passed to SubjectKeyIdentifier still wrapped in the OCTET STRING.
    	if (x509Certificate == null)
    		return null;
    	byte[] extension = x509Certificate.getExtensionValue("2.5.29.14");

    	if (extension != null) {    	
    		try {
    			SubjectKeyIdentifier subjKeyIdex = new SubjectKeyIdentifier(extension);
    			return subjKeyIdex.getKeyIdentifier();
    		} catch (Exception ex) {
    			throw new InvalidParameterException(ex.getMessage());
    		}
    	} else 
    		return null;
    }
    
    /**
     * Извлечение AuthorityKeyIdentitfier
     * 
     * @param x509Certificate Экземпляр класса X509Certificate.
     */
    public static byte[] getAuthorityKeyIdentifier (X509Certificate x509Certificate) {
    	// Same null and failure rules as getSubjectKeyIdentifier. The AuthorityKeyIdentifier byte
    	// constructor sees the leading 0x04 tag and unwraps the OCTET STRING itself.
    	if (x509Certificate == null)
    		return null;
    	byte[] extension = x509Certificate.getExtensionValue("2.5.29.35");

    	if (extension != null) {
    		try {
    			AuthorityKeyIdentifier authKeyIdex = new AuthorityKeyIdentifier(extension);    			
    			return authKeyIdex.getKeyIdentifier();
    		} catch (Exception ex) {
    			throw new InvalidParameterException(ex.getMessage());
    		}
    	} else 
    		return null;
    }

    private static byte[] copyByteArray (byte[] src, int offset, int length) {
    	byte[] dst = new byte[length];
    	if (src == null)
    		return null;
    	System.arraycopy(src, offset, dst, 0, length);
    	return dst;
    }
    
    // SubjectDirectoryAttributes
    
    public static Attribute[] getSubjectDirectoryAttributes(X509Certificate x509Certificate) {
    	// Returns null, not an empty array, when the extension is absent. The certificate itself
    	// must not be null.
    	Attribute subjectDirectoryAttributes[] = null;
    	
        byte[] bytes = x509Certificate.getExtensionValue("2.5.29.9");

        if (bytes != null) {

            ASN1OctetString asnOctetString = new ASN1OctetString();
            // The outer OCTET STRING is decoded first. Its content is then decoded as a SEQUENCE
            // OF Attribute and copied into an array in encoded order.
            asnOctetString.setExplicit(true);
            ASN1Tools.derDecode(bytes, asnOctetString);
            byte[] subjectDirAttrsSeq = asnOctetString.getByteArray();
            ASN1SequenceOf subjDirAttrs = new ASN1SequenceOf(Attribute.class);
            ASN1Tools.derDecode(subjectDirAttrsSeq, subjDirAttrs);
            subjectDirectoryAttributes = new Attribute[subjDirAttrs.size()];
            for (int i=0; i < subjDirAttrs.size(); i++) {
            	subjectDirectoryAttributes[i] = (Attribute) subjDirAttrs.get(i);
            }
        }
        return subjectDirectoryAttributes;
    }

    public static String[] getSubjectDirectoryAttributesUA(X509Certificate x509Certificate) {
    	// Collects the first value of the first attribute carrying the first OID, then the first
    	// value of every attribute carrying the second OID, in certificate order; each value is
    	// cast to ASN1PrintableString. For attributes [second:x, first:y, second:z] the result is
    	// {"y","x","z"}. With no matches or no extension the returned array is empty, not null.
    	Attribute subjDirAttrs[] = getSubjectDirectoryAttributes(x509Certificate);
    	List<String> l = new ArrayList<String>();
        if (subjDirAttrs != null) {
            for (int i = 0; i < subjDirAttrs.length; i++) { 
                if (subjDirAttrs[i].getOID().toString().equals("1.2.804.2.1.1.1.11.1.4.1.1")) {
                	l.add((String) ((ASN1PrintableString) subjDirAttrs[i].valueAt(0)).getValue());
                	break;
                }
            }           
            for (int i = 0; i < subjDirAttrs.length; i++) { 
                if (subjDirAttrs[i].getOID().toString().equals("1.2.804.2.1.1.1.11.1.4.2.1")) {
                	l.add((String) ((ASN1PrintableString) subjDirAttrs[i].valueAt(0)).getValue());
                }
            }
        }
        String [] sa = new String[l.size()];
        
        if (l.size()>0) {
            for (int i = 0; i < l.size(); i++) {
            	sa[i] = l.get(i);
            }
            
        }
        return sa;
    }
    
    
    // Certificate DN functions
	   
    public static String getIssuerDNField (X509Certificate certificate, String oid) throws InvalidNameException {
         return getPrincipalField (certificate.getIssuerDN(), oid);
    }
    
    public static String getSubjectDNField (X509Certificate certificate, String oid) throws InvalidNameException {
        return getPrincipalField (certificate.getSubjectDN(), oid);
    }

    public static String getPrincipalField (Principal principal, String oid) {

    	String name = "";
        // The name is parsed as an LDAP DN, and the value of the first RDN whose type text equals
        // oid exactly is returned. LdapName lists RDNs starting from the rightmost, so in
        // "CN=a,O=b,CN=c" a lookup of CN yields "c". A parse failure or no match gives an empty
        // string.
        String principalName = principal.getName();
        try {
	        LdapName ln = new LdapName(principalName);
	        for(Rdn rdn: ln.getRdns()) {
	            if (rdn.getType().equals(oid)) {
	            	name = rdn.getValue().toString();
	            	break;
	            }                
	        }
        } catch (Exception ex) {
        	name = "";
        }
        return name;
    }
    
}
