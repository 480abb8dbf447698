/*
 * Gives ISO 7816-4 instruction bytes as named constants and maps each to a printable name. The
 * name table is filled once when the class loads, and getINSCommandName reads from it.
 */
package com.ixvolix.security.pcsc;

import java.util.Hashtable;

/**
 * This class contains APDU instruction codes from ISO 7816-4.
 */
public final class ApduCommands {

	/** ISO 7816 class byte. */
	public static final byte CLA_ISO7816 = (byte) 0x00;

	
	/** Instruction codes. */
	public static final byte INS_ERASE_BINARY = (byte) 0x0E;
    public static final byte INS_VERIFY = (byte) 0x20;
    public static final byte INS_MANAGE_SECURITY_ENVIRONMENT = (byte) 0x22;
    public static final byte INS_CHANGE_REFERENCE_DATA = (byte) 0x24;
    public static final byte INS_DISABLE_VERIFICATION_REQUIREMENT = (byte) 0x26;
    public static final byte INS_ENABLE_VERIFICATION_REQUIREMENT = (byte) 0x28;
    public static final byte INS_PERFORM_SECURITY_OPERATION = (byte) 0x2A;
    public static final byte INS_RESET_RETRY_COUNTER = (byte) 0x2C;
    public static final byte INS_ACTIVATE_FILE = (byte) 0x44;
    public static final byte INS_GENERATE_PUBLIC_KEY_PAIR = (byte) 0x46;
    public static final byte INS_MANAGE_CHANNEL = (byte) 0x70;
    /**
     * MUTUAL AUTHENTICATE and EXTERNAL AUTHENTICATE both hold 0x82, so the two constants are equal
     * and cannot be told apart by value.
     */
    public static final byte INS_MUTUAL_AUTHENTICATE = (byte) 0x82;
    public static final byte INS_EXTERNAL_AUTHENTICATE = (byte) 0x82;
    public static final byte INS_GET_CHALLENGE = (byte) 0x84;
    public static final byte INS_INTERNAL_AUTHENTICATE = (byte) 0x88;
    public static final byte INS_SELECT_FILE = (byte) 0xA4;
    public static final byte INS_READ_BINARY = (byte) 0xB0;
    public static final byte INS_READ_RECORD = (byte) 0xB2;
    public static final byte INS_GET_DATA = (byte) 0xCA;
    public static final byte INS_WRITE_BINARY = (byte) 0xD0;
    public static final byte INS_WRITE_RECORD = (byte) 0xD2;
    public static final byte INS_UPDATE_BINARY = (byte) 0xD6;
    public static final byte INS_PUT_DATA = (byte) 0xDA;
    public static final byte INS_UPDATE_RECORD = (byte) 0xDC;
    public static final byte INS_CREATE_FILE = (byte) 0xE0;
    public static final byte INS_APPEND_RECORD = (byte) 0xE2;

	
    /** mapping between commands and names. */
    private static final Hashtable<Byte, String> NAMES_TABLE = new Hashtable<Byte, String>();


    static {
        // Keys are the autoboxed signed byte values, so 0xA4 is stored as -92. Lookups made with
        // the same constants match because they go through the same cast.
        NAMES_TABLE.put(INS_ACTIVATE_FILE, "ACTIVATE FILE");
        NAMES_TABLE.put(INS_APPEND_RECORD, "APPEND RECORD");
        NAMES_TABLE.put(INS_CHANGE_REFERENCE_DATA, "CHANGE REFERENCE DATA");
        NAMES_TABLE.put(INS_CREATE_FILE, "CREATE FILE");        
        // This 0x82 entry is replaced by the MUTUAL AUTHENTICATE put further down, because both
        // constants are the same key.
        NAMES_TABLE.put(INS_EXTERNAL_AUTHENTICATE, "EXTERNAL AUTHENTICATE");
        NAMES_TABLE.put(INS_GET_CHALLENGE, "GET CHALLENGE");        
        NAMES_TABLE.put(INS_MANAGE_SECURITY_ENVIRONMENT, "MANAGE SECURITY ENVIRONMENT");
        NAMES_TABLE.put(INS_PERFORM_SECURITY_OPERATION, "PERFORM SECURITY OPERATION");
        NAMES_TABLE.put(INS_SELECT_FILE, "SELECT FILE");
        
        NAMES_TABLE.put(INS_DISABLE_VERIFICATION_REQUIREMENT, "DISABLE VERIFICATION REQUIREMENT");
        NAMES_TABLE.put(INS_ENABLE_VERIFICATION_REQUIREMENT, "ENABLE VERIFICATION REQUIREMENT");
        NAMES_TABLE.put(INS_RESET_RETRY_COUNTER, "RESET RETRY COUNTER");
        NAMES_TABLE.put(INS_GENERATE_PUBLIC_KEY_PAIR, "GENERATE PUBLIC KEY PAIR");        
        // Overwrites the 0x82 entry, so a lookup with either authenticate constant returns "MUTUAL
        // AUTHENTICATE".
        NAMES_TABLE.put(INS_MUTUAL_AUTHENTICATE, "MUTUAL AUTHENTICATE");
        
        NAMES_TABLE.put(INS_READ_BINARY, "READ BINARY");
        NAMES_TABLE.put(INS_WRITE_BINARY, "WRITE BINARY");
        NAMES_TABLE.put(INS_UPDATE_BINARY, "UPDATE BINARY");
        NAMES_TABLE.put(INS_ERASE_BINARY, "ERASE BINARY");
        NAMES_TABLE.put(INS_READ_RECORD, "READ RECORD");
        NAMES_TABLE.put(INS_WRITE_RECORD, "WRITE RECORD");
        NAMES_TABLE.put(INS_UPDATE_RECORD, "UPDATE RECORD");
        // GET DATA and PUT DATA are listed next to the binary and record commands, but their
        // position has no effect because each put is keyed only by its byte.
        NAMES_TABLE.put(INS_GET_DATA, "GET DATA");
        NAMES_TABLE.put(INS_PUT_DATA, "PUT DATA");
        NAMES_TABLE.put(INS_VERIFY, "VERIFY");
        
        NAMES_TABLE.put(INS_INTERNAL_AUTHENTICATE, "INTERNAL AUTHENTICATE");
        NAMES_TABLE.put(INS_MANAGE_CHANNEL, "MANAGE CHANNEL");
    }

    /**
     * Gets the name of a command.
     *
     * @param INS a command
     * @return a name for the corresponded command
     */
    public static String getINSCommandName(final byte INS) {
        // Boxes the byte and looks it up in the table. A code with no entry, such as 0x00, yields
        // null rather than an empty string, so callers that print the result should handle null.
        return NAMES_TABLE.get(INS);
    }
}
