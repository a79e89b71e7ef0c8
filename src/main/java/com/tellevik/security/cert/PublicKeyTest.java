/*
 * Rebuilds a PEM certificate from an embedded base64 body and parses it with
 * JDKX509CertificateFactory. It prints the certificate, then its RSA public key encoding in hex,
 * and throws an Exception for any other certificate or key type.
 */
package com.tellevik.security.cert;

import org.bouncycastle.jce.provider.JDKX509CertificateFactory;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public class PublicKeyTest {
    public static void main(String[] args) throws Exception {
        String folder = "E:/workspace/tellevik-commons";
        String derPath = new StringBuffer(folder).append("/config/MERCHANT.b64").toString();

		String publicKeyFilePath = derPath;
		String base64 = "MIIGijCCBfOgAwIBAgIKIpxpcQAAAAAAMjANBgkqhkiG9w0BAQUFADCBujEdMBsGCSqGSIb3DQEJARYOVEVDSEBHTkVURS5DT00xCzAJBgNVBAYTAkNOMRIwEAYDVQQIEwlHVUFOR0RPTkcxEjAQBgNVBAcTCUdVQU5HWkhPVTEwMC4GA1UEChMnQ0hJTkEgVU5JT05QQVkgTElNSVRFRCBHVUFOR1pIT1UgQlJBTkNIMSAwHgYDVQQLExdURUNITk9MT0dJRVMgREVQQVJUTUVOVDEQMA4GA1UEAxMHR05FVEVDQTAeFw0wNTA0MjcwMjA0MTVaFw0wNzA0MjcwMjA0MTVaMIG7MR0wGwYJKoZIhvcNAQkBFg5URUNIQEdORVRFLkNPTTELMAkGA1UEBhMCQ04xEjAQBgNVBAgTCUdVQU5HRE9ORzESMBAGA1UEBxMJR1VBTkdaSE9VMTAwLgYDVQQKEydDSElOQSBVTklPTlBBWSBMSU1JVEVEIEdVQU5HWkhPVSBCUkFOQ0gxIDAeBgNVBAsTF1RFQ0hOT0xPR0lFUyBERVBBUlRNRU5UMREwDwYDVQQDEwhNRVJDSEFOVDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAvcDqWWoEuNBlpQZneMMjNrm/fRJFWfsSqzd5or0d+7S0LfnBaMRl7fM3umul86wlPnMSGWcW/RD0pzdGCHmSmmXmPmOovVNkQtUWCF0t2G2VqFndV4XVnwRYjDuZ+3dq3TzmCoKz14OBKjd0OT4G/pnaSzOj1/2og7KVfFv3MhkCAwEAAaOCA5IwggOOMAsGA1UdDwQEAwIFoDAhBgkrBgEEAYI3FAIEFB4SAFcAZQBiAFMAZQByAHYAZQByMB0GA1UdDgQWBBRvuI/64VEBpIiCybrhqYiYz0x73jCB9gYDVR0jBIHuMIHrgBS3A2Onxx7lamxpsSkRZb+T9IA01qGBwKSBvTCBujEdMBsGCSqGSIb3DQEJARYOVEVDSEBHTkVURS5DT00xCzAJBgNVBAYTAkNOMRIwEAYDVQQIEwlHVUFOR0RPTkcxEjAQBgNVBAcTCUdVQU5HWkhPVTEwMC4GA1UEChMnQ0hJTkEgVU5JT05QQVkgTElNSVRFRCBHVUFOR1pIT1UgQlJBTkNIMSAwHgYDVQQLExdURUNITk9MT0dJRVMgREVQQVJUTUVOVDEQMA4GA1UEAxMHR05FVEVDQYIQYdCvzCaYbYlBNNNMwLd2oTCCAQ4GA1UdHwSCAQUwggEBMIG+oIG7oIG4hoG1bGRhcDovLy9DTj1HTkVURUNBLENOPWduZXRjYS1wdnczMTFleixDTj1DRFAsQ049UHVibGljJTIwS2V5JTIwU2VydmljZXMsQ049U2VydmljZXMsQ049Q29uZmlndXJhdGlvbixEQz1HTkVUQ0EsREM9Y29tP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3Q/YmFzZT9vYmplY3RjbGFzcz1jUkxEaXN0cmlidXRpb25Qb2ludDA+oDygOoY4aHR0cDovL2duZXRjYS1wdnczMTFlei5nbmV0Y2EuY29tL0NlcnRFbnJvbGwvR05FVEVDQS5jcmwwggEbBggrBgEFBQcBAQSCAQ0wggEJMIGlBggrBgEFBQcwAoaBmGxkYXA6Ly8vQ049R05FVEVDQSxDTj1BSUEsQ049UHVibGljJTIwS2V5JTIwU2VydmljZXMsQ049U2VydmljZXMsQ049Q29uZmlndXJhdGlvbixEQz1HTkVUQ0EsREM9Y29tP2NBQ2VydGlmaWNhdGU/YmFzZT9vYmplY3RjbGFzcz1jZXJ0aWZpY2F0aW9uQXV0aG9yaXR5MF8GCCsGAQUFBzAChlNodHRwOi8vZ25ldGNhLXB2dzMxMWV6LmduZXRjYS5jb20vQ2VydEVucm9sbC9nbmV0Y2EtcHZ3MzExZXouR05FVENBLkNPTV9HTkVURUNBLmNydDATBgNVHSUEDDAKBggrBgEFBQcDATANBgkqhkiG9w0BAQUFAAOBgQCn7u/KB13w50M+GFNg2vOMdeBFf5MQyK0qUTr9PoROwVEA1+UkHzFIl7IZmaUFAlpLwuV6kkcR3Eie96k1xljUdge7efaaU6FynDufVMIlPKxOawhgp9Oe7+8KyUEuVHiZqtGkpx528nx/gLjfT1PI+LEtabP0teVElDA4JJa4fQ==";

		// These armour lines wrap the base64 body so the factory can read it as a PEM text
		// certificate.
		String head = "-----BEGIN CERTIFICATE-----";
		String tail = "-----END CERTIFICATE-----";
		
		StringBuffer buf = new StringBuffer();
		buf.append(head).append("\r\n");
		// Splits the body into lines of at most 76 characters, each ended by CRLF. For a
		// 200-character body the loop runs for i = 0, 1 and 2 (0, 76 and 152 are below 200),
		// giving lines of 76, 76 and 48.
		for(int i = 0; i*76 < base64.length(); i++) {
			int begin = i*76;
			int end = (i+1)*76;
			// Clamps the last slice to the body's length so substring does not run past the end.
			if(end > base64.length())  {
				end = base64.length();
			}
			buf.append(base64.substring(begin, end))
			.append("\r\n");
		}
		// The tail line is added with no line break after it.
		buf.append(tail);
		
		JDKX509CertificateFactory certFact = new JDKX509CertificateFactory();

		// getBytes uses the platform default charset. The armour and base64 are plain ASCII, so
		// any ASCII-compatible default gives the same bytes.
		InputStream in = new ByteArrayInputStream(buf.toString().getBytes());
		Certificate cert = certFact.engineGenerateCertificate(in);
		
		System.out.println(cert);
		
		// A certificate that is not X.509 goes to the else branch and ends in an Exception.
		if (cert instanceof X509Certificate) {
			X509Certificate x509cert = (X509Certificate) cert;

			PublicKey pubKey = x509cert.getPublicKey();

			if (pubKey instanceof RSAPublicKey) {
				RSAPublicKey rsaPubKey = (RSAPublicKey) pubKey;
				
				// For an RSA key, getEncoded returns the standard X.509 public-key encoding, and
				// Hex.encode turns those bytes into hex text.
				System.out.println(
						new String(Hex.encode(rsaPubKey.getEncoded())));
			}
			else {
				// A non-RSA key stops the run here, with the key itself in the message.
				String msg = new StringBuffer(
						"unsupported public key type:").append(
								pubKey).toString();
				throw new Exception(msg);
			}
		}
		else {
			// A non-X.509 certificate stops the run here, with the certificate itself in the
			// message.
			String msg = new StringBuffer(
					"unsupported cert type:").append(
							cert).toString();
			throw new Exception(msg);
		}
    }
}
