/*
 * Builds token attributes for a DSTU 4145 private key on one named curve, turns them into a key
 * and back, and expects a byte-for-byte match; a wrong tag must be refused.
 */
package com.ixvolix.security.pcsc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ua.DSTU4145NamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.junit.jupiter.api.Test;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;

/** DSTU 4145: token attributes to a key on a named curve and back. */
class P11DSTU4145PrivateKeyTest {

    static final String CURVE = "1.2.804.2.1.1.1.1.3.1.1.2.1"; // m = 167, trinomial x^167 + x^6 + 1
    /**
     * toByteArray gives 16 bytes here with no sign byte, so its recorded length is 128 bits.
     */
    static final BigInteger D = new BigInteger("1234567890abcdef1234567890abcdef", 16);

    /** CKA_APPLICATION (68 bytes): LAG2 and the little-endian fields; CKA_VALUE: D A B N X. */
    static Object[] attributes(String tag) {
        ECDomainParameters p = DSTU4145NamedCurves.getByOID(new ASN1ObjectIdentifier(CURVE));
        byte[][] parts = {D.toByteArray(), p.getCurve().getA().toBigInteger().toByteArray(),
            p.getCurve().getB().toBigInteger().toByteArray(), p.getN().toByteArray(),
            p.getG().getAffineXCoord().toBigInteger().toByteArray()};
        ByteBuffer b = ByteBuffer.allocate(68).order(ByteOrder.LITTLE_ENDIAN);
        // The tag takes offsets 0–3 and nine ints end at 40; position(52) leaves 40–51 zero, the X
        // and D lengths sit at 52 and 56, and 60–67 stay zero. Each length is a toByteArray length
        // times 8, so a sign byte counts.
        b.put(tag.getBytes(StandardCharsets.US_ASCII)).putInt(1).putInt(1).putInt(167).putInt(6)
            .putInt(0).putInt(0).putInt(parts[1].length * 8).putInt(parts[2].length * 8)
            .putInt(parts[3].length * 8).position(52);
        b.putInt(parts[4].length * 8).putInt(parts[0].length * 8);
        // CKA_VALUE is the plain concatenation D, A, B, N, X with no separators; only the header
        // lengths split it.
        ByteBuffer v = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(x -> x.length).sum());
        for (byte[] x : parts) {
            v.put(x);
        }
        // ISO-8859-1 maps each byte to one char of the same value, so 68 bytes become 68 chars.
        return new Object[] {new String(b.array(), StandardCharsets.ISO_8859_1).toCharArray(), v.array()};
    }

    @Test
    void attributesToKeyAndBack() throws Exception {
        Object[] a = attributes("LAG2");
        P11DSTU4145PrivateKey token = new P11DSTU4145PrivateKey((char[]) a[0], (byte[]) a[1]);
        assertEquals(CURVE, token.getCurveOID());
        DSTU4145PrivateKey key = token.getPrivateKey();
        assertEquals(D, key.getKey());

        P11DSTU4145PrivateKey back = new P11DSTU4145PrivateKey(key);
        // Converting back must rebuild both attributes exactly, zero gaps and sign-byte lengths
        // included.
        assertArrayEquals((char[]) a[0], back.getCKA_APPLICATION());
        assertArrayEquals((byte[]) a[1], back.getCKA_VALUE());
    }

    @Test
    void wrongTagRefused() {
        // Only the tag differs from the valid case, so the refusal comes from the tag check.
        Object[] bad = attributes("LAG3");
        assertThrows(IOException.class, () -> new P11DSTU4145PrivateKey((char[]) bad[0], (byte[]) bad[1]));
    }
}
