package fbstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Replacement for the customer server, on loopback HTTP: takes the login_request XML POSTed to any
 * path, keeps its client_id and user_id, and answers the AppID of its setting as
 * &lt;response&gt;&lt;parameter name="AppID"&gt;&lt;value&gt;..&lt;/value&gt;&lt;/parameter&gt;&lt;/response&gt;.
 */
public class CustomerServerStub implements HttpHandler {

    private final String appId;
    private HttpServer server;
    private volatile String lastClientId;
    private volatile String lastUserId;

    public CustomerServerStub(String appId) {
        this.appId = appId;
    }

    /** Listens on 127.0.0.1:port (0 = any free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String lastClientId() {
        return lastClientId;
    }

    public String lastUserId() {
        return lastUserId;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody());
            lastClientId = request.getElementsByTagName("client_id").item(0).getTextContent();
            lastUserId = request.getElementsByTagName("user_id").item(0).getTextContent();
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><parameter name=\"AppID\"><value>"
                + appId + "</value></parameter></response>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
