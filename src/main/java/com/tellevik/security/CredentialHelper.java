/*
 * Converts credentials to and from XStream XML and packs that XML as UTF-8 bytes into a
 * CredentialWrapper. unwrap reverses wrap by decoding those bytes and parsing them back into a
 * credential.
 */
package com.tellevik.security;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CredentialHelper {
	private static Log log = LogFactory.getLog(CredentialHelper.class);
	public static final String CHAR_SET = "UTF-8";

	/**
	 * Parsing starts from no allowed types and then admits null, primitives, arrays, String and
	 * any Credential subtype, so XML naming another class fails inside fromXML. A parsed value
	 * that still is not a Credential, such as a bare String, raises an Exception that carries the
	 * object.
	 */
	public static Credential fromXml(String xml) throws Exception {
		XStream xstream = new XStream();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(Credential.class);
		Object obj = xstream.fromXML(xml);
		if(!(obj instanceof Credential)) {
			String msg = new StringBuffer("类型错误:").append(obj).toString();
			throw new Exception(msg);
		}
		Credential cre = (Credential)obj;
		return cre;
	}
	
	/**
	 * Uses a default XStream with no type limits, so anything written here must use types that
	 * fromXml's allow list accepts.
	 */
	public static String toXml(Credential cre) {
		XStream xstream = new XStream();
		String xml = xstream.toXML(cre);
		return xml;
	}
	
	public static Credential wrap(Credential that) throws Exception {
		String xml = toXml(that);
		CredentialWrapper w = new CredentialWrapper();
		w.setData(xml.getBytes(CHAR_SET));
		return w;
	}
	
	/**
	 * Only a CredentialWrapper is accepted; any other credential raises an Exception.
	 */
	public static Credential unwrap(Credential that) throws Exception {
		if(that instanceof CredentialWrapper) {
			CredentialWrapper w = (CredentialWrapper)that;
			String xml = new String(w.getData(), CHAR_SET);
			return fromXml(xml);
		} else {
			String msg = new StringBuffer("类型错误:").append(that).toString();
			throw new Exception(msg);
		} 
	}
	
	/**
	 * Round-trips a SimpleCredential through toXml and fromXml, logging each stage at debug level.
	 */
	public static void main(String[] args) throws Exception {
		Credential cre = null;
		
		SimpleCredential scre = new SimpleCredential();
		scre.setUserId("ofl");
		scre.setPassword("123");
		cre = scre;
		
		log.debug(cre);
		String xml = toXml(cre);
		log.debug(xml);
		cre = fromXml(xml);
		log.debug(cre);
	}
}
