// Stand-in for the signing service that can't be had: a small working replacement of its API
// (JDK HTTP server + Gson) serving the users and documents of a data file, for tests and local runs.
package com.zaldenia.docuten.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SigningServer {
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern DOC_PATH =
            Pattern.compile("/api/v1/documents/app/([^/]+)(/signer/status|/ValidatePdf)?");
    private static final Map<String, String> STATUS_NAMES = Map.of("PENDING", "Pending signature",
            "ENDED", "Completed", "REJECTED", "Rejected", "EXPIRED", "Expired");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path files;
    private final JsonArray users;
    private final JsonArray docs;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** Files replaced at run time (signed PDFs), by path under files/. */
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    /** Signature images received, by "docId/email". */
    private final Map<String, byte[]> signatures = new ConcurrentHashMap<>();

    /** An API failure: errorCode, message and HTTP status. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final int status;

        Fail(String code, String message, int status) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    private SigningServer(int port, Path dataDir) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataDir.resolve("data.json"))).getAsJsonObject();
        users = data.getAsJsonArray("users");
        docs = data.getAsJsonArray("documents");
        for (JsonElement u : users) {
            if (!str(u.getAsJsonObject(), "token").isEmpty()) tokens.put(str(u.getAsJsonObject(), "token"), u.getAsJsonObject());
        }
        files = dataDir.resolve("files").toAbsolutePath().normalize();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with dataDir/data.json, serving dataDir/files. */
    public static SigningServer start(int port, Path dataDir) {
        try {
            return new SigningServer(port, dataDir);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the signing server: " + e, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        SigningServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Signing server stand-in listening on " + s.getBaseUrl());
        for (JsonElement e : s.users) {
            JsonObject u = e.getAsJsonObject();
            System.out.println(bool(u, "guest")
                    ? "  guest " + str(u, "email") + "  token " + str(u, "token")
                    : "  user " + str(u, "email") + "  password " + str(u, "password") + "  company "
                    + str(u, "companyCode") + "  token " + str(u, "token"));
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                sendFile(ex, path.substring(7));
            } else if (path.equals("/ViewDocPDF.html")) {
                JsonObject d = doc(q.getOrDefault("hash", ""));
                sendFile(ex, d == null ? "" : pdfPath(d));
            } else if (path.startsWith("/api/v1/")) {
                JsonObject answer = new JsonObject();
                int status = 200;
                try {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JsonElement data;
                    synchronized (this) {
                        data = api(ex.getRequestMethod(), path, q, ex.getRequestHeaders().getFirst("user_token"), body);
                    }
                    answer.addProperty("errorMessage", "");
                    answer.addProperty("errorCode", "0");
                    if (data != null) answer.add("data", data);
                } catch (Fail f) {
                    status = f.status;
                    answer.addProperty("errorMessage", f.getMessage());
                    answer.addProperty("errorCode", f.code);
                } catch (RuntimeException e) {
                    answer.addProperty("errorMessage", "Unexpected error: " + e);
                    answer.addProperty("errorCode", "99");
                }
                send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                sendFile(ex, "");
            }
        }
    }

    private void sendFile(HttpExchange ex, String rel) throws IOException {
        byte[] bytes = stored.get(rel);
        Path f = files.resolve(rel).normalize();
        if (bytes == null && !rel.isEmpty() && f.startsWith(files) && Files.isRegularFile(f)) bytes = Files.readAllBytes(f);
        if (bytes == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, rel.endsWith(".pdf") ? "application/pdf" : rel.endsWith(".png") ? "image/png"
                    : "application/octet-stream", bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    // ---- API ----

    private JsonElement api(String method, String path, Map<String, String> q, String token, String body) {
        String p = path.replaceAll("/+$", "");
        if (method.equals("POST") && p.equals("/api/v1/auth")) return login(obj(body));
        if (method.equals("POST") && p.equals("/api/v1/auth/google")) return google(obj(body));
        JsonObject u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail("5", "Invalid or expired session", 200);
        if ("true".equals(q.get("guest")) && !bool(u, "guest")) throw new Fail("5", "Guest session expected", 200);
        if (method.equals("GET") && p.equals("/api/v1/documents/app")) return list(u, q.getOrDefault("status", ""));
        Matcher m = DOC_PATH.matcher(p);
        if (!m.matches()) throw new Fail("99", "Unknown request " + method + " " + path, 404);
        JsonObject d = doc(m.group(1));
        if (d == null) throw new Fail("9", "Document not found: " + m.group(1), 200);
        String op = method + (m.group(2) == null ? "" : m.group(2));
        switch (op) {
            case "GET":
                return detail(d, u);
            case "GET/signer/status":
                JsonObject r = new JsonObject();
                r.addProperty("canSign", canSign(d, u));
                return r;
            case "POST/ValidatePdf":
                return validate(d, u, obj(body));
            case "PUT":
                sign(d, u, obj(body));
                return null;
            default:
                throw new Fail("99", "Unknown request " + method + " " + path, 404);
        }
    }

    private JsonObject login(JsonObject b) {
        String company = str(b, "companyCode");
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (!bool(u, "guest") && str(u, "email").equalsIgnoreCase(str(b, "username"))
                    && !str(u, "password").isEmpty() && str(u, "password").equals(str(b, "password"))
                    && (company.isEmpty() || company.toLowerCase().equals(str(u, "companyCode").toLowerCase()))) {
                return session(u);
            }
        }
        throw new Fail("1", "The username or password is not correct", 500);
    }

    private JsonObject google(JsonObject b) {
        String email;
        try {
            String[] parts = str(b, "idToken").split("\\.");
            byte[] payload = Base64.getUrlDecoder().decode(parts[1].trim());
            email = str(JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject(), "email");
        } catch (RuntimeException e) {
            throw new Fail("1", "The id token is not valid", 500);
        }
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (!email.isEmpty() && !bool(u, "guest") && str(u, "email").equalsIgnoreCase(email)) return session(u);
        }
        throw new Fail("1", "No registered user for the account " + email, 500);
    }

    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        JsonObject conf = new JsonObject();
        conf.addProperty("logo", str(u, "logo").isEmpty() ? null : getBaseUrl() + "files/" + str(u, "logo"));
        for (String k : new String[]{"tsaUser", "tsaPass", "tsaServer"}) conf.addProperty(k, str(u, k));
        JsonObject r = new JsonObject();
        r.addProperty("userToken", token);
        r.addProperty("name", str(u, "name"));
        r.addProperty("email", str(u, "email"));
        r.add("configuration", conf);
        return r;
    }

    private JsonObject list(JsonObject u, String tab) {
        if (!tab.matches("PENDING|WAITING|ENDED")) throw new Fail("5", "Unknown document status: " + tab, 200);
        JsonArray out = new JsonArray();
        for (JsonElement e : docs) {
            JsonObject d = e.getAsJsonObject(), s = signer(d, u);
            String st = str(d, "status");
            boolean pending = canSign(d, u), involved = isOwner(d, u) || s != null;
            boolean in = tab.equals("PENDING") ? pending
                    : tab.equals("WAITING") ? st.equals("PENDING") && !pending
                    && (isOwner(d, u) || s != null && str(s, "status").equals("SIGNED"))
                    : st.matches("ENDED|REJECTED|EXPIRED") && involved;
            if (in) out.add(docJson(d, u));
        }
        JsonObject r = new JsonObject();
        r.add("documents", out);
        return r;
    }

    private JsonObject docJson(JsonObject d, JsonObject u) {
        JsonObject s = signer(d, u), o = new JsonObject();
        o.addProperty("can_sign", canSign(d, u));
        o.addProperty("mustBeValidated", bool(d, "mustBeValidated"));
        o.addProperty("allow_notes", bool(d, "allowNotes"));
        o.addProperty("date", str(d, "date"));
        o.addProperty("expiration_date", str(d, "expirationDate"));
        o.addProperty("file_name", str(d, "fileName"));
        o.addProperty("lastModificationDate", str(d, "lastModificationDate"));
        o.addProperty("order", s == null ? "" : str(s, "order"));
        o.addProperty("public_id", str(d, "publicId"));
        o.addProperty("status_code", str(d, "status"));
        o.addProperty("status_name", STATUS_NAMES.getOrDefault(str(d, "status"), str(d, "status")));
        o.addProperty("signer_name", str(u, "name"));
        o.addProperty("signer_name_field_pdfform", str(d, "signerNameField"));
        o.addProperty("title", str(d, "title"));
        o.addProperty("url", getBaseUrl() + "files/" + pdfPath(d));
        return o;
    }

    private JsonObject detail(JsonObject d, JsonObject u) {
        checkAccess(d, u);
        JsonObject r = new JsonObject();
        r.addProperty("publicId", str(d, "publicId"));
        String owner = str(d, "owner");
        for (JsonElement e : users) {
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(owner)) owner = str(e.getAsJsonObject(), "name");
        }
        r.addProperty("owner", owner);
        JsonArray signers = new JsonArray();
        int done = 0;
        for (JsonElement e : d.getAsJsonArray("signers")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (!s.has("publicId")) s.addProperty("publicId", str(d, "publicId") + "-" + str(s, "order"));
            if (str(s, "status").equals("SIGNED")) done++;
            signers.add(s);
        }
        r.addProperty("signaturesDone", done);
        r.addProperty("signaturesTotal", signers.size());
        r.addProperty("statusName", STATUS_NAMES.getOrDefault(str(d, "status"), str(d, "status")));
        r.addProperty("statusCode", str(d, "status"));
        r.addProperty("thumbnailUrl", getBaseUrl() + "files/" + str(d, "thumbnail"));
        r.add("history", arr(d, "history").deepCopy());
        r.add("messages", arr(d, "messages").deepCopy());
        r.add("signers", signers);
        return r;
    }

    private JsonObject validate(JsonObject d, JsonObject u, JsonObject b) {
        checkAccess(d, u);
        JsonArray out = new JsonArray();
        JsonObject rules = d.has("fields") ? d.getAsJsonObject("fields") : new JsonObject();
        for (Map.Entry<String, JsonElement> rule : rules.entrySet()) {
            String field = rule.getKey(), value = "";
            JsonObject r = rule.getValue().getAsJsonObject();
            JsonElement v = b.get(field);
            if (v != null && v.isJsonArray()) v = v.getAsJsonArray().isEmpty() ? null : v.getAsJsonArray().get(0);
            if (v != null && v.isJsonPrimitive()) value = v.getAsString();
            String detail = null;
            if (value.isBlank()) {
                if (bool(r, "required")) detail = "The field " + field + " is required";
            } else if (!str(r, "pattern").isEmpty() && !value.matches(str(r, "pattern"))) {
                detail = str(r, "message").isEmpty() ? "The field " + field + " has an invalid value" : str(r, "message");
            }
            if (detail != null) {
                JsonObject o = new JsonObject();
                o.addProperty("field", field);
                o.addProperty("detail", detail);
                out.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.add("validations", out);
        return r;
    }

    private void sign(JsonObject d, JsonObject u, JsonObject b) {
        if (!str(d, "status").equals("PENDING")) throw new Fail("11", "The document is not pending signature", 200);
        JsonObject s = signer(d, u);
        if (s == null) throw new Fail("2", "You are not a signer of this document", 200);
        if (str(s, "status").equals("SIGNED")) throw new Fail("10", "The document was already signed by this user", 200);
        if (!received(s)) throw new Fail("11", "The signer can't sign this document now", 200);
        byte[] pdf, image;
        try {
            pdf = Base64.getMimeDecoder().decode(str(b, "document_signed"));
            image = Base64.getMimeDecoder().decode(str(b, "signature_image"));
        } catch (IllegalArgumentException e) {
            throw new Fail("5", "The request is not correct: bad base64", 200);
        }
        if (pdf.length == 0) throw new Fail("5", "The request is not correct: document_signed is missing", 200);
        String now = DATE.format(Instant.now());
        stored.put(pdfPath(d), pdf);
        if (image.length > 0) signatures.put(str(d, "publicId") + "/" + str(u, "email"), image);
        if (b.has("form_values")) d.add("formValues", b.get("form_values").deepCopy());
        s.addProperty("status", "SIGNED");
        s.addProperty("signature_date", now);
        s.addProperty("signature_type", "BIOMETRIC");
        s.addProperty("biometric_signature_device", "Android");
        s.addProperty("biometric_signature_name", str(u, "name"));
        s.addProperty("is_valid_signature", true);
        d.addProperty("lastModificationDate", now);
        history(d, now, "Signed by " + str(u, "name"));
        boolean left = false;
        for (JsonElement e : d.getAsJsonArray("signers")) left |= pendingSigner(e.getAsJsonObject());
        if (!left) {
            d.addProperty("status", "ENDED");
            history(d, now, "Document completed");
        }
    }

    // ---- helpers ----

    private JsonObject doc(String id) {
        for (JsonElement e : docs) {
            if (str(e.getAsJsonObject(), "publicId").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String pdfPath(JsonObject d) {
        return "docs/" + str(d, "publicId") + ".pdf";
    }

    private static JsonObject signer(JsonObject d, JsonObject u) {
        for (JsonElement e : arr(d, "signers")) {
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(str(u, "email"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean pendingSigner(JsonObject s) {
        return str(s, "status").matches("CREATED|SENT|OPENED");
    }

    /** Sent the document and not yet signed: a CREATED signer has not received it. */
    private static boolean received(JsonObject s) {
        return str(s, "status").matches("SENT|OPENED");
    }

    private static boolean canSign(JsonObject d, JsonObject u) {
        JsonObject s = signer(d, u);
        return str(d, "status").equals("PENDING") && s != null && received(s);
    }

    private static boolean isOwner(JsonObject d, JsonObject u) {
        return str(d, "owner").equalsIgnoreCase(str(u, "email"));
    }

    private static void checkAccess(JsonObject d, JsonObject u) {
        if (!isOwner(d, u) && signer(d, u) == null) throw new Fail("2", "You have no access to this document", 200);
    }

    private static void history(JsonObject d, String date, String event) {
        JsonObject h = new JsonObject();
        h.addProperty("date", date);
        h.addProperty("event", event);
        if (!d.has("history")) d.add("history", new JsonArray());
        d.getAsJsonArray("history").add(h);
    }

    private static JsonObject obj(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Fail("5", "The request is not correct: a JSON object is expected", 200);
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }
}
