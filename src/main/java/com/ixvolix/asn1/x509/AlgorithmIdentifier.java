package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.util.JCA;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

/**
 * <pre>
 * AlgorithmIdentifier ::= SEQUENCE {
 *      algorithm   OBJECT IDENTIFIER,
 *      parameters  ANY DEFINED BY algorithm OPTIONAL }
 * </pre>
 * Absent parameters are an ASN1Opaque placeholder flagged optional at index 1. Decoded
 * parameters come back as an ASN1Opaque holding their DER encoding.
 */
public class AlgorithmIdentifier extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    private ASN1ObjectIdentifier algorithm_;

    /**
     * Builds an empty template to decode into.
     */
    public AlgorithmIdentifier() {
        this(new ASN1ObjectIdentifier(), null, true);
    }

    /**
     * Builds an identifier without parameters.
     *
     * @param oid the dotted algorithm OID
     */
    public AlgorithmIdentifier(String oid) {
        this(new ASN1ObjectIdentifier(oid), null, true);
    }

    /**
     * Decodes the DER encoding of an AlgorithmIdentifier.
     */
    public AlgorithmIdentifier(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }

    /**
     * Builds an identifier whose parameters are given by their DER encoding; null means absent.
     */
    public AlgorithmIdentifier(ASN1ObjectIdentifier oid, byte[] encodedParameters) {
        this(oid, encodedParameters == null ? null : new ASN1Opaque(encodedParameters),
                encodedParameters == null);
    }

    /**
     * Builds an identifier whose parameters are those of a JCA AlgorithmParameters; null means
     * absent.
     */
    public AlgorithmIdentifier(String oid, AlgorithmParameters parameters) throws IOException {
        this(new ASN1ObjectIdentifier(oid), parameters == null ? null : parameters.getEncoded());
    }

    /**
     * Builds an identifier.
     *
     * @param oid the algorithm OID
     * @param parameters the parameters, for example an ASN1Null; ignored when absent is true
     * @param absent true when the parameters field is left out of the encoding
     */
    public AlgorithmIdentifier(ASN1ObjectIdentifier oid, ASN1Type parameters, boolean absent) {
        super(2);
        algorithm_ = oid;
        add(algorithm_);
        if (absent || parameters == null) {
            parameters = new ASN1Opaque();
            parameters.setOptional(true);
        } else {
            parameters.setOptional(false);
        }
        add(parameters);
    }

    public ASN1ObjectIdentifier getAlgorithmOID() {
        return algorithm_;
    }

    /**
     * Returns the JCA name of the algorithm (see JCA.getName), or null when it is unknown.
     */
    public String getAlgorithmName() {
        return JCA.getName(algorithm_.toString());
    }

    /**
     * Returns the DER encoding of the parameters, or null when they are absent.
     */
    private byte[] getEncodedParameters() {
        ASN1Type parameters = (ASN1Type) get(1);
        return parameters.isOptional() ? null : ASN1Tools.derEncode(parameters);
    }

    /**
     * Returns the parameters as JCA AlgorithmParameters of the algorithm's OID, taken from the
     * "AMB" provider when it has them and from any provider otherwise; null when the parameters
     * are absent or NULL.
     */
    public AlgorithmParameters getParameters()
            throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        byte[] encoded = getEncodedParameters();
        if (encoded == null || Arrays.equals(encoded, new byte[] {0x05, 0x00}))
            return null;
        String oid = algorithm_.toString();
        AlgorithmParameters params;
        try {
            params = AlgorithmParameters.getInstance(oid, "AMB");
        } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
            params = AlgorithmParameters.getInstance(oid);
        }
        try {
            params.init(encoded);
        } catch (IOException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
        return params;
    }

    /**
     * Two identifiers are equal when their OIDs and parameter encodings are.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AlgorithmIdentifier))
            return false;
        AlgorithmIdentifier other = (AlgorithmIdentifier) o;
        return algorithm_.equals(other.algorithm_)
                && Arrays.equals(getEncodedParameters(), other.getEncodedParameters());
    }

    public int hashCode() {
        return algorithm_.hashCode() ^ Arrays.hashCode(getEncodedParameters());
    }

    public String toString() {
        String name = getAlgorithmName();
        return "AlgorithmIdentifier [" + (name == null ? "" : name + " ") + "(" + algorithm_ + ")]";
    }
}
