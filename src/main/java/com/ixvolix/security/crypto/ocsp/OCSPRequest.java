package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.api.ProxySelector;
import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.security.crypto.dsa.DSAPrivateKey;
import com.ixvolix.security.crypto.ecdsa.ECPrivateKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.util.Hex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class is used to create a RFC 2560 ASN.1 OCSP request.
 * The class supports the creation and parsing of these requests.
 * 
 * OCSPRequest ::= SEQUENCE {
 *    tbsRequest                  TBSRequest,
 *   optionalSignature   [0]     EXPLICIT Signature OPTIONAL }
 * 
 * A OCSPRequest has a TBSRequest (the "To be signed request") that can be signed,
 * with the signature and the signer certificates appended to the request.
 */

public final class OCSPRequest extends ASN1Sequence implements java.io.Serializable {
  /**
   * The ASN.1 pieces below form a single tree. signatureSeq holds the algorithm, the bit string
   * and the certificate tag, and it sits inside optionalSignature.
   */
  private TBSRequest tbsRequest;
  private ASN1TaggedType optionalSignature;
  private ASN1Sequence signatureSeq;
  private AlgorithmIdentifier signatureAlgorithm ;
  private ASN1BitString signature;
  private ASN1SequenceOf certs;
  private ASN1TaggedType certsTag;
  private Vector<X509Certificate> sigCertsVector;
  private byte[] sigBytes,ocspRequestBytes,tbsRequestBytes;
	private byte[] derEncoded = null;
	private java.net.Proxy proxy = null;

  /**
   * Builds an empty template: TBSRequest, then [0] EXPLICIT Signature { algorithm, BIT STRING, [0]
   * EXPLICIT SEQUENCE OF certificates }. Both tagged parts start as optional, so an unsigned
   * request encodes as the TBSRequest alone. Decoding fills this same template in place.
   */
  protected OCSPRequest() {
    super(2);
    tbsRequest = new TBSRequest();
    this.tbsRequestBytes = null;
    add(tbsRequest);
    signatureSeq = new ASN1Sequence(3);
    signatureAlgorithm = new AlgorithmIdentifier();
    signatureSeq.add(signatureAlgorithm);
    this.signature = new ASN1BitString();
    signatureSeq.add(signature);
    this.sigCertsVector = new Vector<X509Certificate>();
    this.certs = new ASN1SequenceOf(com.ixvolix.asn1.ASN1Opaque.class);
    this.certsTag = new ASN1TaggedType(0,this.certs,true);
    certsTag.setOptional(true);
    signatureSeq.add(certsTag);
    this.optionalSignature = new ASN1TaggedType(0,signatureSeq,true);
    optionalSignature.setOptional(true);
    add(optionalSignature);
    reset();
  }

  /**
   * Drops the cached encodings and signature bytes, so the next getEncoded or verify call
   * re-encodes from the current content.
   */
  private void reset() {
    this.sigBytes = null;
    this.tbsRequestBytes = null;
    this.ocspRequestBytes = null;
		this.derEncoded = null;
  }

  /**
   * Constructor from TBSRequest
   */
  public OCSPRequest(TBSRequest tbsReq) {
    // this() has already put an empty TBSRequest in slot 0, so slot 0 must be replaced or the
    // given request would not be encoded.
    this();
    tbsRequest = tbsReq;
    set(0, tbsReq);
  }

  /**
   * Constructor from OCSPRequest in bytes. Decodes the byte array and 
   * creates the OCSPRequest.
   */
  public OCSPRequest(byte[] ocspRequestBytes)
        throws java.io.IOException {
    this();
    this.ocspRequestBytes = ocspRequestBytes;
    ASN1Tools.derDecode(ocspRequestBytes,this);
    // The decoder clears the optional flag only when the signature part is present, so sigBytes
    // stays null for an unsigned request.
    if (!optionalSignature.isOptional())
      this.sigBytes = this.signature.getBytes();
  }

  /**
   * Returns the Proxy used on sendRequest().
   */
	public java.net.Proxy getProxy() {
		return this.proxy;
	}

  /**
   * Returns the TBSRequest of the OCSPRequest.
   */
  public TBSRequest getTBSRequest() {
    return this.tbsRequest;
  }

