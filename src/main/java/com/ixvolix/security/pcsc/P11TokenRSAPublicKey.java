package com.ixvolix.security.pcsc;

import com.ixvolix.security.crypto.pkcs.pkcs1.RSAPublicKey;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.CharUtils;
import com.ixvolix.util.Convert;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

/**
 * Represents an RSA public key on the PKCS11 smart card.
 *<br><br>
 * Structure [cka_application] form:<br><pre>
 * // length: 12 bytes</pre>
 * typedef [struct] {<br>
 *         [ndr_char] algName[4];<br>
 *         uint32 nlen;<br>
 *         uint32 pubexp;<br>
 } struct_rsa_public_key;
 *<br><br>
 * The cka_value attribute contains an RSA public key.<br>
 *<br>
 * Key (cka_value form): RSA modulus in [order].
 */
public class P11TokenRSAPublicKey {

    /**
     * The length of a public key value in bits.
     */
    private int nlen;
    /**
     * The value of a public exponent.
     */
    private int pubexp;
    /**
     * The public key modulus.
     */
    private BigInteger n;
    /**
     * The public key exponent.
     */
    private BigInteger e;
    private char[] structure;
    private byte[] value;

    protected RSAPublicKey publicKey;

    /**
     * Constructor from PKCS11 structure.
     *
     * @param structure a value of CKA_APPLICATION attribute
     * @param value     a value of a CKA_VALUE attribute
     * @throws IOException internal error
     */
    public P11TokenRSAPublicKey(char[] structure, byte[] value) throws IOException {
        this.structure = structure;
        this.value = value;

        String s = String.valueOf(structure, 0, 4);
        // Public keys carry "RSA1" and private keys "RSA2". A wrong tag is rejected before any
        // field is read.
        if (!s.equals("RSA1")) {
            throw new IOException("Inconsistent algorithm in PKCS11 structure: "
                    + s);
        }
        byte[] b = CharUtils.toByteArray(structure);
        byte[] header = new byte[b.length - 4];
        System.arraycopy(b, 4, header, 0, header.length);
        int offset = 0;
        // Unlike the private-key header, nlen here is stored in bits and comes before pubexp. A
        // zero value is raised to 8.
        nlen = Convert.LEndiansToInt(header, offset);
        offset += 4;
        if (nlen == 0)
        {
            nlen = 8;
        }
        pubexp = Convert.LEndiansToInt(header, offset);
        e = BigInteger.valueOf(pubexp);

        // The modulus must fill value exactly. nlen 2048 requires 256 bytes, and any other length
        // is rejected.
        if ((nlen + 7) / 8 != value.length) {
            throw new IOException("Incorrect length of modulus value: " + value.length);
        }
        n = new BigInteger(1, value);

        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(n, e);
            publicKey = (RSAPublicKey) KeyFactory.getInstance(
                    "RSA",
                    "AMB").generatePublic(spec);
        } catch (Exception e) {
            // Failures come back as IOException carrying only the message.
            throw new IOException(e.getMessage());
        }

    }

    public P11TokenRSAPublicKey(java.security.interfaces.RSAPublicKey key) throws IOException {
        // A null key throws NullPointerException here, before the null check of the delegated
        // constructor.
        this(new RSAPublicKey(key.getModulus(), key.getPublicExponent()));
    }

    /**
     * Constructor from a public key.
     *
     * @param publicKey a public key
     * @throws IOException internal error
     */
    public P11TokenRSAPublicKey(RSAPublicKey publicKey) throws IOException {
        if (publicKey == null) {
            throw new IOException("PublicKey must be not null.");
        }
        this.publicKey = publicKey;
        //extracts e from the key
        e = publicKey.getPublicExponent();
        // intValue keeps only the low 32 bits of a wider exponent.
        pubexp = e.intValue();
        n = publicKey.getModulus();
        //converts n to byte[]
        value = n.toByteArray();
        // toByteArray may add a zero sign byte, which is dropped, so a 2048-bit modulus with its top
        // bit set gives 256 bytes and nlen 2048.
        if (value.length > 1 && value[0] == 0) value = java.util.Arrays.copyOfRange(value, 1, value.length);
        nlen = value.length * 8;
        //creates the structure
        byte[] header = new byte[12]; //length: 12 bytes
        int offset = 0;
        System.arraycopy("RSA1".getBytes(), 0, header, 0, 4);
        offset += 4;
        // Bits, not bytes, are stored here, unlike the private-key header. All 12 header bytes are
        // written.
        Convert.intToLEndians(nlen, header, offset);
        offset += 4;
        Convert.intToLEndians(pubexp, header, offset);
        structure = ByteUtils.toCharArray(header);
    }

    public RSAPublicKey getPublicKey() {
        return this.publicKey;
    }

    /**
     * Returns a value of a cka_value attribute.
     *
     * @return a value od cka_value attribute.
     */
    public byte[] getCKA_VALUE() {
        // Returns the stored array, not a copy.
        return value;
    }

    /**
     * Returns a value of a cka_application attribute.
     *
     * @return the value of a cka_application attribute.
     */
    public char[] getCKA_APPLICATION() {
        return structure;
    }


}
