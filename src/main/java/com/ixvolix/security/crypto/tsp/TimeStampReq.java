/*
 * Builds a DER time-stamp request, either from a hash and options or by parsing and checking
 * received bytes, and posts it to a server over HTTP. The building constructors append version,
 * message imprint, optional policy and nonce, certReq and optional extensions in that order. The
 * parsing constructor first lets verify fill the same fields from the bytes, then rebuilds the
 * sequence from them. Every constructor runs the no-argument one first, which probes for a proxy
 * that sendRequest uses by default. getEncoded caches its first result, so the sequence must be
 * complete before it is called.
 */
package com.ixvolix.security.crypto.tsp;

import com.ixvolix.api.ProxySelector;
import com.ixvolix.asn1.ASN1Boolean;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

public final class TimeStampReq extends ASN1Sequence {

  /**
   * The policy constants below share this prefix and differ only in the final arc, from 1 to 8;
   * getUAPolicyId chooses among them.
   */
  private static final String tspPolicy = "1.2.804.2.1.1.1.2.3.";
  public static final String ua_PKI_TSP_policy_DSTU_PB = tspPolicy + "1";
  public static final String ua_PKI_TSP_policy_GOST = tspPolicy + "2";
  public static final String ua_PKI_TSP_policy_DSTU_ONB = tspPolicy + "3";
  public static final String ua_PKI_TSP_policy_SHA1withRSA = tspPolicy + "4";
  public static final String ua_PKI_TSP_policy_SHA224withRSA = tspPolicy + "5";
  public static final String ua_PKI_TSP_policy_SHA256withRSA = tspPolicy + "6";
  public static final String ua_PKI_TSP_policy_SHA384withRSA = tspPolicy + "7";
  public static final String ua_PKI_TSP_policy_SHA512withRSA = tspPolicy + "8";

  /**
   * Fixed at 1 when building; when parsing, verify overwrites it and rejects any other value.
   */
  private int version_ = 1;
  private String hashAlgorithm_ = null;
  private byte[] hashedMessage_ = null;
  private String policyId_ = null;
  private BigInteger nonce_ = null;
  private boolean certReq_ = false;
  private X509Extension[] extensions_ = null;
  private ASN1Sequence asn_extensions = null;
  /**
   * Cache for getEncoded. The parsing constructor sets it to the input bytes, so getEncoded then
   * returns those bytes unchanged rather than a fresh encoding.
   */
  private byte[] derEncoded = null;
  /**
   * Set by the no-argument constructor and used by the three-argument sendRequest.
   */
  private Proxy proxy = null;

  @Override
  public byte[] getEncoded() throws IOException {
    // Encoding happens once, so elements added after the first call never appear in later results.
    if (derEncoded == null) {
      derEncoded = super.getEncoded();
    }
    return derEncoded;
  }
  
  public TimeStampReq(String hashAlgorithm, byte[] hashedMessage, String policyId,
          BigInteger nonce, boolean certReq)
          throws IOException {

    this(hashAlgorithm, hashedMessage, policyId, nonce, certReq, null);
  }

