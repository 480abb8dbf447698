package com.ixvolix.security.crypto.tsp;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1UTF8String;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/** RFC3161 TimeStampResp
  *
  *      TimeStampResp ::= SEQUENCE {
  *        status                  PKIStatusInfo,
  *        timeStampToken          TimeStampToken     OPTIONAL }
  *
  *      PKIStatusInfo ::= SEQUENCE {
  *        status        PKIStatus,
  *        statusString  PKIFreeText     OPTIONAL,
  *        failInfo      PKIFailureInfo  OPTIONAL  }
  *
  *      PKIStatus ::= INTEGER {
  *        granted                (0),
  *        -- when the PKIStatus contains the value zero a TimeStampToken, as
  *           requested, is present.
  *        grantedWithMods        (1),
  *        -- when the PKIStatus contains the value one a TimeStampToken,
  *           with modifications, is present.
  *        rejection              (2),
  *        waiting                (3),
  *        revocationWarning      (4),
  *        -- this message contains a warning that a revocation is
  *           imminent
  *        revocationNotification (5)
  *        -- notification that a revocation has occurred     }
  *
  *        The  status  field  contains one of two integer values signifying
  *      whether the TSA believes it was able to create and sign a time
  *      stamp.  0 and 1 indicate that a TimeStampToken has been created
  *      together with possible modifications of the requested extensions.
  *      2 indicates that a problem occurred with the request or the
  *      internal process of creating the TimeStampToken.  The statusString
  *      can include descriptive text for the status value.  The failInfo
  *      field gives valuable information about the reason why a time stamp
  *      was not produced.

  *  PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
  *
  *        PKIFreeText carries descriptive text about the value of the
  *      status.  The en language tag can be used.
  *
  *      PKIFailureInfo ::= BIT STRING {
  *         badAlg               (0),
  *         badRequest           (2),
  *         badDataFormat        (5),
  *         timeNotAvailable     (14),
  *         unacceptedPolicy     (15),
  *         unacceptedExtension  (16),
  *         addInfoNotAvailable  (17),
  *         systemFailure        (25) }
  *
  *      A bit is set in the failInfo field only when the corresponding
  *      status field contains the value 2.
  *
  *      If both the status.status and status.statusString values are not
  *      interpretable by the PKI client, the PKI client should report the
  *      failInfo value to the user who initiated the request.  Values not
  *      listed in the above PKIFailureInfo are reserved, where the
  *      certificate issuing problem eventually goes under the umbrella of
  *      "badRequest".
  *
  *        The description of error codes are as follows:
  *
  *             - badAlg indicates that the message imprint used a signature
  *               algorithm that was not supported by the TSA.
  *
  *             - badRequest indicates that the transaction was not permitted
  *               or supported.
  *
  *             - badDataFormat indicates that submitted data was not of the
  *               proper format.  For example, extensions were indicated that
  *               were not supported by the TSA deemed to be critical.
  *
  *             - timeNotAvailable indicates that the TSA's time source is not
  *               available.
  *
  *             - unacceptedPolicy indicates that the requested TSA policy was
  *               not supported by the TSA.
  *
  *             - unacceptedExtension indicates that the requested extension was
  *               not supported by the TSA.
  *
  *             - addInfoNotAvailable indicates that the additional information
  *               requested could not be understood or is not available.
  *
  *             - systemFailure indicates that the request cannot be handled
  *               due to system failure.  */


/** RFC3161 TimeStampResp  */
public final class TimeStampResp extends ASN1Sequence {
  
  // RFC3161 PKIStatus Values.
  public static final int GRANTED = 0;
  public static final int GRANTED_WITH_MODS = 1;
  /** A TimeStampToken will not be generated. */
  public static final int REJECTION = 2;
  public static final int WAITING = 3;
  public static final int REVOCATION_WARNING = 4;
  public static final int REVOCATION_NOTIFICATION = 5;
  
  // RFC3161 PKIFailureInfo values.
  public static final int BAD_ALG = 0;
  public static final int BAD_REQUEST = 2;
  public static final int BAD_DATA_FORMAT = 5;
  public static final int TIME_NOT_AVAILABLE = 14;
  public static final int UNACCEPTED_POLICY = 15;
  public static final int UNACCEPTED_EXTENSION = 16;
  public static final int ADD_INFO_NOT_AVAILABLE = 17;
  public static final int SYSTEM_FAILURE = 25;
  
