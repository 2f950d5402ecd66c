package fbstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of the replacement for Facebook's servers (used by FacebookServer and ChatServer), loaded from
 * stubs/server/facebook.json: the accounts with their profile, friends, granted permissions, whether
 * they use the app, their token and picture colour, and which account the login signs in. The marker
 * TODAY in the file becomes today's MM/dd, so one birthday is always today. Tokens expired by a logout
 * stay unknown until the login issues that account's token again.
 */
public class FacebookData {

    private final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
    private final Set<String> expiredTokens = new HashSet<String>();
    private String loginId;

    public static FacebookData load(File json) throws IOException {
        String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)
                .replace("TODAY", new SimpleDateFormat("MM/dd").format(new Date()));
        try {
            JSONObject root = new JSONObject(text);
            FacebookData data = new FacebookData();
            data.loginId = root.getString("login");
            JSONArray list = root.getJSONArray("accounts");
            for (int i = 0; i < list.length(); i++) {
                data.accounts.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
            }
            return data;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The account of that id, null when unknown. */
    public JSONObject account(String id) {
        return accounts.get(id);
    }

    /** The account of that id or username, null when unknown. */
    public JSONObject accountByIdOrUsername(String name) {
        for (JSONObject account : accounts.values()) {
            if (name.equals(account.optString("id")) || name.equals(account.optString("username"))) {
                return account;
            }
        }
        return null;
    }

    /** The account holding that token, null when unknown or expired (logged out). */
    public synchronized JSONObject accountForToken(String token) {
        if (token == null || expiredTokens.contains(token)) {
            return null;
        }
        for (JSONObject account : accounts.values()) {
            if (token.equals(account.optString("token"))) {
                return account;
            }
        }
        return null;
    }

    public List<String> friendIds(String id) {
        List<String> ids = new ArrayList<String>();
        JSONArray friends = accounts.get(id).optJSONArray("friends");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            ids.add(friends.optString(i));
        }
        return ids;
    }

    /** Makes the login sign in the account of that id (e.g. one that declined a permission). */
    public synchronized void setLoginAccount(String id) {
        loginId = id;
    }

    /** The login: the login account's token, valid again if a logout had expired it. */
    public synchronized String login() {
        String token = accounts.get(loginId).optString("token");
        expiredTokens.remove(token);
        return token;
    }

    /** The logout: the token is unknown from now on. */
    public synchronized void expire(String token) {
        expiredTokens.add(token);
    }
}
