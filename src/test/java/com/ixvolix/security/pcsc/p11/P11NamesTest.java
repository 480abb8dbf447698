/*
 * Checks that PKCS#11 return codes and key types map to their constant names, by value or by hex
 * string.
 */
package com.ixvolix.security.pcsc.p11;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class P11NamesTest {

    @Test
    void errorNames() {
        assertEquals("CKR_KEY_NOT_ACTIVE", ErrorCodes.getName(ErrorCodes.CKR_KEY_NOT_ACTIVE));
        // Long.toHexString gives lowercase digits without padding.
        assertEquals("CKR_BAD_REQUEST", ErrorCodes.getName(
                "0x" + Long.toHexString(ErrorCodes.CKR_BAD_REQUEST)));
        // An unknown code gives an empty name.
        assertEquals("", ErrorCodes.getName(0x12345L));
    }

    @Test
    void keyTypeNames() {
        assertEquals("RSA", KeyTypes.getName(KeyTypes.CKK_RSA));
        assertEquals("DSTU4145", KeyTypes.getName(KeyTypes.CKK_DSTU4145));
        assertEquals("CDMF", KeyTypes.getName(KeyTypes.CKK_CDMF));
    }
}
