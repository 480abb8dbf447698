/*
 * Models an ASN.1 sequence of three optional explicitly tagged fields, [0] digest algorithm, [1]
 * attributes and [2] a list of partial hash trees, followed by a required ContentInfo time stamp.
 * Each optional field is held both as its value and as the tagged wrapper that fills its slot. The
 * setters replace the wrappers at slots 0 to 2, and setTimeStamp replaces slot 3. A field counts
 * as present wherever its wrapper's isOptional() returns false, and hashCode and toString include
 * only those fields.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.Attributes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Estructura del sello de archivo.
 *
 * 	ArchiveTimeStamp ::= SEQUENCE {
            digestAlgorithm [0] DigestAlgorithmIdentifier OPTIONAL,
            attributes      [1] Attributes OPTIONAL,
            reducedHashtree [2] SEQUENCE OF PartialHashtree OPTIONAL,
            timeStamp       ContentInfo }
 *
 */
public class ArchiveTimeStamp extends ASN1Sequence {

    private AlgorithmIdentifier digestAlgorithm;
    private ASN1TaggedType digestAlgorithmTagged;
    private Attributes attributes;
    private ASN1TaggedType attributesTagged;
    private ASN1SequenceOf reducedHashtree;
    private ASN1TaggedType reducedHashtreeTagged;
    private ContentInfo timeStamp;
    /**
     * Cached DER bytes, filled by the byte constructor or the first getEncoded call; no setter
     * clears it, so later changes do not show in the returned encoding.
     */
    private byte[] derEncoded;

    /**
     * Constructor por defecto
     */
    public ArchiveTimeStamp() {
        super();

        /*
         * Los campos digestAlgorithm, attribute y reducedHashtree son opcionales,
         * y estan etiquetados explicitamenete para que sea posible distinguir
         * que parte de la estructura interna concreta se encuentra presente.
         */
        digestAlgorithm = new AlgorithmIdentifier();
        digestAlgorithmTagged = new ASN1TaggedType(0, digestAlgorithm, false, true);
        this.add(digestAlgorithmTagged);

        attributes = new Attributes();
        attributesTagged = new ASN1TaggedType(1, attributes, false, true);
        this.add(attributesTagged);

        reducedHashtree = new ASN1SequenceOf(PartialHashtree.class);
        reducedHashtreeTagged = new ASN1TaggedType(2, reducedHashtree, false, true);
        this.add(reducedHashtreeTagged);

        timeStamp = new ContentInfo();
        this.add(timeStamp);
    }

    /**
     * Construye la estructura a partir de los valores codificados DER.
     *
     * @param content
     */
    public ArchiveTimeStamp(byte[] content) {
        this();

        ASN1Tools.derDecode(content, this);

        // Decoding may install new inner objects in the wrappers, so each present field is
        // reloaded from its wrapper to match what was read.
        if (!digestAlgorithmTagged.isOptional()) {
            digestAlgorithm = (AlgorithmIdentifier) digestAlgorithmTagged.getInnerType();
        }

        if (!attributesTagged.isOptional()) {
            attributes = (Attributes) attributesTagged.getInnerType();
        }

        if (!reducedHashtreeTagged.isOptional()) {
            reducedHashtree = (ASN1SequenceOf) reducedHashtreeTagged.getInnerType();
        }

        // The input is kept as the encoding, so getEncoded returns it unchanged.
        derEncoded = content;
    }

    public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) {
        if (digestAlgorithm != null) {
            this.digestAlgorithm = digestAlgorithm;
            // A new wrapper with the last flag false replaces slot 0; a null argument keeps the
            // previous value.
            digestAlgorithmTagged = new ASN1TaggedType(0, this.digestAlgorithm, false, false);
            this.set(0, digestAlgorithmTagged);
        }
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setAttributes(Attributes attrs) {
        if (attrs != null) {
            attributes = attrs;
            attributesTagged = new ASN1TaggedType(1, attributes, false, false);
            this.set(1, attributesTagged);
        }
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setReducedHashtree(List<PartialHashtree> hashtree) {
        // The held list is cleared even when the argument is null or empty; only a non-empty list
        // builds a new wrapper for slot 2.
        reducedHashtree.clear();
        if (!(hashtree == null || hashtree.isEmpty())) {
            for (int i = 0; i < hashtree.size(); i++) {
                reducedHashtree.add(hashtree.get(i));
            }
            reducedHashtreeTagged = new ASN1TaggedType(2, reducedHashtree, false, false);
            this.set(2, reducedHashtreeTagged);
        }
    }

    public List<PartialHashtree> getReducedHashtree() {
        List<PartialHashtree> hashtree = new ArrayList<PartialHashtree>();

        for (int i = 0; i < reducedHashtree.size(); i++) {
            hashtree.add((PartialHashtree) reducedHashtree.get(i));
        }
        return hashtree;
    }

    /**
     *
     * @param timestamp
     * @throws IOException
     */
    public void setTimeStamp(ContentInfo timestamp) throws IOException {
        // The time stamp is the one required field, so null is refused with an IOException instead
        // of being ignored like in the other setters.
        if (timestamp != null) {
            timeStamp = timestamp;
            this.set(3, timeStamp);
        } else {
            throw new IOException("The timeStamp of ArchiveTimeStamp must be not null.");
        }
    }

    public ContentInfo getTimeStamp() {
        return timeStamp;
    }

    @Override

    public byte[] getEncoded() {
        if (derEncoded == null) {
            derEncoded = ASN1Tools.derEncode(this);
        }
        return derEncoded;
    }

    @Override

    public int hashCode() {
        // Starts from the time stamp and XORs in each present optional field; hash tree entries
        // are combined one by one, so their order does not change the result.
        int result = timeStamp.hashCode();
        if (!digestAlgorithmTagged.isOptional()) {
            result = result ^ digestAlgorithmTagged.getInnerType().hashCode();
        }
        if (!attributesTagged.isOptional()) {
            result = result ^ attributesTagged.getInnerType().hashCode();
        }
        if (!reducedHashtreeTagged.isOptional()) {
            // Reloads the field from the wrapper before iterating, so the hash uses the list
            // actually held in slot 2.
            reducedHashtree = (ASN1SequenceOf) reducedHashtreeTagged.getInnerType();
            for (int i = 0; i < reducedHashtree.size(); i++) {
                result = result ^ reducedHashtree.get(i).hashCode();
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ArchiveTimeStamp)) {
            return false;
        }
        // Same hash code and DER encoding, so that equal objects also hash alike.
        return obj.hashCode() == hashCode() && super.equals(obj);
    }

    @Override

    public String toString() {
        // Lists only the present optional fields; the time stamp itself is not printed.
        String ret = "\nArchiveTimeStamp [";
        if (!digestAlgorithmTagged.isOptional()) {
            ret = ret + "\n  digestAlgorithm: " + digestAlgorithm.toString();
        }
        if (!attributesTagged.isOptional()) {
            ret = ret + "\n  attributes: " + attributes.toString();
        }
        if (!reducedHashtreeTagged.isOptional()) {
            ret = ret + "\n  reducedHashtree:";
            for (int i = 0; i < reducedHashtree.size(); i++) {
                ret = ret + "\n      (" + i + ") : " + reducedHashtree.get(i).toString();
            }
        }
        ret += "\n]";
        return ret;
    }
}
