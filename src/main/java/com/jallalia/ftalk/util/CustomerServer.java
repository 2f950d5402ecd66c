package com.jallalia.ftalk.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jallalia.ftalk.LoginActivity;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.debug.DebugConstants;
import com.jallalia.ftalk.log.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Sends the login_request to the customer server chosen in the debug preferences and parses the
 * reply with XmlParser into the application's response map. A received AppID is also kept as the
 * last application id. On any failure the response is left as it was.
 */
public class CustomerServer {

	private static final Logger log = Logger.getLogger(CustomerServer.class);

	private final Application application;

	public CustomerServer(Application application) {
		this.application = application;
	}

	public void connectToCustomerServer(String xml) {
		String server = PreferenceManager.getDefaultSharedPreferences(application)
				.getString(DebugConstants.PREFERENCES_SERVER_KEY,
						application.getString(R.string.debug_preferences_server_default_server));
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(server).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(xml.getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// XmlParser reads qName in startElement and localName in endElement.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, new XmlParser(application));
			in.close();

			String appId = ((FTalkApplication) application).getResponseFromServer()
					.get(LoginActivity.APP_ID_FROM_SERVER_KEY);
			if (appId != null && !appId.equals("")) {
				SharedPreferences.Editor editor = application.getSharedPreferences(
						LoginActivity.PREFS_SERVER_LAST_APP_ID, Context.MODE_PRIVATE).edit();
				editor.putString(LoginActivity.PREFS_SERVER_LAST_APP_ID_KEY, appId);
				editor.commit();
			}
		} catch (Exception e) {
			log.debug("customer server " + server + " failed: " + e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
