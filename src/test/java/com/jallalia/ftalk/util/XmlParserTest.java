/*
 * Builds a reply in the customer server's XML form with one encrypted and one plain parameter,
 * runs it through XmlParser on a namespace-aware SAX parser, and checks the name-to-value map the
 * parser leaves on the application.
 */
package com.jallalia.ftalk.util;

import static org.junit.Assert.assertEquals;

import com.jallalia.ftalk.AppTestRunner;

import java.io.StringReader;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

/** The customer server's reply: enc='1' values decrypted with CipherFTalk, others kept as they are. */
@RunWith(AppTestRunner.class)
public class XmlParserTest {
	@Test
	public void encryptedValueIsDecryptedPlainValueKept() throws Exception {
		// The expected value is encrypted with AES in ECB mode with PKCS5 padding, keyed by the
		// first 16 bytes of the SHA-256 digest of the passphrase, then Base64-encoded, matching
		// the decryption the assertion relies on.
		byte[] key = MessageDigest.getInstance("SHA-256").digest("DECRYPTION_KEY_PLACEHOLDER".getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
		String secret = Base64.getEncoder().encodeToString(cipher.doFinal("4242".getBytes("UTF-8")));
		String reply = "<response><parameter name='AppID' enc='1'><value>" + secret + "</value></parameter>"
				+ "<parameter name='Server'><value>chat-1</value></parameter></response>";

		FTalkApplication app = (FTalkApplication) RuntimeEnvironment.getApplication();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// XmlParser writes into the application's getResponseFromServer map, keyed by each
		// parameter's name attribute, so the results are read from app rather than from the
		// handler.
		factory.newSAXParser().parse(new InputSource(new StringReader(reply)), new XmlParser(app));
		assertEquals("4242", app.getResponseFromServer().get("AppID"));
		assertEquals("chat-1", app.getResponseFromServer().get("Server"));
	}
}
