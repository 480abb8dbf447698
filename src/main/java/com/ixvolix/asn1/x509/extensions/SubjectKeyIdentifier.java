package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;

/**
 * The subject key identifier extension (2.5.29.14):
 * <pre>
 * SubjectKeyIdentifier ::= KeyIdentifier
 * KeyIdentifier ::= OCTET STRING
 * </pre>
 */
public class SubjectKeyIdentifier extends X509Extension {

    private static final long serialVersionUID = 1L;

    private static final String OID = "2.5.29.14";

    /**
     * Builds the extension from its value still wrapped in the extnValue OCTET STRING, as
     * X509Certificate.getExtensionValue returns it.
     */
    public SubjectKeyIdentifier(byte[] extensionValue) throws Exception {
        super();
        setOID(new ASN1ObjectIdentifier(OID));
        ASN1OctetString wrapper = new ASN1OctetString();
        ASN1Tools.derDecode(extensionValue, wrapper);
        ASN1OctetString keyId = new ASN1OctetString();
        ASN1Tools.derDecode(wrapper.getByteArray(), keyId);
        setValue(keyId);
    }

    public byte[] getKeyIdentifier() {
        return ((ASN1OctetString) getValue()).getByteArray();
    }
}
