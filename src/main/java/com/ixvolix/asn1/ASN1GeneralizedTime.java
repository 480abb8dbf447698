package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * ASN.1 GeneralizedTime (universal tag 24) in its DER form YYYYMMDDHHMMSS[.fff]Z, in UTC, the
 * fraction written only when the milliseconds are not zero and without trailing zeros.
 * getValue() is the Date.
 */
public class ASN1GeneralizedTime extends ASN1AbstractType {

    private static final long serialVersionUID = 1L;

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("uuuuMMddHHmmss");

    private Date date_;

    public ASN1GeneralizedTime() {
    }

    public ASN1GeneralizedTime(Date date) {
        date_ = date;
    }

    /**
     * Decodes a DER GeneralizedTime element; bytes after it are ignored.
     *
     * @throws IOException if the bytes are not a DER GeneralizedTime
     */
    public ASN1GeneralizedTime(byte[] encoded) throws IOException {
        try {
            decode(new DERDecoder(new ByteArrayInputStream(encoded)));
        } catch (ASN1Exception e) {
            throw new IOException(e.getMessage(), e);
        }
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
        return 24;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        long ms = date_.getTime();
        String s = LocalDateTime.ofEpochSecond(Math.floorDiv(ms, 1000L), 0, ZoneOffset.UTC).format(FORMAT);
        int fraction = (int) Math.floorMod(ms, 1000L);
        if (fraction != 0) {
            String f = String.valueOf(1000 + fraction).substring(1);
            s += "." + f.replaceAll("0+$", "");
        }
        enc.writeElement(this, UNIVERSAL, getTag(), false, (s + "Z").getBytes(StandardCharsets.US_ASCII));
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        String s = new String(dec.readContents(this, UNIVERSAL, getTag()), StandardCharsets.ISO_8859_1);
        if (!s.matches("\\d{14}(\\.\\d*[1-9])?Z")) {
            throw new ASN1Exception("GeneralizedTime not in its DER form: " + s);
        }
        long ms = 0;
        if (s.length() > 15) {
            ms = Long.parseLong((s.substring(15, s.length() - 1) + "00").substring(0, 3));
        }
        date_ = new Date(ASN1UTCTime.parse(s.substring(0, 14), FORMAT) * 1000L + ms);
    }
}
