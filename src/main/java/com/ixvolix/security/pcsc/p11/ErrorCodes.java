/*
 * Turns numeric PKCS#11 return codes in the vendor-defined range into the names of their
 * constants, for messages and logs. Each constant is the CKR_VENDOR_DEFINED base ORed with an
 * offset. The static initializer loads every registered code into one shared map when the class is
 * first used. The two getName overloads only read that map: one takes the code as a number, the
 * other as a hex string with a two-character prefix. Nothing is added to or removed from the map
 * after initialization, and a code that is not in it yields an empty string rather than null.
 */
package com.ixvolix.security.pcsc.p11;

import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.util.HashMap;

public class ErrorCodes {

    /**
     * Keyed by the full 64-bit code value and written only by the static block below. A constant
     * that is declared but never put here resolves to an empty name; CKR_VENDOR_DEFINED itself is
     * such a constant, so getName(0x80000000L) returns "".
     */
    private static HashMap<Long, String> table = new HashMap<Long, String>();
    /**
     * The L suffix keeps this value at +2147483648. Without it, 0x80000000 would be the int
     * Integer.MIN_VALUE, which widens to the long 0xFFFFFFFF80000000. Every constant ORed from it,
     * and every map key, would then change.
     */
    public static final long CKR_VENDOR_DEFINED = 0x80000000L;
    /**
     * The int offset widens to long before the OR, and the base only adds the top bit of the low
     * 32 bits. For example, 0x80000000 | 0x420401 = 0x80420401, the key stored for this code.
     */
    public static final long CKR_COUNTER_NOT_FOUND = CKR_VENDOR_DEFINED | 0x420401;
    public static final long CKR_SECRET_KEY_NOT_FOUND = CKR_VENDOR_DEFINED
            | 0x420402;
    public static final long CKR_SBOX_NOT_FOUND = CKR_VENDOR_DEFINED | 0x420403;
    public static final long CKR_PRIVATE_KEY_NOT_FOUND = CKR_VENDOR_DEFINED
            | 0x420404;
    public static final long CKR_PUBLIC_KEY_NOT_FOUND = CKR_VENDOR_DEFINED
            | 0x420405;
    public static final long CKR_EC_PARAMS_NOT_FOUND = CKR_VENDOR_DEFINED
            | 0x420406;
    public static final long CKR_28147_CONTEXT_BAD = CKR_VENDOR_DEFINED | 0x420407;
    public static final long CKR_34311_CONTEXT_BAD = CKR_VENDOR_DEFINED | 0x420408;
    public static final long CKR_EC_PARAMS_INVALID = CKR_VENDOR_DEFINED | 0x420409;
    public static final long CKR_CURVE_DATA_INVALID = CKR_VENDOR_DEFINED | 0x420410;
    public static final long CKR_OPENSSL_CONVERT_LOSS = CKR_VENDOR_DEFINED | 0x420411;
    public static final long CKR_OPENSSL_OPERATION_LOSS = CKR_VENDOR_DEFINED | 0x420412;
    public static final long CKR_EC_KEY_INVALID = CKR_VENDOR_DEFINED | 0x420413;
    public static final long CKR_EC_POINT_INVALID = CKR_VENDOR_DEFINED | 0x420414;
    public static final long CKR_KEY_DECRYPT_LOSS = CKR_VENDOR_DEFINED | 0x420415;
    public static final long CKR_ID_ALREADY_EXIST = CKR_VENDOR_DEFINED | 0x420416;
    public static final long CKR_EC_PARAMS_DIFFERENT = CKR_VENDOR_DEFINED | 0x420417;
    public static final long CKR_OID_INCORRECT = CKR_VENDOR_DEFINED | 0x420418;
    public static final long CKR_DIAGNOSTIC_ERROR = CKR_VENDOR_DEFINED | 0x420419;
    public static final long CKR_ATTRIBUTE_ALREADY_EXIST = CKR_VENDOR_DEFINED | 0x420420;
    /**
     * From here on the offsets are small, so the OR again only sets the top bit of the low 32
     * bits. For example, 0x0100 becomes 0x80000100 and 0x2010 becomes 0x80002010.
     */
    public static final long CKR_ERACOM_ERROR = CKR_VENDOR_DEFINED | 0x0100;
    public static final long CKR_TIME_STAMP = CKR_VENDOR_DEFINED | 0x0101;
    public static final long CKR_ACCESS_DENIED = CKR_VENDOR_DEFINED | 0x0102;
    public static final long CKR_CRYPTOKI_UNUSABLE = CKR_VENDOR_DEFINED | 0x0103;
    public static final long CKR_ENCODE_ERROR = CKR_VENDOR_DEFINED | 0x0104;
    public static final long CKR_V_CONFIG = CKR_VENDOR_DEFINED | 0x0105;
    public static final long CKR_SO_NOT_LOGGED_IN = CKR_VENDOR_DEFINED | 0x0106;
    public static final long CKR_CERT_NOT_VALIDATED = CKR_VENDOR_DEFINED | 0x0107;
    public static final long CKR_PIN_ALREADY_INITIALIZED = CKR_VENDOR_DEFINED | 0x0108;
    public static final long CKR_REMOTE_SERVER_ERROR = CKR_VENDOR_DEFINED | 0x010A;
    public static final long CKR_CSA_HW_ERROR = CKR_VENDOR_DEFINED | 0x010B;
    public static final long CKR_NO_CHALLENGE = CKR_VENDOR_DEFINED | 0x0110;
    public static final long CKR_RESPONSE_INVALID = CKR_VENDOR_DEFINED | 0x0111;
    public static final long CKR_EVENT_LOG_NOT_FULL = CKR_VENDOR_DEFINED | 0x0113;
    public static final long CKR_OBJECT_READ_ONLY = CKR_VENDOR_DEFINED | 0x0114;
    public static final long CKR_TOKEN_READ_ONLY = CKR_VENDOR_DEFINED | 0x0115;
    public static final long CKR_TOKEN_NOT_INITIALIZED = CKR_VENDOR_DEFINED | 0x0116;
    public static final long CKR_NOT_ADMIN_TOKEN = CKR_VENDOR_DEFINED | 0x0117;
    public static final long CKR_CERTIFICATE_NOT_YET_ACTIVE = CKR_VENDOR_DEFINED
            | 0x0120;
    public static final long CKR_CERTIFICATE_EXPIRED = CKR_VENDOR_DEFINED
            | 0x0121;
    public static final long CKR_AUTHENTICATION_REQUIRED = CKR_VENDOR_DEFINED
            | 0x0130;
    public static final long CKR_OPERATION_NOT_PERMITTED = CKR_VENDOR_DEFINED
            | 0x0131;
    public static final long CKR_PKCS12_DECODE = CKR_VENDOR_DEFINED | 0x0132;
    public static final long CKR_PKCS12_UNSUPPORTED_SAFEBAG_TYPE = CKR_VENDOR_DEFINED
            | 0x0133;
    public static final long CKR_PKCS12_UNSUPPORTED_PRIVACY_MODE = CKR_VENDOR_DEFINED
            | 0x0134;
    public static final long CKR_PKCS12_UNSUPPORTED_INTEGRITY_MODE = CKR_VENDOR_DEFINED
            | 0x0135;
    public static final long CKR_KEY_NOT_ACTIVE = CKR_VENDOR_DEFINED | 0x0136;
    public static final long CKR_ET_NOT_ODD_PARITY = CKR_VENDOR_DEFINED | 0x0140;
    public static final long CKR_HOST_ERROR = CKR_VENDOR_DEFINED | 0x01000;
    public static final long CKR_BAD_REQUEST = CKR_VENDOR_DEFINED | 0x01001;
    public static final long CKR_BAD_ATTRIBUTE_PACKING = CKR_VENDOR_DEFINED
            | 0x01002;
    public static final long CKR_BAD_ATTRIBUTE_COUNT = CKR_VENDOR_DEFINED
            | 0x01003;
    public static final long CKR_BAD_PARAM_PACKING = CKR_VENDOR_DEFINED
            | 0x01004;
    public static final long CKR_EXTERN_DCP_ERROR = CKR_VENDOR_DEFINED | 0x1386;
    public static final long CKR_HIMK_NOT_FOUND = CKR_VENDOR_DEFINED | 0x1400;
    /**
     * The parentheses around these expressions change nothing, because the OR is the whole
     * right-hand side of the assignment either way.
     */
    public static final long CKR_MSG_ERROR = (CKR_VENDOR_DEFINED | 0x300);
    public static final long CKR_CANNOT_DERIVE_KEYS = (CKR_VENDOR_DEFINED | 0x381);
    public static final long CKR_BAD_REQ_SIGNATURE = (CKR_VENDOR_DEFINED | 0x382);
    public static final long CKR_BAD_REPLY_SIGNATURE = (CKR_VENDOR_DEFINED
            | 0x383);
    public static final long CKR_SMS_ERROR = (CKR_VENDOR_DEFINED | 0x384);
    public static final long CKR_BAD_PROTECTION = (CKR_VENDOR_DEFINED | 0x385);
    public static final long CKR_DEVICE_RESET = (CKR_VENDOR_DEFINED | 0x386);
    public static final long CKR_NO_SESSION_KEYS = (CKR_VENDOR_DEFINED | 0x387);
    public static final long CKR_BAD_REPLY = (CKR_VENDOR_DEFINED | 0x388);
    public static final long CKR_KEY_ROLLOVER = (CKR_VENDOR_DEFINED | 0x389);
    /**
     * These two are declared after the 0x38x group but hold lower values, 0x80000310 and
     * 0x80000311. Declaration order has no effect on the lookup, which goes only by value.
     */
    public static final long CKR_NEED_IV_UPDATE = (CKR_VENDOR_DEFINED | 0x310);
    public static final long CKR_DUPLICATE_IV_FOUND = (CKR_VENDOR_DEFINED | 0x311);
    public static final long CKR_WLD_ERROR = (CKR_VENDOR_DEFINED | 0x2000);
    public static final long CKR_WLD_CONFIG_NOT_FOUND = (CKR_VENDOR_DEFINED | 0x2001);
    public static final long CKR_WLD_CONFIG_ITEM_READ_FAILED = (CKR_VENDOR_DEFINED | 0x2002);
    public static final long CKR_WLD_CONFIG_NO_TOKEN_LABEL = (CKR_VENDOR_DEFINED | 0x2003);
    public static final long CKR_WLD_CONFIG_TOKEN_LABEL_LEN = (CKR_VENDOR_DEFINED | 0x2004);
    public static final long CKR_WLD_CONFIG_TOKEN_SERIAL_NUM_LEN = (CKR_VENDOR_DEFINED | 0x2005);
    public static final long CKR_WLD_CONFIG_SLOT_DESCRIPTION_LEN = (CKR_VENDOR_DEFINED | 0x2006);
    public static final long CKR_WLD_CONFIG_ITEM_FORMAT_INVALID = (CKR_VENDOR_DEFINED | 0x2007);
    public static final long CKR_WLD_LOGIN_CACHE_INCONSISTENT = (CKR_VENDOR_DEFINED | 0x2010);


