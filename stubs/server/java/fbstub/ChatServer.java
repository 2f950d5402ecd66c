/*
 * Only X-FACEBOOK-PLATFORM is offered for SASL. Facebook's chat server also accepted DIGEST-MD5.
 * Each stream is read by a small tag tokenizer on its own daemon thread rather than by an XML
 * parser.
 */
package fbstub;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stands in for Facebook's chat (XMPP) server, chat.facebook.com:5222, for Smack 3 clients. It offers
 * no TLS and no compression; it signs in with SASL X-FACEBOOK-PLATFORM by access token (the api_key
 * must be the app ID of its setting, as Facebook refuses a key that is not the token's app), then serves
 * bind, session, the roster (the account's friends), presence between connected friends and message
 * routing. Any other IQ get or set gets service-unavailable. One thread per connection.
 */
public class ChatServer {
	private static final String DOMAIN = "chat.facebook.com";
	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final Pattern NAME = Pattern.compile("<([^\\s/>]+)");
	private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

	private final FacebookData data;
	private final String appId;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private ServerSocket server;

	public ChatServer(FacebookData data, String appId) {
		this.data = data;
		this.appId = appId;
	}

	/** Listens on 127.0.0.1:port. */
	public void start(int port) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		server = ss;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Session s = new Session(ss.accept());
						sessions.add(s);
						Thread st = new Thread(s, "ChatServer session");
						st.setDaemon(true);
						st.start();
					}
				} catch (IOException e) {
					// server socket closed
				}
			}
		}, "ChatServer");
		t.setDaemon(true);
		t.start();
	}

	/** Closes the server socket and ends every session with </stream:stream>. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Session s : sessions) {
			s.send("</stream:stream>");
			s.closeSocket();
		}
	}

	/** Resets every client socket (no </stream:stream>); the server keeps listening. */
	public void dropAll() {
		for (Session s : sessions) {
			try {
				s.socket.setSoLinger(true, 0);
			} catch (IOException e) {
			}
			s.closeSocket();
		}
	}

	/** True while that account has a session whose last presence is available. */
	public boolean isAvailable(String uid) {
		for (Session s : sessions)
			if (s.available && uid.equals(s.id))
				return true;
		return false;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	private static String bare(String jid) {
		int i = jid.indexOf('/');
		return i < 0 ? jid : jid.substring(0, i);
	}

	/** One received element; attribute values and text are kept escaped, as they came. */
	private static class Element {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Object> children = new ArrayList<Object>();

		Element(String name) {
			this.name = name;
		}

		Element child(String childName) {
			for (Object c : children)
				if (c instanceof Element && ((Element) c).name.equals(childName))
					return (Element) c;
			return null;
		}

		String text() {
			StringBuilder b = new StringBuilder();
			for (Object c : children)
				if (c instanceof String)
					b.append(c);
			return b.toString().trim();
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> a : attrs.entrySet())
				b.append(' ').append(a.getKey()).append("=\"").append(a.getValue()).append('"');
			if (children.isEmpty())
				return b.append("/>").toString();
			b.append('>');
			for (Object c : children)
				b.append(c);
			return b.append("</").append(name).append('>').toString();
		}
	}

	/** One client connection. */
	private class Session implements Runnable {
		final Socket socket;
		private final Reader in;
		private final Writer out;
		private int peek = -1;
		private String nonce;
		/** Account id after SASL success, full JID after bind. */
		volatile String id, jid;
		volatile boolean available;
		/** The last available presence as sent to friends. */
		volatile String presence;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		public void run() {
			try {
				while (true) {
					String t = token();
					if (t.startsWith("<stream:stream"))
						open();
					else if (t.startsWith("</stream:stream")) {
						send("</stream:stream>");
						break;
					} else if (t.startsWith("<") && !t.startsWith("<?"))
						handle(element(t));
					// text between stanzas: whitespace keep-alives
				}
			} catch (IOException e) {
				// closed by the client, dropAll or stop
			} finally {
				sessions.remove(this);
				closeSocket();
				if (available) {
					available = false;
					toFriends("<presence type=\"unavailable\" from=\"" + jid + "\"/>");
				}
			}
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				closeSocket();
			}
		}

		void closeSocket() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		/** The next tag ("<...>") or run of text. */
		private String token() throws IOException {
			int c = peek >= 0 ? peek : in.read();
			peek = -1;
			if (c < 0)
				throw new EOFException();
			StringBuilder b = new StringBuilder().append((char) c);
			if (c == '<') {
				char quote = 0;
				while ((c = in.read()) >= 0) {
					b.append((char) c);
					if (quote != 0) {
						if (c == quote)
							quote = 0;
					} else if (c == '"' || c == '\'')
						quote = (char) c;
					else if (c == '>')
						return b.toString();
				}
				throw new EOFException();
			}
			while ((c = in.read()) >= 0 && c != '<')
				b.append((char) c);
			peek = c;
			return b.toString();
		}

		/** Reads the element that the start tag begins, up to its end tag. */
		private Element element(String tag) throws IOException {
			Matcher m = NAME.matcher(tag);
			m.find();
			Element e = new Element(m.group(1));
			Matcher a = ATTR.matcher(tag.substring(m.end()));
			while (a.find())
				e.attrs.put(a.group(1), a.group(3) != null ? a.group(3) : a.group(4).replace("\"", "&quot;"));
			if (tag.endsWith("/>"))
				return e;
			String t;
			while (!(t = token()).startsWith("</"))
				e.children.add(t.startsWith("<") ? element(t) : t);
			return e;
		}

		private void open() {
			send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
					+ UUID.randomUUID() + "' from='" + DOMAIN + "' version='1.0'><stream:features>"
					+ (id == null ? "<mechanisms xmlns='" + SASL + "'><mechanism>X-FACEBOOK-PLATFORM</mechanism></mechanisms>"
							: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
					+ "</stream:features>");
		}

		private void handle(Element e) {
			if (e.name.equals("auth")) {
				nonce = UUID.randomUUID().toString();
				String challenge = "version=1&method=auth.xmpp_login&nonce=" + nonce;
				send("<challenge xmlns='" + SASL + "'>"
						+ Base64.getEncoder().encodeToString(challenge.getBytes(StandardCharsets.UTF_8)) + "</challenge>");
			} else if (e.name.equals("response")) {
				Map<String, String> p = new HashMap<String, String>();
				String response = new String(Base64.getMimeDecoder().decode(e.text()), StandardCharsets.UTF_8);
				for (String pair : response.split("&")) {
					String[] kv = pair.split("=", 2);
					p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
				JSONObject account = nonce != null && nonce.equals(p.get("nonce")) && p.get("access_token") != null
						&& appId.equals(p.get("api_key")) ? data.accountForToken(p.get("access_token")) : null;
				nonce = null;
				if (account == null) {
					send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
				} else {
					id = account.optString("id");
					send("<success xmlns='" + SASL + "'/>");
				}
			} else if (e.name.equals("iq")) {
				iq(e);
			} else if (e.name.equals("presence")) {
				String type = e.attrs.get("type");
				// Only broadcast presence, with no type or with type unavailable, is handled.
				// Directed presence and subscription requests are dropped without an answer,
				// whereas an XMPP server routes them.
				if (e.attrs.containsKey("to") || (type != null && !type.equals("unavailable")))
					return;
				boolean was = available;
				e.attrs.put("from", jid);
				String xml = e.toString();
				presence = type == null ? xml : null;
				available = type == null;
				toFriends(xml);
				if (available && !was)
					for (Session s : friends())
						if (s.available && s.presence != null)
							send(s.presence);
			} else if (e.name.equals("message") && e.attrs.get("to") != null) {
				String to = bare(e.attrs.get("to"));
				e.attrs.put("from", jid);
				String xml = e.toString();
				for (Session s : sessions)
					if (s.jid != null && bare(s.jid).equals(to))
						s.send(xml);
			}
		}

		private void iq(Element e) {
			String type = e.attrs.get("type");
			if (!"get".equals(type) && !"set".equals(type))
				return;
			String result = "<iq type=\"result\" id=\"" + e.attrs.get("id") + "\"";
			Element bind = e.child("bind"), query = e.child("query");
			if (bind != null && type.equals("set")) {
				Element resource = bind.child("resource");
				jid = "-" + id + "@" + DOMAIN + "/" + (resource != null ? resource.text() : UUID.randomUUID());
				send(result + "><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + jid + "</jid></bind></iq>");
			} else if (e.child("session") != null && type.equals("set")) {
				send(result + "/>");
			} else if (query != null && "jabber:iq:roster".equals(query.attrs.get("xmlns")) && type.equals("get")) {
				StringBuilder b = new StringBuilder(result).append("><query xmlns='jabber:iq:roster'>");
				// Every friend is listed with subscription both. A roster set falls through to
				// service-unavailable, so the roster cannot be changed through this server.
				for (String friendId : data.friendIds(id)) {
					JSONObject friend = data.account(friendId);
					b.append("<item jid='-").append(friendId).append('@').append(DOMAIN).append("' name='")
							.append(escape(friend != null ? friend.optString("name") : friendId))
							.append("' subscription='both'/>");
				}
				send(b.append("</query></iq>").toString());
			} else {
				String from = e.attrs.get("to");
				send("<iq type=\"error\" id=\"" + e.attrs.get("id") + "\" from=\"" + (from != null ? from : DOMAIN)
						+ "\"><error code='503' type='cancel'><service-unavailable"
						+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}

		/** Bound sessions of this account's friends. */
		private List<Session> friends() {
			List<String> ids = data.friendIds(id);
			List<Session> list = new ArrayList<Session>();
			for (Session s : sessions)
				if (s.jid != null && ids.contains(s.id))
					list.add(s);
			return list;
		}

		private void toFriends(String xml) {
			for (Session s : friends())
				s.send(xml);
		}
	}
}
