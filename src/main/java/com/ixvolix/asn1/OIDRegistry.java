package com.ixvolix.asn1;

import java.io.Serializable;

/**
 * Maps object identifiers to ASN.1 types. getASN1Type looks an identifier up in this registry,
 * then in its parent. The global registry maps nothing and is the usual parent.
 */
public class OIDRegistry implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final OIDRegistry global_ = new OIDRegistry(null);

    private OIDRegistry parent_;

    /**
     * @param parent the registry asked when this one maps nothing to an identifier, or null
     */
    protected OIDRegistry(OIDRegistry parent) {
        parent_ = parent;
    }

    public static OIDRegistry getGlobalOIDRegistry() {
        return global_;
    }

    /**
     * Returns a new instance of the type mapped to oid here or in a parent registry, or null if
     * none maps it.
     */
    public ASN1Type getASN1Type(ASN1ObjectIdentifier oid) {
        ASN1Type t = getLocalASN1Type(oid);
        if (t == null && parent_ != null) {
            t = parent_.getASN1Type(oid);
        }
        return t;
    }

    /**
     * Returns a new instance of the type this registry itself maps to oid, or null.
     */
    protected ASN1Type getLocalASN1Type(ASN1ObjectIdentifier oid) {
        return null;
    }
}