  /**
   * Retorna el TBSRequest en bytes.
   */
  public byte[] getTBSRequestBytes()
          throws java.io.IOException {
    return this.tbsRequest.getEncoded();
  }

  /**
   * Signs the tbsRequest with the private key.
   * The signature algorithm is chosen from the algorithm of the key. If the key is a RSA one
   * the OID is the 1.2.840.113549.1.1.5 sha1WithRSAEncription. For
   * DSA / ECDSA the key parameters are kept.
   */
  public void sign(PrivateKey privateKey)
         throws java.security.SignatureException {
    try {
			this.derEncoded = null;
      // Matching is by substring of the key's algorithm name, and the first matching branch wins.
      // "ECDSA" contains "DSA", which is why the DSA branch excludes it, and each DSTU name and OID
      // is part of its STD one, which is why the non-STD DSTU branches exclude those. If no branch
      // matches, signatureAlgorithm keeps its previous value.
      String algoritmo = privateKey.getAlgorithm();
      if ( algoritmo.indexOf("RSA")!=-1 ||
           algoritmo.indexOf("1.2.840.113549.1.1.5")!=-1
         ) {
        signatureAlgorithm = new AlgorithmIdentifier(
            new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"), // sha1WithRSAEncryption
            new ASN1Null(),  // hay que incluir null para RSA como parametro.
            false);
      } else if( (algoritmo.indexOf("DSTU4145PB")!=-1 ||
          algoritmo.indexOf("1.2.804.2.1.1.1.1.3.1.1")!=-1) &&
          algoritmo.indexOf("DSTU4145PBSTD")==-1 && algoritmo.indexOf("1.2.804.2.1.1.1.1.3.1.1.1.1")==-1) {
        signatureAlgorithm = new com.ixvolix.asn1.x509.AlgorithmIdentifier(
            new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.1"), 
            (ASN1Type)null, true);
      } else if(algoritmo.indexOf("DSTU4145PBSTD")!=-1 ||
          algoritmo.indexOf("1.2.804.2.1.1.1.1.3.1.1.1.1")!=-1) {
        signatureAlgorithm = new com.ixvolix.asn1.x509.AlgorithmIdentifier(
            new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.1.1.1"), 
            (ASN1Type)null, true);
      } else if( (algoritmo.indexOf("DSTU4145ONB")!=-1 ||
          algoritmo.indexOf("1.2.804.2.1.1.1.1.3.1.2")!=-1) &&
          algoritmo.indexOf("DSTU4145ONBSTD")==-1 && algoritmo.indexOf("1.2.804.2.1.1.1.1.3.1.2.1.1")==-1) {
        signatureAlgorithm = new com.ixvolix.asn1.x509.AlgorithmIdentifier(
            new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.2"), 
            (ASN1Type)null, true);
      } else if(algoritmo.indexOf("DSTU4145ONBSTD")!=-1 ||
          algoritmo.indexOf("1.2.804.2.1.1.1.1.3.1.2.1.1")!=-1) {
        signatureAlgorithm = new com.ixvolix.asn1.x509.AlgorithmIdentifier(
            new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.2.1.1"), 
            (ASN1Type)null, true);
      } else if (algoritmo.indexOf("DSA") != -1 && algoritmo.indexOf("ECDSA") == -1) {
        // The cast assumes the key class matches its algorithm name. A mismatch throws
        // ClassCastException, which is reported as SignatureException below.
        this.signatureAlgorithm = new AlgorithmIdentifier(
            new ASN1ObjectIdentifier("1.2.840.10040.4.3"), // dsaWithSha1 
            ( (DSAPrivateKey) privateKey).getAlgParams(), false);
      } else if (algoritmo.indexOf("ECDSA") != -1) {
        this.signatureAlgorithm = new AlgorithmIdentifier(
            new ASN1ObjectIdentifier(
                "1.2.840.10045.4.1"), // id-ecdsa-with-sha1
            ( (ECPrivateKey) privateKey).getAlgParams(), false);
			} else if (algoritmo.indexOf("GOST34310") != -1) {
				this.signatureAlgorithm = new AlgorithmIdentifier();
				// For GOST keys the whole AlgorithmIdentifier is decoded from the key's own
				// encoded parameters rather than built from a fixed OID.
				ASN1Tools.derDecode(((GOST34310PrivateKey)privateKey).getParameters().getEncoded(),
					this.signatureAlgorithm);
			} else if (algoritmo.indexOf("ECGost") != -1) {
				this.signatureAlgorithm = new AlgorithmIdentifier();
				ASN1Tools.derDecode(((ECGostR3410PrivateKey)privateKey).getParameters().getEncoded(),
					this.signatureAlgorithm);
			}
      reset();
      // Only the "AMB" provider is asked. If it is absent, the failure is reported as
      // SignatureException. The two-argument form also puts the signature into the request.
      sign(privateKey, this.signatureAlgorithm);
    }
    catch (Exception e) {
      // Every failure, including a wrong key class or an unknown algorithm, surfaces as
      // SignatureException carrying only the cause's text.
      throw new SignatureException(e.toString());
    }
  }