  /**
   * Looks for a working proxy. The library selector's proxy is kept only if a connection through
   * it returns a stream. Otherwise each candidate from getDefault is tried in order and the first
   * that returns a stream wins. Any failure falls through to NO_PROXY, so getProxy never returns
   * null. The system property com.ixvolix.proxyProbeUrl sets the address probed.
   */
  public TimeStampReq() {
    // The outer try covers the whole probe; any exception, including one from URL or URI parsing,
    // leaves proxy null so the fallback below sets NO_PROXY.
    try {
      // get system proxy
      System.setProperty("java.net.useSystemProxies", "true");
      // These properties are set for the whole JVM, not only for this request, and stay set after
      // the constructor returns.
      System.setProperty("http.proxySet", "true");
      System.setProperty("https.proxySet", "true");
      URL url = new URL(System.getProperty("com.ixvolix.proxyProbeUrl", "http://java.sun.com/"));

      try {
        ProxySelector ps = new ProxySelector(url.toString());
        proxy = ps.getProxy();
        try {
          URLConnection uc = url.openConnection(proxy);
          // The selected proxy is kept only if its stream opens; a null stream or an exception
          // discards it.
          if (uc.getInputStream() == null) {
            proxy = null;
          }
        } catch (Exception e) {
          proxy = null;
        }
      } catch (Throwable e) {
        proxy = null;
      }
      if (proxy == null) {
        // openConnection on the next line sits outside the inner try, so an exception there ends
        // the loop early and leaves proxy null.
        List<?> l = ProxySelector.getDefault().select(url.toURI());
        if (l != null) {
          for (int i = 0; i < l.size(); i++) {
            URLConnection uc = url.openConnection((Proxy) l.get(i));
            if (uc != null) {
              try {
                if (uc.getInputStream() != null) {
                  proxy = (Proxy) l.get(i);
                  break;
                }
              } catch (Exception e) {
                proxy = null;
              }
            }
          }
        }
      }
    } catch (Exception e) {
    }
    // Guarantees getProxy a non-null value whatever the probe did.
    if (proxy == null) {
      proxy = Proxy.NO_PROXY;
    }
  }

