package com.ixvolix.asn1.pkcs9;

import java.security.GeneralSecurityException;

/**
 * <font size="-1" face="Arial">Indicates that PKCS9 attribute value is invalid.</font>
 */

public class InvalidAttributeException extends GeneralSecurityException {

	/**
	 * Fixed serialization ID, so serialized instances stay readable after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = 3136791788773026533L;

/**
 * <font size="-1" face="Arial">Constructs an InvalidAttribute exception with no detail message. A detail
 * message is a String that describes this particular exception.</font>
 */
    public InvalidAttributeException() {
        super();
    }

/**
 * <font size="-1" face="Arial">Constructs an InvalidAttribute exception with the specified detail
 * message. A detail message is a String that describes this particular
 * exception.</font><p>
 * @param msg <font size="-1" face="Arial">The detail message.</font>
 */
    public InvalidAttributeException(String msg) {
        super(msg);
    }
}
