/*
 * Builds SignerInfo and SignerIdentifier values, encodes them, parses them back and checks the
 * parsed form. For an RSA and an EC signer, signed attributes are added and signed through update,
 * the signature is set, and a time-stamp token over that signature is added as an unsigned
 * attribute. The parsed copy must verify with the JCA and, once placed in a SignedData, with
 * Bouncy Castle. The AMB provider is registered when the class loads, and the PSS test asks for it
 * by name.
 */
package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.TestCerts;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.pkcs9.SigningCertificateV2;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.Attribute;
import com.ixvolix.stubs.AmbProvider;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

/** CMS/CAdES SignerInfo and SignerIdentifier. */
class SignerInfoTest {

    static {
        Security.addProvider(new AmbProvider());
    }

    @Test
    void signerIdentifierBothForms() throws Exception {
        IssuerAndSerialNumber ias = new IssuerAndSerialNumber(new Name("CN=Test CA, O=Ixvolix, C=UA"), BigInteger.TEN);
        // Each identifier form is encoded and decoded, and only the form it was built with comes
        // back non-null.
        SignerIdentifier byIas = new SignerIdentifier(ASN1Tools.derEncode(new SignerIdentifier(ias)));
        assertNull(byIas.getSubjectKeyIdentifier());
        assertEquals("CN=Test CA, O=Ixvolix, C=UA", byIas.getIssuerAndSerialNumber().getName().getName());
        assertEquals(BigInteger.TEN, byIas.getIssuerAndSerialNumber().getSerialNumber());
        assertEquals(new SignerIdentifier(ias), byIas);

        byte[] ski = {1, 2, 3, 4};
        SignerIdentifier bySki = new SignerIdentifier(ASN1Tools.derEncode(new SignerIdentifier(new ASN1OctetString(ski))));
        assertNull(bySki.getIssuerAndSerialNumber());
        assertArrayEquals(ski, bySki.getSubjectKeyIdentifier());
    }

    @Test
    void signsEncodesParsesAndVerifies() throws Exception {
        byte[] content = "signed content".getBytes();
        for (KeyPair kp : new KeyPair[] {TestCerts.RSA, TestCerts.EC}) {
            String alg = kp == TestCerts.RSA ? "SHA256withRSA" : "SHA256withECDSA";
            // Each signer certificate is issued by the CA with the RSA key, whatever the signer's
            // own key type.
            X509Certificate cert = TestCerts.certificate("CN=Signer", kp.getPublic(), TestCerts.CA, TestCerts.RSA.getPrivate());
            SignerInfo si = new SignerInfo(cert, "SHA256", alg);
            si.addSignedAttribute(new Attribute(new ASN1ObjectIdentifier("1.2.840.113549.1.9.3"),
                    new ASN1ObjectIdentifier(SignedData.id_data)));
            si.addSignedAttribute(new Attribute(new ASN1ObjectIdentifier("1.2.840.113549.1.9.4"),
                    new ASN1OctetString(MessageDigest.getInstance("SHA-256").digest(content))));
            si.addSignedAttribute(new Attribute(SigningCertificateV2.OID, new SigningCertificateV2(cert)));
            Signature sig = Signature.getInstance(alg);
            sig.initSign(kp.getPrivate());
            // All three signed attributes are in place before update runs, and the signature it
            // leads to is stored with setEncryptedDigest.
            si.update(sig);
            si.setEncryptedDigest(sig.sign());
            // The token is requested over the signature value, so it can only be fetched after
            // setEncryptedDigest.
            byte[] tok = Tsa.token(si.getSignature());
            si.addUnsignedAttribute(new Attribute(new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14"), new ASN1Opaque(tok)));

            SignerInfo parsed = new SignerInfo(ASN1Tools.derEncode(si));
            assertTrue(parsed.isEqualsSignerIdentifier(cert));
            assertFalse(parsed.isEqualsSignerIdentifier(TestCerts.CA));
            sig.initVerify(cert);
            // Verifying against what the parsed copy feeds to update shows that its signed
            // attributes reproduce the bytes that were signed.
            parsed.update(sig);
            assertTrue(sig.verify(parsed.getSignature()));
            // The opaque attribute value re-encodes to the token's exact bytes.
            assertArrayEquals(tok, ASN1Tools.derEncode(((Attribute) parsed.getUnsignedAttributes().get(0)).valueAt(0)));

            SignedData sd = new SignedData(new EncapsulatedContentInfo(SignedData.id_data, content));
            sd.addCertificate(cert);
            sd.addSignerInfo(parsed);
            // Bouncy Castle needs a ContentInfo. This identifier is the one the registry maps to
            // SignedData in ContentTest.
            CMSSignedData bc = new CMSSignedData(ASN1Tools.derEncode(
                    new ContentInfo(new ASN1ObjectIdentifier("1.2.840.113549.1.7.2"), sd)));
            SignerInformation bcSigner = bc.getSignerInfos().getSigners().iterator().next();
            // Bouncy Castle verifies the signer and finds the unsigned token under its
            // signature-time-stamp identifier, the same identifier used when the attribute was
            // added.
            assertTrue(bcSigner.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
            assertTrue(bcSigner.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken) != null);
        }
    }

    @Test
    void pssParametersOfAParsedSignerInfo() throws Exception {
        AlgorithmParameters pss = AlgorithmParameters.getInstance("RSASSA-PSS", "AMB");
        pss.init(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        SignerInfo si = new SignerInfo(TestCerts.CA, "SHA256", "RSASSA-PSS", pss);
        // Only the parameters are compared below, so the signature bytes are never verified.
        si.setEncryptedDigest(new byte[256]);
        AlgorithmParameters parsed = new SignerInfo(ASN1Tools.derEncode(si)).getParameters();
        // The decoded parameters must encode exactly as the ones passed in.
        assertArrayEquals(pss.getEncoded(), parsed.getEncoded());
    }
}
