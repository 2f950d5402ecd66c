package fbstub;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Starts the replacements of Facebook's servers and of the customer server once per JVM, on
 * loopback, and points the app at them through its settings: the SDK stand-in's system property
 * facebook.stub.url and the customer server's address under the debug preference key. The JVM finds
 * chat.facebook.com and graph.facebook.com here through stubs/hosts, and trusts the pictures'
 * certificate through the trust store settings (stubs/server/graph.p12, KEYSTORE_PASSWORD).
 */
public final class Stubs {
	public static final String APP_ID = "4242";
	public static final String KEYSTORE_PASSWORD = "fbstub-pictures";
	public static FacebookData data;
	public static ChatServer chat;
	public static FacebookServer facebook;
	public static CustomerServerStub customer;
	private static String customerUrl;

	private Stubs() {
	}

	public static synchronized void start(Context app) throws IOException, GeneralSecurityException {
		if (chat == null) {
			data = FacebookData.load(new File("stubs/server/facebook.json"));
			chat = new ChatServer(data, APP_ID);
			chat.start(5222);
			facebook = new FacebookServer(data, chat);
			facebook.startGraphHost(new File("stubs/server/graph.p12"), KEYSTORE_PASSWORD.toCharArray());
			System.setProperty("facebook.stub.url", "http://127.0.0.1:" + facebook.start(0) + "/");
			customer = new CustomerServerStub(APP_ID);
			customerUrl = "http://127.0.0.1:" + customer.start(0) + "/login";
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("preferences_server_key", customerUrl).commit();
	}
}
