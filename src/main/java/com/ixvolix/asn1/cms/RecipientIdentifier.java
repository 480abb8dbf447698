package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.x509.X509Utils;

import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * CMS RecipientIdentifier of a KeyTransRecipientInfo: the same CHOICE as SignerIdentifier.
 *
 * <pre>
 * RecipientIdentifier ::= CHOICE {
 *     issuerAndSerialNumber IssuerAndSerialNumber,
 *     subjectKeyIdentifier [0] SubjectKeyIdentifier }
 * </pre>
 */
public class RecipientIdentifier extends SignerIdentifier {

    /**
     * Builds the empty template that decoding fills in place.
     */
    public RecipientIdentifier() {
        super();
    }

    public RecipientIdentifier(IssuerAndSerialNumber ias) {
        super(ias);
    }

    /**
     * True if this identifier names the certificate: by the subject key identifier when one is
     * held, otherwise by issuer name and serial number.
     */
    public boolean isEqualsSignerIdentifier(X509Certificate cert) {
        byte[] ski = getSubjectKeyIdentifier();
        if (ski != null && ski.length > 0) {
            return Arrays.equals(ski, X509Utils.getSubjectKeyIdentifier(cert));
        }
        IssuerAndSerialNumber ias = getIssuerAndSerialNumber();
        return ias.getName().getName().equals(cert.getIssuerDN().getName())
                && ias.getSerialNumber().equals(cert.getSerialNumber());
    }
}