  /**
   * Sets the private key to sign the tbsRequest and puts the signature to
   * optionalSignature of the ocspRequest, with the algorithm sigAlg.
   */
  public void sign(PrivateKey privateKey, AlgorithmIdentifier sigAlg)
      throws java.security.SignatureException {
    try {
			// The signature changes the encoded request, so the cached DER must be dropped.
			this.derEncoded = null;
      // Cached TBS bytes are reused once present, so signing and verifySignature operate on
      // identical bytes.
      if (this.tbsRequestBytes==null)
        this.tbsRequestBytes = this.tbsRequest.getEncoded();
      Signature sig = Signature.getInstance(sigAlg.getAlgorithmName(),"AMB");

      sig.initSign(privateKey);
      sig.update(this.tbsRequestBytes);
      this.sigBytes = sig.sign();
      this.signatureAlgorithm = sigAlg;

      this.signatureSeq.set(0,this.signatureAlgorithm);
      // Each part must be marked non-optional, or the encoder leaves it out and the request goes
      // out unsigned.
      this.signatureSeq.setOptional(false);
      this.signature = new ASN1BitString(this.sigBytes,0);
      this.signatureSeq.set(1,this.signature);
      this.optionalSignature.setInnerType(this.signatureSeq);
      this.optionalSignature.setOptional(false);
    } catch (Exception e) {
      throw new SignatureException(e.toString());
    }
  }

  /**
   * Adds a X509 Certificate to Signature Certs.
   */
  public void addCertificate(X509Certificate cert)
         throws java.security.cert.CertificateEncodingException
  {
    // Certificates are appended in call order, and duplicates are kept.
    this.sigCertsVector.add(cert);
    setCerts();
		this.derEncoded = null;
  }

  /**
   * Rebuilds the ASN.1 certificate list from sigCertsVector on every call, so the encoded list
   * always mirrors the vector.
   */
  private void setCerts() throws java.security.cert.CertificateEncodingException {
    // cargamos vector de bytes de certificado
    this.certs.clear();
    Enumeration<X509Certificate> en = this.sigCertsVector.elements();
    while (en.hasMoreElements()) {
      ASN1OctetString asn1ost = new ASN1OctetString(
                               en.nextElement().getEncoded());
      asn1ost.setExplicit(false);
      certs.add(asn1ost);
    }
    // A request carrying certificates also forces the signature sequence to be present.
    this.certsTag.setOptional(false);
    this.certsTag.setInnerType(this.certs);
    this.signatureSeq.set(2,certsTag);
    this.signatureSeq.setOptional(false);
    this.optionalSignature.setInnerType(this.signatureSeq);
  }

  /**
   * Sets certificates used in signature.
   */
  public void setCertificates(Vector<X509Certificate> certs)
      throws	java.security.cert.CertificateEncodingException {
    // The caller's vector is kept, not copied. The encoded list follows later changes only when
    // setCerts runs again. A null vector throws NullPointerException in setCerts.
    this.sigCertsVector = certs;
    setCerts();
		this.derEncoded = null;
  }

  /**
   * Gets the certificates of the signature.
   */
  public Vector<X509Certificate> getCertificates() throws Exception {
    // Certificates are parsed from the decoded list only while the vector is empty. The parsed
    // certificates are then kept in the vector, so each is loaded once.
    if (this.sigCertsVector.size()==0) {
      Collection col = this.certs.getCollection();
      if (col.size()>0) {
        Iterator iter = col.iterator();
        while (iter.hasNext()) {
          X509Certificate cert =
                         X509Utils.loadCertFromBytes(((ASN1Opaque)iter.next()).getEncoded());
          this.sigCertsVector.add(cert);
        }
      }
    }
    return this.sigCertsVector;
  }

