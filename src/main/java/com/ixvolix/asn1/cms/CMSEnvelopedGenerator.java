package com.ixvolix.asn1.cms;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants of enveloped-data generation.
 */
public class CMSEnvelopedGenerator {

    /**
     * Key-wrap algorithm OID (String) to the length in bits (Integer) of its key-encryption key:
     * AES-128/192/256 wrap (RFC 3394), 3DES wrap (RFC 3217), the GOST 28147-89 wraps (RFC 4357)
     * and the DSTU GOST 28147 wrap.
     */
    public static final Map kekLengthMap = new HashMap();

    static {
        kekLengthMap.put("2.16.840.1.101.3.4.1.5", Integer.valueOf(128));
        kekLengthMap.put("2.16.840.1.101.3.4.1.25", Integer.valueOf(192));
        kekLengthMap.put("2.16.840.1.101.3.4.1.45", Integer.valueOf(256));
        kekLengthMap.put("1.2.840.113549.1.9.16.3.6", Integer.valueOf(192));
        kekLengthMap.put("1.2.643.2.2.13.0", Integer.valueOf(256));
        kekLengthMap.put("1.2.643.2.2.13.1", Integer.valueOf(256));
        kekLengthMap.put("1.2.804.2.1.1.1.1.1.1.5", Integer.valueOf(256));
    }
}
