package com.ixvolix.asn1.pkcs9;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.CertAttrSet;
import sun.security.x509.Extension;

/**
 * Certificate extension carrying SMIMECapabilities. State is kept twice: the superclass holds the
 * OID, criticality and an OCTET STRING value, while x509ext is what encode() writes.
 */
public class SMIMECapabilitiesExtension extends Extension  implements CertAttrSet  {


private X509Extension x509ext = new X509Extension();
private SMIMECapabilities capabilities_;
private boolean critical_ = false;

/**
 * <font size="-1" face="Arial">Constructs SMIMECapabilitiesExtension</font>
 */

    public SMIMECapabilitiesExtension() throws ConstraintException {
        // Creates an extension with no capabilities. capabilities_ stays null until
        // setCapabilities is called.
        super();
        x509ext.setOID(PKCS9Attribute.SMIME_CAPABILITY_OID);
        x509ext.setCritical(false);
    }


/**
 * <font size="-1" face="Arial">Constructs SMIMECapabilitiesExtension</font>
 */

    public SMIMECapabilitiesExtension(SMIMECapabilities capabilities)
    			    throws Exception {
        // The superclass value wraps capabilities.getEncoded() in an OCTET STRING. capabilities_
        // keeps the clone() result, while x509ext gets the argument itself.
        super(ObjectIdentifier.of(PKCS9Attribute.SMIME_CAPABILITY_OID.toString()),
        								false, new  DerValue(DerValue.tag_OctetString,capabilities.getEncoded())
                                                    .   toByteArray());
        capabilities_ = (SMIMECapabilities) capabilities.clone();
        x509ext.setOID(PKCS9Attribute.SMIME_CAPABILITY_OID);
        x509ext.setValue(capabilities);
        x509ext.setCritical(false);
    }

/**
 * <font size="-1" face="Arial">Constructs SMIMECapabilitiesExtension</font>
 */

    public SMIMECapabilitiesExtension(Boolean critical, Object value)
                    throws Exception {
        // critical must be non-null, and value must be a byte[] holding a DER SEQUENCE of
        // capability SEQUENCEs.
        super(ObjectIdentifier.of(PKCS9Attribute.SMIME_CAPABILITY_OID.toString()),
    		 critical.booleanValue(), new  DerValue(DerValue.tag_OctetString,
                                                    (byte[])value).toByteArray());
     	critical_ = critical.booleanValue();
     	x509ext.setOID(PKCS9Attribute.SMIME_CAPABILITY_OID);
     	x509ext.setCritical(critical.booleanValue());
        DerInputStream in = new  DerInputStream((byte[])value);
        DerValue[] smimeCapabilities = in.getSequence(0);
        if (smimeCapabilities != null) {
            capabilities_ = new SMIMECapabilities();
            for (int i = 0; i < smimeCapabilities.length; i++) {
                in = new DerInputStream(smimeCapabilities[i].toByteArray());
                // Each capability holds an OID and at most one parameters element. With only the
                // OID present, the parameters are treated as absent.
                DerValue[] attr = in.getSequence(2);
                SMIMECapability capability;
                if(attr.length == 1) {
                    capability =  new SMIMECapability( new ASN1ObjectIdentifier
                       (attr[0].getOID().toString()),null);
                } else {
                    capability =  new SMIMECapability( new ASN1ObjectIdentifier
                       (attr[0].getOID().toString()),new ASN1Opaque(attr[1].toByteArray()));
                }
                capabilities_.add(capability);
            }
            // x509ext gets the parsed capabilities. capabilities_ stays null when getSequence
            // returned null.
            x509ext.setValue(capabilities_);
        }
    }


/**
 * <font size="-1" face="Arial">Set SMIME Capabilities</font>
 */

    public void setCapabilities(SMIMECapabilities capabilities)  throws  Exception {
		// Updates capabilities_, x509ext and the superclass value that getExtensionValue returns.
		this.capabilities_ = (SMIMECapabilities) capabilities.clone();
		this.x509ext.setValue(capabilities);
		this.extensionValue = capabilities.getEncoded();
    }

/**
 * <font size="-1" face="Arial">Writes the encoded extension to the output stream.</font>
 * @exception java.io.IOException exception.
 * @param out Output Stream.
 */

@Override
public void encode(OutputStream out) throws IOException {
	try {
		// Writes the x509ext encoding. Any failure is rethrown as IOException carrying only the
		// message text.
		out.write(this.x509ext.getEncoded());
	}
	catch (Exception e) {
		throw new IOException(e.toString());
	}
}

/**
 * <font size="-1" face="Arial">Get x509ext.</font>
 */
    public X509Extension getX509Extension() {
        return x509ext;
    }

/**
 * <font size="-1" face="Arial">Get SMIMECapabilities.</font>
 */
    public SMIMECapabilities getSMIMECapabilities() {
        return capabilities_;
    }

/**
 * return the extension value as an encoded byte array.
 */

public byte[] getExtensionValue()
{
    // Prefers the superclass value. If that throws or is null, it falls back to the bytes of
    // x509ext's OCTET STRING value, and returns null if both fail.
    byte[] result = null;
    try {
        result = super.getExtensionValue();
    } catch (Exception e) {
    }
    if (result == null) {
        try {
            result = ((ASN1OctetString) x509ext.getValue()).getByteArray();
        } catch (Exception e) {
        }
    }
    return result;
}

/**
 * Sets the attribute value.
 *
 * @param name the name of the Attribute.
 * @param obj the CertAttrSet to set.
 * @exception java.security.cert.CertificateException on attribute handling errors.
 * @exception java.io.IOException on other errors.
 */

    public void set(String name, Object obj)
	throws CertificateException, IOException {
        // The named-attribute accessors of CertAttrSet always throw IOException here.
        throw new IOException("Not implemented");
    }

/**
 * Get the attribute value.
 *
 * @param name the name of the Attribute to get.
 * @return the requested Attribute.
 * @exception java.security.cert.CertificateException on attribute handling errors.
 * @exception java.io.IOException on other errors.
 */

    public Object get(String name) throws  CertificateException, IOException {
        throw new IOException("Not implemented");
    }

/**
 * Delete the attribute value.
 *
 * @param name the name of the Attribute to delete.
 * @exception java.security.cert.CertificateException on attribute handling errors.
 * @exception java.io.IOException on other errors.
 */

    public void delete(String name) throws CertificateException, IOException {
        throw new IOException("Not implemented");
    }

/**
 * Returns the collection of the underlying extension as an enumeration.
 */

    public  Enumeration getElements() {
        return (Enumeration) x509ext.getCollection();
    }

/**
 * Return the name of this attribute.
 */

    public String getName() {
        return "\n SMIMECapabilitiesExtension";
    }

/**
 * Return the String representation of this attribute.
 */

    public String toString() {
        // critical_ is set only by the (Boolean, Object) constructor, so extensions built any
        // other way report false. Without capabilities the list prints as null.
        return "ObjectId: " + PKCS9Attribute.SMIME_CAPABILITY_OID
 	+ " Criticality=" + critical_ + "\n" + "  SMIMECapabilities [ "
        + capabilities_ + "\n]\n";
    }
}
