/*
 * Checks that CredentialHelper's XML form and its wrap/unwrap form both restore each of three
 * credential kinds. It also checks that XML naming any other type is refused, and that unwrapping
 * a credential that was never wrapped is refused.
 */
package com.tellevik.security;

import junit.framework.TestCase;

public class CredentialHelperTest extends TestCase {

	public void testXmlAndWrapRoundTrip() throws Exception {
		SimpleCredential simple = new SimpleCredential();
		simple.setUserId("ofl");
		simple.setPassword("123");
		CertCredential cert = new CertCredential("ofl", "plain", "signed", "MERCHANT");
		cert.setCertSn("229C697100000032");
		Credential[] credentials = { simple, cert, new TicketCredential("token-1") };
		for (int i = 0; i < credentials.length; i++) {
			// Both round trips are compared through their toXml output, so every field that toXml
			// writes must survive each trip.
			Credential back = CredentialHelper.fromXml(CredentialHelper.toXml(credentials[i]));
			Credential unwrapped = CredentialHelper.unwrap(CredentialHelper.wrap(credentials[i]));
			assertEquals(CredentialHelper.toXml(credentials[i]), CredentialHelper.toXml(back));
			assertEquals(CredentialHelper.toXml(credentials[i]), CredentialHelper.toXml(unwrapped));
		}
		// For the simple credential, equals must also hold after a wrap and unwrap.
		assertEquals(simple, CredentialHelper.unwrap(CredentialHelper.wrap(simple)));
	}

	public void testRefusals() throws Exception {
		try {
			// a String, not a Credential
			CredentialHelper.fromXml("<string>ofl</string>");
			fail();
		} catch (Exception e) {
		}
		try {
			// a type outside the allowed ones
			CredentialHelper.fromXml("<java.io.File><path>/etc/passwd</path></java.io.File>");
			fail();
		} catch (Exception e) {
		}
		try {
			// A plain TicketCredential that never went through wrap must be rejected by unwrap.
			CredentialHelper.unwrap(new TicketCredential("token-1"));
			fail();
		} catch (Exception e) {
		}
	}
}
