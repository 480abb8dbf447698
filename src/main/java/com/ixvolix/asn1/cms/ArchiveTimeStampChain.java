package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Estructura interna de un sello de archivo.
 *
 * <code>ArchiveTimeStampChain ::= SEQUENCE SIZE (1..MAX) OF ArchiveTimeStamp
 * </code>
 *
 */
public class ArchiveTimeStampChain extends ASN1SequenceOf {

    /**
     * Holds the decoded input or the first result of getEncoded, which is then returned unchanged.
     */
    private byte[] derEncoded;

    /**
     * Constructor por defecto
     */
    public ArchiveTimeStampChain() {
        // The ASN.1 size is 1..MAX, but an empty chain is accepted here. At least one
        // ArchiveTimeStamp has to be added before encoding a value that meets that size.
        super(ArchiveTimeStamp.class);
    }

    /**
     * Construye un objeto a partir de una colección de estructuras
     * ArchiveTimeStamp.
     *
     * @param atss
     */
    public ArchiveTimeStampChain(List<ArchiveTimeStamp> atss) {
        super(ArchiveTimeStamp.class);
        addAll(atss);
    }

    /**
     * Construye un objeto a partir de los valores codificados DER.
     *
     * @param content
     */
    public ArchiveTimeStampChain(byte[] content) {
        this();
        ASN1Tools.derDecode(content, this);

        derEncoded = content;
    }

    public List<ArchiveTimeStamp> getArchiveTimeStamps() {
        List<ArchiveTimeStamp> timestamps = new ArrayList<ArchiveTimeStamp>();

        for (int i = 0; i < this.size(); i++) {
            timestamps.add((ArchiveTimeStamp) get(i));
        }
        return timestamps;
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
        // Starts at 0, so an empty chain hashes to 0. XOR ignores order, for example 5 ^ 3 and 3 ^
        // 5 both give 6.
        int result = 0;
        for (int i = 0; i < this.size(); i++) {
            result = result ^ get(i).hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ArchiveTimeStampChain)) {
            return false;
        }
        return (obj.hashCode() == this.hashCode()) && super.equals(obj);
    }

    @Override
    public String toString() {
        String ret = "\nArchiveTimeStampChain [";
        for (int i = 0; i < this.size(); i++) {
            ret = ret + "\n   (" + i + "): " + get(i).toString();
        }
        ret += "\n]";
        return ret;
    }

}
