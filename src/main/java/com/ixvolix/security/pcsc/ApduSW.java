package com.ixvolix.security.pcsc;

import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Hex;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class makes status words into human readable form.
 *
 */
public class ApduSW {

    /** Reference to a card internationalized descriptions of status words. */
    private static ResourceBundle bundle =
    		ResourceBundle.getBundle("com/ixvolix/security/pcsc/resources/card");

    /**
     * Default constructor.
     */
    public ApduSW() {
        // The bundle is static, so each constructor replaces the messages seen by every caller of
        // the static getMessage methods, not just this instance.
        ApduSW.bundle =
        		ResourceBundle.getBundle("com/ixvolix/security/pcsc/resources/card");
    }

    /**
     * Constructor with specified locale for the card messages.
     *
     * @param localeCard the locale
     */
    public ApduSW(final Locale localeCard) {
        // A null locale keeps whatever bundle is already loaded.
        if (localeCard != null) {
            ApduSW.bundle =
            		ResourceBundle.getBundle("com/ixvolix/security/pcsc/resources/card",
                    localeCard);
        }
    }


    /**
     * Gets a message for a status word.
     *
     * @param sw a status word
     * @return the corresponded message
     */
    public static String getMessage(final short sw) {

        String result = "";
        // Only the first four hex digits form the key, upper-cased so that prefixes such as 6C
        // match.
        String code = Hex.encode(ByteUtils.shortToByte(sw))
                    .toUpperCase().substring(0, 4);

        try {
            // 61nn and 6Cnn each share one message, but 6100 and 6C00 are looked up exactly; any
            // 62Cn maps to 62CX.
            if (code.startsWith("61") && !code.equals("6100")) {
                // 61XX
                result = ApduSW.bundle.getString("61XX");
            } else if (code.startsWith("6C") && !code.equals("6C00")) {
                // 6CXX
                result = ApduSW.bundle.getString("6CXX");
            } else if (code.startsWith("62C")) {
                // 62CX
                result = ApduSW.bundle.getString("62CX");
            } else {
                result = ApduSW.bundle.getString(code);
            }
        } catch (Exception e) {
            // message does not exist
        }
        // A missing key is swallowed, so an unknown status word yields an empty string.
        return result;
    }

    /**
     * Gets a message for a status word.
     *
     * @param sw a status word
     * @return the corresponded message
     */
    public static String getMessage(final String sw) {
        String result = "";
        // Needs at least four characters, and a shorter string throws here, outside the try. This
        // text is not upper-cased, so lowercase hex misses the prefixes.
        String code = sw.substring(0, 4);
        try {
            if (code.startsWith("61") && !code.equals("6100")) {
                result = ApduSW.bundle.getString("61XX");
            } else if (code.startsWith("6C") && !code.equals("6C00")) {
                result = ApduSW.bundle.getString("6CXX");
            } else if (code.startsWith("62C")) {
                result = ApduSW.bundle.getString("62CX");
            } else {
                result = ApduSW.bundle.getString(code);
            }
        } catch (Exception e) {
            // message does not exist
        }
        return result;

    }
}
