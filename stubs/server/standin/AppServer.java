// Stand-in of the app's own server (stubs/server), written for this build from what the app's client code sends
// and reads: the API actions at /api/ and the web pages at /a/. Plain JDK HTTP server on 127.0.0.1; all state in
// memory. It sends no mail: a verification code is printed ("code for <mail>: <code>") and read by code(mail).
// Payment can't be had: an order always answers unpaid and no action makes a member paid.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Bodies travel as raw deflate JSON both ways ("Action" in, "Code" out); SCPR opens a session (cookie EFSESSION)
 * and hands out the random code that the later requests of that session carry. Drawing packages go up as a
 * multipart body after TPSU and come down from TPSD between "--EasyFoundationsPasswordPacket--" markers.
 * Start: java -cp <classes> standin.AppServer [port] (default 8180); -Dstandin.latestBuild=N sets the build that
 * the version check answers (default 1, the app's android:versionCode).
 */
public final class AppServer implements AutoCloseable {

    // the codes of the app's ExcServer
    static final int OK = 200;
    static final int BAD_REQUEST = 201;
    static final int UNKNOWN_ACTION = 202;
    static final int VERIFICATION_FAILED = 204;
    static final int MAIL_NOT_EXISTS = 300;
    static final int MEMBER_NOT_EXISTS = 800;
    static final int INVALID_IDENTIFICATION = 801;

    static final long ACCESS_SECONDS = 3600;
    static final long REFRESH_SECONDS = 30L * 24 * 3600;
    static final String SESSION_COOKIE = "EFSESSION";
    static final String PACKAGE_PREFIX = "--EasyFoundationsPasswordPacket--";
    static final String PACKAGE_END = "----EasyFoundationsPasswordPacket--";

    /** The build that the version check (VVLS) answers as the latest. */
    public volatile long latestBuild = Long.getLong("standin.latestBuild", 1L);

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private long nextMember = 10000001L;
    private long nextPackage = 1L;

    private static final class Session {
        String random;
        String instance;
        Member uploader;
        final Map<String, List<Object>> announced = new HashMap<>();
    }

    private static final class Member {
        String id;
        String mail;
        String secret;
        String password;
        String access;
        String refresh;
        long expire;
        long abandon;
        String avatar = "";
        String nickName = "";
        String trueName = "";
        String address = "";
        String birthday = "";
        long gender;
        final Map<String, Package> packages = new LinkedHashMap<>();
    }

    private static final class Package {
        String id;
        String instance;
        String key;
        String name;
        long timeStamp;
        byte[] bytes;
    }

    /** A request refused with one of the app's server codes. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    /** Starts at once on 127.0.0.1 and the given port (0: any free port). */
    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/a/", this::page);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The host setting that points the app here: eflib.website.host (with eflib.website.protocol=http://). */
    public String host() {
        return "127.0.0.1:" + port();
    }

    /** The verification code last made for this mail address and not used up yet, or null. */
    public synchronized String code(String mail) {
        return codes.get(mail);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AppServer stand = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8180);
        System.out.println("app server stand-in at http://" + stand.host() + "/ (latest build " + stand.latestBuild + ")");
        System.out.println("point the app at it: -Deflib.website.protocol=http:// -Deflib.website.host=" + stand.host());
    }

    // ---- transport

    private void api(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String cookie = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
        Object reply;
        String action = "";
        synchronized (this) {
            Session session = sessions.get(cookie);
            try {
                if (type != null && type.startsWith("multipart/form-data")) {
                    action = "upload";
                    reply = upload(session, body, type.substring(type.indexOf("boundary=") + 9));
                } else {
                    Map<String, Object> request = request(body);
                    action = text(request, "Action");
                    if ("SCPR".equals(action)) {
                        String id = hex(16);
                        session = new Session();
                        sessions.put(id, session);
                        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; path=/");
                    }
                    reply = handle(action, request, session);
                }
            } catch (Refusal refusal) {
                reply = reply(refusal.code);
            }
        }
        byte[] out;
        if (reply instanceof byte[]) out = (byte[]) reply;
        // the app reads the order answer as plain text
        else if ("TOIR".equals(action)) out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        else out = deflate(Json.write(reply).getBytes(StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String cookie(String header) {
        if (header == null) return "";
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && SESSION_COOKIE.equals(pair[0])) return pair[1];
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> request(byte[] body) throws Refusal {
        try {
            Inflater inflater = new Inflater(true);
            inflater.setInput(body);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw new Refusal(BAD_REQUEST);
                out.write(buffer, 0, n);
            }
            inflater.end();
            Object json = Json.parse(out.toString(StandardCharsets.UTF_8));
            if (json instanceof Map) return (Map<String, Object>) json;
        } catch (DataFormatException | IllegalArgumentException | IndexOutOfBoundsException e) {
            // falls through to the refusal
        }
        throw new Refusal(BAD_REQUEST);
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(9, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        return out.toByteArray();
    }

    /** The web pages the app opens: /a/<d|n>/<cn|en>/<product>/<page> answers a plain page naming that page. */
    private void page(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int status = parts.length == 6 ? 200 : 404;
        String name = status == 200 ? parts[5] : "not found";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                + name + "</h1>" + (status == 200 ? "<p>" + parts[4] + " · " + parts[3] + " · "
                + ("n".equals(parts[2]) ? "night" : "day") + "</p>" : "") + "</body></html>";
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    // ---- actions

    private Object handle(String action, Map<String, Object> request, Session session) throws Refusal {
        switch (action) {
            case "SCPR":
                text(request, "Product");
                session.instance = text(request, "Instance");
                session.random = digits(32);
                return reply(OK).with("Random", session.random);
            case "SCRF":
                return refresh(request);
            case "SCMV": {
                open(session, request);
                String mail = text(request, "Mail");
                if (!mail.matches("^\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?$")) throw new Refusal(BAD_REQUEST);
                String code = digits(6);
                codes.put(mail, code);
                System.out.println("code for " + mail + ": " + code);
                return reply(OK);
            }
            case "VLMS": {
                open(session, request);
                String mail = text(request, "Mail");
                verify(mail, request);
                codes.remove(mail);
                Member member = byMail(mail);
                if (member == null) {
                    member = new Member();
                    member.id = String.valueOf(nextMember++);
                    member.mail = mail;
                    member.secret = text(request, "Secret");
                    member.nickName = text(request, "NickName");
                    members.put(member.id, member);
                }
                return login(member);
            }
            case "VLPS": {
                open(session, request);
                Member member;
                if (request.containsKey("Member")) {
                    member = members.get(text(request, "Member"));
                    if (member == null) throw new Refusal(MEMBER_NOT_EXISTS);
                } else {
                    member = byMail(text(request, "Mail"));
                    if (member == null) throw new Refusal(MAIL_NOT_EXISTS);
                }
                if (member.password == null || !member.password.equals(text(request, "Password"))) {
                    throw new Refusal(INVALID_IDENTIFICATION);
                }
                return login(member);
            }
            case "VPMC": {
                // confirms the code, which the VPMS that follows uses up
                open(session, request);
                String mail = text(request, "Mail");
                verify(mail, request);
                return reply(OK).with("Member", memberOf(mail).id);
            }
            case "VPMS": {
                open(session, request);
                String mail = text(request, "Mail");
                verify(mail, request);
                Member member = memberOf(mail);
                if (!member.id.equals(text(request, "Member"))) throw new Refusal(VERIFICATION_FAILED);
                member.password = text(request, "Password");
                codes.remove(mail);
                return reply(OK);
            }
            case "VPCM": {
                open(session, request);
                String mail = text(request, "Mail");
                verify(mail, request);
                memberOf(mail).password = null;
                codes.remove(mail);
                return reply(OK);
            }
            case "VCMS": {
                open(session, request);
                String mail = text(request, "Mail");
                verify(mail, request);
                Member member = memberOf(mail);
                members.remove(member.id);
                codes.remove(mail);
                return reply(OK).with("Member", member.id);
            }
            case "VVLS":
                open(session, request);
                text(request, "Product");
                return reply(OK).with("VersionBuild", latestBuild);
            case "TIUS": {
                open(session, request);
                Member member = identified(request);
                String avatar = text(request, "Avatar");
                String nickName = text(request, "NickName");
                String trueName = text(request, "TrueName");
                String address = text(request, "Address");
                String birthday = text(request, "Birthday");
                long gender = number(request, "Gender");
                member.avatar = avatar;
                member.nickName = nickName;
                member.trueName = trueName;
                member.address = address;
                member.birthday = birthday;
                member.gender = gender;
                return reply(OK);
            }
            case "TOIR": {
                open(session, request);
                Member member = identified(request);
                return reply(OK).with("Member", member.id).with("Paid", false);
            }
            case "TPSR": {
                open(session, request);
                List<Object> list = new ArrayList<>();
                for (Package pack : identified(request).packages.values()) {
                    list.add(Arrays.asList(pack.id, pack.instance, pack.key, pack.name, pack.timeStamp));
                }
                return reply(OK).with("Packages", list);
            }
            case "TPSU": {
                open(session, request);
                Member member = identified(request);
                session.uploader = member;
                session.announced.clear();
                for (Object item : list(request, "Packages")) {
                    // [database id, key, name, time stamp]
                    if (!(item instanceof List) || ((List<?>) item).size() < 4) throw new Refusal(BAD_REQUEST);
                    List<Object> info = new ArrayList<>((List<?>) item);
                    if (!(info.get(1) instanceof String) || !(info.get(3) instanceof Long)) throw new Refusal(BAD_REQUEST);
                    session.announced.put((String) info.get(1), info);
                }
                return reply(OK);
            }
            case "TPSD": {
                open(session, request);
                Member member = identified(request);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (Object item : list(request, "Packages")) {
                    String fileName = String.valueOf(item);
                    int dot = fileName.indexOf('.');
                    Package pack = dot < 0 ? null : member.packages.get(fileName.substring(0, dot));
                    if (pack == null) continue;
                    out.writeBytes((PACKAGE_PREFIX + fileName + "--").getBytes(StandardCharsets.UTF_8));
                    out.writeBytes(pack.bytes);
                }
                out.writeBytes(PACKAGE_END.getBytes(StandardCharsets.UTF_8));
                return out.toByteArray();
            }
            case "TPDS": {
                open(session, request);
                identified(request).packages.remove(text(request, "Package"));
                return reply(OK);
            }
            default:
                throw new Refusal(UNKNOWN_ACTION);
        }
    }

    /** The package files announced by this session's TPSU, as a multipart body; answers the keys it kept. */
    private Object upload(Session session, byte[] body, String boundary) throws Refusal {
        if (session == null || session.uploader == null) throw new Refusal(VERIFICATION_FAILED);
        Member member = session.uploader;
        if (members.get(member.id) != member || now() > member.expire) throw new Refusal(INVALID_IDENTIFICATION);
        List<Object> kept = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int after = at + delimiter.length;
            if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), after);
            if (headerEnd < 0) throw new Refusal(BAD_REQUEST);
            String headers = new String(body, after, headerEnd - after, StandardCharsets.UTF_8);
            int end = indexOf(body, next, headerEnd + 4);
            if (end < 0) throw new Refusal(BAD_REQUEST);
            int name = headers.indexOf("filename=\"");
            String fileName = name < 0 ? "" : headers.substring(name + 10, headers.indexOf('"', name + 10));
            int dot = fileName.indexOf('.');
            List<Object> info = dot < 0 ? null : session.announced.remove(fileName.substring(0, dot));
            if (info != null) {
                String key = (String) info.get(1);
                Package pack = member.packages.get(key);
                if (pack == null) {
                    pack = new Package();
                    pack.id = String.valueOf(nextPackage++);
                    pack.key = key;
                    member.packages.put(key, pack);
                }
                pack.instance = session.instance;
                pack.name = String.valueOf(info.get(2));
                pack.timeStamp = (Long) info.get(3);
                pack.bytes = Arrays.copyOfRange(body, headerEnd + 4, end);
                kept.add(key);
            }
            at = end + 2;
        }
        return reply(OK).with("Packages", kept);
    }

    private Object refresh(Map<String, Object> request) throws Refusal {
        Member member = members.get(text(request, "Member"));
        if (member == null) throw new Refusal(MEMBER_NOT_EXISTS);
        if (member.refresh == null || !member.refresh.equals(text(request, "Refresh")) || now() >= member.abandon) {
            throw new Refusal(INVALID_IDENTIFICATION);
        }
        issueTokens(member);
        return reply(OK).with("Access", member.access).with("Refresh", member.refresh)
                .with("Expire", member.expire).with("Abandon", member.abandon);
    }

    private Reply login(Member member) {
        issueTokens(member);
        return reply(OK).with("Member", member.id).with("Access", member.access).with("Refresh", member.refresh)
                .with("Expire", member.expire).with("Abandon", member.abandon).with("Mail", member.mail)
                .with("Mobile", "").with("Secret", member.secret).with("SecurityFlags", 0)
                .with("Avatar", member.avatar).with("NickName", member.nickName).with("TrueName", member.trueName)
                .with("Address", member.address).with("Birthday", member.birthday).with("Gender", member.gender)
                .with("PersonalFlags", 0);
    }

    // ---- checks

    /** The request belongs to an open session and carries its random code. */
    private static void open(Session session, Map<String, Object> request) throws Refusal {
        if (session == null || session.random == null || !session.random.equals(request.get("Random"))) {
            throw new Refusal(VERIFICATION_FAILED);
        }
    }

    /** The request carries the code last made for this mail and not used up yet. */
    private void verify(String mail, Map<String, Object> request) throws Refusal {
        String code = codes.get(mail);
        if (code == null || !code.equals(text(request, "Verify"))) throw new Refusal(VERIFICATION_FAILED);
    }

    private Member memberOf(String mail) throws Refusal {
        Member member = byMail(mail);
        if (member == null) throw new Refusal(MAIL_NOT_EXISTS);
        return member;
    }

    /** The member's access token is the one last handed out and has not expired. */
    private Member identified(Map<String, Object> request) throws Refusal {
        Member member = members.get(text(request, "Member"));
        if (member == null) throw new Refusal(MEMBER_NOT_EXISTS);
        if (member.access == null || !member.access.equals(text(request, "Access")) || now() > member.expire) {
            throw new Refusal(INVALID_IDENTIFICATION);
        }
        return member;
    }

    private Member byMail(String mail) {
        for (Member member : members.values()) {
            if (member.mail.equalsIgnoreCase(mail)) return member;
        }
        return null;
    }

    private void issueTokens(Member member) {
        member.access = hex(32);
        member.refresh = hex(32);
        member.expire = now() + ACCESS_SECONDS;
        member.abandon = now() + REFRESH_SECONDS;
    }

    // ---- values

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder out = new StringBuilder();
        for (byte b : data) out.append(String.format("%02x", b & 0xff));
        return out.toString();
    }

    private String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) out.append(random.nextInt(10));
        return out.toString();
    }

    private static String text(Map<String, Object> request, String name) throws Refusal {
        Object value = request.get(name);
        if (!(value instanceof String)) throw new Refusal(BAD_REQUEST);
        return (String) value;
    }

    private static long number(Map<String, Object> request, String name) throws Refusal {
        Object value = request.get(name);
        if (!(value instanceof Long)) throw new Refusal(BAD_REQUEST);
        return (Long) value;
    }

    private static List<?> list(Map<String, Object> request, String name) throws Refusal {
        Object value = request.get(name);
        if (!(value instanceof List)) throw new Refusal(BAD_REQUEST);
        return (List<?>) value;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) j++;
            if (j == part.length) return i;
        }
        return -1;
    }

    private static Reply reply(int code) {
        Reply reply = new Reply();
        reply.put("Code", code);
        return reply;
    }

    /** A reply body in the order it is written. */
    private static final class Reply extends LinkedHashMap<String, Object> {
        Reply with(String name, Object value) {
            put(name, value);
            return this;
        }
    }
}
