package com.tellevik.security.cert;

/**
 * PKCS#12 key store of Bouncy Castle, created without arguments.
 */
public class JDKPKCS12KeyStore extends org.bouncycastle.jce.provider.JDKPKCS12KeyStore.BCPKCS12KeyStore {
}
