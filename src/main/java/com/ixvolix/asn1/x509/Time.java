package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1UTCTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <pre>
 * Time ::= CHOICE {
 *      utcTime      UTCTime,
 *      generalTime  GeneralizedTime }
 * </pre>
 */
public class Time extends ASN1Choice {

    private static final long serialVersionUID = 1L;

    /**
     * Builds the template with both alternatives, to decode into.
     */
    public Time() {
        addType(new ASN1UTCTime());
        addType(new ASN1GeneralizedTime());
    }

    /**
     * Holds a date as UTCTime for the years 1950 to 2049 and as GeneralizedTime otherwise, as
     * RFC 5280 requires.
     */
    public Time(Date date) {
        this();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        if (year >= 1950 && year < 2050)
            setInnerType(new ASN1UTCTime(date));
        else
            setInnerType(new ASN1GeneralizedTime(date));
    }

    public Date getDate() {
        Object t = getInnerType();
        return t instanceof ASN1UTCTime ? ((ASN1UTCTime) t).getDate() : ((ASN1GeneralizedTime) t).getDate();
    }
}
