/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Sign-in: the login key (an RSA public key), plain and secured login of the readers listed in
 * data/school-users.json, the check code sent to a phone and completing or editing a reader's info.
 * A login opens a session (cookie JSESSIONID); what a reader completes, and the avatar a reader uploads, is kept for
 * the server's life.
 */
public final class SchoolEndpoints {

    private static KeyPair keys;
    private static JSONArray users;
    private static final Map<String, JSONObject> SESSIONS = new HashMap<String, JSONObject>();
    private static final Map<String, String> CHECK_CODES = new HashMap<String, String>();
    /** The avatar each reader (uid) uploaded. */
    private static final Map<String, byte[]> AVATARS = new HashMap<String, byte[]>();
    private static final Random RANDOM = new Random();

    private SchoolEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/apis/user/getLoginKey.jspx", SchoolEndpoints::loginKey);
        endpoints.put("/apis/user/userLogin.jspx", SchoolEndpoints::login);
        endpoints.put("/apis/user/sendCheckCode.jspx", SchoolEndpoints::sendCheckCode);
        endpoints.put("/apis/user/userPerfect.jspx", SchoolEndpoints::perfect);
        endpoints.put("/apis/user/uploadHeadPic.jspx", SchoolEndpoints::uploadHeadPic);
        endpoints.put("/apis/user/headpic/", SchoolEndpoints::headPic);
    }

    /** The reader whose session this request carries, or null. */
    static synchronized JSONObject sessionUser(ContentServer.Request request) {
        return SESSIONS.get(request.cookies.getOrDefault("JSESSIONID", ""));
    }

    /** The check code last "sent by SMS" to this phone (what the reader reads on it), or null. */
    public static synchronized String checkCodeSentTo(String phone) {
        return CHECK_CODES.get(phone);
    }

    private static synchronized KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        return keys;
    }

    private static synchronized JSONArray users() throws Exception {
        if (users == null) {
            users = ContentServer.data("school-users.json").getJSONArray("users");
        }
        return users;
    }

    private static Object loginKey(ContentServer.Request request) throws Exception {
        String key = Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
        return ContentServer.result(1, new JSONObject().put("key", key));
    }

    /** Signs in a reader of the school; result 2 when the reader's phone or e-mail is still missing. */
    private static synchronized Object login(ContentServer.Request request) throws Exception {
        int schoolId = request.intParam("schoolid", -1);
        String username = request.param("username", "");
        String password = request.param("password", "");
        if (request.param("encPwd", "0").equals("1")) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys().getPrivate());
            password = new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
        }
        JSONObject user = null;
        JSONArray all = users();
        for (int i = 0; i < all.length(); i++) {
            JSONObject u = all.getJSONObject(i);
            if (u.getInt("schoolId") == schoolId && u.getString("username").equals(username)) {
                user = u;
            }
        }
        if (username.isEmpty() || user == null || !user.getString("password").equals(password)) {
            return new JSONObject().put("result", 0).put("errorMsg", "Wrong user name or password");
        }
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, user);
        request.setCookies.add("JSESSIONID=" + session + "; Path=/");
        if (user.getLong("phone") == 0 || user.getString("email").isEmpty()) {
            return new JSONObject().put("result", 2).put("regCode", user.getString("uid"));
        }
        JSONObject locked = new JSONObject();
        JSONArray lockedNames = user.getJSONArray("locked");
        for (int i = 0; i < lockedNames.length(); i++) {
            locked.put(lockedNames.getString(i), 1);
        }
        String picture = avatar(request.host, user.getString("uid"));
        JSONObject msg = new JSONObject()
                .put("uid", user.getString("uid"))
                .put("displayname", user.getString("displayname"))
                .put("department", user.getString("department"))
                .put("phone", user.getLong("phone"))
                .put("email", user.getString("email"))
                .put("headpic", picture + ".jpg")
                .put("minheadpic", picture + "-mini.jpg")
                .put("unableEditInfo", locked);
        return ContentServer.result(1, msg);
    }

    private static synchronized JSONObject sendCheckCode(ContentServer.Request request) throws Exception {
        String phone = request.param("userinfo.phone", "");
        if (!phone.matches("1\\d{10}")) {
            return new JSONObject().put("result", 0).put("errorMsg", "Wrong phone number");
        }
        CHECK_CODES.put(phone, String.format("%04d", RANDOM.nextInt(10000)));
        return new JSONObject().put("result", 1);
    }

    /**
     * Completes or edits the signed-in reader's info: regtype 1 phone and e-mail with the check code sent to
     * that phone, 2 all fields (a changed phone needs its code: without one it is sent, result 3), 3 the e-mail alone.
     */
    private static synchronized Object perfect(ContentServer.Request request) throws Exception {
        JSONObject user = SESSIONS.get(request.cookies.getOrDefault("JSESSIONID", ""));
        if (user == null) {
            return new JSONObject().put("result", 0).put("errorCode", "Please log in first");
        }
        String type = request.param("regtype", "1");
        String phone = request.param("userinfo.phone", "");
        String email = request.param("userinfo.email", "");
        boolean phoneChanged = !phone.isEmpty() && !phone.equals(String.valueOf(user.getLong("phone")));
        if (type.equals("2") && phoneChanged && request.param("code", "").isEmpty()) {
            JSONObject sent = sendCheckCode(request); // the app then asks for the code
            return sent.getInt("result") == 1 ? sent.put("result", 3) : sent;
        }
        if ((type.equals("1") || (type.equals("2") && phoneChanged))
                && !request.param("code", "").equals(CHECK_CODES.get(phone))) {
            return new JSONObject().put("result", 0).put("errorCode", "Wrong check code");
        }
        if (!type.equals("3") && !phone.isEmpty()) {
            user.put("phone", Long.parseLong(phone));
        }
        if (!email.isEmpty()) {
            user.put("email", email);
        }
        if (type.equals("2")) {
            user.put("displayname", request.param("userinfo.displayname", user.getString("displayname")));
            user.put("department", request.param("userinfo.department", user.getString("department")));
        }
        return new JSONObject().put("result", 1);
    }

    /** The address of the reader's avatar, less its ending: the one uploaded, else a placeholder picture. */
    private static String avatar(String host, String uid) {
        return "http://" + host + (AVATARS.containsKey(uid) ? "/apis/user/headpic/" : "/images/avatar-") + uid;
    }

    /** Keeps the signed-in reader's new avatar (part "file") and answers its addresses (large and mini). */
    private static synchronized Object uploadHeadPic(ContentServer.Request request) throws Exception {
        JSONObject user = sessionUser(request);
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        ContentServer.multipart(request.body, new HashMap<String, String>(), new HashMap<String, String>(), files);
        if (user == null || !files.containsKey("file")) {
            return new JSONObject().put("result", 0).put("errorMsg", user == null ? "Please log in first" : "No picture");
        }
        AVATARS.put(user.getString("uid"), files.get("file"));
        String picture = avatar(request.host, user.getString("uid"));
        return ContentServer.result(1, new JSONObject().put("headpic", picture + ".jpg")
                .put("minheadpic", picture + "-mini.jpg"));
    }

    /** An uploaded avatar (large or mini: the same picture); a reader without one has none here. */
    private static synchronized Object headPic(ContentServer.Request request) {
        return AVATARS.get(request.path.substring(request.path.lastIndexOf('/') + 1).replaceFirst("(-mini)?\\.jpg$", ""));
    }
}
