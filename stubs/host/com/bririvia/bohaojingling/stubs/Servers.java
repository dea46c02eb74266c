/*
 * All handlers, the push-socket threads and the push queue share the static maps below (users,
 * sids, groups, chats, pending pushes, open connections). They touch them only while holding LOCK,
 * so requests are served one at a time. The state lives in whichever class loader first bound the
 * ports. Code in another loader reaches it only through the loopback ports or through system
 * properties (the start mark, test balances, the newest version). No method clears any of it, so
 * users, groups and backups made by one test are still there for later tests in the same JVM.
 */
package com.bririvia.bohaojingling.stubs;

/*
 * STAND-IN, not the app's code: a small in-memory replacement for the app's servers, started on
 * 127.0.0.1 by the start command and by tests (Servers.start(), idempotent for the whole JVM). The
 * code's host names reach it through stubs/hosts (-Djdk.net.hosts.file); the dx host is pref
 * test_version (unset = http://dx.api.example:8000; "http://test.example:8000" works too).
 *
 *  - port 8000, cc API (cc.api.example) and dx API (dx.api.example, test.example): form POSTs,
 *    answers {"code":0,"data":...} or {"code":N,"msg":"..."}. The user is auth_token (a sid), else
 *    the cookie auth_token that sign-in sets. cc: groups, group contacts, pys search (names by
 *    their pinyin, pinyin4j), pn
 *    register/ack. dx is a plain stand-in: it answers in the app's format (session ids, goods
 *    list, order ids, signatures) but places no call and takes no payment (balances stay "0"
 *    unless a test's own call sets one with setBalanceForTest). Dial, talks, talks/add and
 *    sms_voice_notice answer 42004 until the user has submitted real-name info, then 42001 while
 *    the balance is 0; the call a request would place is printed ("Servers: placing no call ...").
 *    GET /dianxin/recharge (the recharge page RechargeListActivity shows, any of the dx hosts):
 *    plain HTML, one link a category-1 plan; a plan's link answers 订单未支付 (no payment is taken)
 *    with a bhjl-web://exit link back.
 *  - port 9020, message API (msg.api.example/s): PUT {"sid","method","body"}, answers {"body":{..}}
 *    or {"statusCode":"<int>","statusDesc":".."}. Sign-in is a plain stand-in: Sys.User/
 *    SendVerifyCode {PhoneNumber} prints the code to System.out ("Servers: verify code for <phone>
 *    is <code>"); Sys.User/MobileActive or UserLogin {PhoneNumber, VerifyCode} answer {Sid, UserId,
 *    UserName} only for that code; a wrong code gets statusCode -1069023212.
 *  - port 80, name-card server (nameserver.example): PUT /ncserver (bootstrap, with versionAndroid:
 *    the newest version, by default the app's own; setNewestVersion or -Dservers.versionAndroid sets
 *    it), /list, /ping, /send, each checked against VALIDCODE = md5 hex (any case) as the app
 *    computes it.
 *  - port 9010, push socket (sync.cloudcontacts.example). FRAMING, both ways: one message = a 4-byte
 *    little-endian int N (ChatUtils.putInt/getInt layout), then N bytes of UTF-8 JSON text; the
 *    reader hands each message's text to ISocketResponse.onSocketResponse once. Server to client:
 *    pushes {"body":{"msgId":"..","p":1,"c":["10006"],"a":[..]}} (channel pushes, resent on each
 *    new connection until acked by Sys.Sync/Ack {msgId} or /api/pn/ack msg_id) and chat pushes
 *    {"method":"Sys.Group/Message","body":{"GroupId","UserName","Content","Time"}} (sent once).
 *    Client to server (optional): {"sid":"<sid>"} binds the connection to that user, so it also
 *    gets the pushes addressed to that user; unbound connections get only the pushes for everyone.
 *    Tests and runs queue a push for everyone with Servers.push(...) or Servers.pushJson(...).
 *  - port 80, cloud group page (m.cloudcontacts.example/a): plain HTML, one link gid://<id> a group
 *    that is not private (type bit 0x01), as CloudGroupList follows them.
 *  - port 80, skin shop (tj.skinshop.example): GET /themes/ is an HTML page linking each folder of
 *    stubs/skins/ as /themes/download?name=<dir>&os=android; GET /themes/download?name=<dir>&os=ios
 *    answers that folder zipped on the fly (entries <dir>/<file>), Content-Disposition: attachment;
 *    filename=<dir>.zip. Paths are taken from the working folder (the project root).
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Servers {
    /** JVM-wide mark (a system property), so a second class loader does not bind again. */
    private static final String KEY = "com.bririvia.bohaojingling.stubs.Servers";
    private static final Gson GSON = new Gson();
    private static final AtomicLong SEQ = new AtomicLong();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();
    /** The same shared passcode the app appends before hashing (YaoyiyaoActivity.VALID_HASH_PASSCODE). */
    private static final String PASSCODE = "YOUR_HASH_PASSCODE";
    private static final String NAMECARD_HOST = "nameserver.example";
    private static final String VISITOR_SID = "AA2Fhot5Uu4AlYxYm7YRgg==";

    // status codes of the message API (ChatUtils.SC_*)
    private static final int SC_INVALID_USER = -1069023231;
    private static final int SC_BAD_CODE = -1069023212;
    private static final int SC_BUSINESS = -1073741824;

    /** Starts every server once per JVM; later calls (also from another Robolectric class loader) do nothing. */
    public static synchronized void start() {
        if (System.getProperty(KEY) != null) {
            return;
        }
        IOException[] failed = new IOException[1];
        // Servers bound from a daemon thread get daemon dispatcher threads, so a run can end.
        Thread t = new Thread(() -> failed[0] = bindAll(), "servers-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failed[0] != null) {
            throw new IllegalStateException("Servers: cannot bind", failed[0]);
        }
        System.setProperty(KEY, "started");
    }

    /**
     * Queues a channel push for every connected device: {"body":{"msgId","p","c":[channel],"a":attachment}}.
     * E.g. push(1, "10006", (Object) new String[] {user, groupName, groupId, inviteCode}). Returns the msgId.
     */
    public static String push(int p, String channel, Object... attachment) {
        String id = "t" + System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
        pushJson(channelPush(id, p, channel, GSON.toJsonTree(attachment)));
        return id;
    }

    /**
     * Queues a push of any JSON text (e.g. a Sys.Group/Message) for every connected device. It goes
     * through POST /push of port 9020, so it reaches the servers whichever class loader started them.
     */
    public static void pushJson(String json) {
        start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://"
                    + InetAddress.getLoopbackAddress().getHostAddress() + ":9020/push").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            if (c.getResponseCode() != 200) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Servers: push not queued", e);
        }
    }

    private static IOException bindAll() {
        InetAddress lo = InetAddress.getLoopbackAddress();
        try {
            http(lo, 8000, Servers::formApi);
            http(lo, 9020, Servers::msgApi);
            ServerSocket ss = new ServerSocket(9010, 50, lo);
            Thread t = new Thread(() -> accept(ss), "servers-push");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            return e;
        }
        try {
            // nameserver.example has no port in the code's URL: port 80 needs root (the tests run as root)
            http(lo, 80, Servers::cardApi).createContext("/themes/", Servers::skinShop);
        } catch (IOException e) {
            System.out.println("Servers: port 80 not bound, the name-card server and skin shop are off: " + e);
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private interface Api {
        Reply handle(HttpExchange x, String path, String body);
    }

    private static final class Reply {
        int status = 200;
        String text;
        String cookie;

        Reply(String text) {
            this.text = text;
        }
    }

    /** A refused request: the code and text go into the protocol's error reply. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static HttpServer http(InetAddress lo, int port, Api api) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(lo, port), 0);
        s.createContext("/", x -> {
            try {
                String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Reply r;
                synchronized (LOCK) {
                    r = api.handle(x, x.getRequestURI().getPath(), body);
                }
                byte[] b = r.text.getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", r.text.startsWith("{") ? "application/json; charset=utf-8"
                        : r.text.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
                if (r.cookie != null) {
                    x.getResponseHeaders().add("Set-Cookie", r.cookie);
                }
                x.sendResponseHeaders(r.status, b.length);
                x.getResponseBody().write(b);
            } catch (RuntimeException e) {
                e.printStackTrace();
                x.sendResponseHeaders(500, -1);
            } finally {
                x.close();
            }
        });
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servers-" + port);
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    private static Map<String, List<String>> form(String s) {
        Map<String, List<String>> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? null : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, z -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String p(Map<String, List<String>> f, String k) {
        List<String> l = f.get(k);
        return l == null || l.get(0) == null ? "" : l.get(0);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long lng(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonArray array(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Digits only, without a leading 86 on an 11-digit mobile number: "+86 138-0000-0000" is "13800000000". */
    private static String norm(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    /** A Base64 (NO_WRAP) UTF-8 card value; "" when absent. */
    private static String b64(JsonElement e) {
        try {
            return e == null || !e.isJsonPrimitive() ? ""
                    : new String(Base64.getMimeDecoder().decode(e.getAsString()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException x) {
            return "";
        }
    }

    /** contacts_list (StringUtil.compressByGzip): gzip of the UTF-8 text, as Base64 or as ISO-8859-1 chars. */
    private static String gunzip(String s) {
        for (int i = 0; i < 2; i++) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(i == 0
                    ? Base64.getMimeDecoder().decode(s) : s.getBytes(StandardCharsets.ISO_8859_1)))) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException | IllegalArgumentException e) {
                // not this form
            }
        }
        throw new Fail(400, "联系人数据无法解压");
    }

    // ------------------------------------------------------------------ users and sign-in

    private static final class User {
        final long id;
        final String phone;
        String name = "";
        String details;
        String status = "0";
        String statusUrl = "";
        /** Phone numbers this user sent with Sys.User/AddContacts. */
        final Set<String> follows = new HashSet<>();
        final List<JsonObject> backups = new ArrayList<>();
        JsonObject realName;
        JsonObject cheap;
        JsonObject second;

        User(long id, String phone) {
            this.id = id;
            this.phone = phone;
        }

        String shown() {
            return name.isEmpty() ? phone : name;
        }
    }

    private static final Map<String, User> USERS = new LinkedHashMap<>();
    private static final Map<String, User> SIDS = new HashMap<>();
    private static final Map<String, String> CODES = new HashMap<>();

    private static User bySid(String sid) {
        return sid == null || VISITOR_SID.equals(sid) ? null : SIDS.get(sid);
    }

    private static User byId(long id) {
        for (User u : USERS.values()) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** Users who keep u's number among their contacts. */
    private static List<User> followers(User u) {
        List<User> l = new ArrayList<>();
        for (User f : USERS.values()) {
            if (f != u && f.follows.contains(u.phone)) {
                l.add(f);
            }
        }
        return l;
    }

    // ------------------------------------------------------------------ push socket

    private static final class Push {
        final String id;
        final Long to;
        final String json;
        boolean done;

        Push(String id, Long to, String json) {
            this.id = id;
            this.to = to;
            this.json = json;
        }
    }

    private static final List<Push> PUSHES = new ArrayList<>();
    /** Open push connections, with the user each is bound to (null: not bound). */
    private static final Map<Socket, Long> CONNS = new LinkedHashMap<>();

    private static String channelPush(String id, int p, String channel, JsonElement attachment) {
        JsonObject body = new JsonObject();
        body.addProperty("msgId", id);
        body.addProperty("p", p);
        JsonArray c = new JsonArray();
        c.add(channel);
        body.add("c", c);
        body.add("a", attachment);
        JsonObject o = new JsonObject();
        o.add("body", body);
        return o.toString();
    }

    /** A push the server itself sends to one user (p 1: acked with Sys.Sync/Ack). */
    private static void pushTo(User u, String channel, Object... attachment) {
        queue(u.id, channelPush("s" + SEQ.incrementAndGet(), 1, channel, GSON.toJsonTree(attachment)));
    }

    private static void queue(Long to, String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        String id = o.get("body") != null && o.get("body").isJsonObject() ? str(o.getAsJsonObject("body"), "msgId") : "";
        Push p = new Push(id.isEmpty() ? null : id, to, json);
        PUSHES.add(p);
        boolean sent = false;
        for (Socket s : new ArrayList<>(CONNS.keySet())) {
            sent |= send(s, p);
        }
        p.done = sent && p.id == null;
    }

    private static boolean send(Socket s, Push p) {
        if (p.done || (p.to != null && !p.to.equals(CONNS.get(s)))) {
            return false;
        }
        byte[] b = p.json.getBytes(StandardCharsets.UTF_8);
        int n = b.length;
        try {
            OutputStream out = s.getOutputStream();
            out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
            out.write(b);
            out.flush();
            return true;
        } catch (IOException e) {
            CONNS.remove(s);
            return false;
        }
    }

    /** Sends what is pending for connection s (for everyone, or for user when it has just bound). */
    private static void flush(Socket s, Long user) {
        for (Push p : PUSHES) {
            if ((user == null || user.equals(p.to)) && send(s, p) && p.id == null) {
                p.done = true;
            }
        }
        PUSHES.removeIf(p -> p.done);
    }

    private static void ack(String msgId) {
        for (Push p : PUSHES) {
            if (p.id != null && p.id.equals(msgId)) {
                p.done = true;
            }
        }
        PUSHES.removeIf(p -> p.done);
    }

    private static void accept(ServerSocket ss) {
        while (true) {
            Socket s;
            try {
                s = ss.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (LOCK) {
                CONNS.put(s, null);
                flush(s, null);
            }
            Thread t = new Thread(() -> read(s), "servers-push-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    /** Reads the client's frames: {"sid":".."} binds the connection to that user. */
    private static void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] h = new byte[4];
            while (true) {
                in.readFully(h);
                byte[] b = new byte[(h[0] & 0xFF) | (h[1] & 0xFF) << 8 | (h[2] & 0xFF) << 16 | (h[3] & 0xFF) << 24];
                in.readFully(b);
                String sid = str(JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject(), "sid");
                synchronized (LOCK) {
                    User u = bySid(sid);
                    CONNS.put(s, u == null ? null : u.id);
                    if (u != null) {
                        flush(s, u.id);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            synchronized (LOCK) {
                CONNS.remove(s);
            }
            try {
                s.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    // ------------------------------------------------------------------ message API (port 9020)

    private static final class Chat {
        String creator;
        final Set<String> members = new LinkedHashSet<>();
        final List<JsonObject> log = new ArrayList<>();
        int version;
    }

    private static final Map<String, Chat> CHATS = new HashMap<>();

    private static Reply msgApi(HttpExchange x, String path, String text) {
        JsonObject out = new JsonObject();
        Reply r = new Reply("");
        try {
            if ("/push".equals(path) && "POST".equals(x.getRequestMethod())) {
                queue(null, text);
                r.text = "{}";
                return r;
            } else if (!"/s".equals(path)) {
                throw new Fail(SC_BUSINESS, "no such path");
            }
            JsonObject req = JsonParser.parseString(text).getAsJsonObject();
            JsonObject b = req.has("body") && req.get("body").isJsonObject() ? req.getAsJsonObject("body") : new JsonObject();
            String method = str(req, "method");
            User me = bySid(str(req, "sid"));
            if (me == null && !method.equals("Sys.Sync/Ack") && !method.equals("Sys.User/SendVerifyCode")
                    && !method.equals("Sys.User/MobileActive") && !method.equals("Sys.User/UserLogin")) {
                throw new Fail(SC_INVALID_USER, "请先登录");
            }
            JsonObject body = new JsonObject();
            switch (method) {
                case "Sys.User/SendVerifyCode": {
                    String phone = norm(str(b, "PhoneNumber"));
                    if (phone.isEmpty()) {
                        throw new Fail(SC_INVALID_USER, "手机号码无效");
                    }
                    String code = String.format("%06d", RANDOM.nextInt(1000000));
                    CODES.put(phone, code);
                    System.out.println("Servers: verify code for " + phone + " is " + code);
                    break;
                }
                case "Sys.User/MobileActive":
                case "Sys.User/UserLogin": {
                    String phone = norm(str(b, "PhoneNumber"));
                    User u = USERS.get(phone);
                    if (u == null && method.endsWith("UserLogin")) {
                        throw new Fail(SC_INVALID_USER, "用户不存在");
                    }
                    if (!CODES.containsKey(phone) || !CODES.get(phone).equals(str(b, "VerifyCode"))) {
                        throw new Fail(SC_BAD_CODE, "验证码错误");
                    }
                    CODES.remove(phone);
                    if (u == null) {
                        // A made-up id taken from the count of users so far: the first sign-up
                        // gets 10001, the second 10002. A new user's followers get a 10001-channel
                        // push only if they had already sent this number with
                        // Sys.User/AddContacts.
                        u = new User(10000 + USERS.size() + 1, phone);
                        USERS.put(phone, u);
                        for (User f : followers(u)) {
                            pushTo(f, "10001", u.id + "|" + phone);
                        }
                    }
                    byte[] sid = new byte[16];
                    RANDOM.nextBytes(sid);
                    SIDS.put(hex(sid), u);
                    body.addProperty("Sid", hex(sid));
                    body.addProperty("UserId", u.id);
                    body.addProperty("UserName", u.phone);
                    r.cookie = "auth_token=" + hex(sid) + "; Path=/";
                    break;
                }
                case "Sys.User/MobileDeactive":
                    SIDS.remove(str(req, "sid"));
                    break;
                case "Sys.Sync/Ack":
                    ack(str(b, "msgId"));
                    break;
                case "Sys.User/GetDetails": {
                    JsonObject d = new JsonObject();
                    if (me.details != null) {
                        d.addProperty("Name", me.name);
                        d.addProperty("DetailInfo", me.details);
                    }
                    body.add("Details", d);
                    break;
                }
                case "Sys.User/UploadDetails":
                case "Sys.User/SetDetails":
                    me.name = str(b, "Name");
                    me.details = str(b, "Details");
                    for (User f : followers(me)) {
                        pushTo(f, "10003", String.valueOf(me.id));
                    }
                    break;
                case "Sys.User/SetStatus":
                    me.status = str(b, "Status");
                    me.statusUrl = str(b, "StatusUrl");
                    for (User f : followers(me)) {
                        pushTo(f, "10002", String.valueOf(me.id));
                    }
                    break;
                case "Sys.User/GetStatus":
                case "Sys.User/GetUserInfos": {
                    JsonArray a = new JsonArray();
                    for (JsonElement e : b.has("UserIds") ? b.getAsJsonArray("UserIds") : new JsonArray()) {
                        User u = byId(lng(e.getAsString()));
                        if (u == null) {
                            continue;
                        }
                        JsonObject o = new JsonObject();
                        o.addProperty("UserId", u.id);
                        if (method.endsWith("GetStatus")) {
                            o.addProperty("Status", u.status);
                        } else {
                            o.addProperty("UserName", u.phone);
                            o.addProperty("Name", u.shown());
                            o.addProperty("Details", u.details == null ? "{}" : u.details);
                        }
                        a.add(o);
                    }
                    body.add(method.endsWith("GetStatus") ? "Status" : "Infos", a);
                    break;
                }
                case "Sys.User/AddContacts": {
                    JsonArray names = b.has("UserNames") ? b.getAsJsonArray("UserNames") : new JsonArray();
                    JsonArray ids = new JsonArray();
                    for (int i = 0; i + 1 < names.size(); i += 2) {
                        String phone = norm(names.get(i).getAsString());
                        me.follows.add(phone);
                        User u = USERS.get(phone);
                        if (u != null && u != me) {
                            ids.add(String.valueOf(u.id));
                            ids.add(names.get(i + 1).getAsString());
                        }
                    }
                    body.add("UserIds", ids);
                    break;
                }
                case "Sys.User/RemoveContacts":
                    for (JsonElement e : b.has("UserIds") ? b.getAsJsonArray("UserIds") : new JsonArray()) {
                        User u = byId(lng(e.getAsString()));
                        if (u != null) {
                            me.follows.remove(u.phone);
                        }
                    }
                    break;
                case "Sys.Group/AddMembers": {
                    String gid = str(b, "GroupId");
                    Chat c = CHATS.get(gid);
                    if (c == null) {
                        c = new Chat();
                        c.creator = me.phone;
                        c.members.add(me.phone);
                        CHATS.put(gid, c);
                    }
                    chatOf(b, me).members.addAll(members(b));
                    c.version++;
                    body.addProperty("Version", c.version);
                    break;
                }
                case "Sys.Group/RemoveGroupMembers": {
                    Chat c = chatOf(b, me);
                    for (String n : members(b)) {
                        if (!n.equals(me.phone) && !me.phone.equals(c.creator)) {
                            throw new Fail(SC_BUSINESS, "只有群主可以移除成员");
                        }
                        c.members.remove(n);
                    }
                    c.version++;
                    body.addProperty("Version", c.version);
                    break;
                }
                case "Sys.Group/GetMembers": {
                    Chat c = chatOf(b, me);
                    JsonArray a = new JsonArray();
                    for (String n : c.members) {
                        JsonObject o = new JsonObject();
                        o.addProperty("UserName", n);
                        a.add(o);
                    }
                    body.add("Members", a);
                    body.addProperty("Version", c.version);
                    break;
                }
                case "Sys.Group/SendMessage": {
                    Chat c = chatOf(b, me);
                    JsonObject m = new JsonObject();
                    m.addProperty("GroupId", str(b, "GroupId"));
                    m.addProperty("UserName", me.phone);
                    m.addProperty("Content", str(b, "Content"));
                    m.addProperty("Time", now("yyyy-MM-dd HH:mm:ss"));
                    c.log.add(m);
                    for (String n : c.members) {
                        User u = USERS.get(n);
                        if (u != null && u != me) {
                            JsonObject push = new JsonObject();
                            push.addProperty("method", "Sys.Group/Message");
                            push.add("body", m);
                            queue(u.id, push.toString());
                        }
                    }
                    body.addProperty("MessageId", c.log.size());
                    break;
                }
                case "App.ContactsBackup/Backup": {
                    JsonObject k = new JsonObject();
                    k.addProperty("BackupId", String.valueOf(SEQ.incrementAndGet()));
                    k.addProperty("CreateTime", now("yyyy-MM-dd HH:mm:ss"));
                    k.addProperty("ContactCount", str(b, "ContactCount"));
                    k.addProperty("CardInfo", str(b, "CardInfo"));
                    me.backups.add(0, k);
                    body.addProperty("BackupId", str(k, "BackupId"));
                    break;
                }
                case "App.ContactsBackup/GetBackupHistory": {
                    JsonArray a = new JsonArray();
                    for (JsonObject k : me.backups) {
                        JsonObject o = k.deepCopy();
                        o.remove("CardInfo");
                        a.add(o);
                    }
                    body.add("HistoryInfo", a);
                    break;
                }
                case "App.ContactsBackup/GetBackupData":
                case "App.ContactsBackup/DeleteBackup": {
                    JsonObject k = null;
                    for (JsonObject o : me.backups) {
                        if (str(o, "BackupId").equals(str(b, "BackupId"))) {
                            k = o;
                        }
                    }
                    if (k == null) {
                        throw new Fail(SC_BUSINESS, "备份不存在");
                    }
                    if (method.endsWith("DeleteBackup")) {
                        me.backups.remove(k);
                    } else {
                        body.addProperty("CardInfo", str(k, "CardInfo"));
                    }
                    break;
                }
                default:
                    throw new Fail(SC_BUSINESS, "unknown method " + method);
            }
            out.add("body", body);
        } catch (Fail e) {
            out.addProperty("statusCode", String.valueOf(e.code));
            out.addProperty("statusDesc", e.getMessage());
        }
        r.text = out.toString();
        return r;
    }

    /** "un:a,b" of Members, as normalized numbers. */
    private static List<String> members(JsonObject b) {
        List<String> l = new ArrayList<>();
        for (String n : str(b, "Members").replaceFirst("^un:", "").split(",")) {
            if (!norm(n).isEmpty()) {
                l.add(norm(n));
            }
        }
        return l;
    }

    private static Chat chatOf(JsonObject b, User me) {
        Chat c = CHATS.get(str(b, "GroupId"));
        if (c == null || !c.members.contains(me.phone)) {
            throw new Fail(SC_BUSINESS, "不是该群成员");
        }
        return c;
    }

    // ------------------------------------------------------------------ cc and dx APIs (port 8000)

    private static final class Group {
        long id;
        long creator;
        long updated;
        String name;
        String desc;
        String verify;
        int type;
        final Set<Long> members = new LinkedHashSet<>();
        final List<Card> contacts = new ArrayList<>();
        /** Invited numbers and their invite codes. */
        final Map<String, String> invites = new HashMap<>();
    }

    private static final class Card {
        long id;
        long gid;
        long owner;
        int dials;
        String text;
        String name;
        String remarks;
        String url;
        /** [label, number, label, number, ...] */
        final JsonArray phones = new JsonArray();
    }

    private static final Map<Long, Group> GROUPS = new LinkedHashMap<>();
    private static final Map<String, JsonObject> DEVICES = new HashMap<>();
    private static final Map<String, JsonObject> SESSIONS = new LinkedHashMap<>();
    private static final Map<String, JsonObject> ORDERS = new HashMap<>();
    private static KeyPair signKey;

    private static Reply formApi(HttpExchange x, String path, String text) {
        if (path.equals("/dianxin/recharge")) {
            StringBuilder page = new StringBuilder("<html><body>");
            for (JsonElement e : GOODS.getAsJsonObject("1").getAsJsonArray("list")) {
                JsonObject o = e.getAsJsonObject();
                page.append("<p><a href=\"/dianxin/recharge/pay?goods_id=").append(str(o, "GoodsId")).append("\">")
                        .append(str(o, "Name")).append(" ").append(str(o, "Info")).append("</a></p>");
            }
            return new Reply(page.append("</body></html>").toString());
        }
        if (path.equals("/dianxin/recharge/pay")) {
            return new Reply("<html><body><p>订单未支付</p><p><a href=\"bhjl-web://exit\">返回</a></p></body></html>");
        }
        Map<String, List<String>> f = form(text);
        String sid = p(f, "auth_token");
        String cookie = x.getRequestHeaders().getFirst("Cookie");
        if (sid.isEmpty() && cookie != null) {
            for (String c : cookie.split(";")) {
                if (c.trim().startsWith("auth_token=")) {
                    sid = c.trim().substring("auth_token=".length());
                }
            }
        }
        User me = bySid(sid);
        JsonObject out = new JsonObject();
        Reply r = new Reply("");
        try {
            JsonElement data = path.startsWith("/api/pys/") ? pys(path, f, me)
                    : path.startsWith("/api/group/") || path.startsWith("/api/contact/") || path.startsWith("/api/pn/")
                    ? cc(path, f, me) : dx(path, f, me);
            out.addProperty("code", 0);
            out.add("data", data);
        } catch (Fail e) {
            out.addProperty("code", e.code);
            out.addProperty("msg", e.getMessage());
            r.status = e.code == 404 && e.getMessage().startsWith("no such") ? 404 : 200;
        }
        r.text = out.toString();
        return r;
    }

    private static User need(User me, int code) {
        if (me == null) {
            throw new Fail(code, "请先登录");
        }
        return me;
    }

    private static boolean member(Group g, User me) {
        return me != null && g.members.contains(me.id);
    }

    /** Group info: all but another user's private group (type bit 0x01, e.g. the backup group). */
    private static Group groupInfo(String id, User me) {
        Group g = GROUPS.get(lng(id));
        if (g == null || ((g.type & 1) != 0 && !member(g, me))) {
            throw new Fail(404, "群不存在");
        }
        return g;
    }

    /** Group contacts: members, or anyone for a group that is neither private nor password-protected. */
    private static Group groupRead(String id, User me) {
        Group g = groupInfo(id, me);
        if ((g.type & 0x09) != 0 && !member(g, me)) {
            throw new Fail(403, "请先加入该群");
        }
        return g;
    }

    private static JsonObject groupJson(Group g, User me) {
        boolean creator = me != null && me.id == g.creator;
        JsonObject o = new JsonObject();
        o.addProperty("group_id", g.id);
        o.addProperty("group_name", g.name);
        o.addProperty("group_desc", g.desc);
        o.addProperty("group_type", g.type);
        o.addProperty("is_creator", creator ? 1 : 0);
        o.addProperty("creator_uid", g.creator);
        o.addProperty("contact_count", g.contacts.size());
        o.addProperty("member_count", g.members.size());
        o.addProperty("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(g.updated)));
        o.addProperty("verify_code", creator ? g.verify : "");
        return o;
    }

    private static JsonObject cardJson(Card c) {
        JsonObject o = new JsonObject();
        o.addProperty("group_id", c.gid);
        o.addProperty("contact_id", c.id);
        o.addProperty("contact_name", c.name);
        o.addProperty("contact_url", c.url);
        o.addProperty("contact_remarks", c.remarks);
        o.addProperty("contact_dialcount", c.dials);
        o.addProperty("contact_phoneNumber", c.phones.toString());
        return o;
    }

    /** A card of ContactsSend's form: Base64 name parts, dphones/durls as JSON-array text of Base64 value, label. */
    private static Card card(JsonObject o, long gid, long owner) {
        Card c = new Card();
        c.id = SEQ.incrementAndGet();
        c.gid = gid;
        c.owner = owner;
        c.text = o.toString();
        c.name = b64(o.get("lastname")) + b64(o.get("middlename")) + b64(o.get("firstname"));
        c.remarks = b64(o.get("organization"));
        JsonArray phones = array(str(o, "dphones"));
        for (int i = 0; i + 1 < phones.size(); i += 2) {
            c.phones.add(b64(phones.get(i + 1)));
            c.phones.add(b64(phones.get(i)));
        }
        JsonArray urls = array(str(o, "durls"));
        c.url = urls.size() > 0 ? b64(urls.get(0)) : "";
        return c;
    }

    private static Card cardById(String id) {
        for (Group g : GROUPS.values()) {
            for (Card c : g.contacts) {
                if (c.id == lng(id)) {
                    return c;
                }
            }
        }
        throw new Fail(404, "联系人不存在");
    }

    private static JsonElement cc(String path, Map<String, List<String>> f, User me) {
        switch (path) {
            case "/api/group/getlist": {
                JsonArray a = new JsonArray();
                if (!p(f, "group_ids").isEmpty()) {
                    for (String id : p(f, "group_ids").split(",")) {
                        Group g = GROUPS.get(lng(id));
                        if (g != null && ((g.type & 1) == 0 || member(g, me))) {
                            a.add(groupJson(g, me));
                        }
                    }
                } else if (me != null) {
                    for (Group g : GROUPS.values()) {
                        if (member(g, me)) {
                            a.add(groupJson(g, me));
                        }
                    }
                }
                return a;
            }
            case "/api/group/get":
                return groupJson(groupInfo(p(f, "group_id"), me), me);
            case "/api/group/add": {
                need(me, 401);
                if (p(f, "group_name").trim().isEmpty()) {
                    throw new Fail(400, "群名称不能为空");
                }
                Group g = new Group();
                g.id = 1000 + GROUPS.size() + 1;
                while (GROUPS.containsKey(g.id)) {
                    g.id++;
                }
                g.creator = me.id;
                g.name = p(f, "group_name");
                g.desc = p(f, "group_desc");
                g.verify = p(f, "verify_code");
                g.type = (int) Math.max(0, lng(p(f, "group_type")));
                g.members.add(me.id);
                g.updated = System.currentTimeMillis();
                GROUPS.put(g.id, g);
                return new JsonPrimitive(g.id);
            }
            case "/api/group/update": {
                Group g = groupInfo(p(f, "group_id"), need(me, 401));
                if (me.id != g.creator) {
                    throw new Fail(403, "只有群主可以修改");
                }
                g.name = p(f, "group_name").isEmpty() ? g.name : p(f, "group_name");
                g.type = f.containsKey("group_type") ? (int) Math.max(0, lng(p(f, "group_type"))) : g.type;
                g.verify = f.containsKey("verify_code") ? p(f, "verify_code") : g.verify;
                g.updated = System.currentTimeMillis();
                return new JsonPrimitive(g.id);
            }
            case "/api/group/join":
            case "/api/group/invitejoin": {
                Group g = groupInfo(p(f, "group_id"), need(me, 401));
                boolean byCard = false;
                for (Card c : g.contacts) {
                    for (JsonElement n : c.phones) {
                        byCard |= norm(n.getAsString()).equals(me.phone);
                    }
                }
                if (member(g, me)) {
                    return new JsonPrimitive(g.id);
                } else if (path.endsWith("/join") && (g.type & 0x08) != 0 && !g.verify.equals(p(f, "verify_code"))) {
                    throw new Fail(403, "密码错误");
                } else if (path.endsWith("/invitejoin") && !byCard && !p(f, "invite_code").equals(g.invites.get(me.phone))) {
                    throw new Fail(403, "邀请码无效");
                }
                g.invites.remove(me.phone);
                g.members.add(me.id);
                g.updated = System.currentTimeMillis();
                return new JsonPrimitive(g.id);
            }
            case "/api/group/exit": {
                Group g = groupInfo(p(f, "group_id"), need(me, 401));
                if (!member(g, me)) {
                    throw new Fail(403, "不是该群成员");
                }
                if (me.id == g.creator) {
                    GROUPS.remove(g.id);
                } else {
                    g.members.remove(me.id);
                    g.updated = System.currentTimeMillis();
                }
                return new JsonPrimitive(g.id);
            }
            case "/api/contact/addlist": {
                Group g = groupInfo(p(f, "group_id"), need(me, 401));
                if (me.id != g.creator && !(member(g, me) && (g.type & 0x10) != 0)) {
                    throw new Fail(403, "无权添加联系人");
                }
                JsonArray cards = array(gunzip(p(f, "contacts_list")));
                for (JsonElement e : cards) {
                    Card c = card(e.getAsJsonObject(), g.id, me.id);
                    g.contacts.add(c);
                    for (int i = 1; i < c.phones.size(); i += 2) {
                        User u = USERS.get(norm(c.phones.get(i).getAsString()));
                        if (u != null && u != me) {
                            pushTo(u, "21001", me.shown() + " 将您加入了云号码群[" + g.name + "]", String.valueOf(g.id));
                        }
                    }
                }
                g.updated = System.currentTimeMillis();
                return new JsonPrimitive(cards.size());
            }
            case "/api/contact/getlist": {
                Group g = groupRead(p(f, "group_id"), me);
                long size = Math.max(1, lng(p(f, "page_size")));
                long from = Math.max(0, lng(p(f, "page_index"))) * size;
                JsonArray a = new JsonArray();
                for (long i = from; i < g.contacts.size() && i < from + size; i++) {
                    a.add(cardJson(g.contacts.get((int) i)));
                }
                return a;
            }
            case "/api/contact/remove": {
                Card c = cardById(p(f, "contact_id"));
                Group g = groupInfo(String.valueOf(c.gid), need(me, 401));
                if (c.gid != lng(p(f, "group_id")) || (me.id != g.creator && me.id != c.owner)) {
                    throw new Fail(403, "无权删除该联系人");
                }
                g.contacts.remove(c);
                g.updated = System.currentTimeMillis();
                return new JsonPrimitive(c.id);
            }
            case "/api/contact/getnamecard":
            case "/api/contact/dialcount": {
                Card c = cardById(p(f, "contact_id"));
                groupRead(String.valueOf(c.gid), me);
                if (path.endsWith("/dialcount")) {
                    return new JsonPrimitive(++c.dials);
                }
                JsonObject o = new JsonObject();
                o.addProperty("contact_namecard", c.text);
                return o;
            }
            case "/api/contact/invite": {
                Group g = groupInfo(p(f, "group_id"), need(me, 401));
                if (!member(g, me)) {
                    throw new Fail(403, "不是该群成员");
                }
                JsonArray numbers = array(p(f, "number_list"));
                for (JsonElement n : numbers) {
                    String phone = norm(n.getAsString());
                    // The invite code is random and only reaches a number that already has a user
                    // here, as the attachment of a 10006 push. A number with no user gets a code
                    // that nothing delivers, so it can join only through invitejoin's card-number
                    // match.
                    String code = String.format("%06d", RANDOM.nextInt(1000000));
                    g.invites.put(phone, code);
                    User u = USERS.get(phone);
                    if (u != null && u != me) {
                        pushTo(u, "10006", (Object) new String[] {me.shown(), g.name, String.valueOf(g.id), code});
                    }
                }
                return new JsonPrimitive(numbers.size());
            }
            case "/api/pn/register": {
                JsonObject d = new JsonObject();
                for (String k : new String[] {"client_type", "client_ver", "last_lng", "last_lat"}) {
                    d.addProperty(k, p(f, k));
                }
                // Devices are only stored here; no request reads DEVICES back. The push socket
                // delivers the same pushes whether or not a device registered.
                DEVICES.put(p(f, "device_id"), d);
                return new JsonPrimitive(p(f, "device_id"));
            }
            case "/api/pn/ack":
                ack(p(f, "msg_id"));
                return new JsonPrimitive(p(f, "msg_id"));
            default:
                throw new Fail(404, "no such api " + path);
        }
    }

    /** /api/pys/{t9|zm}/{key}/{gid}/{step}/{page}: name (T9 digits or letters), remarks or number. */
    private static JsonElement pys(String path, Map<String, List<String>> f, User me) {
        String[] s = path.split("/");
        if (s.length < 8) {
            throw new Fail(404, "no such api " + path);
        }
        String key = s[4].toLowerCase();
        Group g = groupRead(s[5], me);
        long step = Math.max(1, lng(s[6]));
        long from = Math.max(0, lng(s[7])) * step;
        JsonArray result = new JsonArray();
        int n = 0;
        for (Card c : g.contacts) {
            int type = 0;
            List<Integer> of = new ArrayList<>();
            String py = pinyin(c.name, of);
            int at = ("t9".equals(s[3]) ? t9(py) : py).indexOf(key);
            int count = at < 0 ? key.length() : of.get(at + key.length() - 1) - of.get(at) + 1;
            at = at < 0 ? at : of.get(at);
            if (at < 0 && !"t9".equals(s[3])) {
                type = 1;
                at = c.remarks.toLowerCase().indexOf(key);
            }
            for (int i = 1; at < 0 && "t9".equals(s[3]) && i < c.phones.size(); i += 2) {
                type = 2;
                at = c.phones.get(i).getAsString().indexOf(key);
            }
            if (at >= 0 && n++ >= from && result.size() < step) {
                JsonObject o = cardJson(c);
                o.addProperty("key_type", type);
                o.addProperty("key_startLocation", at);
                o.addProperty("key_count", count);
                result.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    /** The name with each Chinese character as its first pinyin (pinyin4j, no tone, ü as v); of gets each letter's character index. */
    private static String pinyin(String name, List<Integer> of) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            String[] r;
            try {
                r = PinyinHelper.toHanyuPinyinStringArray(name.charAt(i), format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                r = null;
            }
            b.append(r == null || r.length == 0 ? name.substring(i, i + 1).toLowerCase() : r[0]);
            while (of.size() < b.length()) {
                of.add(i);
            }
        }
        return b.toString();
    }

    /** One key per character: digits stay, letters become their T9 key, others a space. */
    private static String t9(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toLowerCase().toCharArray()) {
            b.append(ch >= '0' && ch <= '9' ? ch : ch >= 'a' && ch <= 'z' ? "22233344455566677778889999".charAt(ch - 'a') : ' ');
        }
        return b.toString();
    }

    private static JsonObject rec(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A call session: recorded only, no call is placed. */
    private static JsonObject session(User me, String kind, JsonArray who) {
        // A session id is two random bytes in hex followed by the shared sequence, e.g. "a3f0" +
        // 17 gives "a3f017". The session goes into SESSIONS and nowhere else: no call is set up
        // and no balance is debited.
        String id = hex(new byte[] {(byte) RANDOM.nextInt(), (byte) RANDOM.nextInt()}) + SEQ.incrementAndGet();
        JsonObject s = rec("sessionid", id, "user", String.valueOf(me.id), "kind", kind, "open", "1");
        s.add("numbers", who);
        System.out.println("Servers: placing no call " + id + " (" + kind + ") for " + me.phone + " to " + who);
        SESSIONS.put(id, s);
        return rec("sessionid", id);
    }

    private static JsonArray dialed(Map<String, List<String>> f) {
        JsonArray who = new JsonArray();
        who.add(rec("name", p(f, "dial_name"), "id", p(f, "dial_id"), "phone", p(f, "dial_num")));
        return who;
    }

    private static JsonArray contacts(Map<String, List<String>> f) {
        JsonArray who = array(p(f, "contacts"));
        if (who.size() == 0) {
            throw new Fail(40002, "请选择联系人");
        }
        return who;
    }

    private static final JsonObject GOODS = JsonParser.parseString("{"
            + "\"1\":{\"info\":[\"优惠拨打套餐，充值后按分钟扣点\"],\"list\":["
            + "{\"Name\":\"30元套餐\",\"Price\":\"3000\",\"Info\":\"可拨打300分钟\",\"ReAmount\":\"送5元\",\"GoodsId\":\"dx30\"},"
            + "{\"Name\":\"50元套餐\",\"Price\":\"5000\",\"Info\":\"可拨打550分钟\",\"ReAmount\":\"送10元\",\"GoodsId\":\"dx50\"}]},"
            + "\"2\":{\"info\":[\"精灵副号月租套餐\"],\"list\":["
            + "{\"name\":\"副号月租\",\"price\":\"10\",\"description\":\"副号使用一个月\",\"re_amount_desc\":\"\",\"combo_id\":\"sc1\"},"
            + "{\"name\":\"副号季租\",\"price\":\"28\",\"description\":\"副号使用三个月\",\"re_amount_desc\":\"省2元\",\"combo_id\":\"sc3\"}]}}")
            .getAsJsonObject();

    /**
     * For tests only: the dx balance (AllPoint) of phone's user from now on; the app never calls it. Kept in a
     * system property, since the servers may run in another class loader than the test.
     */
    public static void setBalanceForTest(String phone, String allPoint) {
        System.setProperty(KEY + ".balance." + phone, allPoint);
    }

    private static JsonElement dx(String path, Map<String, List<String>> f, User me) {
        String balance = me == null ? "0" : System.getProperty(KEY + ".balance." + me.phone, "0");
        switch (path) {
            case "/api/dianxin/active":
                // The Ims number is made from the user id, not issued by a carrier. User 10001
                // gives String.format("010%08d", 50010001) = "01050010001". Activating again
                // overwrites the earlier record and copies in the current balance property.
                need(me, 40001).cheap = rec("Ims", String.format("010%08d", 50000000 + me.id), "EffectDate",
                        now("yyyy-MM-dd"), "AllPoint", balance, "Status", "0", "StatusDesc", "正常", "Message", "开通成功");
                return me.cheap;
            case "/api/dianxin/getbalance":
                if (need(me, 40001).cheap == null) {
                    throw new Fail(42003, "尚未开通优惠拨打");
                }
                // The balance is read from the system property on every call. Dialing never lowers
                // it, so it stays whatever setBalanceForTest last set, or "0".
                me.cheap.addProperty("AllPoint", balance);
                return me.cheap;
            case "/api/dianxin/dial":
            case "/api/dianxin/talks":
            case "/api/dianxin/talks/add":
            case "/api/dianxin/sms_voice_notice": {
                if (need(me, 40001).cheap == null) {
                    throw new Fail(42003, "尚未开通优惠拨打");
                } else if (me.realName == null) {
                    throw new Fail(42004, "请先实名认证");
                } else if (Double.parseDouble(balance) <= 0) {
                    throw new Fail(42001, "余额不足，请充值");
                }
                if (path.endsWith("/dial")) {
                    if (norm(p(f, "dial_num")).isEmpty()) {
                        throw new Fail(40002, "号码为空");
                    }
                    return session(me, "dial", dialed(f));
                } else if (path.endsWith("/add")) {
                    JsonObject open = null;
                    for (JsonObject s : SESSIONS.values()) {
                        if (str(s, "user").equals(String.valueOf(me.id)) && str(s, "kind").equals("talks") && str(s, "open").equals("1")) {
                            open = s;
                        }
                    }
                    if (open == null) {
                        throw new Fail(40004, "没有进行中的会议");
                    }
                    open.getAsJsonArray("numbers").addAll(contacts(f));
                    return rec("sessionid", str(open, "sessionid"));
                } else if (path.endsWith("/sms_voice_notice") && p(f, "text_content").isEmpty()) {
                    throw new Fail(40003, "内容为空");
                }
                return session(me, path.endsWith("/talks") ? "talks" : "voice", contacts(f));
            }
            case "/api/dianxin/talks/stopall":
            case "/api/dianxin/dialstop":
                need(me, 40001);
                // Stopping only sets "open" to "0" on matching sessions; there is no call to hang
                // up. Sessions are never removed, so SESSIONS keeps growing for the life of the
                // JVM.
                for (JsonObject s : SESSIONS.values()) {
                    if (str(s, "user").equals(String.valueOf(me.id))
                            && (p(f, "sessionid").isEmpty() || p(f, "sessionid").equals(str(s, "sessionid")))) {
                        s.addProperty("open", "0");
                    }
                }
                return new JsonPrimitive("");
            case "/api/submit_realname_info":
                need(me, 40001);
                if (p(f, "name").isEmpty() || p(f, "id_card_no").isEmpty() || p(f, "id_card_img").isEmpty()) {
                    throw new Fail(40005, "实名资料不完整");
                }
                me.realName = rec("name", p(f, "name"), "id_card_no", p(f, "id_card_no"), "id_card_img", p(f, "id_card_img"));
                return new JsonPrimitive("");
            case "/api/get_realname_audit_status":
                // 1: submitted, waiting for review (nobody reviews here); 0: nothing submitted
                return new JsonPrimitive(need(me, 40001).realName == null ? "0" : "1");
            case "/api/secondnum/active":
                // Like the dx Ims, the bound second number comes from the user id: user 10001 gets
                // "01060010001". Its balance stays "0", since no request here changes it.
                need(me, 40001).second = rec("balance", "0", "bind_number", String.format("010%08d", 60000000 + me.id),
                        "bind_number_status", "0", "effect_date", "", "host_number", norm(p(f, "phone_num")),
                        "user_id", String.valueOf(me.id), "status", "0");
                return me.second;
            case "/api/secondnum/getbalance":
            case "/api/secondnum/choose_Second_num":
            case "/api/secondnum/dial":
                if (need(me, 40001).second == null) {
                    throw new Fail(50001, "尚未开通副号");
                }
                if (path.endsWith("/choose_Second_num")) {
                    if (norm(p(f, "second_num")).isEmpty()) {
                        throw new Fail(50002, "号码为空");
                    }
                    me.second.addProperty("bind_number", norm(p(f, "second_num")));
                } else if (path.endsWith("/dial")) {
                    if (norm(p(f, "dial_num")).isEmpty()) {
                        throw new Fail(50002, "号码为空");
                    }
                    return session(me, "second", dialed(f));
                }
                return me.second;
            case "/api/get_goods_list":
                if (!GOODS.has(p(f, "category"))) {
                    throw new Fail(40006, "没有该类商品");
                }
                return GOODS.get(p(f, "category"));
            case "/api/create_goods_order": {
                JsonObject goods = null;
                JsonObject cat = GOODS.getAsJsonObject(p(f, "category"));
                for (JsonElement e : cat == null ? new JsonArray() : cat.getAsJsonArray("list")) {
                    JsonObject o = e.getAsJsonObject();
                    if (p(f, "goods_id").equals(str(o, "GoodsId")) || p(f, "goods_id").equals(str(o, "combo_id"))) {
                        goods = o;
                    }
                }
                if (goods == null) {
                    throw new Fail(40007, "商品不存在");
                }
                // The order id is the current time to the second plus the shared sequence. The
                // order is stored as "unpaid" and nothing here reads ORDERS or changes its status,
                // so every order stays unpaid.
                String id = now("yyyyMMddHHmmss") + SEQ.incrementAndGet();
                ORDERS.put(id, rec("goods_id", p(f, "goods_id"), "category", p(f, "category"), "pay_channel",
                        p(f, "pay_channel"), "extra_info", p(f, "extra_info"), "user", me == null ? "" : String.valueOf(me.id),
                        "status", "unpaid"));
                return new JsonPrimitive(id);
            }
            case "/pay/alipay/rsasign":
                try {
                    if (signKey == null) {
                        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                        // The signing key is a fresh 1024-bit RSA pair made on the first request
                        // and kept only in memory until the JVM ends. Its public half is never
                        // handed out, so nothing outside this class can check these signatures,
                        // and they differ from run to run.
                        g.initialize(1024);
                        signKey = g.generateKeyPair();
                    }
                    Signature s = Signature.getInstance("SHA1withRSA");
                    s.initSign(signKey.getPrivate());
                    s.update(p(f, "data").getBytes(StandardCharsets.UTF_8));
                    return new JsonPrimitive(Base64.getEncoder().encodeToString(s.sign()));
                } catch (Exception e) {
                    throw new Fail(40008, "签名失败");
                }
            default:
                throw new Fail(404, "no such api " + path);
        }
    }

    // ------------------------------------------------------------------ name-card server (port 80)

    private static final class Peer {
        String geo;
        String name = "";
        long seen;
    }

    private static final Map<String, Peer> PEERS = new HashMap<>();
    private static final Map<String, JsonArray> INBOX = new HashMap<>();
    /** System property with the newest version the server knows (JVM-wide, as the servers are). */
    private static final String NEWEST_VERSION = "servers.versionAndroid";

    /** Sets the newest version that PUT /ncserver answers as versionAndroid; null: the app's own again. */
    public static void setNewestVersion(String version) {
        if (version == null) {
            System.clearProperty(NEWEST_VERSION);
        } else {
            System.setProperty(NEWEST_VERSION, version);
        }
    }

    /** The newest version: as set (a run gives -Dservers.versionAndroid=...), else the manifest's versionName. */
    private static String newestVersion() {
        try {
            return System.getProperty(NEWEST_VERSION, Files.readString(new File("src/main/AndroidManifest.xml").toPath())
                    .replaceFirst("(?s).*android:versionName=\"([^\"]*)\".*", "$1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply cardApi(HttpExchange x, String path, String text) {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        Map<String, List<String>> f = form(text);
        Reply r = new Reply("false");
        String geo = p(f, "GEOHASHID");
        String uid = p(f, "USERID");
        String hash = path.equals("/ping") ? geo + uid + p(f, "username")
                : path.equals("/send") ? uid + p(f, "USERNAME") + p(f, "CONTACTID") + p(f, "CONTACTNAME") + p(f, "RECEIVERIDS")
                : geo + uid;
        if ("www.update-host.example".equals(host) && path.equals("/software/update.apk")) {
            r.text = "stand-in update package"; // not an APK signed with the app's key: UpdateService refuses it
            return r;
        }
        if ("m.cloudcontacts.example".equals(host) && path.equals("/a")) {
            StringBuilder page = new StringBuilder("<html><body>");
            for (Group g : GROUPS.values()) {
                if ((g.type & 1) == 0) {
                    page.append("<p><a href=\"gid://").append(g.id).append("\">").append(g.name).append("</a></p>");
                }
            }
            r.text = page.append("</body></html>").toString();
            return r;
        }
        if (!NAMECARD_HOST.equals(host) || !(path.equals("/ncserver") || path.equals("/list") || path.equals("/ping") || path.equals("/send"))) {
            r.status = 404;
            return r;
        }
        if (uid.isEmpty() || !md5(hash + PASSCODE).equalsIgnoreCase(p(f, "VALIDCODE"))) {
            r.status = 403;
            r.text = "invalid VALIDCODE";
            return r;
        }
        long now = System.currentTimeMillis();
        if (path.equals("/ncserver")) {
            r.text = rec("namecardServer", NAMECARD_HOST + ":80", "versionAndroid", newestVersion()).toString();
        } else if (path.equals("/send")) {
            for (String to : p(f, "RECEIVERIDS").split(",")) {
                if (!to.isEmpty()) {
                    INBOX.computeIfAbsent(to, k -> new JsonArray()).add(rec("senderId", uid, "contactId", p(f, "CONTACTID"),
                            "senderName", p(f, "USERNAME"), "contactName", p(f, "CONTACTNAME"), "myDocument", p(f, "NCDOC")));
                }
            }
            r.text = "true";
        } else {
            Peer me = PEERS.computeIfAbsent(uid, k -> new Peer());
            me.geo = geo;
            me.seen = now;
            if (path.equals("/ping")) {
                me.name = p(f, "username");
                // Cards waiting for this user are handed over once and then dropped from INBOX.
                // Nothing is kept for a second ping.
                JsonArray cards = INBOX.remove(uid);
                r.text = cards == null ? "true" : rec("list", cards.toString()).toString();
            } else {
                // nearby: the same 6-letter geohash cell (about 1 km), seen in the last 30 s
                JsonArray list = new JsonArray();
                // Peers idle for more than 30 s are dropped from PEERS, not just skipped, so a
                // later /list no longer sees them either. A caller whose geohash is shorter than 6
                // letters gets an empty list.
                PEERS.values().removeIf(o -> now - o.seen > 30000);
                for (Map.Entry<String, Peer> e : PEERS.entrySet()) {
                    if (e.getValue() != me && geo.length() >= 6 && e.getValue().geo.startsWith(geo.substring(0, 6))) {
                        list.add(rec("userId", e.getKey(), "userName", e.getValue().name));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("list", list);
                r.text = o.toString();
            }
        }
        return r;
    }

    // ------------------------------------------------------------------ skin shop (port 80)

    private static void skinShop(HttpExchange x) throws IOException {
        try {
            String[] skins = new File("stubs/skins").list();
            Arrays.sort(skins);
            Map<String, List<String>> f = form(x.getRequestURI().getRawQuery());
            String name = p(f, "name");
            byte[] b;
            if (x.getRequestURI().getPath().equals("/themes/")) {
                StringBuilder page = new StringBuilder("<html><body><h3>皮肤超市</h3>");
                for (String dir : skins) {
                    String plist = Files.readString(new File("stubs/skins/" + dir, "colors.plist").toPath());
                    page.append("<p><a href=\"/themes/download?name=").append(dir).append("&os=android\">")
                            .append(plist.replaceFirst("(?s).*<key>themeName</key>\\s*<string>(.*?)</string>.*", "$1")).append("</a></p>");
                }
                b = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            } else if (x.getRequestURI().getPath().equals("/themes/download") && p(f, "os").equals("ios")
                    && Arrays.asList(skins).contains(name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    for (File file : new File("stubs/skins", name).listFiles()) {
                        zip.putNextEntry(new ZipEntry(name + "/" + file.getName()));
                        zip.write(Files.readAllBytes(file.toPath()));
                        zip.closeEntry();
                    }
                }
                b = out.toByteArray();
                x.getResponseHeaders().set("Content-Type", "application/zip");
                x.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name + ".zip");
            } else {
                x.sendResponseHeaders(404, -1);
                return;
            }
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
        } finally {
            x.close();
        }
    }
}
