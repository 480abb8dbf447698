/*
 * Resolves ASN.1 object identifiers to the names of the classes that represent the values they
 * label; the entries here point at CMS, PKCS#12 bag and attribute classes. A static initializer
 * fills one shared map and then builds a default instance over the global registry. Each instance
 * hands that same map to its base class through getOIDMap and getLocalASN1Type.
 */
package com.ixvolix.asn1.pkcs;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.AbstractOIDRegistry;
import com.ixvolix.asn1.OIDRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PKCSRegistry extends AbstractOIDRegistry {

    private static final long serialVersionUID = 5607514535770892037L;
    private static final String PREFIX = "com/ixvolix/asn1/pkcs/";
    /**
     * Static and wrapped for synchronized access, so every instance shares and sees the same
     * entries. Keys are ASN1ObjectIdentifier instances and values are fully qualified class names.
     */
    private static Map map_ = Collections.synchronizedMap(new HashMap());
    private static PKCSRegistry default_;

    static {
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.9.3"), "com.ixvolix.asn1.ASN1ObjectIdentifier");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.9.4"), "com.ixvolix.asn1.ASN1OctetString");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.9.5"), "com.ixvolix.asn1.ASN1UTCTime");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.9.6"), "com.ixvolix.asn1.cms.SignerInfo");

        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.7.1"), "com.ixvolix.asn1.cms.Data");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.7.2"), "com.ixvolix.asn1.cms.SignedData");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.7.3"), "com.ixvolix.asn1.cms.EnvelopedData");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.7.4"), "com.ixvolix.asn1.cms.SignedAndEnvelopedData");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.7.5"), "com.ixvolix.asn1.cms.DigestedData");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.7.6"), "com.ixvolix.asn1.cms.EncryptedData");

        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.1"), "com.ixvolix.asn1.pkcs12.KeyBag");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.2"), "com.ixvolix.asn1.pkcs12.PKCS8ShroudedKeyBag");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.3"), "com.ixvolix.asn1.pkcs12.CertBag");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.4"), "com.ixvolix.asn1.pkcs12.CrlBag");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.5"), "com.ixvolix.asn1.pkcs12.SecretBag");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.6"), "com.ixvolix.asn1.pkcs12.SafeContents");

        // Several OIDs map to the same class name, which is allowed because the map is keyed by
        // OID.
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.9.22.1"), "com.ixvolix.asn1.ASN1OctetString");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.9.23"), "com.ixvolix.asn1.ASN1OctetString");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.9.20"), "com.ixvolix.asn1.pkcs12.FriendlyName");
        map_.put(new ASN1ObjectIdentifier("1.2.840.113549.1.9.21"), "com.ixvolix.asn1.pkcs12.LocalKeyId");
        
        // This is the same OID string as CscaMasterList.OID, but here it resolves to a plain octet
        // string.
        map_.put(new ASN1ObjectIdentifier("2.23.136.1.1.2"), "com.ixvolix.asn1.ASN1OctetString");

        // Created last, after map_'s initializer and all the puts above have run, so the map is
        // fully populated by the time the default instance exists.
        default_ = new PKCSRegistry(OIDRegistry.getGlobalOIDRegistry());

    }

    public PKCSRegistry() {
        // Passes null as the parent registry, unlike the default instance, which is built over the
        // global one.
        this(null);
    }

    public PKCSRegistry(OIDRegistry oidreg) {
        super(oidreg);
    }

    protected Map getOIDMap() {
        return map_;
    }

    protected String getPrefix() {
        return PREFIX;
    }

    protected ASN1Type getLocalASN1Type(ASN1ObjectIdentifier id) {
        return getLocalASN1Type(id, map_);
    }
    
    public static OIDRegistry getDefaultRegistry() {
        return default_;
    }
 
}
