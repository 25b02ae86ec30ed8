/*
 * Stand-in for the school's server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the calls of the app's APIService (login, device, restore, versions, unread chat
 * messages, section URLs) from the users it holds and what it is sent. Its school's domain points
 * back at itself. Start it alone with:
 *   mvn -q compile exec:java [-Dexec.args=PORT]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class SchoolServer {

    public static final int DEFAULT_PORT = 8765;

    /** The sections a school offers, in no particular order. */
    public static final List<String> ALL_SECTIONS = Arrays.asList("students", "staff", "agenda",
            "achievements", "chat", "communication", "pictures", "bulletins", "calendar", "menus", "contact");

    public static class User {
        final String password;
        final String email;
        final String role;
        final String school;
        /** Sections this user sees; bulletins comes with its submenu. */
        public final List<String> sections = new ArrayList<>();
        /** Unread messages per chat conversation id. */
        public final Map<Integer, Integer> unread = new LinkedHashMap<>();
        public String apiKey;
        public String deviceToken;
        public int devicePosts;

        User(String password, String email, String role, String school, List<String> sections) {
            this.password = password;
            this.email = email;
            this.role = role;
            this.school = school;
            this.sections.addAll(sections);
        }
    }

    private final HttpServer server;
    private final String domain;
    public final Map<String, User> users = new HashMap<>();
    public final List<String> restoreRequests = new ArrayList<>();
    public int loginRequests;
    public String minimumVersion = "1.0.0";
    public String suggestedVersion = "1.25.0";
    public String storeLink = "market://details?id=com.dalvotro.android";
    public String color = "#2E7D32";

    public SchoolServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        domain = "http://127.0.0.1:" + server.getAddress().getPort();

        List<String> teacherSections = new ArrayList<>(ALL_SECTIONS);
        teacherSections.remove("bulletins");
        users.put("teacher", new User("teacher-pass", "teacher@school.test", "teacher", domain, teacherSections));
        users.put("admin", new User("admin-pass", "admin@school.test", "admin", domain, ALL_SECTIONS));
        users.put("parent", new User("parent-pass", "parent@school.test", "parent", domain, Arrays.asList("agenda", "chat")));
        users.put("visitor", new User("visitor-pass", "visitor@other.test", "teacher", "https://other-school.test", ALL_SECTIONS));
        users.get("teacher").unread.put(1, 2);
        users.get("teacher").unread.put(2, 3);

        server.createContext("/api/v1/", this::handle);
        server.createContext("/static/logo.png", this::logo);
    }

    public SchoolServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getDomain() {
        return domain;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Object answer;

        synchronized (this) {
            switch (path) {
                case "/api/v1/login/":
                    answer = login(readJson(exchange));
                    break;
                case "/api/v1/device/":
                    answer = device(query, readJson(exchange));
                    break;
                case "/api/v1/restore/":
                    answer = restore(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    break;
                case "/api/v1/versions/":
                    answer = authenticated(query) == null ? null : versions();
                    break;
                case "/api/v1/chat/unread/":
                    answer = unread(authenticated(query));
                    break;
                case "/api/v1/urls/":
                    answer = urlsWrapper(authenticated(query));
                    break;
                default:
                    answer = null;
            }
        }

        byte[] body = answer == null ? "{\"error\": \"not allowed\"}".getBytes(StandardCharsets.UTF_8)
                : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 401 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The school's logo: a plain square in the school's colour, grey when that is no colour. */
    private void logo(HttpExchange exchange) throws IOException {
        int rgb;
        try {
            rgb = Color.decode(color).getRGB();
        } catch (NumberFormatException e) {
            rgb = Color.GRAY.getRGB();
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private JsonObject login(JsonObject request) {
        loginRequests++;
        String username = request.has("username") ? request.get("username").getAsString() : "";
        User user = users.get(username);
        if (user == null || !request.has("password") || !user.password.equals(request.get("password").getAsString()))
            return null;

        user.apiKey = UUID.randomUUID().toString().replace("-", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("username", username);
        answer.addProperty("api_key", user.apiKey);
        answer.addProperty("role", user.role);
        answer.addProperty("school", user.school);
        answer.addProperty("color", color);
        answer.addProperty("logo", domain + "/static/logo.png");
        answer.add("urls", urls(user));
        return answer;
    }

    private String device(Map<String, String> query, JsonObject request) {
        User user = authenticated(query);
        if (user == null)
            return null;
        user.deviceToken = request.has("token") ? request.get("token").getAsString() : null;
        user.devicePosts++;
        return "saved";
    }

    private String restore(Map<String, String> form) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(form.getOrDefault("email", ""))) {
                restoreRequests.add(user.email);
                return "sent";
            }
        }
        return null;
    }

    private JsonObject versions() {
        JsonObject android = new JsonObject();
        android.addProperty("minimum", minimumVersion);
        android.addProperty("suggested", suggestedVersion);
        android.addProperty("store", storeLink);
        JsonObject data = new JsonObject();
        data.add("android", android);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private JsonObject unread(User user) {
        if (user == null)
            return null;
        JsonArray objects = new JsonArray();
        for (Map.Entry<Integer, Integer> conversation : user.unread.entrySet()) {
            JsonObject object = new JsonObject();
            object.addProperty("id", conversation.getKey());
            object.addProperty("resource_uri", "/api/v1/chat/" + conversation.getKey() + "/");
            object.addProperty("unread_messages", conversation.getValue());
            objects.add(object);
        }
        JsonObject answer = new JsonObject();
        answer.add("objects", objects);
        return answer;
    }

    private JsonObject urlsWrapper(User user) {
        if (user == null)
            return null;
        JsonObject answer = new JsonObject();
        answer.add("urls", urls(user));
        return answer;
    }

    /** The user's section URLs; bulletins carries its submenu, whose evaluation entry is admin-only. */
    private JsonObject urls(User user) {
        JsonObject urls = new JsonObject();
        for (String section : user.sections)
            urls.addProperty(section, domain + "/" + section + "/");

        if (user.sections.contains("bulletins")) {
            JsonArray items = new JsonArray();
            String[] keys = {"bulletins-templates", "bulletins-bulletins", "bulletins-fields", "bulletins-evaluation"};
            for (int i = 0; i < keys.length; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("key", keys[i]);
                item.addProperty("url", domain + "/bulletins/" + keys[i].substring("bulletins-".length()) + "/");
                item.addProperty("order", i + 1);
                item.addProperty("isAdmin", i == keys.length - 1);
                items.add(item);
            }
            JsonObject submenu = new JsonObject();
            submenu.addProperty("key", "bulletins_submenu");
            submenu.add("submenuItems", items);
            urls.add("bulletinsSubmenu", submenu);
        }
        return urls;
    }

    private User authenticated(Map<String, String> query) {
        User user = users.get(query.getOrDefault("username", ""));
        return user != null && user.apiKey != null && user.apiKey.equals(query.get("api_key")) ? user : null;
    }

    private static JsonObject readJson(HttpExchange exchange) {
        try {
            return new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty())
            return values;
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("Stand-in school server on " + server.getDomain() + "; users: teacher/teacher-pass, admin/admin-pass, parent/parent-pass, visitor/visitor-pass");
    }
}
