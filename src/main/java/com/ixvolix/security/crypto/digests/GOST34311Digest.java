package com.ixvolix.security.crypto.digests;

import org.bouncycastle.crypto.digests.GOST3411Digest;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;

/**
 * GOST 34.311-95 hash function (256 bits) with the default S-box of DSTU 4145-2002 ("SBOX-1").
 * The arithmetic is Bouncy Castle's GOST 3411 digest, given that S-box.
 */
public class GOST34311Digest extends GOST3411Digest {

    public GOST34311Digest() {
        super(GOST28147Cipher.getSBox("SBOX-1"));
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
}
