package com.ixvolix.asn1.util;

/**
 * Translates between the JCA names of the algorithms this library uses and their dotted object
 * identifiers. One table holds every algorithm: its names (the first is the name returned by
 * getName, the others are accepted aliases), its OID and, for a signature, the OID of its digest.
 */
public class JCA {

    private static final String[][] TABLE = {
        // digests
        { "SHA1|SHA-1|SHA",                             "1.3.14.3.2.26",                 null },
        { "SHA224|SHA-224",                             "2.16.840.1.101.3.4.2.4",        null },
        { "SHA256|SHA-256",                             "2.16.840.1.101.3.4.2.1",        null },
        { "SHA384|SHA-384",                             "2.16.840.1.101.3.4.2.2",        null },
        { "SHA512|SHA-512",                             "2.16.840.1.101.3.4.2.3",        null },
        { "GOST34311|GOST-34311",                       "1.2.804.2.1.1.1.1.2.1",         null },
        { "GOSTR3411|GOST3411",                         "1.2.643.2.2.9",                 null },
        { "GOSTR3411-2012-256",                         "1.2.643.7.1.1.2.2",             null },
        { "GOSTR3411-2012-512",                         "1.2.643.7.1.1.2.3",             null },
        // signatures
        { "SHA1withRSA|SHA-1withRSA",                   "1.2.840.113549.1.1.5",          "1.3.14.3.2.26" },
        { "SHA224withRSA|SHA-224withRSA",               "1.2.840.113549.1.1.14",         "2.16.840.1.101.3.4.2.4" },
        { "SHA256withRSA|SHA-256withRSA",               "1.2.840.113549.1.1.11",         "2.16.840.1.101.3.4.2.1" },
        { "SHA384withRSA|SHA-384withRSA",               "1.2.840.113549.1.1.12",         "2.16.840.1.101.3.4.2.2" },
        { "SHA512withRSA|SHA-512withRSA",               "1.2.840.113549.1.1.13",         "2.16.840.1.101.3.4.2.3" },
        { "RSASSA-PSS",                                 "1.2.840.113549.1.1.10",         null },
        { "SHA1withDSA|SHA-1withDSA",                   "1.2.840.10040.4.3",             "1.3.14.3.2.26" },
        { "SHA224withDSA|SHA-224withDSA",               "2.16.840.1.101.3.4.3.1",        "2.16.840.1.101.3.4.2.4" },
        { "SHA256withDSA|SHA-256withDSA",               "2.16.840.1.101.3.4.3.2",        "2.16.840.1.101.3.4.2.1" },
        { "SHA1withECDSA|SHA-1withECDSA",               "1.2.840.10045.4.1",             "1.3.14.3.2.26" },
        { "SHA224withECDSA|SHA-224withECDSA",           "1.2.840.10045.4.3.1",           "2.16.840.1.101.3.4.2.4" },
        { "SHA256withECDSA|SHA-256withECDSA",           "1.2.840.10045.4.3.2",           "2.16.840.1.101.3.4.2.1" },
        { "SHA384withECDSA|SHA-384withECDSA",           "1.2.840.10045.4.3.3",           "2.16.840.1.101.3.4.2.2" },
        { "SHA512withECDSA|SHA-512withECDSA",           "1.2.840.10045.4.3.4",           "2.16.840.1.101.3.4.2.3" },
        { "DSTU4145PB|GOST34311withDSTU4145PB",         "1.2.804.2.1.1.1.1.3.1.1",       "1.2.804.2.1.1.1.1.2.1" },
        { "DSTU4145ONB|GOST34311withDSTU4145ONB",       "1.2.804.2.1.1.1.1.3.1.2",       "1.2.804.2.1.1.1.1.2.1" },
        { "DSTU4145PBSTD",                              "1.2.804.2.1.1.1.1.3.1.1.1.1",   "1.2.804.2.1.1.1.1.2.1" },
        { "DSTU4145ONBSTD",                             "1.2.804.2.1.1.1.1.3.1.2.1.1",   "1.2.804.2.1.1.1.1.2.1" },
        { "GOST3411withGOST3410",                       "1.2.643.2.2.4",                 "1.2.643.2.2.9" },
        { "GOST3411withECGOST3410",                     "1.2.643.2.2.3",                 "1.2.643.2.2.9" },
        // keys
        { "RSA",                                        "1.2.840.113549.1.1.1",          null },
        { "DSA",                                        "1.2.840.10040.4.1",             null },
        { "EC",                                         "1.2.840.10045.2.1",             null },
        { "DH",                                         "1.2.840.10046.2.1",             null },
        { "DH",                                         "1.2.840.113549.1.3.1",          null },
        { "GOST34310|GOST34311withGOST34310",           "1.2.804.2.1.1.1.1.3.2",         "1.2.804.2.1.1.1.1.2.1" },
        { "GOST34310",                                  "1.2.643.2.2.20",                null },
        { "ECGostR3410",                                "1.2.643.2.2.19",                null },
        { "Gost3410-2012-256",                          "1.2.643.7.1.1.1.1",             null },
        { "Gost3410-2012-512",                          "1.2.643.7.1.1.1.2",             null },
    };

    private JCA() {
    }

    /**
     * Finds the table row for a name (any alias, case ignored) or a dotted OID, which may carry an
     * "OID." prefix; null when there is none.
     */
    private static String[] find(String alg) {
        if (alg == null)
            return null;
        if (alg.toUpperCase().startsWith("OID."))
            alg = alg.substring(4);
        for (int i = 0; i < TABLE.length; i++) {
            if (TABLE[i][1].equals(alg))
                return TABLE[i];
            String[] names = TABLE[i][0].split("\\|");
            for (int j = 0; j < names.length; j++)
                if (names[j].equalsIgnoreCase(alg))
                    return TABLE[i];
        }
        return null;
    }

    /**
     * Returns the dotted OID of an algorithm given by name or OID, or null when it is unknown.
     */
    public static String getOID(String alg) {
        String[] row = find(alg);
        return row == null ? null : row[1];
    }

    /**
     * Returns the JCA name of an algorithm given by OID or by any of its names, or null when it is
     * unknown.
     */
    public static String getName(String alg) {
        String[] row = find(alg);
        return row == null ? null : row[0].split("\\|")[0];
    }

    /**
     * Returns the dotted OID of the digest a signature algorithm (name or OID) uses, or null when
     * the algorithm is unknown or is not a signature with a fixed digest.
     */
    public static String getDigestOID(String signature) {
        String[] row = find(signature);
        return row == null ? null : row[2];
    }
}
