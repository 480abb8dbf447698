/*
 * Converts between a Date and UTCTime text. Encoding drops the milliseconds, rejects years outside
 * 1950 to 2049 and writes a two-digit year followed by Z. Decoding accepts only twelve digits plus
 * Z, takes the century from the first two digits and turns the fields into seconds through parse.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * ASN.1 UTCTime (universal tag 23) in its DER form YYMMDDHHMMSSZ, in UTC; years 50 to 99 are
 * 1950 to 1999, 00 to 49 are 2000 to 2049. getValue() is the Date.
 */
public class ASN1UTCTime extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("uuuuMMddHHmmss");

    private Date date_;

    public ASN1UTCTime() {
    }

    public ASN1UTCTime(Date date) {
        date_ = date;
    }

    public Date getDate() {
        return date_;
    }

    public void setDate(Date date) {
        date_ = date;
    }

    public Object getValue() {
        return date_;
    }

    public int getTag() {
        return 23;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        // Math.floorDiv rounds toward negative infinity, so -1500 ms before the epoch gives -2 s,
        // not -1; either way the milliseconds are dropped.
        LocalDateTime t = LocalDateTime.ofEpochSecond(Math.floorDiv(date_.getTime(), 1000L), 0, ZoneOffset.UTC);
        if (t.getYear() < 1950 || t.getYear() > 2049) {
            throw new ASN1Exception("Year out of the UTCTime range: " + t.getYear());
        }
        // Formatting with the four-digit year and then dropping its first two characters leaves
        // YYMMDDHHMMSS.
        String s = t.format(FORMAT).substring(2) + "Z";
        enc.writeElement(this, UNIVERSAL, getTag(), false, s.getBytes(StandardCharsets.US_ASCII));
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        String s = new String(dec.readContents(this, UNIVERSAL, getTag()), StandardCharsets.ISO_8859_1);
        // Only the DER form passes: seconds are required, and fractional seconds or an offset in
        // place of Z are refused.
        if (!s.matches("\\d{12}Z")) {
            throw new ASN1Exception("UTCTime not in its DER form: " + s);
        }
        // Comparing the whole string with "50" orders it by its first two digits, so "49..." sorts
        // before it and gets 20, while "50..." gets 19.
        String century = s.compareTo("50") < 0 ? "20" : "19";
        date_ = new Date(parse(century + s.substring(0, 12), FORMAT) * 1000L);
    }

    /**
     * Parses a UTC date and time; returns the seconds since the epoch.
     */
    static long parse(String s, DateTimeFormatter format) throws ASN1Exception {
        try {
            // Fields out of range, such as month 13, make LocalDateTime.parse fail, and the
            // failure becomes an ASN1Exception.
            return LocalDateTime.parse(s, format).toEpochSecond(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            throw new ASN1Exception("Bad time: " + s);
        }
    }
}
