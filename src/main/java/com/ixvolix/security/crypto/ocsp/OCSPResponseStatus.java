/*
 * Holds the responseStatus enumeration of an OCSP response and keeps the accepted code in the int
 * status beside the ASN.1 value, with statusText giving one readable line per code, indexed by
 * that code.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Enumerated;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.exceptions.ConstraintException;

import java.io.IOException;
import java.math.BigInteger;

final public class OCSPResponseStatus extends ASN1Enumerated {
  public static final int SUCCESSFUL = 0,
                   MALFORMED_REQUEST = 1,
                   INTERNAL_ERROR = 2,
                   TRY_LATER = 3,
                   /* 4 is not used */
                   SIG_REQUIRED = 5,
                   UNAUTHORIZED = 6;
  private int status;
  public static final String[] statusText = { "successful - Response has valid confirmations",
                          "malformedRequest - Illegal confirmation request",
                          "internalError - Internal error in issuer",
                          "tryLater - Try again later",
                          "this code is not used",
                          "sigRequired - Must sign the request",
                          "unauthorized - Request unauthorized" };

  /**
   * The no-argument form leaves status at 0 until a value is set.
   */
  protected OCSPResponseStatus() {
    super();
  }

  public OCSPResponseStatus(int status) {
    super(status);
    setStatus(status);
  }

  public OCSPResponseStatus(byte[] b) throws IOException {
    super();
    try {
      ASN1Tools.derDecode(b, this);
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  public void setStatus(int status) {
    // Valid codes are 0 to 3, 5 and 6, and 4 is rejected as unused; for example setStatus(4)
    // throws IllegalArgumentException.
    if (status<0 || status>6 || status==4)
      throw new IllegalArgumentException("Incorrect status.");
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  /**
   * Overrides the enumerated setter, so a value set this way passes the same range check.
   */
  public void setBigInteger(BigInteger constant)
          throws ConstraintException {
    setStatus(constant.intValue());
  }

  public String toString() {
    String statusStr = "Illegal code: " + status;
    // This guard keeps statusText indexing in bounds; other codes print as Illegal code.
    if (status > -1 && status<7 && status!=4)
      statusStr = statusText[status];
    return "\nOCSPResponseStatus [\n" + "  Status: "+statusStr+"\n" + " ]";
  }

}
