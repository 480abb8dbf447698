/*
 * Time-stamp token that keeps the bytes it was decoded from and returns them from getEncoded. When
 * it is built empty, it caches the parent's encoding on the first call instead. equals requires an
 * instance of this class, equal inherited hash codes and parent equality.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.tsp.TimeStampToken;

import java.io.IOException;

/**
 * Permite codificar y decodificar DER sellos de archivo.
 *
 */
public class ArchiveTimeStampTokenV3 extends TimeStampToken {

    /**
     * Dotted object identifier string for callers; nothing in this class uses it.
     */
    public static final String id_aa_ets_archiveTimestampV3 = "0.4.0.1733.2.4";
    private byte[] derEncoded;

    public ArchiveTimeStampTokenV3() {
    }

    public ArchiveTimeStampTokenV3(byte[] content) {
        this();
        ASN1Tools.derDecode(content, this);

        derEncoded = content;
    }

    /**
     * Retorna la codificación DER de la estructuras.
     *
     * @return
     */
    @Override

    public byte[] getEncoded() throws IOException {

        // Filled once; after that the cached bytes are returned even if the token changes.
        if (derEncoded == null) {
            derEncoded = super.getEncoded();
        }

        return derEncoded;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ArchiveTimeStampTokenV3)) {
            return false;
        }
        return (obj.hashCode() == this.hashCode()) && super.equals(obj);
    }

    /**
     * Representación imprimible del objeto.
     *
     * @return
     */
    @Override

    public String toString() {
        String ret = "\nArchiveTimeStampTokenV3 [";

        ret = ret + "\n   " + super.toString();
        ret += "\n]";
        return ret;
    }
}
