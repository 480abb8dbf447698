/*
 * Checks the text lookups for smart-card APDUs: instruction bytes to command names, and two-byte
 * status words, given as a short or as four hex digits, to message texts.
 */
package com.ixvolix.security.pcsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ApduTextsTest {

    @Test
    void instructionNames() {
        assertEquals("SELECT FILE", ApduCommands.getINSCommandName((byte) 0xA4));
        assertEquals("MUTUAL AUTHENTICATE", ApduCommands.getINSCommandName((byte) 0x82));
        assertEquals("UPDATE BINARY", ApduCommands.getINSCommandName((byte) 0xD6));
        assertEquals("UPDATE RECORD", ApduCommands.getINSCommandName((byte) 0xDC));
        // An unassigned instruction byte gives null, not an empty name.
        assertNull(ApduCommands.getINSCommandName((byte) 0x01));
    }

    @Test
    void statusWordTexts() {
        // Built with the English locale before the static lookups; the instance itself is not
        // kept.
        new ApduSW(Locale.ENGLISH);
        String ok = ApduSW.getMessage((short) 0x9000);
        assertFalse(ok.isEmpty());
        // The short and the hex-string form of a status word must resolve to the same text.
        assertEquals(ok, ApduSW.getMessage("9000"));
        assertEquals(ApduSW.getMessage("6A82"), ApduSW.getMessage((short) 0x6A82));
        assertFalse(ApduSW.getMessage((short) 0x6A82).isEmpty());
        // 61nn and 6Cnn share one text each, 6100 and 6C00 have their own
        assertEquals(ApduSW.getMessage("61FF"), ApduSW.getMessage((short) 0x6110));
        assertEquals(ApduSW.getMessage((short) 0x6C05), ApduSW.getMessage("6C05"));
        assertFalse(ApduSW.getMessage("6C05").equals(ApduSW.getMessage("6C00")));
        assertFalse(ApduSW.getMessage("63C2").isEmpty());
        // An unknown status word gives an empty string, unlike the null for an unknown
        // instruction.
        assertEquals("", ApduSW.getMessage((short) 0x1234));
    }
}
