package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1SetOf;

/**
 * CMS revocation information (RFC 5652), each entry kept as its DER encoding.
 *
 * <pre>
 * RevocationInfoChoices ::= SET OF RevocationInfoChoice
 * RevocationInfoChoice ::= CHOICE {
 *     crl    CertificateList,
 *     other  [1] IMPLICIT OtherRevocationInfoFormat }
 * </pre>
 * A CRL is added as {@code add(new ASN1Opaque(crl.getEncoded()))}.
 */
public class RevocationInfoChoices extends ASN1SetOf {

    public RevocationInfoChoices() {
        super(ASN1Opaque.class);
    }
}
