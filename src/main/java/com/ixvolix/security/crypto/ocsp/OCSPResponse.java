/*
 * Models an OCSP response as a DER sequence holding a status enumeration and then an optional
 * explicit [0] tag that wraps ResponseBytes. A built response gets its status and, when given, its
 * bytes through the setters, which replace elements 0 and 1 and mark the tag present. A parsed
 * response is filled by decoding into the prepared components, and then the status and the wrapped
 * bytes are read back out of the sequence.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

final public class OCSPResponse extends ASN1Sequence {
  private OCSPResponseStatus responseStatus_ = new OCSPResponseStatus();
  private ASN1TaggedType responseBytesTag_;
  private ResponseBytes responseBytes_;

  public OCSPResponse() {
    super();
    add(responseStatus_);
    responseBytes_ = new ResponseBytes();
    // Element 1 starts as an absent explicit [0] tag, so a status-only response encodes with one
    // element; decoding or setResponseBytes marks it present.
    this.responseBytesTag_ = new com.ixvolix.asn1.ASN1TaggedType(0, responseBytes_,true);
    responseBytesTag_.setOptional(true);
    add(responseBytesTag_);
  }

  public OCSPResponse(OCSPResponseStatus responseStatus)
         throws IOException {
    this();
    setResponseStatus(responseStatus);
  }

  public OCSPResponse(OCSPResponseStatus responseStatus,
                      ResponseBytes responseBytes)
         throws IOException {
    this();
    setResponseStatus(responseStatus);
    if (responseBytes!=null)
      setResponseBytes(responseBytes);
  }

  public OCSPResponse(byte[] bytes) throws IOException, ASN1Exception {
    this();
    ASN1Tools.derDecode(bytes, this);
    responseStatus_ = (OCSPResponseStatus)get(0);
    // The optional flag is cleared only when decoding found the [0] tag; its inner value is
    // re-encoded and parsed into a new ResponseBytes.
    if (!responseBytesTag_.isOptional()) {
      responseBytes_ = new ResponseBytes(
                              ASN1Tools.derEncode(
                                ((ASN1TaggedType)get(1)).getInnerType()));
    }
  }

  public void setResponseStatus(OCSPResponseStatus responseStatus)
      throws IOException {
    if (responseStatus==null)
      throw new IOException("responseStatus is null.");
    responseStatus_ = responseStatus;
    set(0, responseStatus_);
  }

  public OCSPResponseStatus getResponseStatus() {
    return responseStatus_;
  }

  public void setResponseBytes(ResponseBytes responseBytes)
      throws IOException {
    if (responseBytes==null)
      throw new IOException("responseBytes is null.");
    responseBytes_ = responseBytes;
    this.responseBytesTag_.setInnerType(responseBytes_);
    this.responseBytesTag_.setOptional(false);
    set(1, this.responseBytesTag_);
  }

  public ResponseBytes getResponseBytes() {
    return responseBytes_;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("\nOCSPResponse [");
    sb.append(responseStatus_.toString());
    if (!this.responseBytesTag_.isOptional())
      sb.append(this.responseBytes_.toString());
    sb.append("\n]\n");
    return sb.toString();
  }

  /**
   * Returns the type of the response.
   */
  public ASN1ObjectIdentifier getResponseType() {
    // If no [0] tag was set or decoded, this reads the empty ResponseBytes made by the
    // constructor.
    return this.responseBytes_.getResponseType();
  }

  /**
   * Returns the BasicOCSPResponse of the ResponseBytes
   * if is present.
   */
  public BasicOCSPResponse getBasicOCSPResponse() throws IOException {
    return this.responseBytes_.getBasicOCSPResponse();
  }
}
