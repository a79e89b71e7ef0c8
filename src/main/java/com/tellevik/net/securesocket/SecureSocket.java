/*
 * Common contract for both ends: read and write move one decrypted message per call, and the
 * constants fix the package version, triple-DES key size and IV.
 */
package com.tellevik.net.securesocket;

import java.net.InetAddress;

public interface SecureSocket {
	public static final String DEFAULT_VERSION = "1.0.0";
	public static final int SESSION_KEY_BIT = 192;
	public static final byte[] SESSION_IV = new byte[]{'1', '2', '3', '4', '5', '6', '7', '8'};
	
	public byte[] read() throws SecureSocketException;
	
	public void write(byte[] bytes) throws SecureSocketException;
	
	public void close() throws SecureSocketException;
	
	public InetAddress getInetAddress() throws SecureSocketException;
}