  /**
   * Gets the OID identifier of signature algorithm and parameter
   * used, as an AlgorithmIdentifier.
   */
  public AlgorithmIdentifier getSigAlgID() {
    return this.signatureAlgorithm;
  }

  /**
   * Gets the signature bytes.
   */
  public byte[] getSigBytes() {
    // Without bytes from sign() or decoding, falls back to the bit string stored in the signature
    // sequence.
    if (this.sigBytes==null)
      this.sigBytes = ((ASN1BitString)this.signatureSeq.get(1)).getBytes();
    return sigBytes;
  }

  /**
   * Checks if the OCSPRequest is signed by the private key or not. 
   * If the OCSPRequest is not signed must use sign() methods to sign the OCSPRequest.
   */
  public boolean isOptionalSignature() {
    // Returns true when a signature is present, that is, when the tagged part is not optional.
    return !optionalSignature.isOptional();
  }

  /**
   * Verifies the signature (checks if the signatures match) using the public key.
   */
  public boolean verifySignature(PublicKey publicKey)
          throws java.security.SignatureException {
    String algoName = null;
    try {
      // Any failure here, including an unset algorithm, is reported the same way as a missing
      // signature.
      algoName = this.signatureAlgorithm.getAlgorithmName();
      if (algoName==null || algoName.equals(""))
        throw new SignatureException("Signature is not present.");
    }
    catch (Exception e) {
      throw new SignatureException("Signature is not present.");
    }
    try {
      if (this.tbsRequestBytes==null)
        this.tbsRequestBytes = this.tbsRequest.getEncoded();
      Signature sig = Signature.getInstance(algoName,"AMB");
      sig.initVerify(publicKey);
      sig.update(this.tbsRequestBytes);
      return sig.verify(this.sigBytes);
    }
    catch (Exception e) {
      throw new SignatureException(e.toString());
    }
  }

  /**
   * Outputs the OCSPRequest to an OutputStream.
   */
  public void output(OutputStream os)
          throws java.io.IOException {
    try {
      // Encodes straight to the stream, without using or filling the derEncoded cache.
      this.encode(new DEREncoder(os));
    }
    catch (com.ixvolix.asn1.exceptions.ASN1Exception e) {
      throw new java.io.IOException(e.toString());
    }
  }

  public String toString() {
    StringBuffer str = new StringBuffer("\nOCSPRequest [\n  "+this.tbsRequest.toString());
    if (!this.optionalSignature.isOptional()) {
      str.append("\n  optionalSignature [");
      str.append("\n    signatureAlgorithm: ").append(
          signatureAlgorithm.getAlgorithmName()).append(
          " (").append(
          signatureAlgorithm.getAlgorithmOID().toString()).append(")");
      str.append("\n    signature         : ").append(
          Hex.encodeWithSpace(this.sigBytes));
      try {
        Vector vcert = getCertificates();
        if (vcert.size()>0) {
          Enumeration certs = vcert.elements();
          int i = 0;
          str.append("\n    Certificates {");
          while (certs.hasMoreElements()) {
            str.append("\n(").append(i).append(")");
            str.append(certs.nextElement());
            i++;
          }
          str.append("\n    }");
        }
      }
      catch (Exception e) {
        str.append("\nError certificates: ").append(e.getMessage());
      }
      str.append("\n]");
    } else {
      str.append("\n  optionalSignature: NOT PRESENT");
    }
    str.append("\n]\n");
    return str.toString();
  }

  /**
   * Sends the OCSPRequest to urlFRD and obtains the OCSPResponse bytes.<br>
   * If user is given, HTTP basic authentication is used.<br>
   * The proxy of a previous call is reused, otherwise a proxy is detected.<br>
   */
  public byte[] sendRequest(String urlFRD, String user, String password)
      throws java.io.IOException {
		return this.sendRequest(urlFRD,user,password,null);
	}

