package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.Attribute;

/**
 * An evidence record (RFC 4998, implicit tags).
 *
 * <pre>
 * EvidenceRecord ::= SEQUENCE {
 *     version                   INTEGER { v1(1) },
 *     digestAlgorithms          SEQUENCE OF AlgorithmIdentifier,
 *     cryptoInfos           [0] CryptoInfos OPTIONAL,
 *     encryptionInfo        [1] EncryptionInfo OPTIONAL,
 *     archiveTimeStampSequence  ArchiveTimeStampSequence }
 * CryptoInfos ::= SEQUENCE SIZE (1..MAX) OF Attribute
 * ArchiveTimeStampSequence ::= SEQUENCE OF ArchiveTimeStampChain
 * </pre>
 */
public class EvidenceRecord extends ASN1Sequence {

    /**
     * Builds the template (version 1, optional parts absent) that decoding fills in place.
     */
    public EvidenceRecord() {
        super(5);
        add(new ASN1Integer(1));
        add(new ASN1SequenceOf(AlgorithmIdentifier.class));
        add(new ASN1TaggedType(0, new ASN1SequenceOf(Attribute.class), false, true));
        add(new ASN1TaggedType(1, new EncryptionInfo(), false, true));
        add(new ASN1SequenceOf(ArchiveTimeStampChain.class));
    }
}
