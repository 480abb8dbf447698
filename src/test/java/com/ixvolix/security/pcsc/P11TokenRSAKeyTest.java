/*
 * Turns RSA token attributes into JCA keys through the AMB provider, signs and verifies with them,
 * and rebuilds the attributes from the keys; a wrong tag or a short value must be refused. One
 * 1024-bit key, generated once, serves both tests.
 */
package com.ixvolix.security.pcsc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixvolix.stubs.AmbProvider;

/** RSA: token attributes to keys through AMB and back. */
class P11TokenRSAKeyTest {

    /**
     * Set once in setUp; the tests only read it.
     */
    static RSAPrivateCrtKey key;

    @BeforeAll
    static void setUp() throws Exception {
        // Registering the provider first lets the getInstance(..., "AMB") calls below resolve.
        Security.addProvider(new AmbProvider());
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        key = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
    }

    /** CKA_APPLICATION: the tag, then little-endian 32-bit fields, one byte per char. */
    static char[] app(String tag, int size, int... fields) {
        // Bytes past the tag and fields stay zero: "RSA2" with three fields fills 16 of 24 bytes.
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put(tag.getBytes(StandardCharsets.US_ASCII));
        for (int f : fields) {
            b.putInt(f);
        }
        return new String(b.array(), StandardCharsets.ISO_8859_1).toCharArray();
    }

    @Test
    void attributesToKeysSignAndBack() throws Exception {
        // The token form: big-endian magnitudes without a sign byte (128 bytes for the modulus).
        byte[] n = BigIntegers.asUnsignedByteArray(key.getModulus());
        byte[] d = BigIntegers.asUnsignedByteArray(key.getPrivateExponent());
        char[] pubApp = app("RSA1", 12, 1024, 65537);
        // The public attributes hold the bit size and exponent; the private ones hold the exponent
        // and the byte lengths of n and d.
        char[] privApp = app("RSA2", 24, 65537, n.length, d.length);
        // The private CKA_VALUE is n followed directly by d.
        byte[] privValue = Arrays.copyOf(n, n.length + d.length);
        System.arraycopy(d, 0, privValue, n.length, d.length);

        P11TokenRSAPublicKey pub = new P11TokenRSAPublicKey(pubApp, n);
        P11TokenRSAPrivateKey priv = new P11TokenRSAPrivateKey(privApp, privValue);
        assertEquals(key.getPublicExponent(), pub.getPublicKey().getPublicExponent());
        assertEquals(key.getModulus(), priv.getPrivateKey().getModulus());
        assertEquals(key.getPrivateExponent(), priv.getPrivateKey().getPrivateExponent());

        Signature s = Signature.getInstance("SHA256withRSA", "AMB");
        s.initSign(priv.getPrivateKey());
        s.update(n);
        byte[] sig = s.sign();
        // The OID alias of SHA256withRSA must reach the same algorithm for the signature to
        // verify.
        s = Signature.getInstance("1.2.840.113549.1.1.11", "AMB");
        s.initVerify(pub.getPublicKey());
        s.update(n);
        assertTrue(s.verify(sig));

        P11TokenRSAPublicKey pubBack = new P11TokenRSAPublicKey(pub.getPublicKey());
        assertArrayEquals(pubApp, pubBack.getCKA_APPLICATION());
        assertArrayEquals(n, pubBack.getCKA_VALUE());
        // Rebuilt from the CRT key with the public exponent passed separately; it must reproduce
        // the unsigned layout, even when d is shorter than n.
        P11TokenRSAPrivateKey privBack = new P11TokenRSAPrivateKey(key, BigInteger.valueOf(65537));
        assertArrayEquals(privApp, privBack.getCKA_APPLICATION());
        assertArrayEquals(privValue, privBack.getCKA_VALUE());
    }

    @Test
    void wrongTagOrShortValueRefused() {
        // toByteArray adds a sign byte, so a 1024-bit modulus gives 129 bytes here.
        byte[] n = key.getModulus().toByteArray();
        assertThrows(IOException.class, () -> new P11TokenRSAPublicKey(app("RSA9", 12, n.length * 8, 3), n));
        assertThrows(IOException.class, () -> new P11TokenRSAPrivateKey(app("RSA9", 24, 3, n.length, 1), n));
        // A correct tag with a value one byte shorter than the declared bit size is refused.
        assertThrows(IOException.class, () -> new P11TokenRSAPublicKey(app("RSA1", 12, n.length * 8, 3),
                Arrays.copyOf(n, n.length - 1)));
    }
}
