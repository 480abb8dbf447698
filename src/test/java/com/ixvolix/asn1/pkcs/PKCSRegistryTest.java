/*
 * Checks the default PKCS OID registry. Known OIDs must map to the expected ASN.1 types, and each
 * lookup must give a new object. An unregistered OID must give null, and every OID in the
 * registry's own map must produce an instance.
 */
package com.ixvolix.asn1.pkcs;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1UTCTime;
import com.ixvolix.asn1.OIDRegistry;
import org.junit.jupiter.api.Test;

class PKCSRegistryTest {

    @Test
    void lookupGivesFreshInstances() {
        OIDRegistry reg = PKCSRegistry.getDefaultRegistry();
        ASN1ObjectIdentifier digest = new ASN1ObjectIdentifier("1.2.840.113549.1.9.4");
        assertInstanceOf(ASN1OctetString.class, reg.getASN1Type(digest));
        // Two lookups of the same OID must return distinct objects, so decoding into one result
        // cannot change another.
        assertNotSame(reg.getASN1Type(digest), reg.getASN1Type(digest));
        assertInstanceOf(ASN1UTCTime.class, reg.getASN1Type(new ASN1ObjectIdentifier("1.2.840.113549.1.9.5")));
        assertNull(reg.getASN1Type(new ASN1ObjectIdentifier("1.2.3.4")));
        // every class the map names loads
        for (Object oid : new PKCSRegistry(null).getOIDMap().keySet()) {
            assertNotNull(reg.getASN1Type((ASN1ObjectIdentifier) oid), oid.toString());
        }
    }
}