  // Value reserved for ASN.1 structure errors.
  public static final int BAD_FORMAT = 99;
  
  /**
   * -1 means no status has been set or decoded. getEncoded refuses to encode while the status is
   * -1.
   */
  private int status = -1;
  /**
   * -1 means no failInfo. toString then omits the failInfo line.
   */
  private int failureCode = -1;
  /**
   * Stays null until a status or failure is set, or a statusString is decoded.
   */
  private String[] statusString = null;
  
  private ASN1Sequence pkiStatusInfo;
  private ASN1Integer pkiStatus;
  private ASN1Sequence pkiFreeText;
  private ASN1BitString pkiFailureInfo;
  private TimeStampToken tsToken;
  
  private byte[] encodedTsToken = null;
  private byte[] encodedResponse = null;
  
  
  /** Public constructor for encoding. */
  public TimeStampResp() {
    // Child order is fixed: statusInfo is at index 0 and the token at 1. Inside statusInfo, status
    // is at 0, freeText at 1 and failInfo at 2. The set(index, ...) calls in the setters rely on
    // these positions.
    pkiStatusInfo = new ASN1Sequence();
    pkiStatus = new ASN1Integer();
    pkiStatusInfo.add(pkiStatus);
    pkiFreeText = new ASN1Sequence();
    pkiFreeText.setOptional(true);
    pkiStatusInfo.add(pkiFreeText);
    pkiFailureInfo = new ASN1BitString();
    pkiFailureInfo.setOptional(true);
    pkiStatusInfo.add(pkiFailureInfo);
    add(pkiStatusInfo);
    tsToken = new TimeStampToken();
    tsToken.setOptional(true);
    add(tsToken);
  }
  
  
  /** Public constructor for encoding. */
  public TimeStampResp(TimeStampToken token) throws Exception {
    this();
    setToken(token);
  }
  
  
  /** Sets the TimeStampToken; a null token is ignored. */
  public void setToken(TimeStampToken tsToken) throws Exception {
    // A null argument leaves the current token in place.
    if(tsToken != null) {
      this.tsToken = tsToken;
      // Optional parts are left out of the encoding, so the token has to be marked mandatory once
      // it is actually set.
      this.tsToken.setOptional(false);
      set(1, this.tsToken);
    }
  }
  
  
  /** Sets the TimeStampToken from its encoding; a null encoding is ignored.
    * @param encodedTsToken The encoded TimeStampToken.  */
  public void setToken(byte[] encodedTsToken) throws Exception {
    if(encodedTsToken != null) {
      // The given bytes are kept, so getEncodedToken and getEncoded emit exactly them rather than
      // a re-encoding.
      this.encodedTsToken = encodedTsToken;
      tsToken = new TimeStampToken(encodedTsToken);
      tsToken.setOptional(false);
      set(1, tsToken);
    }
  }
  
  
  /** Public constructor for decoding.
    * @param encoded The response encoded according to RFC-3161.  */
  public TimeStampResp(byte[] encoded) throws Exception {
    this();
    // Set before parsing so that getEncoded returns the received bytes verbatim, whichever parser
    // succeeds. The second parser never fills pkiStatusInfo, so re-encoding it would not reproduce
    // the input.
    encodedResponse = encoded;
    parse(encoded);
  }
  
  
  /** Returns the TimeStampToken. */
  public TimeStampToken getToken() {
    return tsToken;
  }
  
  
  /** Returns the encoded TimeStampToken according to RFC-3161. The
    * TimeStampToken is a CMS (RFC 2630) SignedData Type which its
    * content-type is: id-ct-TSTInfo, and contains an encoded TSTInfo.  */
  public byte[] getEncodedToken() throws IOException {
    // The encoding is computed once. A token set later through setToken(TimeStampToken) does not
    // replace an encoding already cached here.
    if(encodedTsToken == null) {
      encodedTsToken = tsToken.getEncoded();
    }
    return encodedTsToken;
  }
  
  
  /** Returns the failure code as a String.
    * @param failureCode The failure code.  */
  public static String getFailureCodeAsText(int failureCode) {
    // BAD_FORMAT replaces this prefix entirely. Every other code, including unknown ones, keeps
    // it.
    String failureCodeText = "Rejection - ";
    switch(failureCode){
      case BAD_ALG:
        failureCodeText += " unrecognized or unsupported Algorithm Identifier.";
        break;
      case BAD_REQUEST:
        failureCodeText += " transaction not permitted or supported.";
        break;
      case BAD_DATA_FORMAT:
        failureCodeText += " the data submitted has the wrong format.";
        break;
      case TIME_NOT_AVAILABLE:
        failureCodeText += " the TSA's time source is not available.";
        break;
      case UNACCEPTED_POLICY:
        failureCodeText += " the requested TSA policy is not supported by the TSA.";
        break;
      case UNACCEPTED_EXTENSION:
        failureCodeText += " the requested extension is not supported by the TSA.";
        break;
      case ADD_INFO_NOT_AVAILABLE:
        failureCodeText += " the additional information requested could not be understood or is not available.";
        break;
      case SYSTEM_FAILURE:
        failureCodeText += " the request cannot be handled due to system failure.";
        break;
      case BAD_FORMAT:
        failureCodeText = "The ASN.1 structure of request/response is bad.";
        break;  
      default:
        // Unlisted codes, including -1 and the bit-vector length returned when no bit is set, end
        // up here.
        failureCodeText += " unknown time-stamp failure code: " + failureCode;
    }
    return failureCodeText;
  }
  
  
  /** Returns the failure code as a String.  */
  public String getFailureCodeAsText() {
    return getFailureCodeAsText(failureCode);
  }
  
  
  /** Returns the PKIStatus as an int. */
  public int getStatusCode() {
    return status;
  }
  
  
  /** Set the statusCode (RFC 3161).  */
  public void setStatusCode(int status) throws Exception {
    this.status = status;
    String statusText = getStatusCodeAsText();
    // Validation depends on the default branch of getStatusCodeAsText containing "Unknown".
    // Changing that text disables the check. On failure the status goes back to the unset value
    // -1.
    if(statusText.indexOf("Unknown") != -1) {
      this.status = -1;
      throw new IOException(statusText);
    }
    pkiStatus.setBigInteger(new BigInteger("" + status));
    
    // just one string element.
    statusString = new String[1];
    statusString[0] = statusText;
    // Each call appends another UTF8String to pkiFreeText, while statusString keeps only the
    // latest text.
    pkiFreeText.add(new ASN1UTF8String(statusText));
    pkiFreeText.setOptional(false);
    
    // finally set the structure's values.
    pkiStatusInfo.set(0, pkiStatus);
    pkiStatusInfo.set(1, pkiFreeText);
    set(0, pkiStatusInfo);
  }
  
  
  /** Returns the statusString.  */
  public String[] getStatusMessages() {
    return statusString;
  }
  
  
  /** Returns the failureCode as an int.  */
  public int getFailureCode() {
    return failureCode;
  }
  
  
  /** Set the failureCode (RFC 3161). */
  public void setFailureCode(int failureCode) throws Exception {
    boolean thereIsFailureCode = false;
    // Only the RFC failure bits are accepted. BAD_FORMAT (99) is for text only and is rejected
    // here.
    if(failureCode == BAD_ALG) {thereIsFailureCode = true;}
    if(failureCode == BAD_REQUEST) {thereIsFailureCode = true;}
    if(failureCode == BAD_DATA_FORMAT) {thereIsFailureCode = true;}
    if(failureCode == TIME_NOT_AVAILABLE) {thereIsFailureCode = true;}
    if(failureCode == UNACCEPTED_POLICY) {thereIsFailureCode = true;}
    if(failureCode == UNACCEPTED_EXTENSION) {thereIsFailureCode = true;}
    if(failureCode == ADD_INFO_NOT_AVAILABLE) {thereIsFailureCode = true;}
    if(failureCode == SYSTEM_FAILURE) {thereIsFailureCode = true;}
    if(!thereIsFailureCode) {
      throw new Exception("Illegal failureCode: " + failureCode);
    }
    this.failureCode = failureCode;
    
    // set the failureCode vector.
    boolean[] failureCodeVector = new boolean[26];
    for(int k = 0; k < failureCodeVector.length; k++) {
      failureCodeVector[k] = false;
    }
    failureCodeVector[failureCode] = true;
    // The failure path always encodes PKIStatus REJECTION (2). This replaces the pkiStatus object,
    // and the new one is put at index 0 of pkiStatusInfo below. The status field is not changed.
    pkiStatus = new ASN1Integer(REJECTION);
    pkiFailureInfo.setBits(failureCodeVector);
    pkiFailureInfo.setOptional(false);
    String failureCodeText = getFailureCodeAsText();
    
    // just one string element.
    statusString = new String[1];
    statusString[0] = failureCodeText;
    pkiFreeText.add(new ASN1UTF8String(failureCodeText));
    pkiFreeText.setOptional(false);
    
    // finally set the structure's value.
    pkiStatusInfo.set(0, pkiStatus);
    pkiStatusInfo.set(1, pkiFreeText);
    pkiStatusInfo.set(2, pkiFailureInfo);
    set(0, pkiStatusInfo);
  }
  
  
  /** Returns the status code as a string.   */
  public String getStatusCodeAsText() {
    switch(status) {
      case GRANTED:
        return "The timestamp request was granted.";
      case GRANTED_WITH_MODS:
        return "The timestamp request was granted with some modifications.";
      case REJECTION:
        return "The timestamp request was rejected.";
      case WAITING:
        return "The timestamp request has not yet been processed.";
      case REVOCATION_WARNING:
        return "Warning: a certificate revocation is imminent.";
      case REVOCATION_NOTIFICATION:
        return "Notification: a certificate revocation has occurred.";
      default:
        return "Unknown status code " + status + ".";
    }
  }
  
  
  /** Tries to parse the timeStampResp. */
  private void parse(byte[] encoded) throws IOException {
    try { // try to parse the response with ASN1-Tools.
      // Any exception in this block, including the IOExceptions thrown below for a missing token
      // or failInfo, is caught by the catch and triggers the second parser. A granted response
      // without failInfo therefore always ends up in the second parser.
      ASN1Tools.derDecode(encoded, this);
      
      // process the decoded statusInfo.
      status = pkiStatus.getBigInteger().intValue();
      
      // if status is accepted, there MUST be a Token.
      if(status == GRANTED || status == GRANTED_WITH_MODS) {
        if(tsToken.isOptional()) {
          throw new IOException("Bad encoding for timestamp response: " +
            "expected a timeStampToken element to be present.");
        }
      } else { // otherwise, there MUST NOT be a Token.
        if(!tsToken.isOptional()) {
          throw new IOException("Bad encoding for timestamp response: " +
            "expected no timeStampToken element to be present.");
        }
      }
      
      // The RFC allows failInfo to be absent, but this path requires it. When it is missing, the
      // throw below hands over to the second parser.
      boolean[] failureCodeVector = pkiFailureInfo.getBits();
      if(failureCodeVector != null && (failureCodeVector.length != 0)) {
        // index of the first set bit, or the vector length if none is set.
        failureCode = 0;
        for(int k = 0; k < failureCodeVector.length && !failureCodeVector[k]; k++) {
          failureCode++;
        }
      } else {
        throw new IOException("Bad encoding for timestamp response: " +
          "expected a failInfo element to be present.");
      }
      
      if(pkiFreeText.size() > 0) {
        statusString = new String[pkiFreeText.size()];
        for(int k = 0; k < pkiFreeText.size(); k++) {
          statusString[k] = ((ASN1UTF8String)pkiFreeText.get(k)).getString();
        }
      }
    } catch(Exception ex) { // try an alternative parsing.
      DerValue derv_response = new DerValue(encoded);
      // 0x30 is the DER tag of a constructed SEQUENCE.
      if(derv_response.tag != (byte)0x30) {
        throw new IOException("Bad encoding for timestamp response.");
      }
      
      // first element of sequence: status info.
      DerValue derv_status = derv_response.data.getDerValue();
      // PKIStatus is the first element of PKIStatusInfo.
      status = derv_status.data.getInteger();
      
      // second element of sequence: statusString, when it is a SEQUENCE (0x30).
      if(derv_status.data.available() > 0 && derv_status.data.peekByte() == 0x30) {
        DerValue[] derv_statusString = null;
        try {
          // A decoding error here is swallowed, and the null check below reports it instead.
          derv_statusString = derv_status.data.getSequence(0);
        } catch(Exception ex2) {}
        
        // A SEQUENCE after the status must decode as a non-empty sequence of strings, or parsing
        // fails.
        if((derv_statusString != null) && (derv_statusString.length > 0)) {
          statusString = new String[derv_statusString.length];
          for(int k = 0; k < derv_statusString.length; k++) {
            statusString[k] = new String(derv_statusString[k].getUTF8String().getBytes());
          }
        } else {
          throw new IOException("Bad encoding for timestamp response: " +
            "expected a statusString element to be present.");
        }
      }
      
      // third element of sequence: failInfo.
      try {
        if(derv_status.data.available() > 0) {
          ASN1BitString asn1_failInfo = new ASN1BitString();
          // Everything left in the status info is taken as the failInfo BIT STRING and decoded
          // with ASN1Tools. If nothing is left, failureCode stays -1.
          byte[] encoded_failInfo = derv_status.data.toByteArray();
          ASN1Tools.derDecode(encoded_failInfo, asn1_failInfo);
          boolean[] failureCodeVector = asn1_failInfo.getBits();
          if(failureCodeVector != null && (failureCodeVector.length != 0)) {
            // index of the first set bit, or the vector length if none is set.
            failureCode = 0;
            for(int k = 0; k < failureCodeVector.length && !failureCodeVector[k]; k++) {
              failureCode++;
            }
          }
        }
      } catch(Exception ex2) {
        // Any decoding error of the failInfo is reported as this IOException.
        throw new IOException("Bad encoding for timestamp response: " +
          "expected a failInfo element to be present.");
      }
      
      // ASN1-Tools could not parse: parse the tsToken fields with DerInputStream.
      if(derv_response.data.available() > 0) {
        // The only element after PKIStatusInfo is the token. Its full DER bytes are kept for
        // getEncodedToken.
        DerValue derv_tsToken = derv_response.data.getDerValue();
        if(derv_tsToken != null) {
          encodedTsToken = derv_tsToken.toByteArray();
          tsToken = new TimeStampToken(encodedTsToken);
        } else {
          throw new IOException("Bad encoding for timestamp response: " +
            "expected a timeStampToken element to be present.");
        }
      }
    }
  }
  
  
  /** Returns the encoded response. */
  @Override
  public byte[] getEncoded() throws IOException {
    // The first encoding, or the decoded input, is cached. Setter calls made afterwards are not
    // reflected in the result.
    if(encodedResponse != null) return encodedResponse;
    // check the status and the token presence.
    if(status == -1) throw new IOException("Bad status: value not entered.");
    // if status is accepted, there MUST be a Token.
    if(status == GRANTED || status == GRANTED_WITH_MODS) {
      if(tsToken.isOptional()) {
        throw new IOException("TimeStampToken MUST be present.");
      }
    } else { // otherwise, there MUST NOT be a Token.
      if(!tsToken.isOptional()) {
        throw new IOException("TimeStampToken SHOULD NOT be presented.");
      }
    }
    
    // encode the token if not yet encoded.
    if(encodedTsToken == null && !tsToken.isOptional()) encodedTsToken = tsToken.getEncoded();
    
    // immediate result.
    DerValue[] derv_response = new DerValue[1];
    // The array holds the status info, plus a second slot only when a token encoding exists.
    if(encodedTsToken != null) derv_response = new DerValue[2];
    
    String encodingErr = "TimeStampResp: ASN.1 encode error - ";
    
    try { // status info.
      // The status info is encoded with ASN1Tools. DerOutputStream only wraps the parts into the
      // outer SEQUENCE.
      derv_response[0] = new DerValue(ASN1Tools.derEncode(pkiStatusInfo));
    } catch(Exception ex) { throw new IOException(encodingErr + ex.getMessage()); }
    
    if(encodedTsToken != null) { // timeStampToken.
      derv_response[1] = new DerValue(encodedTsToken);
    }
    
    DerOutputStream derout_response = new DerOutputStream();
    // putSequence writes the SEQUENCE tag and length around the already encoded elements.
    derout_response.putSequence(derv_response);
    ByteArrayOutputStream derout_responseOut = new ByteArrayOutputStream();
    derout_response.derEncode(derout_responseOut);
    encodedResponse = derout_responseOut.toByteArray();
    
    return encodedResponse;
  }
  
  
  @Override
  public String toString() {
    String asString = "\n  TimeStampResp [";
    // status info:
    asString += "\n  PKIStatusInfo [";
    asString += "\n    status: " + status + " (" + getStatusCodeAsText() + ")";
    if(statusString != null) {
      asString += "\n    statusString: ";
      for(int k = 0; k < statusString.length; k++) {
        asString += "\n              " + statusString[k];
      }
    }
    // The failInfo line is printed only when a failure code was set or decoded.
    if(failureCode != -1) {
      asString += "\n    failInfo: " + failureCode + " (" + getFailureCodeAsText() + ")";
    }
    asString += "\n  ]";
    // timeStampToken:
    if(tsToken != null) {
      asString += tsToken.toString();
    }
    asString += "\n]\n";
    return asString;
  }
}