    static {
        // HashMap.put replaces an earlier name if two keys are equal, so a new constant that
        // reused an existing value would silently rename that code. The values declared above are
        // all distinct, so each put adds its own entry.
        table.put(CKR_COUNTER_NOT_FOUND, "CKR_COUNTER_NOT_FOUND");
        table.put(CKR_SECRET_KEY_NOT_FOUND,
                "CKR_SECRET_KEY_NOT_FOUND");
        table.put(CKR_SBOX_NOT_FOUND, "CKR_SBOX_NOT_FOUND");
        table.put(CKR_PRIVATE_KEY_NOT_FOUND,
                "CKR_PRIVATE_KEY_NOT_FOUND");
        table.put(CKR_PUBLIC_KEY_NOT_FOUND,
                "CKR_PUBLIC_KEY_NOT_FOUND");
        table.put(CKR_EC_PARAMS_NOT_FOUND,
                "CKR_EC_PARAMS_NOT_FOUND");
        table.put(CKR_28147_CONTEXT_BAD, "CKR_28147_CONTEXT_BAD");
        table.put(CKR_34311_CONTEXT_BAD, "CKR_34311_CONTEXT_BAD");
        table.put(CKR_EC_PARAMS_INVALID, "CKR_EC_PARAMS_INVALID");
        table.put(CKR_CURVE_DATA_INVALID, "CKR_CURVE_DATA_INVALID");
        table.put(CKR_OPENSSL_CONVERT_LOSS, "CKR_OPENSSL_CONVERT_LOSS");
        table.put(CKR_OPENSSL_OPERATION_LOSS, "CKR_OPENSSL_OPERATION_LOSS");
        table.put(CKR_EC_KEY_INVALID, "CKR_EC_KEY_INVALID");
        table.put(CKR_EC_POINT_INVALID, "CKR_EC_POINT_INVALID");
        table.put(CKR_KEY_DECRYPT_LOSS, "CKR_KEY_DECRYPT_LOSS");
        table.put(CKR_ID_ALREADY_EXIST, "CKR_ID_ALREADY_EXIST");
        table.put(CKR_EC_PARAMS_DIFFERENT, "CKR_EC_PARAMS_DIFFERENT");
        table.put(CKR_OID_INCORRECT, "CKR_OID_INCORRECT");
        table.put(CKR_DIAGNOSTIC_ERROR, "CKR_DIAGNOSTIC_ERROR");
        table.put(CKR_ATTRIBUTE_ALREADY_EXIST, "CKR_ATTRIBUTE_ALREADY_EXIST");
        // ORing in CKR_VENDOR_DEFINED again changes nothing. For
        // example, 0x80000000 | 0x80000100 is still 0x80000100, the key of CKR_ERACOM_ERROR.
        table.put(CKR_VENDOR_DEFINED | CKR_ERACOM_ERROR, "CKR_ERACOM_ERROR");
        table.put(CKR_VENDOR_DEFINED | CKR_TIME_STAMP, "CKR_TIME_STAMP");
        table.put(CKR_VENDOR_DEFINED | CKR_ACCESS_DENIED, "CKR_ACCESS_DENIED");
        table.put(CKR_VENDOR_DEFINED | CKR_CRYPTOKI_UNUSABLE, "CKR_CRYPTOKI_UNUSABLE");
        table.put(CKR_VENDOR_DEFINED | CKR_ENCODE_ERROR, "CKR_ENCODE_ERROR");
        table.put(CKR_VENDOR_DEFINED | CKR_V_CONFIG, "CKR_V_CONFIG");
        table.put(CKR_VENDOR_DEFINED | CKR_SO_NOT_LOGGED_IN, "CKR_SO_NOT_LOGGED_IN");
        table.put(CKR_VENDOR_DEFINED | CKR_CERT_NOT_VALIDATED, "CKR_CERT_NOT_VALIDATED");
        table.put(CKR_VENDOR_DEFINED | CKR_PIN_ALREADY_INITIALIZED, "CKR_PIN_ALREADY_INITIALIZED");
        table.put(CKR_VENDOR_DEFINED | CKR_REMOTE_SERVER_ERROR, "CKR_REMOTE_SERVER_ERROR");
        table.put(CKR_VENDOR_DEFINED | CKR_CSA_HW_ERROR, "CKR_CSA_HW_ERROR");
        table.put(CKR_VENDOR_DEFINED | CKR_NO_CHALLENGE, "CKR_NO_CHALLENGE");
        table.put(CKR_VENDOR_DEFINED | CKR_RESPONSE_INVALID, "CKR_RESPONSE_INVALID");
        table.put(CKR_VENDOR_DEFINED | CKR_EVENT_LOG_NOT_FULL, "CKR_EVENT_LOG_NOT_FULL");
        table.put(CKR_VENDOR_DEFINED | CKR_OBJECT_READ_ONLY, "CKR_OBJECT_READ_ONLY");
        table.put(CKR_VENDOR_DEFINED | CKR_TOKEN_READ_ONLY, "CKR_TOKEN_READ_ONLY");
        table.put(CKR_VENDOR_DEFINED | CKR_TOKEN_NOT_INITIALIZED, "CKR_TOKEN_NOT_INITIALIZED");
        table.put(CKR_VENDOR_DEFINED | CKR_NOT_ADMIN_TOKEN, "CKR_NOT_ADMIN_TOKEN");
        table.put(CKR_VENDOR_DEFINED | CKR_CERTIFICATE_NOT_YET_ACTIVE,
                "CKR_CERTIFICATE_NOT_YET_ACTIVE");
        table.put(CKR_VENDOR_DEFINED | CKR_CERTIFICATE_EXPIRED, "CKR_CERTIFICATE_EXPIRED");
        table.put(CKR_VENDOR_DEFINED | CKR_AUTHENTICATION_REQUIRED,
                "CKR_AUTHENTICATION_REQUIRED");
        table.put(CKR_VENDOR_DEFINED | CKR_OPERATION_NOT_PERMITTED,
                "CKR_OPERATION_NOT_PERMITTED");
        table.put(CKR_VENDOR_DEFINED | CKR_PKCS12_DECODE, "CKR_PKCS12_DECODE");
        table.put(CKR_VENDOR_DEFINED | CKR_PKCS12_UNSUPPORTED_SAFEBAG_TYPE,
                "CKR_PKCS12_UNSUPPORTED_SAFEBAG_TYPE");
        table.put(CKR_VENDOR_DEFINED | CKR_PKCS12_UNSUPPORTED_PRIVACY_MODE,
                "CKR_PKCS12_UNSUPPORTED_PRIVACY_MODE");
        table.put(CKR_VENDOR_DEFINED | CKR_PKCS12_UNSUPPORTED_INTEGRITY_MODE,
                "CKR_PKCS12_UNSUPPORTED_INTEGRITY_MODE");
        table.put(CKR_VENDOR_DEFINED | CKR_KEY_NOT_ACTIVE, "CKR_KEY_NOT_ACTIVE");
        table.put(CKR_VENDOR_DEFINED | CKR_ET_NOT_ODD_PARITY, "CKR_ET_NOT_ODD_PARITY");
        table.put(CKR_VENDOR_DEFINED | CKR_HOST_ERROR, "CKR_HOST_ERROR");
        table.put(CKR_VENDOR_DEFINED | CKR_BAD_REQUEST, "CKR_BAD_REQUEST");
        table.put(CKR_VENDOR_DEFINED | CKR_BAD_ATTRIBUTE_PACKING, "CKR_BAD_ATTRIBUTE_PACKING");
        table.put(CKR_VENDOR_DEFINED | CKR_BAD_ATTRIBUTE_COUNT, "CKR_BAD_ATTRIBUTE_COUNT");
        table.put(CKR_VENDOR_DEFINED | CKR_BAD_PARAM_PACKING, "CKR_BAD_PARAM_PACKING");
        table.put(CKR_VENDOR_DEFINED | CKR_EXTERN_DCP_ERROR, "CKR_EXTERN_DCP_ERROR");
        table.put(CKR_VENDOR_DEFINED | CKR_HIMK_NOT_FOUND, "CKR_HIMK_NOT_FOUND");
        table.put(CKR_VENDOR_DEFINED | CKR_MSG_ERROR, "CKR_MSG_ERROR");
        table.put(CKR_VENDOR_DEFINED | CKR_CANNOT_DERIVE_KEYS, "CKR_CANNOT_DERIVE_KEYS");
        table.put(CKR_VENDOR_DEFINED | CKR_BAD_REQ_SIGNATURE, "CKR_BAD_REQ_SIGNATURE");
        table.put(CKR_VENDOR_DEFINED | CKR_BAD_REPLY_SIGNATURE, "CKR_BAD_REPLY_SIGNATURE");
        table.put(CKR_VENDOR_DEFINED | CKR_SMS_ERROR, "CKR_SMS_ERROR");
        table.put(CKR_VENDOR_DEFINED | CKR_BAD_PROTECTION, "CKR_BAD_PROTECTION");
        table.put(CKR_VENDOR_DEFINED | CKR_DEVICE_RESET, "CKR_DEVICE_RESET");
        table.put(CKR_VENDOR_DEFINED | CKR_NO_SESSION_KEYS, "CKR_NO_SESSION_KEYS");
        table.put(CKR_VENDOR_DEFINED | CKR_BAD_REPLY, "CKR_BAD_REPLY");
        table.put(CKR_VENDOR_DEFINED | CKR_KEY_ROLLOVER, "CKR_KEY_ROLLOVER");
        table.put(CKR_VENDOR_DEFINED | CKR_NEED_IV_UPDATE, "CKR_NEED_IV_UPDATE");
        table.put(CKR_VENDOR_DEFINED | CKR_DUPLICATE_IV_FOUND,
                "CKR_DUPLICATE_IV_FOUND");
        table.put(CKR_VENDOR_DEFINED | CKR_WLD_ERROR, "CKR_WLD_ERROR");
        table.put(CKR_VENDOR_DEFINED | CKR_WLD_CONFIG_NOT_FOUND,
                "CKR_WLD_CONFIG_NOT_FOUND");
        table.put(CKR_VENDOR_DEFINED | CKR_WLD_CONFIG_ITEM_READ_FAILED,
                "CKR_WLD_CONFIG_ITEM_READ_FAILED");
        table.put(CKR_VENDOR_DEFINED | CKR_WLD_CONFIG_NO_TOKEN_LABEL,
                "CKR_WLD_CONFIG_NO_TOKEN_LABEL");
        table.put(CKR_VENDOR_DEFINED | CKR_WLD_CONFIG_TOKEN_LABEL_LEN,
                "CKR_WLD_CONFIG_TOKEN_LABEL_LEN");
        table.put(CKR_VENDOR_DEFINED | CKR_WLD_CONFIG_TOKEN_SERIAL_NUM_LEN,
                "CKR_WLD_CONFIG_TOKEN_SERIAL_NUM_LEN");
        table.put(CKR_VENDOR_DEFINED | CKR_WLD_CONFIG_SLOT_DESCRIPTION_LEN,
                "CKR_WLD_CONFIG_SLOT_DESCRIPTION_LEN");
        table.put(CKR_VENDOR_DEFINED | CKR_WLD_CONFIG_ITEM_FORMAT_INVALID,
                "CKR_WLD_CONFIG_ITEM_FORMAT_INVALID");
        table.put(CKR_VENDOR_DEFINED | CKR_WLD_LOGIN_CACHE_INCONSISTENT,
                "CKR_WLD_LOGIN_CACHE_INCONSISTENT");
    }

