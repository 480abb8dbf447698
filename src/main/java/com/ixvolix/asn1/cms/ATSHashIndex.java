/*
 * Models an ASN.1 sequence of an optional algorithm identifier followed by three lists of octet
 * strings, each list handed to callers as a List<byte[]>. The no-argument constructor fixes the
 * four slots in order, and the other methods read or replace them by index 0 to 3. Decoding first
 * looks at the element count to tell whether the algorithm was omitted, and keeps the input bytes
 * as the cached encoding. getEncoded serves that cache and encodes the sequence only when nothing
 * is cached, while hashCode and equals compare content rather than identity.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Estructura interna corresponiente a un sello de archivo.
 * <p>
 * <code>ATSHashIndex ::= SEQUENCE {
 *              hashIndAlgorithm        AlgorithmIdentifier OPTIONAL,
 *              certificatesHashIndex   SEQUENCE OF OCTET STRING,
 *              crlsHashIndex           SEQUENCE OF OCTET STRING,
 *              unsignedAttrsHashIndex  SEQUENCE OF OCTET STRING }
 * </code>
 *
 */
public class ATSHashIndex extends ASN1Sequence {

    public static final String id_aa_ATSHashIndex = "0.4.0.1733.2.5";
    private AlgorithmIdentifier hashIndAlgorithm;
    private ASN1SequenceOf certificatesHashIndex;
    private ASN1SequenceOf crlsHashIndex;
    private ASN1SequenceOf unsignedAttrsHashIndex;

    /**
     * Cached DER bytes, set to the decoded input or to the first encoding; no setter here clears
     * it, so once it is filled, later changes do not reach getEncoded.
     */
    private byte[] derEncoded;

    public ATSHashIndex() {

        // Slot order is fixed here: 0 algorithm, 1 certificates, 2 CRLs, 3 unsigned attributes,
        // and setHashIndAlgorithm, setCertificatesHashIndex and hashCode rely on these indexes.
        hashIndAlgorithm = new AlgorithmIdentifier();
        // Marked optional so that an encoding may leave the algorithm out.
        hashIndAlgorithm.setOptional(true);
        add(hashIndAlgorithm);

        certificatesHashIndex = new ASN1SequenceOf(ASN1OctetString.class);
        add(certificatesHashIndex);

        crlsHashIndex = new ASN1SequenceOf(ASN1OctetString.class);
        add(crlsHashIndex);

        unsignedAttrsHashIndex = new ASN1SequenceOf(ASN1OctetString.class);
        add(unsignedAttrsHashIndex);

    }