  /**
   * Sends the OCSPRequest to urlFRD and obtains the OCSPResponse bytes.<br>
   * If user is given, HTTP basic authentication is used.<br>
   * A given proxy is used and kept; if proxy is null the proxy of a previous call
   * is reused, otherwise a proxy is detected (or no proxy is used).<br>
   */
	public byte[] sendRequest(String urlFRD, String user, String password, java.net.Proxy proxy)
      throws java.io.IOException {
    // Setup needed to also pass proxy offering
    System.setProperty("java.net.useSystemProxies","true");
    System.setProperty("http.proxySet", "true");
    System.setProperty("https.proxySet", "true");

    URL url = new URL(urlFRD);

		java.net.URLConnection urlConnection = null;

			// A given proxy replaces the stored one; otherwise the stored one is detected only once.
			if (proxy!=null) {
				this.proxy = proxy;
			} else if (this.proxy==null) {
				try {
					// Each candidate proxy is probed by opening the URL and its input stream,
					// which sends a request to the responder; the stream is closed again. Any failure
					// discards the candidate.
					this.proxy = new ProxySelector(url.toString()).getProxy();
					try (InputStream probe = url.openConnection(this.proxy).getInputStream()) {
						if (probe==null)
							this.proxy=null;
					} catch (Exception eop) {
						this.proxy=null;
					}
				} catch (Throwable e) {
					this.proxy=null;
				}
				if (this.proxy==null) {
					try {
						// Candidates from ProxySelector.getDefault() are tried in list order, and
						// the first one that yields a stream is kept.
						java.util.List proxyList = ProxySelector.getDefault().select(url.toURI());
						if (proxyList!=null && proxyList.size()>0) {
							java.net.URLConnection uc=null;
							for (int i=0;i<proxyList.size();i++) {
								uc = url.openConnection((Proxy)proxyList.get(i));
								if (uc!=null) {
									try (InputStream probe = uc.getInputStream()) {
										if (probe!=null) {
											this.proxy=(Proxy)proxyList.get(i);
											break;
										}
									} catch (Exception ep) {
										this.proxy=null;
									}
								}
                uc = null;
							}
						}
					} catch (Exception e) {
							this.proxy=null;
					}
				 // NO_PROXY is stored when nothing works, so this object never repeats detection.
				 if (this.proxy==null)
					 this.proxy=Proxy.NO_PROXY;
				}
			}
			urlConnection = url.openConnection(this.proxy);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(true);
			urlConnection.setDefaultUseCaches(true);
			// 10 second connect timeout. No read timeout is set, so reading can block
			// indefinitely.
			urlConnection.setConnectTimeout(10000);
						
    // Set Headers
    urlConnection.setRequestProperty("Content-Type", "application/ocsp-request");
    urlConnection.setRequestProperty("Content-Transfer-Encoding", "binary");
		// Basic authentication is used only for a non-empty user. A null password is sent as the
		// text "null", for example "u:null". Bytes use the platform charset.
		if (user!=null && !user.equals("")) {
			String userPassword = user + ":" + password;
			String encoding = java.util.Base64.getEncoder().encodeToString(userPassword.getBytes());
			urlConnection.setRequestProperty("Authorization", "Basic " + encoding);
		}
    urlConnection.connect();
		
    // get the output stream and write the OCSP request to it
    OutputStream os = urlConnection.getOutputStream();
    // Uses the cached DER when present.
    os.write(this.getEncoded());
    os.close();

    // get input stream
    InputStream is = urlConnection.getInputStream();

		// The buffer is sized by available(), falling back to 1024 when nothing is buffered yet.
		// The loop reads until -1, so this size only affects chunking.
		int bufferSize = is.available();
		if (bufferSize<1)
			bufferSize = 1024;
		byte[] bufOut = new byte[bufferSize];
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		int readed = 0;
		while ( (readed=is.read(bufOut))>=0 ) {
			baos.write(bufOut,0,readed);
		}
		baos.close();
		byte[] r = baos.toByteArray();
		is.close();
		return r;
  }

  /**
   * Sends the encoded OCSPRequest ocspv1 to urlFRD and obtains the OCSPResponse bytes.<br>
	 * If user is given, HTTP basic authentication is used.<br>
	 * A proxy is detected or no proxy is used.<br>
   */
  public static byte[] sendRequest(byte[] ocspv1,String urlFRD,String user, String password)
      throws java.io.IOException {
    return sendRequest(ocspv1,urlFRD,user,password,null);
  }

