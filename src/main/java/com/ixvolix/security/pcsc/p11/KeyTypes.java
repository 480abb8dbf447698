/*
 * Gives names to PKCS#11 key type codes. The code holds numeric constants, a static map from code
 * to name filled once when the class loads, and getName, which looks a code up and returns an
 * empty string for any code not in the map. Some constants share a value, so the map holds fewer
 * names than there are constants. For a shared code, the name returned is the one put last.
 */
package com.ixvolix.security.pcsc.p11;

import java.util.HashMap;

public class KeyTypes {

    public static final long CKK_RSA = 0x00;
    public static final long CKK_DSA = 0x01;
    public static final long CKK_DH = 0x02;
    public static final long CKK_ECDSA = 0x03;
    /**
     * CKK_EC repeats the value of CKK_ECDSA, so both constants refer to the same key type code,
     * 0x03.
     */
    public static final long CKK_EC = 0x03;
    public static final long CKK_X9_42_DH = 0x04;
    public static final long CKK_KEA = 0x05;
    public static final long CKK_GENERIC_SECRET = 0x10;
    public static final long CKK_RC2 = 0x11;
    public static final long CKK_RC4 = 0x12;
    public static final long CKK_RC5 = 0x19;
    public static final long CKK_DES = 0x13;
    public static final long CKK_DES2 = 0x14;
    public static final long CKK_DES3 = 0x15;
    public static final long CKK_CAST = 0x16;
    public static final long CKK_CAST3 = 0x17;
    public static final long CKK_CAST5 = 0x18;
    public static final long CKK_CAST128 = 0x18;
    public static final long CKK_IDEA = 0x1A;
    public static final long CKK_SKIPJACK = 0x1B;
    public static final long CKK_BATON = 0x1C;
    public static final long CKK_JUNIPER = 0x1D;
    public static final long CKK_CDMF = 0x1E;
    public static final long CKK_AES = 0x1F;
    public static final long CKK_ARIA = 0x26;
    /**
     * The L suffix keeps the base positive as a long, so the two vendor codes below are 0x80420111
     * and 0x80420131 rather than sign-extended values.
     */
    public static final long CKK_VENDOR_DEFINED = 0x80000000L;
    public static final long CKK_GOST28147 = CKK_VENDOR_DEFINED | 0x420111;
    public static final long CKK_DSTU4145 = CKK_VENDOR_DEFINED | 0x420131;

    private static HashMap<Long, String> table = new HashMap<Long, String>();

    static {
        table.put(CKK_RSA, "RSA");
        table.put(CKK_DSA, "DSA");
        table.put(CKK_DH, "DH");
        // The EC put just below reuses key 0x03 and replaces this entry, so getName(0x03) returns
        // "EC". In the same way, CAST128 replaces CAST5 for key 0x18.
        table.put(CKK_ECDSA, "ECDSA");
        table.put(CKK_EC, "EC");
        table.put(CKK_X9_42_DH, "X9_42_DH");
        table.put(CKK_KEA, "KEA");
        table.put(CKK_GENERIC_SECRET, "GENERIC_SECRET");
        table.put(CKK_RC2, "RC2");
        table.put(CKK_RC4, "RC4");
        table.put(CKK_RC5, "RC5");
        table.put(CKK_DES, "DES");
        table.put(CKK_DES2, "DES2");
        table.put(CKK_DES3, "DES3");
        table.put(CKK_CAST, "CAST");
        table.put(CKK_CAST3, "CAST3");
        table.put(CKK_CAST5, "CAST5");
        table.put(CKK_CAST128, "CAST128");
        table.put(CKK_IDEA, "IDEA");
        table.put(CKK_SKIPJACK, "SKIPJACK");
        table.put(CKK_BATON, "BATON");
        table.put(CKK_JUNIPER, "JUNIPER");
        table.put(CKK_CDMF, "CDMF");
        table.put(CKK_ARIA, "ARIA");
        table.put(CKK_AES, "AES");
        table.put(CKK_GOST28147, "GOST28147");
        table.put(CKK_DSTU4145, "DSTU4145");
    }


    /**
     * Unknown codes, including CKK_VENDOR_DEFINED itself, give an empty string, never null.
     */
    public static String getName(long value) {
        if (table.containsKey(value)) {
            return table.get(value);
        }
        return "";
    }

}
