package com.facebook.android;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.Base64;

/**
 * Stand-in for the Facebook chat sample class SASLXFacebookPlatformMechanism, talking to the local
 * replacement of Facebook's chat server: the Smack SASL mechanism X-FACEBOOK-PLATFORM. The login's
 * username is the API key and its password the access token; the server's challenge carries method
 * and nonce, which the response sends back with them.
 */
public class SASLXFacebookPlatformMechanism extends SASLMechanism {

    public static final String NAME = "X-FACEBOOK-PLATFORM";

    public SASLXFacebookPlatformMechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    @Override
    public void authenticate(String apiKey, String host, String accessToken) throws IOException, XMPPException {
        this.authenticationId = apiKey;
        this.hostname = host;
        this.password = accessToken;
        authenticate();
    }

    @Override
    protected void authenticate() throws IOException, XMPPException {
        getSASLAuthentication().send(new AuthMechanism(NAME, ""));
    }

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    public void challengeReceived(String challenge) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : new String(Base64.decode(challenge), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String response = "method=" + parameters.get("method")
                + "&api_key=" + URLEncoder.encode(authenticationId, "UTF-8")
                + "&access_token=" + URLEncoder.encode(password, "UTF-8")
                + "&call_id=0&v=1.0&nonce=" + parameters.get("nonce");
        getSASLAuthentication().send(new Response(Base64.encodeBytes(response.getBytes("UTF-8"),
                Base64.DONT_BREAK_LINES)));
    }
}
