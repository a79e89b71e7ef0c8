/*
 * Minimal DER reader that pulls elements out of tag-length-value encodings held in byte arrays.
 * decodeDERSequence unwraps a SEQUENCE and returns each child as its complete encoding, which
 * callers pass back into one of the three decoders to go a level deeper. All decoders share
 * getDERObjectContent and readLength for the tag and length checks.
 */
package com.tellevik.security.crypt.x509;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Vector;

public class DERCode 
{

	public static Vector decodeDERSequence(byte[] seq) throws Exception
	{
		Vector vec = new Vector();
		byte[] tmp = getDERObjectContent(0x30, seq);
		ByteArrayInputStream bis = new ByteArrayInputStream(tmp);
		// read elements until the content is exhausted
		try{
			// The loop ends only when readDERObject throws, at the end of the content or on a
			// malformed child; the exception is swallowed, so a damaged tail just yields fewer
			// elements.
			while(true){
				byte[] obj = readDERObject(bis);
				vec.addElement(obj);
			}
		}catch(Exception e){}
		return vec;
	}

	public static BigInteger decodeDERInteger(byte[] integer) throws Exception
	{
		byte[] tmp = getDERObjectContent(0x02, integer);
		// BigInteger reads the content as big-endian two's complement, so a leading 0x00 keeps a
		// high-bit modulus positive.
		return new BigInteger(tmp);
	}

	public static byte[] decodeDERBitString(byte[] bit) throws Exception
	{
		byte[] tmp = getDERObjectContent(0x03, bit);
		if(tmp.length < 1) {
			throw new Exception("Data has been Occrupt");
		}
		// The first content byte of a BIT STRING is the unused-bit count and is dropped.
		byte[] out = new byte[tmp.length - 1];
		System.arraycopy(tmp, 1, out, 0, out.length);
		return out;
	}

	private static byte[] getDERObjectContent(int tag, byte[] der) throws Exception
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(der);
		int tagged = bis.read();
		if(tagged != tag) {
			throw new Exception("Tagged is Wrong");
		}
		else {
			int length = readLength(bis);
			// readLength returns -1 for the indefinite form, so that form is rejected here along
			// with lengths past the remaining data.
			if(length < 0 || length > bis.available()) {
				throw new Exception("Data has been Occrupt");
			}
			byte[] tmp = new byte[length];
			if(bis.read(tmp) != length) {
				throw new Exception("Data has been Occrupt");
			}
			return tmp;
		}
	}

	private static int readLength(ByteArrayInputStream bis) throws Exception{
		int length = bis.read();
		if(length < 0) {
			throw new Exception("Eof Reached");
		}
		else if(length < 128) {
			return length;
		}
		else if(length == 128) {
			return -1;
		} 
		else {
			// Long form: the low seven bits count the length bytes that follow, read big-endian;
			// for 0x82 0x01 0x0A seg is 2 and length is 0x010A = 266.
			int seg = length & 0x7F;
			length = 0;
			for(int i=0;i<seg;i++) {
				int b = bis.read();
				if(b < 0) {
					throw new Exception("Eof Reached");
				}
				length = (length << 8) + b;
			}
			return length;
		}
	}

	private static byte[] readDERObject(ByteArrayInputStream bis) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte tag = (byte)bis.read();
		if(tag == -1)
			throw new Exception("Eof Reached");
		// The tag, length bytes and content are all copied to bos, so the caller gets the element
		// exactly as encoded.
		bos.write(tag);
		int length = bis.read();
		if(length == -1 )
			throw new Exception("Eof Reached");
		else if(length >= 0x80){
			bos.write(length);
			int seg = length - 0x80;
			length = 0;
			for(int i=0;i<seg;i++) {
				int tmpbyte = bis.read();
				if(tmpbyte < 0)
					throw new Exception("Eof Reached");
				bos.write(tmpbyte);
				length = (length << 8) + tmpbyte;
			}
			if(length < 0 || length > bis.available())
				throw new Exception("Data has been Occrupt");
			byte[] tmp = new byte[length];
			if(bis.read(tmp) != length)
				throw new Exception("Data has been Occrupt");
			bos.write(tmp);
		}
		else {
			bos.write(length);
			byte[] tmp = new byte[length];
			if(bis.read(tmp) != length)
				throw new Exception("Data has been Occrupt");
			bos.write(tmp);
		}
		return bos.toByteArray();
	}

}
