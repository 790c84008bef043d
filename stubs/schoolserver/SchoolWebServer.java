// Stands in for the school's web server that both driver apps call (login, profile, trips, trip
// logs, messages, app metadata). Plain http on 127.0.0.1; its data comes from one JSON file.
package schoolserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves canned driver-app replies over HTTP from a JSON tree loaded once at start. Each request
 * body is recorded under its path, and a Bearer token is looked up in an in-memory session map.
 * Requests are then routed by path: app metadata, the two logins, and every other path, which
 * needs a known session. Sessions begin with the drivers' jwt values and grow with each successful
 * login. Trip ids remember "started" or "ended", so ending a trip a second time is refused. An
 * unknown app gives 400, a missing or unknown token 401, and an unknown path with a valid session
 * 404.
 */
public class SchoolWebServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final JsonNode data;
    private final Map<String, JsonNode> sessions = new HashMap<>();
    private final Map<Integer, String> tripStates = new HashMap<>();
    private final List<Map.Entry<String, JsonNode>> received = new CopyOnWriteArrayList<>();

    private SchoolWebServer(int port, JsonNode data) throws IOException {
        this.data = data;
        for (JsonNode driver : data.path("drivers")) {
            if (driver.hasNonNull("jwt")) sessions.put(driver.get("jwt").asText(), driver);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SchoolWebServer start(int port) throws IOException {
        File file = new File(System.getProperty("school.data", "stubs/school-data.json"));
        return new SchoolWebServer(port, MAPPER.readTree(file));
    }

    public static void main(String[] args) throws IOException {
        SchoolWebServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("School web server at " + server.getAddress());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The data it serves, which a test may change as the school would. */
    public JsonNode getData() {
        return data;
    }

    /** Bodies received on paths ending with the given one, oldest first (GETs give {}). */
    public List<JsonNode> received(String path) {
        List<JsonNode> bodies = new ArrayList<>();
        for (Map.Entry<String, JsonNode> entry : received) {
            if (entry.getKey().endsWith(path)) bodies.add(entry.getValue());
        }
        return bodies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        JsonNode body = bytes.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(bytes);
        received.add(new SimpleEntry<>(path, body));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        JsonNode driver = token == null ? null : sessions.get(token);
        int status = 200;
        JsonNode reply;
        switch (path) {
            case "driver/webservice/app/metadata/getApplicationDomainsV2":
                reply = appInfo(body);
                if (reply == null) status = 400;
                break;
            case "driver/webservice/app/user/login":
                reply = login(body);
                break;
            case "account/webservice/account/apploginservice/appsLogin":
                reply = appsLogin(body);
                break;
            default:
                reply = driver == null ? null : driverCall(path, driver, token, body);
                if (reply == null) status = driver == null ? 401 : 404;
        }
        byte[] out = reply == null ? new byte[0] : MAPPER.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonNode appInfo(JsonNode body) {
        for (JsonNode app : data.path("apps")) {
            if (app.get("appId").equals(body.get("appId"))
                    && app.get("appPlatform").equals(body.get("appPlatform"))) {
                return MAPPER.createObjectNode().set("appInfo", app.get("appInfo"));
            }
        }
        return null;
    }

    private JsonNode findDriver(JsonNode body) {
        for (JsonNode driver : data.path("drivers")) {
            if (driver.get("userName").equals(body.get("userName"))
                    && driver.get("password").equals(body.get("password"))) {
                return driver;
            }
        }
        return null;
    }

    private String newSession(JsonNode driver) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, driver);
        return token;
    }

    private ObjectNode userId(JsonNode driver, String name) {
        ObjectNode id = MAPPER.createObjectNode();
        id.putObject(name).put("id1", driver.get("id1").asInt()).put("id2", driver.get("id2").asInt())
                .put("sessionId", driver.get("sessionId").asInt());
        return id;
    }

    // V2: credentials, or the migration form with an earlier token as authToken.
    private JsonNode login(JsonNode body) {
        JsonNode driver = body.has("authToken")
                ? sessions.get(body.path("authToken").asText()) : findDriver(body);
        boolean ok = driver != null;
        ObjectNode reply = MAPPER.createObjectNode();
        reply.putObject("acknowledgement").put("acknowledgement", ok).put("loggedIn", ok);
        reply.put("loggedIn", ok);
        if (ok) {
            reply.put("authToken", newSession(driver));
            reply.setAll(userId(driver, "userId"));
            for (String field : new String[]{"firstName", "middleName", "lastName", "userHashId",
                    "userNumber", "profileImageURL"}) {
                reply.set(field, driver.get(field));
            }
        }
        return reply;
    }

    private JsonNode appsLogin(JsonNode body) {
        JsonNode driver = findDriver(body);
        ObjectNode reply = MAPPER.createObjectNode();
        reply.put("jwt", driver == null ? null : newSession(driver));
        reply.put("loggedIn", driver != null);
        return reply;
    }

    private JsonNode driverCall(String path, JsonNode driver, String token, JsonNode body) {
        ObjectNode reply = MAPPER.createObjectNode();
        switch (path) {
            case "webservice/eschool/notifications/getUserProfile":
                reply.setAll(userId(driver, "userCompositeId"));
                reply.set("userNumber", driver.get("userNumber"));
                reply.set("profileImageURL", driver.get("profileImageURL"));
                ObjectNode name = reply.putObject("userLocalizedName");
                for (String lang : new String[]{"ar", "en", "fr"}) {
                    StringBuilder full = new StringBuilder();
                    for (String part : new String[]{"firstName", "middleName", "lastName"}) {
                        String text = driver.path(part).path(lang).asText();
                        if (!text.isEmpty()) full.append(full.length() > 0 ? " " : "").append(text);
                    }
                    name.put(lang, full.toString());
                }
                return reply;
            case "driver/webservice/app/user/removeUser":
                sessions.remove(token);
                return reply.put("acknowledgement", true);
            case "driver/webservice/app/metadata/getRestrictedSystemLanguages":
                return reply.set("restrictedSystemLanguages", data.get("restrictedSystemLanguages"));
            case "driver/webservice/driver/drivertrip/getDriverTrips":
                return trips(driver);
            case "driver/webservice/driver/drivertrip/addDriverTripLog":
                return tripLog(driver, body);
            case "driver/webservice/driver/drivertrip/sendTripMessage":
                return reply.put("acknowledgement", findTrip(driver, body) != null
                        && data.path("tripSettings").path("tripMessagesEnabled").asBoolean());
            case "driver/webservice/driver/drivertrip/notifyTeachersAboutStudentLocation":
                return reply.put("acknowledgement", findTrip(driver, body) != null);
            default:
                return null;
        }
    }

    private JsonNode findTrip(JsonNode driver, JsonNode body) {
        for (JsonNode trip : driver.path("trips")) {
            if (trip.get("id").asInt() == body.path("tripId").asInt(-1)) return trip;
        }
        return null;
    }

    private JsonNode trips(JsonNode driver) {
        ObjectNode reply = MAPPER.createObjectNode();
        reply.setAll((ObjectNode) data.get("tripSettings"));
        reply.set("tripMessagesList", data.get("tripMessagesList"));
        ArrayNode trips = reply.putArray("driverTrips");
        int sessionId = driver.get("sessionId").asInt();
        for (JsonNode trip : driver.path("trips")) {
            ObjectNode out = trips.addObject();
            LocalDateTime at = LocalDate.now().atTime(LocalTime.parse(trip.get("timeStr").asText()));
            out.put("id", trip.get("id").asInt()).put("type", trip.get("type").asInt())
                    .put("name", trip.get("name").toString()).put("sessionId", sessionId)
                    .put("time", String.valueOf(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()))
                    .put("timeStr", trip.get("timeStr").asText());
            out.putObject("timeDto").put("day", at.getDayOfMonth()).put("month", at.getMonthValue())
                    .put("year", at.getYear()).put("hour", at.getHour()).put("minutes", at.getMinute())
                    .put("seconds", at.getSecond()).put("dateStr", at.toLocalDate().toString())
                    .put("timeStr", at.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            ArrayNode students = out.putArray("driverTripStudents");
            for (JsonNode student : trip.path("students")) {
                ObjectNode s = student.deepCopy();
                s.putObject("id").put("id", student.get("id").asInt()).put("sessionId", sessionId);
                s.put("fullname", student.get("fullname").toString());
                students.add(s);
            }
        }
        return reply;
    }

    // A start (tripEnded false) marks the trip started; an end of an ended trip is refused.
    private JsonNode tripLog(JsonNode driver, JsonNode body) {
        JsonNode trip = findTrip(driver, body);
        String logStatus = "success";
        if (trip == null) {
            logStatus = "trip_not_found";
        } else if (body.path("tripEnded").asBoolean()) {
            if ("ended".equals(tripStates.put(trip.get("id").asInt(), "ended"))) logStatus = "already_ended";
        } else {
            tripStates.put(trip.get("id").asInt(), "started");
        }
        ObjectNode reply = MAPPER.createObjectNode();
        reply.put("acknowledgement", logStatus.equals("success")).put("tripLogStatus", logStatus);
        ArrayNode absent = reply.putArray("absentStudents");
        for (JsonNode student : trip == null ? MAPPER.createArrayNode() : trip.path("students")) {
            if (student.path("absent").asBoolean()) {
                absent.addObject().put("id1", student.get("id").asInt()).put("id2", 0)
                        .put("sessionId", driver.get("sessionId").asInt());
            }
        }
        return reply;
    }
}
