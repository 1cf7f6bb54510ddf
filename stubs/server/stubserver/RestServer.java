// Stand-in for the app's REST server, for the Robolectric tests and the start command.
// Serves .../rest/{buildings, meetingrooms/building/{id}, checkin, checkin/{id}, rating}
// from seed.json plus in-memory bookings and ratings.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestServer {
    public static final List<JSONObject> RATINGS = Collections.synchronizedList(new ArrayList<>());

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<Booking> bookings = new ArrayList<>();
    private static final Map<Integer, JSONObject> rooms = new HashMap<>();
    private static JSONArray buildings;
    private static int nextId = 1;
    private static HttpServer server;

    private static final class Booking {
        final int id;
        final int roomId;
        final LocalDateTime start;
        LocalDateTime end;

        Booking(int id, int roomId, LocalDateTime start, LocalDateTime end) {
            this.id = id;
            this.roomId = roomId;
            this.start = start;
            this.end = end;
        }
    }

    private RestServer() {
    }

    public static synchronized int start() {
        if (server == null) {
            if (buildings == null) {
                reset();
            }
            HttpServer s;
            try {
                s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            s.createContext("/", RestServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-rest-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        }
        return server.getAddress().getPort();
    }

    public static synchronized void reset() {
        try (InputStream in = RestServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/seed.json not on the class path");
            }
            buildings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("buildings");
            rooms.clear();
            for (int b = 0; b < buildings.length(); b++) {
                JSONArray floors = buildings.getJSONObject(b).getJSONArray("floors");
                for (int f = 0; f < floors.length(); f++) {
                    JSONArray list = floors.getJSONObject(f).getJSONArray("rooms");
                    for (int r = 0; r < list.length(); r++) {
                        rooms.put(list.getJSONObject(r).getInt("room_id"), list.getJSONObject(r));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load stubserver/seed.json", e);
        }
        bookings.clear();
        RATINGS.clear();
        nextId = 1;
    }

    /** Books a room; returns the new booking id, or "MA_230" on overlap, "MA_400" on bad input. */
    public static synchronized String checkIn(int roomId, String start, String end) {
        LocalDateTime from = parse(start);
        LocalDateTime to = parse(end);
        if (!rooms.containsKey(roomId) || from == null || to == null || !to.isAfter(from)) {
            return "MA_400";
        }
        for (Booking b : bookings) {
            if (b.roomId == roomId && b.start.isBefore(to) && from.isBefore(b.end)) {
                return "MA_230";
            }
        }
        Booking b = new Booking(nextId++, roomId, from, to);
        bookings.add(b);
        return String.valueOf(b.id);
    }

    public static synchronized String setEnd(int id, String end) {
        LocalDateTime to = parse(end);
        for (Booking b : bookings) {
            if (b.id == id) {
                if (to == null) {
                    return "MA_400";
                }
                b.end = to;
                return "MA_204";
            }
        }
        return "MA_404";
    }

    private static synchronized String rate(JSONObject body) throws JSONException {
        if (!rooms.containsKey(body.getInt("room_id"))) {
            return "MA_404";
        }
        RATINGS.add(new JSONObject(body.toString()));
        return "MA_201";
    }

    private static synchronized JSONObject buildingList() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < buildings.length(); i++) {
            JSONObject b = buildings.getJSONObject(i);
            list.put(new JSONObject()
                    .put("building_id", b.getInt("building_id"))
                    .put("building_name", b.getString("building_name"))
                    .put("latitude", b.getDouble("latitude"))
                    .put("longitude", b.getDouble("longitude")));
        }
        return reply("MA_200", new JSONObject().put("buildings", list));
    }

    private static synchronized JSONObject floorsOf(int buildingId) throws JSONException {
        for (int i = 0; i < buildings.length(); i++) {
            JSONObject b = buildings.getJSONObject(i);
            if (b.getInt("building_id") != buildingId) {
                continue;
            }
            JSONArray floors = new JSONArray(b.getJSONArray("floors").toString());
            for (int f = 0; f < floors.length(); f++) {
                JSONArray list = floors.getJSONObject(f).getJSONArray("rooms");
                for (int r = 0; r < list.length(); r++) {
                    JSONObject room = list.getJSONObject(r);
                    JSONArray booked = new JSONArray();
                    for (Booking bk : bookings) {
                        if (bk.roomId == room.getInt("room_id")) {
                            booked.put(new JSONObject()
                                    .put("start_time", TIME.format(bk.start))
                                    .put("end_time", TIME.format(bk.end))
                                    .put("checkin_id", bk.id));
                        }
                    }
                    room.put("booked_time", booked);
                }
            }
            return reply("MA_200", new JSONObject().put("floors", floors));
        }
        return reply("MA_200", new JSONObject().put("floors", new JSONArray()));
    }

    private static void handle(HttpExchange ex) throws IOException {
        String out;
        try {
            out = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestBody()).toString();
        } catch (Exception e) {
            out = "{\"response_code\":\"MA_400\"}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject route(String method, String path, InputStream body) throws IOException, JSONException {
        int at = path.indexOf("/rest/");
        String[] p = at < 0 ? new String[0] : path.substring(at + 6).split("/");
        if (method.equals("GET") && p.length == 1 && p[0].equals("buildings")) {
            return buildingList();
        }
        if (method.equals("GET") && p.length == 3 && p[0].equals("meetingrooms") && p[1].equals("building")) {
            return floorsOf(Integer.parseInt(p[2]));
        }
        if (method.equals("POST") && p.length == 1 && p[0].equals("checkin")) {
            JSONObject in = read(body);
            String result = checkIn(in.getInt("room_id"), in.optString("start_time"), in.optString("end_time"));
            if (result.startsWith("MA_")) {
                return reply(result, null);
            }
            return reply("MA_201", new JSONObject().put("checkin_id", result));
        }
        if (method.equals("PUT") && p.length == 2 && p[0].equals("checkin")) {
            return reply(setEnd(Integer.parseInt(p[1]), read(body).optString("end_time")), null);
        }
        if (method.equals("POST") && p.length == 1 && p[0].equals("rating")) {
            return reply(rate(read(body)), null);
        }
        return reply("MA_400", null);
    }

    private static JSONObject read(InputStream body) throws IOException, JSONException {
        return new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
    }

    private static JSONObject reply(String code, JSONObject data) throws JSONException {
        JSONObject o = new JSONObject().put("response_code", code);
        return data == null ? o : o.put("data", data);
    }

    private static LocalDateTime parse(String text) {
        try {
            return text == null ? null : LocalDateTime.parse(text, TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
