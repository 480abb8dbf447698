package com.ixvolix.asn1;

import java.util.Map;

/**
 * A registry whose map holds ASN1ObjectIdentifier keys and class names (fully qualified, or
 * relative to getPrefix()) as values; a lookup returns a new instance of the named class.
 */
public abstract class AbstractOIDRegistry extends OIDRegistry {

    private static final long serialVersionUID = 1L;

    /**
     * @param parent the registry asked when this one maps nothing to an identifier, or null
     */
    public AbstractOIDRegistry(OIDRegistry parent) {
        super(parent);
    }

    /** The map of identifiers to class names. */
    protected abstract Map getOIDMap();

    /** The package of relative class names as a path with a trailing slash ("a/b/"). */
    protected abstract String getPrefix();

    protected ASN1Type getLocalASN1Type(ASN1ObjectIdentifier oid) {
        return getLocalASN1Type(oid, getOIDMap());
    }

    /**
     * Returns a new instance of the class map names for oid, or null if map has no entry.
     *
     * @throws IllegalStateException if the class cannot be loaded or instantiated
     */
    protected ASN1Type getLocalASN1Type(ASN1ObjectIdentifier oid, Map map) {
        String name = (String) map.get(oid);
        if (name == null) {
            return null;
        }
        if (name.indexOf('.') < 0) {
            name = getPrefix().replace('/', '.') + name;
        }
        try {
            return (ASN1Type) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create " + name + " for " + oid + ": " + e, e);
        }
    }
}