    /**
     * The long is autoboxed to Long for the lookup, so only the exact 64-bit value matches. A
     * sign-extended form such as 0xFFFFFFFF80000100 does not match the key 0x80000100 and gives an
     * empty string.
     */
    public static String getName(long value) {
        // containsKey is checked before get. Because every stored name is non-null, the result is
        // either the registered name or the empty fallback, never null.
        if (table.containsKey(value)) {
            return table.get(value);
        }
        return "";
    }

    /**
     * The first two characters are dropped without being checked, so any two-character prefix is
     * accepted. A null argument throws NullPointerException, and a string shorter than two
     * characters throws StringIndexOutOfBoundsException from substring. Trace: "0x80000102"
     * becomes "80000102", then the bytes 80 00 01 02, then the value 0x80000102, which maps to
     * "CKR_ACCESS_DENIED".
     */
    public static String getName(String value) {
        // Signum 1 reads the decoded bytes as an unsigned magnitude, so a leading 0x80 byte stays
        // positive and can equal the long constants above. longValue keeps only the low 64 bits,
        // so more than sixteen hex digits are cut to their last sixteen before the lookup.
        long val = new BigInteger(1, Hex.decode(value.substring(2))).longValue();
        if (table.containsKey(val)) {
            return table.get(val);
        }
        return "";
    }
}