  public TimeStampReq(String hashAlgorithm, byte[] hashedMessage, String policyId,
          BigInteger nonce, boolean certReq, X509Extension[] extensions)
          throws IOException {

    // Runs the proxy probe first, so building a request can open network connections.
    this();

    add(new ASN1Integer(version_));
    // MessageImprint
    int dgsize = 0;
    try {
      MessageDigest md = null;
      try {
        // The provider named AMB is tried first; if that fails, any installed provider is used.
        // Only the digest length is needed.
        md = MessageDigest.getInstance(hashAlgorithm, "AMB");
      } catch (Exception e) {
        md = MessageDigest.getInstance(hashAlgorithm);
      }
      dgsize = md.getDigestLength();
    } catch (Exception e) {
      throw new IOException("Incorrect hash algorithm: " + hashAlgorithm + "; " + e.getMessage());
    }

    // For example, SHA-256 has a 32-byte digest, so a 20-byte hashedMessage is rejected here.
    if (dgsize != hashedMessage.length) {
      throw new IOException("Incorrect hash size of hashedMessage: " + hashedMessage.length + "; must be = " + dgsize);
    }

    hashAlgorithm_ = hashAlgorithm;
    hashedMessage_ = hashedMessage;

    ASN1Sequence sequenceMessageImprint;
    sequenceMessageImprint = new ASN1Sequence(2);

    String number = hashAlgorithm_,
            name = hashAlgorithm_;

    // A string without a dot is taken as an algorithm name and resolved to its OID; one with a dot
    // is taken as an OID and resolved to a name for the test below.
    if (hashAlgorithm_.indexOf(".") == -1) {
      number = JCA.getOID(hashAlgorithm_);
    } else {
      name = JCA.getName(hashAlgorithm_);
    }

    AlgorithmIdentifier aId = null;

    try {
      // Only names containing GOSTR3411-2012 get an explicit ASN1Null parameter; all others get
      // null parameters and the opposite flag.
      if (name.indexOf("GOSTR3411-2012") != -1) {
        aId
                = new AlgorithmIdentifier(
                        new ASN1ObjectIdentifier(number),
                        new ASN1Null(), false);

      } else {
        aId
                = new AlgorithmIdentifier(
                        new ASN1ObjectIdentifier(number),
                        null, true);
      }
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    sequenceMessageImprint.add(aId);
    sequenceMessageImprint.add(new ASN1OctetString(hashedMessage_));

    add(sequenceMessageImprint);
    // policyId
    policyId_ = policyId;
    // A null or empty policy omits the field entirely.
    if (policyId_ != null && !policyId_.equals("")) {
      add(new ASN1ObjectIdentifier(policyId_));
    }
    // nonce
    nonce_ = nonce;
    if (nonce_ != null) {
      add(new ASN1Integer(nonce_));
    }
    // certReq
    certReq_ = certReq;
    // certReq is always encoded, even when false.
    add(new ASN1Boolean(certReq_));

    // Extensions
    extensions_ = extensions;
    // A null or zero-length array omits the tagged [0] extensions element.
    if (extensions_ != null && extensions_.length > 0) {
      asn_extensions = new ASN1Sequence();
      asn_extensions.addAll(Arrays.asList(extensions_));

      add(new ASN1TaggedType(0, asn_extensions, false));
    }
  }

  public Proxy getProxy() {
    return proxy;
  }

  @Override
  public String toString() {
    String ret
            = "\nTimeStampReq [\n"
            + "   version=" + version_ + "\n"
            + "   MessageImprint:\n"
            + "      hashAlgorithm=" + hashAlgorithm_ + "\n"
            + "      hashedMessage=" + Hex.encodeWithSpace(hashedMessage_);

    if (policyId_ != null && !policyId_.equals("")) {
      ret += "\n   policyId=" + policyId_;
    }
    if (nonce_ != null) {
      ret += "\n   nonce=" + nonce_;
    }
    ret += "\n   certReq=" + certReq_;

    if (extensions_ != null && extensions_.length > 0) {
      ret += "\n   Extensions [";
      for (int i = 0; i < extensions_.length; i++) {
        ret += "\n      " + extensions_[i].toString();
      }
      ret += "\n   ]";
    }
    ret += "\n]";

    return ret;
  }

  /**
   * Posts the cached encoding through the proxy chosen at construction.
   */
  public byte[] sendRequest(String url,String user,String pass) throws IOException {
      return send(this.getEncoded(),url,user,pass,proxy);
 }
  /**
   * Same as above, but through a caller-chosen proxy instead of the probed one.
   */
  public byte[] sendRequest(String url,String user,String pass,Proxy proxy) throws IOException {
      return send(this.getEncoded(),url,user,pass,proxy);
 }
  
  
  /**
   * Writes the request bytes, reads the whole response body, then checks the HTTP status; it
   * returns the body only for status 200.
   */
  private byte[] send(byte[] input,String urlPath,String user,String pass,Proxy proxy) throws IOException
  {
        InputStream is = null;
        int i;
     try {
        URLConnection urlConn = (new URL(urlPath)).openConnection(proxy);
        // Only the connect phase is bounded, at 30 seconds.
        urlConn.setConnectTimeout(30000);

        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type", "application/timestamp-query");
        urlConn.setRequestProperty("Content-Transfer-Encoding", "binary");
        // Basic authentication is added only for a non-empty user; user:pass is turned into bytes
        // with the platform default charset before Base64.
        if (user != null && !user.equals("")) {
                String pwd = user + ":" + pass;
                urlConn.setRequestProperty("Authorization", "Basic "
                        + java.util.Base64.getEncoder().encodeToString(pwd.getBytes()));
        }
        OutputStream os = urlConn.getOutputStream();
        os.write(input);
        os.flush();
        os.close();
        
        is = urlConn.getInputStream();
        if (is == null) {
            throw new java.net.ConnectException("Timstamp = null");
        }

        // available() only sizes the buffer; when it reports 0, 1024 bytes are used, and the loop
        // reads until end of stream either way.
        int bufferSize = is.available();
        if (bufferSize <= 0) {
            bufferSize = 1024;
        }

        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        while ((i = is.read(buffer)) >= 0) {
            bos.write(buffer, 0, i);
        }
        byte[] result = bos.toByteArray();
        bos.close();
        is.close();
        
        // The status is checked after the body is read; for a non-200 status that body is
        // discarded and the error stream's text is thrown instead.
        if (urlConn instanceof HttpURLConnection) {
            HttpURLConnection httpurlconnection = (HttpURLConnection) urlConn;
            int responseCode = httpurlconnection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                InputStream stream = ((HttpURLConnection) urlConn).getErrorStream();
                String errorBody = "";
                if (stream != null) {
                    byte[] err = new byte[stream.available()];
                    stream.read(err);
                    stream.close();
                    errorBody = new String(err);
                }
                httpurlconnection.disconnect();
                throw new ConnectException("HTTP " + responseCode + ": " + errorBody);
            }
            httpurlconnection.disconnect();
        } else if (urlConn instanceof HttpsURLConnection) {
            HttpsURLConnection httpurlconnection = (HttpsURLConnection) urlConn;
            int responseCode = httpurlconnection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                InputStream stream = ((HttpsURLConnection) urlConn).getErrorStream();
                String errorBody = "";
                if (stream != null) {
                    byte[] err = new byte[stream.available()];
                    stream.read(err);
                    stream.close();
                    errorBody = new String(err);
                }
                httpurlconnection.disconnect();
                throw new ConnectException("HTTP " + responseCode + ": " + errorBody);
            }
            httpurlconnection.disconnect();
        }
        return result; 
      } catch (Throwable e) {
            // Every failure, including the ConnectException above, reaches the caller as an
            // IOException carrying the original exception's text.
            throw new IOException("Timestamp sendRequest: " + e.toString());
      }
  }

  /**
   * Parses received request bytes. A failure code from verify becomes a rejection message thrown
   * as IOException; otherwise the sequence is rebuilt from the parsed fields in the building
   * constructor's order.
   */
  public TimeStampReq(byte[] bin) throws IOException {

    this();
    // Must be set before verify() so that verify reads these bytes.
    derEncoded = bin;

    // -1 means the request passed; any other value is a TimeStampResp failure code or 17.
    int verrcode = verify();
    try {
            if (verrcode != -1) {
                // create error
                TimeStampResp errresp = new TimeStampResp();
                errresp.setStatusCode(TimeStampResp.REJECTION);
                errresp.setFailureCode(verrcode);
                throw new Exception(errresp.getStatusCodeAsText() + " " + errresp.getFailureCodeAsText());
            }    
    } catch (Exception e) {
            throw new IOException(e.getMessage());
     }

    add(new ASN1Integer(version_));
    // MessageImprint
    ASN1Sequence sequenceMessageImprint = new ASN1Sequence();
    if (hashAlgorithm_ == null || hashAlgorithm_.equals("")) {
      throw new IOException("The hashAlgorithmId is empty.");
    }
    String number = hashAlgorithm_,
            name = hashAlgorithm_;
    // Here hashAlgorithm_ holds the dotted OID stored by verify, so the else branch resolves its
    // name for the GOST test.
    if (hashAlgorithm_.indexOf(".") == -1) {
      number = JCA.getOID(hashAlgorithm_);
    } else {
      name = JCA.getName(hashAlgorithm_);
    }

    AlgorithmIdentifier aId = null;

    try {
      if (name.indexOf("GOSTR3411-2012") != -1) {
        aId
                = new AlgorithmIdentifier(
                        new ASN1ObjectIdentifier(number),
                        new ASN1Null(), false);

      } else {
        aId
                = new AlgorithmIdentifier(
                        new ASN1ObjectIdentifier(number),
                        null, true);
      }
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    sequenceMessageImprint.add(aId);

    if (hashedMessage_ == null) {
      throw new IOException("The hashedMessage is empty.");
    }
    sequenceMessageImprint.add(new ASN1OctetString(hashedMessage_));

    add(sequenceMessageImprint);

    if (policyId_ != null && !policyId_.equals("")) {
      add(new ASN1ObjectIdentifier(policyId_));
    }
    if (nonce_ != null) {
      add(new ASN1Integer(nonce_));
    }
    add(new ASN1Boolean(certReq_));

    if (extensions_ != null && extensions_.length > 0) {
      asn_extensions = new ASN1Sequence();
      asn_extensions.addAll(Arrays.asList(extensions_));

      add(new ASN1TaggedType(0, asn_extensions, false));
    }
  }
  
  
  /**
   * Checks the cached bytes and, as a side effect, overwrites the fields with what it parses.
   */
  public int verify() {
     return verify(derEncoded);
  }

  /**
   * Walks the DER fields in order, storing each into the fields as it goes. Returns -1 when the
   * request is acceptable and a failure code otherwise. Optional fields are recognised by tag, and
   * running out of data after any of them counts as success.
   */
  public int verify(byte[] bin) {

    DerValue derreq;
    try {
      derreq = new DerValue(bin);
    } catch (Exception e) {
      return TimeStampResp.BAD_DATA_FORMAT; // incorrect Request 
    }

    try {    
        if (derreq.tag != DerValue.tag_Sequence) {
          return TimeStampResp.BAD_DATA_FORMAT; // incorrect Request 
        }

        version_ = derreq.data.getInteger();

        if (version_ != 1) {
          return TimeStampResp.BAD_DATA_FORMAT; // incorrect Request 
        }
       
        DerValue df = derreq.data.getDerValue();
        
        int dgsize = 0;
        
        try {
            // The OID is the first element of the imprint's AlgorithmIdentifier. Unlike the
            // building constructor, there is no fallback from the AMB provider, so an algorithm it
            // lacks yields BAD_ALG.
            hashAlgorithm_
                    = df.data.getSequence(0)[0].getOID().toString();
            MessageDigest md = MessageDigest.getInstance(hashAlgorithm_, "AMB");
            dgsize = md.getDigestLength();
        } catch (Exception e) {
            return TimeStampResp.BAD_ALG; // incorrect algorithm
        }

        hashedMessage_ = df.data.getOctetString();

        // The imprint must match the digest length, so a 20-byte value under a 32-byte algorithm
        // yields BAD_ALG.
        if (dgsize != hashedMessage_.length) {
          return TimeStampResp.BAD_ALG; // incorrect algorithm
        }

        if (derreq.data.available() == 0) {
          return -1; // OK
        }

        // Each optional field is consumed only if its tag matches; otherwise derfield passes to
        // the next test. Each field is reset first so values from an earlier parse do not remain.
        DerValue derfield = derreq.data.getDerValue();
        policyId_ = null;
        if (derfield.tag == DerValue.tag_ObjectId) {
          ObjectIdentifier oid = derfield.getOID();
          if (oid == null) {
            return TimeStampResp.UNACCEPTED_POLICY; // incorrect policy
          }
          policyId_ = oid.toString();

          if (derreq.data.available() == 0) {
            return -1; // OK
          }
          derfield = derreq.data.getDerValue();
        }

        nonce_ = null;
        if (derfield.tag == DerValue.tag_Integer) {
          nonce_ = derfield.getBigInteger();

          if (derreq.data.available() == 0) {
            return -1; // OK
          }
          derfield = derreq.data.getDerValue();
        }

        certReq_ = false;
        if (derfield.tag == DerValue.tag_Boolean) {
          certReq_ = derfield.getBoolean();

          if (derreq.data.available() == 0) {
            return -1; // OK
          }
          derfield = derreq.data.getDerValue();
        }

        extensions_ = null;
        // context-specific constructed [0]
        if (derfield.tag == (byte) 0xA0) {
          DerValue dex[] = null;
          Vector ext = new Vector<X509Extension>();
          // Each extension is a sequence of OID, optional critical boolean and octet-string value;
          // a three-element sequence carries the boolean, otherwise criticality stays false.
          while (derfield.data.available() > 0) {

            dex = derfield.data.getSequence(0);
            if (dex != null) {

              ASN1ObjectIdentifier extnID
                      = new ASN1ObjectIdentifier(dex[0].getOID().toString());
              boolean extnCritical = false;
              ASN1OctetString extnValue = null;

              if (dex.length == 3) {

                extnCritical = dex[1].getBoolean();
                extnValue
                        = new ASN1OctetString(dex[2].getOctetString());
              } else {
                extnValue
                        = new ASN1OctetString(dex[1].getOctetString());
              }
              // Matches the non-explicit form in which the building constructor's extension values
              // are expected.
              extnValue.setExplicit(false);
              ext.add(
                      new com.ixvolix.asn1.x509.X509Extension(
                              extnID, extnCritical, extnValue));
            }
          }

          // An empty [0] element leaves extensions_ null.
          if (ext.size() > 0) {

            extensions_ = new X509Extension[ext.size()];
            try {
              for (int i = 0; i < ext.size(); i++) {
                extensions_[i] = (X509Extension) ext.get(i);
              }
            } catch (Exception e) {
              return TimeStampResp.UNACCEPTED_EXTENSION; // incorrect extension 
            }
          }
        }
        // bad data format
        if (derreq.data.available() > 0) {
          // Returns 17 if any bytes follow the last field examined; a lone last field whose tag
          // matched none of the tests above is skipped without error.
          return 17; // trailing data 
        }
    } catch (Exception e) {
        // Parse errors after the outer sequence is read, such as a truncated element, map to
        // BAD_REQUEST.
        return TimeStampResp.BAD_REQUEST; // incorrect Request
    }  

    return -1; // OK
  }

  public String getHashAlgorithm() {
    return hashAlgorithm_;
  }

  /**
   * Returns the stored array itself, so a caller's changes show in toString but not in the already
   * built encoding.
   */
  public byte[] getHashedMessage() {
    return hashedMessage_;
  }

  public int getVersion()
  {
    return version_;
  }

  public String getReqPolicy() {
    return policyId_;
  }

  public BigInteger getNonce() {
    return nonce_;
  }

  public boolean getCertReq() {
    return certReq_;
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public X509Extension[] getExtensions() {
    return extensions_;
  }

  // return UA PKI TSP Policy ID for algorithm
  public static String getUAPolicyId(String algorithm) {
    String policyId = null;
    
    if (algorithm == null) return policyId;
    
    String algName = algorithm;
    // Lets an OID be passed; if getName throws or returns null, the input is matched as given.
    try {
        String s = JCA.getName(algorithm);
        if (s != null) algName = s;
    } catch (Exception e) {}
    
    // Order matters: any name containing GOST maps to the GOST policy before the DSTU and SHA
    // tests are reached.
    if (algName.indexOf("GOST") != -1)
        policyId = TimeStampReq.ua_PKI_TSP_policy_GOST;
    else if (algName.indexOf("DSTU4145PB") != -1)
              policyId = TimeStampReq.ua_PKI_TSP_policy_DSTU_PB;
    else if (algName.indexOf("DSTU4145ONB") != -1)
              policyId = TimeStampReq.ua_PKI_TSP_policy_DSTU_ONB;
    else if (algName.indexOf("SHA") != -1) {
              // SHA1, or the bare name SHA, selects the SHA-1 policy. A name such as SHA-256, with
              // a hyphen, matches none of these tests and yields null, as does any unmatched name.
              if (algName.indexOf("SHA1") != -1 || 
                      algName.equals("SHA"))       
                  policyId = TimeStampReq.ua_PKI_TSP_policy_SHA1withRSA;
              else if (algName.indexOf("SHA224") != -1)
                      policyId = TimeStampReq.ua_PKI_TSP_policy_SHA224withRSA;
              else if (algName.indexOf("SHA256") != -1)
                      policyId = TimeStampReq.ua_PKI_TSP_policy_SHA256withRSA;
              else if (algName.indexOf("SHA384") != -1)
                      policyId = TimeStampReq.ua_PKI_TSP_policy_SHA384withRSA;
              else if (algName.indexOf("SHA512") != -1)
                      policyId = TimeStampReq.ua_PKI_TSP_policy_SHA512withRSA;
    }
    return policyId;
  }
    
}
