// Stand-in for the family-sharing server the invite dialog posts to (POST
// /family_sharing_purchase/invite). It answers by its own rules from the families in
// families.json beside it, with the integer codes the app reads.
package invite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FamilyInviteServer {
    public final HttpServer server;
    public final JSONObject families;
    /** The last request's body and Authorization header. */
    public volatile String lastBody, lastAuthorization;

    public FamilyInviteServer(int port) throws IOException, JSONException {
        families = new JSONObject(read(FamilyInviteServer.class.getResourceAsStream("families.json")));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/family_sharing_purchase/invite", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/family_sharing_purchase/invite";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        lastBody = read(exchange.getRequestBody());
        lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        int code;
        try {
            code = answer(lastAuthorization, lastBody);
        } catch (JSONException e) {
            code = 9;
        }
        byte[] answer = String.valueOf(code).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * 7 no signed-in caller (no bearer ID token naming a user), 9 bad address, 3 unknown subscription, 4 not a family plan, 6 already
     * a member, 10 already invited, 8 a member of another family, 5 the family is full, 2 sent.
     */
    synchronized int answer(String authorization, String body) throws JSONException {
        if (!signedIn(authorization)) {
            return 7;
        }
        JSONObject request = new JSONObject(body);
        String email = request.optString("email").trim().toLowerCase();
        if (!email.matches("[\\w\\-.]+@[\\w\\-.]+\\.[A-Za-z]{2,5}")) {
            return 9;
        }
        JSONObject family = families.optJSONObject(request.optString("subscriptionId"));
        if (family == null) {
            return 3;
        }
        if (!family.optBoolean("family")) {
            return 4;
        }
        JSONArray members = family.getJSONArray("members"), invited = family.getJSONArray("invited");
        if (contains(members, email)) {
            return 6;
        }
        if (contains(invited, email)) {
            return 10;
        }
        for (java.util.Iterator<String> ids = families.keys(); ids.hasNext(); ) {
            if (contains(families.getJSONObject(ids.next()).getJSONArray("members"), email)) {
                return 8;
            }
        }
        if (members.length() + invited.length() >= family.getInt("limit")) {
            return 5;
        }
        invited.put(email);
        return 2;
    }

    /** A bearer ID token whose claims name a user. */
    private static boolean signedIn(String authorization) {
        String[] token = authorization == null || !authorization.startsWith("Bearer ") ? new String[0] : authorization.substring(7).split("\\.");
        try {
            return token.length > 1 && new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(token[1]), StandardCharsets.UTF_8)).has("user_id");
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean contains(JSONArray list, String email) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (email.equalsIgnoreCase(list.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
