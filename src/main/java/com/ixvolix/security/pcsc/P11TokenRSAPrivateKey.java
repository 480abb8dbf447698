package com.ixvolix.security.pcsc;

import com.ixvolix.security.crypto.pkcs.pkcs1.RSAPrivateKey;
import com.ixvolix.security.crypto.pkcs.pkcs1.RSAPrivateKeySpec;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.CharUtils;
import com.ixvolix.util.Convert;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;

/**
 * Represents an RSA private key on the PKCS11 smart card.
 * Structure [cka_application] form:
 * <pre>
 * typedef [struct] {
 *         [ndr_char] algName[4];
 *         uint32 pubexp;
 *         uint32 nlen;
 *         uint32 dlen;
 * } struct_rsa_private_key;
 * </pre>
 * <p>
 * Key (cka_value form): concatenation of the values: modulus and
 * private exponent [order].
 */
public class P11TokenRSAPrivateKey {

    private char[] structure;
    private byte[] value;
    /**
     * The length of a modulus in bits
     */
    private int nlen;
    /**
     * The length of a private exponent in bits.
     */
    private int dlen;
    /**
     * The value of a public exponent.
     */
    private int pubexp;
    /**
     * The modulus
     */
    private BigInteger n;
    /**
     * The public exponent
     */
    private BigInteger e;
    /**
     * The private exponent
     */
    private BigInteger d;

    private RSAPrivateKey privateKey;

    /**
     * Constructor from PKCS11 structure.
     *
     * @param structure a value of CKA_APPLICATION attribute
     * @param value     a value of a CKA_VALUE attribute
     * @throws IOException Field algName does not match with algorithm.
     */
    public P11TokenRSAPrivateKey(char[] structure, byte[] value) throws IOException {
        // Both arrays are kept exactly as passed, and the getters hand back these same arrays, so
        // the caller and this object share them.
        this.structure = structure;
        this.value = value;

        // Only the first four characters name the algorithm. A structure shorter than four
        // characters fails here with an index exception, not the IOException below.
        String s = String.valueOf(structure, 0, 4);
        if (!s.equals("RSA2")) {
            throw new IOException("Inconsistent algorithm in PKCS11 structure: "
                    + s);
        }
        byte[] b = CharUtils.toByteArray(structure);
        // Dropping the four name bytes leaves pubexp at offset 0, nlen at 4 and dlen at 8. This is
        // the order the other constructor writes with Convert.intToLEndians.
        byte[] header = new byte[b.length - 4];
        System.arraycopy(b, 4, header, 0, header.length);
        int offset = 0;
        pubexp = Convert.LEndiansToInt(header, offset);
        e = BigInteger.valueOf(pubexp);
        offset += 4;
        // The header holds byte counts, and multiplying by 8 turns them into bits, e.g. 256
        // becomes 2048. A zero count is raised to 8 bits, so at least one modulus byte is read.
        nlen = Convert.LEndiansToInt(header, offset) * 8;
        offset += 4;
        if (nlen == 0)
        {
            nlen = 8;
        }
        dlen = Convert.LEndiansToInt(header, offset) * 8;
        if (dlen == 0)
        {
            dlen = 8;
        }
        //extracting modulus
        int nlen = (this.nlen + 7) / 8;
        // Here nlen is the local byte count, not the field: 2048 bits gives (2048 + 7) / 8 = 256
        // bytes, taken from the front of value.
        b = new byte[nlen];
        System.arraycopy(value, 0, b, 0, nlen);
        // Sign 1 reads the bytes as an unsigned big-endian magnitude, so a first byte of 0x80 or
        // more does not make the number negative.
        n = new BigInteger(1, b);

        //extracting private exponent
        offset = nlen;
        // The private exponent is everything after the modulus. dlen plays no part in this split.
        b = new byte[value.length - offset];
        System.arraycopy(value, offset, b, 0, b.length);
        d = new BigInteger(1, b);

        try {
            RSAPrivateKeySpec spec = new RSAPrivateKeySpec(n, d);

            privateKey = (RSAPrivateKey) KeyFactory.getInstance(
                    "RSA",
                    "AMB").generatePrivate(spec);
        } catch (Exception e) {
            // Any failure in provider lookup or key generation, including an unknown "AMB"
            // provider, surfaces as IOException carrying only the message.
            throw new IOException(e.getMessage());
        }

    }

    public P11TokenRSAPrivateKey(java.security.interfaces.RSAPrivateKey key, BigInteger exponent) throws IOException {
        // A null key throws NullPointerException here, before the delegated constructor's null
        // check is reached.
        this(new RSAPrivateKey(key.getModulus(), key.getPrivateExponent()), exponent);
    }

    /**
     * Constructor from a private key.
     *
     * @param privateKey a private key
     * @param exponent   the public exponent
     * @throws IOException PrivateKey must be not null.
     */
    public P11TokenRSAPrivateKey(RSAPrivateKey privateKey, BigInteger exponent) throws IOException {
        if (exponent == null) {
            // Without an exponent the header records 65537. intValue keeps only the low 32 bits of
            // a wider exponent.
            pubexp = 65537;
        } else {
            pubexp = exponent.intValue();
        }
        e = BigInteger.valueOf(pubexp);
        if (privateKey == null) {
            throw new IOException("PrivateKey must be not null.");
        }
        this.privateKey = privateKey;
        n = privateKey.getModulus();
        d = privateKey.getPrivateExponent();
        byte[] nb = n.toByteArray();
        byte[] db = d.toByteArray();
        // toByteArray is two's complement and may add a leading zero sign byte, which is dropped,
        // so a 2048-bit modulus with its top bit set gives 256 bytes and the header stores 256.
        if (nb.length > 1 && nb[0] == 0) nb = java.util.Arrays.copyOfRange(nb, 1, nb.length);
        if (db.length > 1 && db[0] == 0) db = java.util.Arrays.copyOfRange(db, 1, db.length);
        nlen = nb.length * 8;
        dlen = db.length * 8;
        //creates the structure
        byte[] header = new byte[24];
        // Only the first 16 of the 24 header bytes are written (name, pubexp, nlen, dlen); the
        // last 8 stay zero.
        int offset = 0;
        System.arraycopy("RSA2".getBytes(), 0, header, 0, 4);
        offset += 4;
        Convert.intToLEndians(pubexp, header, offset);
        offset += 4;
        Convert.intToLEndians(nlen / 8, header, offset);
        offset += 4;
        Convert.intToLEndians(dlen / 8, header, offset);
        structure = ByteUtils.toCharArray(header);
        //creates the value
        int nlen = (this.nlen + 7) / 8;
        // nlen and dlen are whole multiples of 8 here, so these give back exactly nb.length and
        // db.length, and each array is copied whole.
        int dlen = (this.dlen + 7) / 8;
        // Modulus first, then private exponent, the order the parsing constructor splits on.
        value = new byte[nlen + dlen];
        offset = 0;
        System.arraycopy(nb, 0, value, 0, nlen);
        offset += nlen;
        System.arraycopy(db, 0, value, offset, dlen);
    }

    public RSAPrivateKey getPrivateKey() {
        return this.privateKey;
    }

    /**
     * Returns a value of a cka_value attribute.
     *
     * @return a value od cka_value attribute.
     */
    public byte[] getCKA_VALUE() {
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
