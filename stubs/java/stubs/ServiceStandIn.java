/*
 * Stand-in for the outside services the app calls: the device service, the file service and the
 * DRM licence server. It serves the catalogue shipped in stubs/catalogue (users, their content,
 * and the files under files/) over HTTP on this machine, with Basic authentication.
 *
 * Start: java -cp target/classes:<gson jar> stubs.ServiceStandIn [port] [catalogue dir]
 * (or: mvn -q compile exec:java, see README).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServiceStandIn {

    public static final int DEFAULT_PORT = 18080;

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final File filesDir;
    private final String apiUserName;
    private final String apiPassword;
    /** user name to password */
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** user name to the ids of the root items the user owns */
    private final Map<String, LinkedHashSet<Long>> owned = new HashMap<String, LinkedHashSet<Long>>();
    private final Map<Long, JsonObject> contents = new LinkedHashMap<Long, JsonObject>();
    /** device token to its user */
    private final Map<String, String> deviceUsers = new HashMap<String, String>();
    /** device token to the content actions waiting for it */
    private final Map<String, List<JsonObject>> pendingActions = new HashMap<String, List<JsonObject>>();
    private final List<String> passwordResets = new ArrayList<String>();

    public ServiceStandIn(int port, File catalogueDir) throws IOException {
        JsonObject catalogue;
        try (InputStreamReader reader = new InputStreamReader(
                Files.newInputStream(new File(catalogueDir, "catalogue.json").toPath()), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        filesDir = new File(catalogueDir, "files");
        apiUserName = catalogue.get("ApiUserName").getAsString();
        apiPassword = catalogue.get("ApiPassword").getAsString();
        for (JsonElement user : catalogue.getAsJsonArray("Users")) {
            String name = user.getAsJsonObject().get("UserName").getAsString();
            passwords.put(name, user.getAsJsonObject().get("Password").getAsString());
            owned.put(name, new LinkedHashSet<Long>());
            for (JsonElement id : user.getAsJsonObject().getAsJsonArray("ContentIds")) owned.get(name).add(id.getAsLong());
        }
        for (JsonElement content : catalogue.getAsJsonArray("Contents")) {
            contents.put(content.getAsJsonObject().get("ContentId").getAsLong(), content.getAsJsonObject());
        }

        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/DeviceService/", exchange -> handle(exchange, this::device));
        server.createContext("/FileService/file/", exchange -> handle(exchange, this::file));
        server.createContext("/License", exchange -> handle(exchange, this::license));
        server.createContext("/admin/", exchange -> handle(exchange, this::admin));
    }

    public ServiceStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File catalogue = new File(args.length > 1 ? args[1] : "stubs/catalogue");
        new ServiceStandIn(port, catalogue).start();
        System.out.println("Services listening on http://localhost:" + port);
    }

    /** Gives the user the root item and queues an add on each of the user's devices. */
    public synchronized void grant(String userName, long contentId) {
        owned.get(userName).add(contentId);
        queueAction(userName, contentId, 2);
    }

    /** Takes the root item from the user and queues a delete on each of the user's devices. */
    public synchronized void revoke(String userName, long contentId) {
        owned.get(userName).remove(contentId);
        queueAction(userName, contentId, 3);
    }

    public synchronized List<String> getPasswordResets() {
        return new ArrayList<String>(passwordResets);
    }

    private void queueAction(String userName, long contentId, int action) {
        JsonObject contentAction = new JsonObject();
        contentAction.addProperty("ContentId", contentId);
        contentAction.addProperty("Action", action);
        for (Map.Entry<String, String> device : deviceUsers.entrySet()) {
            if (device.getValue().equals(userName)) pendingActions.get(device.getKey()).add(contentAction);
        }
    }

    // ---- HTTP plumbing ----

    private static class Reply {
        final int status;
        final byte[] body;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        /** An error body that is not JSON, so a client parsing the reply fails. */
        static Reply error(int status, String message) {
            return new Reply(status, (status + " " + message).getBytes(StandardCharsets.UTF_8));
        }
    }

    private interface Handler {
        Reply handle(HttpExchange exchange, String[] path, String body) throws IOException;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            synchronized (this) {
                reply = handler.handle(exchange, path, body);
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, "Bad request: " + e);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The user whose name and password the Basic header gives, or null. */
    private String[] credentials(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) return null;
        String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) };
    }

    private String authenticatedUser(HttpExchange exchange) {
        String[] credentials = credentials(exchange);
        if (credentials == null || !credentials[1].equals(passwords.get(credentials[0]))) return null;
        return credentials[0];
    }

    // ---- device service ----

    private Reply device(HttpExchange exchange, String[] path, String body) {
        String method = exchange.getRequestMethod();
        String resource = path.length > 1 ? path[1] : "";

        if (resource.equals("user") && path.length == 3 && path[2].equals("forgotpassword") && method.equals("POST")) {
            String[] credentials = credentials(exchange);
            if (credentials == null || !credentials[0].equals(apiUserName) || !credentials[1].equals(apiPassword)) {
                return Reply.error(401, "Unauthorized");
            }
            String userName = GSON.fromJson(body, String.class);
            if (!passwords.containsKey(userName)) return Reply.error(404, "Unknown user");
            passwordResets.add(userName);
            return Reply.json("Password reset sent to " + userName);
        }

        String user = authenticatedUser(exchange);
        if (user == null) return Reply.error(401, "Unauthorized");

        if (resource.equals("user") && path.length == 2 && method.equals("GET")) {
            JsonObject result = new JsonObject();
            result.addProperty("UserName", user);
            return Reply.json(result);
        }
        if (resource.equals("user") && path.length == 3 && path[2].equals("content") && method.equals("GET")) {
            JsonObject result = new JsonObject();
            result.add("ContentIds", GSON.toJsonTree(owned.get(user)));
            return Reply.json(result);
        }
        if (resource.equals("content") && path.length == 2 && method.equals("POST")) {
            JsonArray result = new JsonArray();
            for (JsonElement id : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject content = visibleContent(user, id.getAsLong());
                if (content != null) result.add(content);
            }
            return Reply.json(result);
        }
        if (resource.equals("content") && path.length == 3 && method.equals("GET")) {
            JsonObject content = visibleContent(user, Long.parseLong(path[2]));
            return content == null ? Reply.error(404, "Not found") : Reply.json(content);
        }
        if (resource.equals("devices") && path.length == 2 && method.equals("PUT")) {
            String token = UUID.randomUUID().toString();
            deviceUsers.put(token, user);
            pendingActions.put(token, new ArrayList<JsonObject>());
            return Reply.json(token);
        }
        if (resource.equals("devices") && path.length == 4 && path[3].equals("actions") && method.equals("GET")) {
            if (!user.equals(deviceUsers.get(path[2]))) return Reply.error(404, "Unknown device");
            List<JsonObject> actions = pendingActions.put(path[2], new ArrayList<JsonObject>());
            return Reply.json(actions);
        }
        return Reply.error(404, "Not found");
    }

    /** The content with its file sizes, if it is a root the user owns or a child of one. */
    private JsonObject visibleContent(String user, long contentId) {
        JsonObject content = contents.get(contentId);
        if (content == null || !owned.get(user).contains(content.get("RootId").getAsLong())) return null;
        JsonObject result = content.deepCopy();
        for (JsonElement file : result.getAsJsonArray("Files")) {
            File data = new File(filesDir, file.getAsJsonObject().get("FileName").getAsString());
            file.getAsJsonObject().addProperty("Size", data.length());
        }
        return result;
    }

    // ---- file service: /FileService/file/{rootId}/{contentId}/{fileName} ----

    private Reply file(HttpExchange exchange, String[] path, String body) throws IOException {
        String user = authenticatedUser(exchange);
        if (user == null) return Reply.error(401, "Unauthorized");
        if (path.length != 5) return Reply.error(404, "Not found");
        long rootId = Long.parseLong(path[2]);
        JsonObject content = visibleContent(user, Long.parseLong(path[3]));
        if (content == null || content.get("RootId").getAsLong() != rootId) return Reply.error(404, "Not found");
        for (JsonElement file : content.getAsJsonArray("Files")) {
            if (file.getAsJsonObject().get("FileName").getAsString().equals(path[4])) {
                return new Reply(200, Files.readAllBytes(new File(filesDir, path[4]).toPath()));
            }
        }
        return Reply.error(404, "Not found");
    }

    // ---- licence server: refuses every licence request ----

    private Reply license(HttpExchange exchange, String[] path, String body) {
        return Reply.error(403, "Licence refused");
    }

    // ---- /admin/grant?user=..&content=.. and /admin/revoke?user=..&content=.. ----

    private Reply admin(HttpExchange exchange, String[] path, String body) {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts[1]);
        }
        String user = query.get("user");
        if (!owned.containsKey(user)) return Reply.error(404, "Unknown user");
        long contentId = Long.parseLong(query.get("content"));
        if (path[1].equals("grant")) grant(user, contentId);
        else if (path[1].equals("revoke")) revoke(user, contentId);
        else return Reply.error(404, "Not found");
        return Reply.json("ok");
    }
}
