/*
 * Stand-in for the game's backend server (the game's HTTP API that GameServerClient posts to).
 * A small JDK HttpServer on 127.0.0.1: every request is {"data_key": K, "data": {...}} and every
 * reply is {K: {"data": ...}}, computed from what was sent. It keeps a tournament leaderboard of
 * the submitted scores beside a few seeded players, checks names against the names in use and a
 * short list, answers the ads rate and a country code (a caller on this machine is placed in the
 * machine's locale country), and records level reports.
 */
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GameServer {
    static final long WEEK = 7 * 24 * 3600;
    static final List<String> REFUSED = Arrays.asList("admin", "moderator", "support", "system");

    /** The "data" of each ReportLevel request, in the order received. */
    public final List<JSONObject> levelReports = Collections.synchronizedList(new ArrayList<>());
    /** Answered with game_data; the client turns ads on from 15. */
    public int adsRate = 100;
    /** Answered with game_data: the version code the store serves. */
    public int version = 1;

    private final Map<String, JSONObject> players = new LinkedHashMap<>();
    private final Set<String> names = new HashSet<>();
    private HttpServer http;

    public GameServer() {
        seed("seed_1", 60, 5, "US", "Marta");
        seed("seed_2", 45, 12, "DE", "Jonas");
        seed("seed_3", 30, 20, "FR", "Lea");
        seed("seed_4", 12, 7, "BR", "Tiago");
        seed("seed_5", 4, 28, "WW", "Sam");
    }

    private void seed(String id, int count, int avatar, String cc, String name) {
        try {
            JSONObject data = new JSONObject().put("player_id", id).put("count", count)
                .put("meta", new JSONObject().put("a", avatar).put("cc", cc).put("n", name).toString());
            setTourWords(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts listening on a free port of 127.0.0.1 and returns the URL for game.server.url. */
    public String start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String key = request.getString("data_key");
            body = new JSONObject().put(key, new JSONObject().put("data", answer(key, request.optJSONObject("data")))).toString();
        } catch (Exception e) {
            status = 400;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Object answer(String key, JSONObject data) throws JSONException {
        switch (key) {
            case "start_up":
                return new JSONObject().put("install", data.getString("install"));
            case "game_data":
                return new JSONObject().put("ads", adsRate).put("version", version);
            case "GetCountryCode":
                String country = Locale.getDefault().getCountry();
                return country.isEmpty() ? "WW" : country;
            case "SetTourWords":
                return setTourWords(data);
            case "profanity":
                String name = data.getString("str").trim().toLowerCase(Locale.ROOT);
                boolean refused = REFUSED.contains(name) || names.contains(name);
                if (!refused) names.add(name);
                return new JSONObject().put("result", refused ? "1" : "0");
            case "ReportLevel":
                levelReports.add(data);
                return new JSONObject();
            default:
                throw new JSONException("unknown data_key " + key);
        }
    }

    /** Stores the player's score and name; answers the round's end and the leaderboard, best first. */
    private JSONObject setTourWords(JSONObject data) throws JSONException {
        JSONObject player = new JSONObject().put("player_id", data.getString("player_id"))
            .put("count", data.getInt("count")).put("meta", data.getString("meta"));
        players.put(data.getString("player_id"), player);
        names.add(new JSONObject(data.getString("meta")).optString("n").trim().toLowerCase(Locale.ROOT));
        List<JSONObject> board = new ArrayList<>(players.values());
        board.sort((a, b) -> b.optInt("count") - a.optInt("count"));
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("end", (now / WEEK + 1) * WEEK)
            .put("list", new JSONArray(board.subList(0, Math.min(100, board.size()))));
    }
}