    public ATSHashIndex(byte[] data) throws IOException, ASN1Exception {
        this();

        // Decoding into an open type first yields a generic sequence, whose element count shows
        // whether the optional algorithm was present.
        ASN1OpenType atsHashIndexOpenType = new ASN1OpenType();
        ASN1Tools.derDecode(data, atsHashIndexOpenType);

        ASN1Sequence atsHashIndex = (ASN1Sequence) atsHashIndexOpenType.getInnerType();

        // Three elements means the algorithm was left out; any other count decodes the whole input
        // straight into this structure's slots.
        if (atsHashIndex.size() == 3) {
            // Sin hashIndAlgorithm: se asume SHA-256
            hashIndAlgorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1"),
                    new ASN1Null(), true);
            // Each generic element is re-encoded and then decoded into the typed list, so its
            // entries become octet strings; element 1, for example, fills the CRL list.
            ASN1Tools.derDecode(((ASN1Sequence) atsHashIndex.get(0)).getEncoded(), certificatesHashIndex);
            ASN1Tools.derDecode(((ASN1Sequence) atsHashIndex.get(1)).getEncoded(), crlsHashIndex);
            ASN1Tools.derDecode(((ASN1Sequence) atsHashIndex.get(2)).getEncoded(), unsignedAttrsHashIndex);
        } else {
            ASN1Tools.derDecode(data, this);
        }
        // Keeping the original bytes makes getEncoded return the input unchanged rather than a
        // fresh encoding.
        derEncoded = data;
    }

    public void setHashIndAlgorithm(AlgorithmIdentifier hashIndAlgorithm) {
        // A null argument is ignored and the current algorithm stays in slot 0.
        if (hashIndAlgorithm != null) {
            this.hashIndAlgorithm = hashIndAlgorithm;
            this.set(0, this.hashIndAlgorithm);
        }
    }

    public AlgorithmIdentifier getHashIndAlgorithm() {
        return hashIndAlgorithm;
    }

    public void setCertificatesHashIndex(List<byte[]> certs) {
        if (certs != null) {
            // Existing entries are dropped first, so the list is replaced rather than appended to;
            // null leaves it untouched, and an empty list leaves it empty.
            certificatesHashIndex.clear();
            for (int i = 0; i < certs.size(); i++) {
                certificatesHashIndex.add(new ASN1OctetString(certs.get(i)));
            }
            this.set(1, certificatesHashIndex);
        }
    }

    public List<byte[]> getCertificatesHashIndex() {
        // Builds a new list on each call, one byte array per octet string in slot order.
        List<byte[]> certs = new ArrayList<byte[]>();
        for (int i = 0; i < certificatesHashIndex.size(); i++) {
            certs.add(((ASN1OctetString) certificatesHashIndex.get(i)).getByteArray());
        }
        return certs;
    }

    public void setCrlsHashIndex(List<byte[]> crls) {
        if (crls != null) {
            // Clears and refills the list held in this field, with the same null and empty rules
            // as the certificate setter.
            crlsHashIndex.clear();
            for (int i = 0; i < crls.size(); i++) {
                crlsHashIndex.add(new ASN1OctetString(crls.get(i)));
            }
        }
    }

    public List<byte[]> getCrlsHashIndex() {
        List<byte[]> crls = new ArrayList<byte[]>();
        for (int i = 0; i < crlsHashIndex.size(); i++) {
            crls.add(((ASN1OctetString) crlsHashIndex.get(i)).getByteArray());
        }
        return crls;
    }

    public void setUnsignedAttrsHashIndex(List<byte[]> unsigAttrs) {
        if (unsigAttrs != null) {
            unsignedAttrsHashIndex.clear();
            for (int i = 0; i < unsigAttrs.size(); i++) {
                unsignedAttrsHashIndex.add(new ASN1OctetString(unsigAttrs.get(i)));
            }
        }
    }

    public List<byte[]> getUnsignedAttrsHashIndex() {
        List<byte[]> unsigAttrs = new ArrayList<byte[]>();
        for (int i = 0; i < unsignedAttrsHashIndex.size(); i++) {
            unsigAttrs.add(((ASN1OctetString) unsignedAttrsHashIndex.get(i)).getByteArray());
        }
        return unsigAttrs;
    }

    @Override

    public byte[] getEncoded() {
        // Encodes only when no bytes are cached, then keeps the result for later calls.
        if (derEncoded == null) {
            derEncoded = ASN1Tools.derEncode(this);
        }
        return derEncoded;
    }

    @Override
    public int hashCode() {
        // Slot 0 rather than the field, which alone holds the SHA-256 default of a decoded input
        // without the algorithm: equal encodings give equal hashes. Entries hash by content.
        int ret = get(0).hashCode();

        // XOR makes the hash ignore entry order and lets equal entries cancel, so a list holding
        // the same value twice hashes like an empty list.
        List<byte[]> certs = getCertificatesHashIndex();
        for (int i = 0; i < certs.size(); i++) {
            ret = ret ^ Arrays.hashCode(certs.get(i));
        }

        List<byte[]> crls = getCrlsHashIndex();
        for (int i = 0; i < crls.size(); i++) {
            ret = ret ^ Arrays.hashCode(crls.get(i));
        }

        List<byte[]> unsigs = getUnsignedAttrsHashIndex();
        for (int i = 0; i < unsigs.size(); i++) {
            ret = ret ^ Arrays.hashCode(unsigs.get(i));
        }

        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ATSHashIndex)) {
            return false;
        }
        // Same hash code and DER encoding, so that equal objects also hash alike.
        return obj.hashCode() == hashCode() && super.equals(obj);
    }

    @Override
    public String toString() {
        // Prints the field rather than slot 0, so a decoded input without the algorithm shows the
        // SHA-256 default; empty lists are skipped entirely.
        String ret = "\nATSHashIndex ["
                + "\n     hashIndAlgorithm: " + hashIndAlgorithm.toString();
        List<byte[]> certs = getCertificatesHashIndex();
        if (certs.size() > 0) {
            ret = ret + "\n    certificatesHashIndex: ";
            for (int i = 0; i < certs.size(); i++) {
                ret = ret + "\n  (" + i + "): " + Hex.encode(certs.get(i));
            }
        }

        List<byte[]> crls = getCrlsHashIndex();
        if (crls.size() > 0) {
            ret = ret + "\n    crlsHashIndex: ";
            for (int i = 0; i < crls.size(); i++) {
                ret = ret + "\n  (" + i + "): " + Hex.encode(crls.get(i));
            }
        }

        List<byte[]> unsigs = getUnsignedAttrsHashIndex();
        if (unsigs.size() > 0) {
            ret = ret + "\n    unsignedAttrsHashIndex: ";
            for (int i = 0; i < unsigs.size(); i++) {
                ret = ret + "\n  (" + i + "): " + Hex.encode(unsigs.get(i));
            }
        }
        ret = ret + "\n]";
        return ret;
    }
}
