/*
 * Round-trips PKCS#12 bag attributes and bags through DER. A friendly name and a local key id are
 * encoded, decoded into empty instances and compared. A key bag must give back the same private
 * key, and a shrouded key bag produced by Bouncy Castle must be parsed and re-encoded to the same
 * bytes. Attributes are also passed through an untyped Attribute, to show that the typed classes
 * can be built from one.
 */
package com.ixvolix.asn1.pkcs12;

import static org.junit.jupiter.api.Assertions.*;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.jupiter.api.Test;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.Attribute;

class Pkcs12BagsTest {

    /** Bag attributes, a key bag back to a private key, and a shrouded key bag. */
    @Test
    void bags() throws Exception {
        FriendlyName name = new FriendlyName("alice");
        FriendlyName parsedName = new FriendlyName();
        ASN1Tools.derDecode(name.getEncoded(), parsedName);
        assertEquals("alice", parsedName.getFriendlyName());
        // After decoding, changing the name must change what is encoded. Bouncy Castle reads the
        // new value as the first BMPString in the attribute's value set.
        parsedName.setFriendlyName("bob");
        assertEquals("bob", org.bouncycastle.asn1.DERBMPString.getInstance(org.bouncycastle.asn1.pkcs.Attribute
                .getInstance(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(parsedName.getEncoded())).getAttrValues().getObjectAt(0)).getString());
        // The same bytes are decoded into a plain Attribute and then wrapped, showing that the
        // typed class accepts an attribute that is already parsed.
        Attribute generic = new Attribute();
        ASN1Tools.derDecode(name.getEncoded(), generic);
        assertEquals("alice", new FriendlyName(generic).getFriendlyName());

        LocalKeyId id = new LocalKeyId(new byte[] { 1, 2 });
        LocalKeyId parsedId = new LocalKeyId();
        ASN1Tools.derDecode(id.getEncoded(), parsedId);
        assertEquals(id, parsedId);
        // A local key id built from an untyped copy must still report the PKCS#9 local-key-id OID
        // that Bouncy Castle defines.
        assertEquals(PKCSObjectIdentifiers.pkcs_9_at_localKeyId.getId(), new LocalKeyId(generic(id)).getOID().toString());

        KeyBag bag = new KeyBag(TestCerts.EC.getPrivate());
        KeyBag parsedBag = new KeyBag();
        ASN1Tools.derDecode(bag.getEncoded(), parsedBag);
        assertEquals(TestCerts.EC.getPrivate(), parsedBag.getPrivateKey());
        assertEquals("1.2.840.113549.1.12.10.1.1", parsedBag.getOID().toString());

        PKCS12SafeBag shrouded = new JcaPKCS12SafeBagBuilder(TestCerts.RSA.getPrivate(),
                new JcePKCSPBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC).build("pw".toCharArray()))
                .build();
        // Only the bag value is taken out of the Bouncy Castle safe bag. It must survive decode
        // and re-encode byte for byte.
        byte[] der = shrouded.toASN1Structure().getBagValue().toASN1Primitive().getEncoded();
        PKCS8ShroudedKeyBag parsedShrouded = new PKCS8ShroudedKeyBag();
        ASN1Tools.derDecode(der, parsedShrouded);
        assertArrayEquals(der, parsedShrouded.getEncoded());
    }

    /**
     * Decodes an attribute's own encoding into a new untyped Attribute, giving an untyped copy of
     * the input.
     */
    private static Attribute generic(Attribute a) throws Exception {
        Attribute g = new Attribute();
        ASN1Tools.derDecode(a.getEncoded(), g);
        return g;
    }
}