  /**
   * Sends the encoded OCSPRequest ocspv1 to urlFRD and obtains the OCSPResponse bytes.<br>
	 * A given proxy is always used to connect to urlFRD; if proxy is null a proxy is
	 * detected or no proxy is used.<br>
	 * If user is given, HTTP basic authentication is used.<br>
   */
	public static byte[] sendRequest(byte[] ocspv1,String urlFRD,String user, String password,java.net.Proxy proxy)
      throws java.io.IOException {
    // Detection here is local to the call and never stored. With a non-null proxy, detection and
    // the system properties are both skipped.
    java.net.Proxy proxyAuds = null;
    URL url = new URL(urlFRD);

    java.net.URLConnection con = null;
      if (proxy==null) {
	    	// Solo hacemos servir los valores de propiedades java si no enviamos proxy para forzarlo.
	      System.setProperty("java.net.useSystemProxies","true");
	      System.setProperty("http.proxySet", "true");
	      System.setProperty("https.proxySet", "true");
				// First we try our ProxySelector
				try {
					proxyAuds = new ProxySelector(urlFRD).getProxy();
					try (InputStream probe = url.openConnection(proxyAuds).getInputStream()) {
						if (probe==null)
							proxyAuds=null;
					} catch (Exception eop) {
						proxyAuds=null;
					}
				} catch (Throwable e) {
					proxyAuds=null;
				}
				if (proxyAuds==null) {
					try {
						java.util.List proxyList = ProxySelector.getDefault().select(url.toURI());
						if (proxyList!=null) {
							for (int i=0;i<proxyList.size();i++) {
								java.net.URLConnection o = url.openConnection((Proxy)proxyList.get(i));
								if (o!=null) {
									try (InputStream probe = o.getInputStream()) {
										if (probe!=null) {
											proxyAuds=(Proxy)proxyList.get(i);
											break;
										}
									} catch (Exception ep) {
										proxyAuds=null;
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
    	}
    	// A detected proxy is only possible when none was given. If detection finds nothing,
    	// NO_PROXY is used.
    	if (proxyAuds!=null)
				proxy = proxyAuds;
			java.net.Proxy proxyEstablished;
	    if (proxy==null) {
  	    proxyEstablished = Proxy.NO_PROXY;
	    } else {
  	    proxyEstablished = proxy;
			}
			con = url.openConnection(proxyEstablished);
  	  // 30 second connect timeout. Unlike the instance method, caching is off.
  	  con.setConnectTimeout(30000);
    con.setDoInput(true);
    con.setDoOutput(true);
    con.setUseCaches(false);
    // Specify the content type.
    con.setRequestProperty("Content-Type", "application/ocsp-request");
    con.setRequestProperty("Content-Transfer-Encoding", "binary");
		if (user!=null && !user.equals("")) {
			String userPassword = user + ":" + password;
			String encoding = java.util.Base64.getEncoder().encodeToString(userPassword.getBytes());
			con.setRequestProperty("Authorization", "Basic " + encoding);
		}
    con.connect();

    // get the output stream and write the OCSP request to it
    OutputStream os = con.getOutputStream();
    os.write(ocspv1);
    os.close();

    // get input stream
    InputStream is = con.getInputStream();

    int bufferSize = is.available();
		if (bufferSize<1)
			bufferSize = 1024;
		byte[] bufOut = new byte[bufferSize];
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		int readed = 0;
		while ( (readed=is.read(bufOut))>=0 ) {
			baos.write(bufOut,0,readed);
		}
		byte[] r = baos.toByteArray();
    baos.close();
		is.close();
    // The response is already read, so errors while disconnecting are ignored.
    try {
      if (con instanceof java.net.HttpURLConnection )
        ((HttpURLConnection)con).disconnect();
      else if (con instanceof javax.net.ssl.HttpsURLConnection )
        ((HttpsURLConnection)con).disconnect();
		} catch (Throwable e) {
		}
		return r;
  }
	
  /**
   * Returns the cached array itself, not a copy, so callers must not modify it. The cache is
   * cleared by reset, both sign methods, addCertificate and setCertificates.
   */
  public  byte[] getEncoded() throws java.io.IOException {
    if (this.derEncoded==null)
      this.derEncoded = super.getEncoded();
    return this.derEncoded;
  }

}
