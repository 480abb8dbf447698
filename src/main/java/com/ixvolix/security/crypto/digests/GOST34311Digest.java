package com.ixvolix.security.crypto.digests;

import org.bouncycastle.asn1.ua.DSTU4145Params;
import org.bouncycastle.crypto.digests.GOST3411Digest;

/**
 * GOST 34.311-95 hash function (256 bits) with the default S-box of DSTU 4145-2002.
 * The arithmetic is Bouncy Castle's GOST 3411 digest, given the DSTU 4145 default S-box.
 */
public class GOST34311Digest extends GOST3411Digest {

    public GOST34311Digest() {
        super(unpackSBox(DSTU4145Params.getDefaultDKE()));
    }

    /**
     * Hashes the data and resets the digest.
     *
     * @param data the data to hash
     * @return the 32-byte hash value
     */
    public byte[] digest(byte[] data) {
        update(data, 0, data.length);
        byte[] hash = new byte[getDigestSize()];
        doFinal(hash, 0);
        return hash;
    }

    /**
     * Unpacks a 64-byte S-box (two 4-bit entries a byte, high nibble first) into 128 bytes.
     */
    private static byte[] unpackSBox(byte[] packed) {
        byte[] sBox = new byte[packed.length * 2];
        for (int i = 0; i < packed.length; i++) {
            sBox[2 * i] = (byte) ((packed[i] >> 4) & 0x0f);
            sBox[2 * i + 1] = (byte) (packed[i] & 0x0f);
        }
        return sBox;
    }
}
