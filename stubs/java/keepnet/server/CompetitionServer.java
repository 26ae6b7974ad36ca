/*
 * Stand-in for the competition server, which can't be had here. A small HTTP server (JDK
 * com.sun.net.httpserver, loopback only) answering the API the app calls (shared/SERVER.md) from
 * the data file competitions.json beside this class on the classpath. It keeps what the app
 * uploads (fish in memory, photos and videos in a temp folder served back under media/), works
 * out each fish's Points and Bag from its species (in the bag when size >= Minimum; points =
 * size x Factor, 0 out of the bag) and computes the results from the fish it holds.
 *
 * Run: java -cp <test classpath> keepnet.server.CompetitionServer [port]   (default 8080)
 * Tests: new CompetitionServer(0).start(), baseUrl(), the data-changing methods below, stop().
 */
package keepnet.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class CompetitionServer {

    /** A catch as the server keeps it. */
    private static class Fish {
        int id;
        String guid;
        int teamId;
        int anglerId;
        int speciesId;
        int lodgeId;
        double size;
        String latitude = "";
        String longitude = "";
        String date = "";
        int utcOffset;
        String photo = "";
        String video = "";
        boolean deleted;
        long modified;
    }

    private final HttpServer server;
    private final File mediaDir;

    private final JSONArray competitions;
    private int version;
    private boolean syncing;

    /** When each competition, team, angler, species, lodge and sponsor object last changed. */
    private final Map<Object, Long> modified = new IdentityHashMap<>();
    /** Access token to team id; one token per team, made at its first login. */
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<Integer, Set<String>> deviceTokens = new HashMap<>();
    private final Map<String, Fish> fishByGuid = new LinkedHashMap<>();
    private int nextFishId = 1;

    public CompetitionServer(int port) throws IOException, JSONException {
        JSONObject data = loadData();
        competitions = data.getJSONArray("Competitions");
        version = data.optInt("Version", 1);
        syncing = data.optBoolean("Syncing", true);
        long now = System.currentTimeMillis();
        for (int c = 0; c < competitions.length(); c++) {
            JSONObject comp = competitions.getJSONObject(c);
            modified.put(comp, now);
            for (String list : new String[]{"Species", "Lodges", "Sponsors", "Teams"}) {
                for (JSONObject item : items(comp, list)) {
                    modified.put(item, now);
                }
            }
            for (JSONObject team : items(comp, "Teams")) {
                for (JSONObject angler : items(team, "Anglers")) {
                    modified.put(angler, now);
                }
            }
        }

        mediaDir = Files.createTempDirectory("keepnet-server-media").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                CompetitionServer.this.handle(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException, JSONException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CompetitionServer server = new CompetitionServer(port);
        server.start();
        System.out.println("Competition server stand-in listening on " + server.baseUrl());
        // The server's dispatcher thread keeps the JVM running.
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        File[] files = mediaDir.listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
        mediaDir.delete();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    // ---- Methods for tests: change the data as the competition's organisers or another device would

    public synchronized void setCompetitionTitle(int competitionId, String title) throws JSONException {
        JSONObject comp = competition(competitionId);
        comp.put("Title", title);
        touch(comp);
    }

    public synchronized void setMediaType(int competitionId, int mediaType) throws JSONException {
        JSONObject comp = competition(competitionId);
        comp.put("MediaType", mediaType);
        touch(comp);
    }

    public synchronized void addSpecies(int competitionId, int speciesId, String title, double factor,
                                        double minimum, int bagLimit) throws JSONException {
        JSONObject comp = competition(competitionId);
        JSONObject s = new JSONObject();
        s.put("Id", speciesId);
        s.put("Photo", "");
        s.put("Title", title);
        s.put("Factor", factor);
        s.put("Minimum", minimum);
        s.put("BagLimit", bagLimit);
        s.put("Formula", "Size x Factor");
        s.put("Description", "");
        s.put("BonusPoints", 0);
        s.put("LimitBonusPoints", 0);
        comp.getJSONArray("Species").put(s);
        touch(s);
    }

    /** Marks the lodge Deleted: it leaves the login reply and reaches the app through updates. */
    public synchronized void deleteLodge(int competitionId, int lodgeId) throws JSONException {
        JSONObject lodge = byId(items(competition(competitionId), "Lodges"), lodgeId);
        lodge.put("Deleted", true);
        touch(lodge);
    }

    /**
     * Adds (or replaces) a fish for a team as another device of the team would, from the fields of
     * a fish/sync item: {"GUID", "AnglerId", "SpeciesId", "LodgeId", "Size", "Latitude",
     * "Longitude", "Date"}. Returns the fish as the server answers it.
     */
    public synchronized JSONObject addFishForTeam(int teamId, String json) throws JSONException {
        Fish f = upsert(teamId, fields(new JSONObject(json)));
        return fishJson(f, host());
    }

    /** Marks the fish deleted, as when it is deleted from another device. */
    public synchronized void deleteFish(String guid) {
        Fish f = fishByGuid.get(guid);
        f.deleted = true;
        f.modified = System.currentTimeMillis();
    }

    /** The fish as the server answers it (with "Deleted" when deleted), or null when unknown. */
    public synchronized JSONObject fish(String guid) throws JSONException {
        Fish f = fishByGuid.get(guid);
        return f == null ? null : fishJson(f, host());
    }

    /** The version app/version answers. */
    public synchronized void setVersion(int v) {
        version = v;
    }

    /** Whether fish/syncing lets the app sync. */
    public synchronized void setSyncing(boolean open) {
        syncing = open;
    }

    /** The device tokens registered for a team (register?Token=, removed by logout?Token=). */
    public synchronized Set<String> deviceTokens(int teamId) {
        Set<String> tokens = deviceTokens.get(teamId);
        return tokens == null ? Collections.<String>emptySet() : new LinkedHashSet<>(tokens);
    }

    // ---- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String out;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = host();

            if (path.startsWith("media/")) {
                serveMedia(ex, path.substring("media/".length()));
                return;
            }
            JSONObject reply;
            if (path.equals("v2/authentication/competitionlogin")) {
                reply = login(query.get("Password"));
            } else {
                Integer teamId = null;
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null && auth.startsWith("Bearer ")) {
                    teamId = accessTokens.get(auth.substring("Bearer ".length()));
                }
                if (teamId == null) {
                    code = 401;
                    reply = message("Invalid access token. Please log in again.");
                } else {
                    reply = answer(ex, path, query, teamId, host);
                    if (reply == null) {
                        code = 404;
                        reply = message("Not found: " + path);
                    }
                }
            }
            out = reply.toString();
        } catch (Exception e) {
            code = 500;
            out = "{\"Message\": " + JSONObject.quote(e.toString()) + "}";
        }
        byte[] body = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** The reply to a request of a logged-in team, or null for an unknown path. */
    private JSONObject answer(HttpExchange ex, String path, Map<String, String> query, int teamId, String host)
            throws IOException, JSONException {
        JSONObject comp = competitionOfTeam(teamId);
        switch (path) {
            case "v2/competition/updates":
                return updates(teamId, time(query.get("LastUpdate"), TimeZone.getTimeZone("GMT")));
            case "app/version": {
                JSONObject out = new JSONObject();
                out.put("v", version);
                return out;
            }
            case "register": {
                Set<String> tokens = deviceTokens.get(teamId);
                if (tokens == null) {
                    tokens = new LinkedHashSet<>();
                    deviceTokens.put(teamId, tokens);
                }
                tokens.add(query.get("Token"));
                JSONObject out = new JSONObject();
                out.put("Registered", true);
                return out;
            }
            case "logout": {
                Set<String> tokens = deviceTokens.get(teamId);
                if (tokens != null) tokens.remove(query.get("Token"));
                return new JSONObject();
            }
            case "fish/add":
            case "fish/update":
            case "fish/delete": {
                Map<String, Multipart.Part> parts = Multipart.parse(
                        ex.getRequestHeaders().getFirst("Content-Type"), readBody(ex));
                Map<String, String> f = new HashMap<>();
                for (Multipart.Part p : parts.values()) {
                    if (p.filename == null) f.put(p.name, p.text());
                }
                if (path.equals("fish/add")) {
                    Fish fish = upsert(teamId, f);
                    saveMedia(fish, parts.get("Photo"));
                    saveMedia(fish, parts.get("Video"));
                    return fishJson(fish, host);
                }
                Fish fish = fishByGuid.get(f.get("GUID"));
                if (fish == null || fish.deleted || fish.teamId != teamId) return message("Invalid fish");
                if (path.equals("fish/update")) {
                    fish.anglerId = integer(f.get("AnglerId"));
                    fish.speciesId = integer(f.get("SpeciesId"));
                    fish.lodgeId = integer(f.get("LodgeId"));
                    fish.size = number(f.get("Size"));
                } else {
                    fish.deleted = true;
                }
                fish.modified = System.currentTimeMillis();
                return fishJson(fish, host);
            }
            case "fish/sync": {
                JSONArray in = new JSONArray(new String(readBody(ex), StandardCharsets.UTF_8));
                JSONArray list = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    list.put(fishJson(upsert(teamId, fields(in.getJSONObject(i))), host));
                }
                JSONObject out = new JSONObject();
                out.put("List", list);
                return out;
            }
            case "fish/list": {
                // The app sends its own local time of its last pull.
                long since = time(query.get("LastUpdate"), TimeZone.getDefault());
                JSONArray list = new JSONArray();
                for (Fish f : fishByGuid.values()) {
                    if (f.teamId == teamId && f.modified >= since) list.put(fishJson(f, host));
                }
                JSONObject out = new JSONObject();
                out.put("list", list);
                return out;
            }
            case "fish/syncing":
                return syncing ? new JSONObject() : message("Syncing is closed for this competition.");
            case "results/leaderboard": {
                JSONArray teams = new JSONArray();
                JSONArray anglers = new JSONArray();
                List<JSONObject> teamRows = new ArrayList<>();
                List<JSONObject> anglerRows = new ArrayList<>();
                for (JSONObject team : items(comp, "Teams")) {
                    if (team.optBoolean("Deleted")) continue;
                    JSONObject t = new JSONObject();
                    t.put("Id", team.getInt("Id"));
                    t.put("Title", team.getString("Title"));
                    teamRows.add(totals(t, team.getInt("Id"), 0));
                    anglerRows.addAll(anglerTotals(team));
                }
                for (JSONObject t : byPoints(teamRows)) teams.put(new JSONObject().put("Team", t));
                for (JSONObject a : byPoints(anglerRows)) anglers.put(new JSONObject().put("Angler", a));
                JSONObject out = new JSONObject();
                out.put("teams", teams);
                out.put("anglers", anglers);
                out.put("validated", comp.optBoolean("Validated"));
                return out;
            }
            case "results/team": {
                JSONArray anglers = new JSONArray();
                JSONObject team = teamOrNull(integer(query.get("teamid")));
                if (team != null) {
                    for (JSONObject a : byPoints(anglerTotals(team))) anglers.put(a);
                }
                JSONObject out = new JSONObject();
                out.put("anglers", anglers);
                return out;
            }
            case "results/angler": {
                int anglerId = integer(query.get("anglerid"));
                JSONArray list = new JSONArray();
                for (Fish f : fishByGuid.values()) {
                    if (!f.deleted && f.anglerId == anglerId) list.put(fishJson(f, host));
                }
                JSONObject out = new JSONObject();
                out.put("fish", list);
                return out;
            }
            default:
                return null;
        }
    }

    private JSONObject login(String password) throws JSONException {
        for (int c = 0; c < competitions.length(); c++) {
            JSONObject comp = competitions.getJSONObject(c);
            for (JSONObject team : items(comp, "Teams")) {
                if (team.optBoolean("Deleted") || !team.getString("Password").equals(password)) continue;
                int teamId = team.getInt("Id");
                String token = null;
                for (Map.Entry<String, Integer> e : accessTokens.entrySet()) {
                    if (e.getValue() == teamId) token = e.getKey();
                }
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    accessTokens.put(token, teamId);
                }
                JSONObject out = new JSONObject();
                out.put("AccessToken", token);
                out.put("Team", teamJson(team));
                out.put("Anglers", current(items(team, "Anglers")));
                out.put("Sponsors", current(items(comp, "Sponsors")));
                JSONObject competition = competitionJson(comp);
                competition.put("Species", current(items(comp, "Species")));
                competition.put("Lodges", current(items(comp, "Lodges")));
                out.put("Competition", competition);
                return out;
            }
        }
        return message("Invalid password. Please check it and try again.");
    }

    /** The parts of the team's competition changed at or after since, deleted items flagged. */
    private JSONObject updates(int teamId, long since) throws JSONException {
        JSONObject team = teamOrNull(teamId);
        JSONObject comp = competitionOfTeam(teamId);
        JSONObject out = new JSONObject();
        if (modified.get(team) >= since) out.put("Team", teamJson(team));
        JSONArray anglers = changed(items(team, "Anglers"), since);
        if (anglers.length() > 0) out.put("Anglers", anglers);
        JSONArray sponsors = changed(items(comp, "Sponsors"), since);
        if (sponsors.length() > 0) out.put("Sponsors", sponsors);
        JSONArray species = changed(items(comp, "Species"), since);
        JSONArray lodges = changed(items(comp, "Lodges"), since);
        if (modified.get(comp) >= since || species.length() > 0 || lodges.length() > 0) {
            JSONObject competition = competitionJson(comp);
            competition.put("Species", species);
            competition.put("Lodges", lodges);
            out.put("Competition", competition);
        }
        return out;
    }

    // ---- Fish

    private Fish upsert(int teamId, Map<String, String> f) {
        String guid = f.get("GUID");
        Fish fish = fishByGuid.get(guid);
        if (fish == null) {
            fish = new Fish();
            fish.id = nextFishId++;
            fish.guid = guid;
            fishByGuid.put(guid, fish);
        }
        fish.deleted = false;
        fish.teamId = teamId;
        fish.anglerId = integer(f.get("AnglerId"));
        fish.speciesId = integer(f.get("SpeciesId"));
        fish.lodgeId = integer(f.get("LodgeId"));
        fish.size = number(f.get("Size"));
        if (f.get("Latitude") != null) fish.latitude = f.get("Latitude");
        if (f.get("Longitude") != null) fish.longitude = f.get("Longitude");
        if (f.get("Date") != null) fish.date = f.get("Date");
        if (f.get("UtcOffset") != null) fish.utcOffset = integer(f.get("UtcOffset"));
        fish.modified = System.currentTimeMillis();
        return fish;
    }

    private void saveMedia(Fish fish, Multipart.Part part) throws IOException {
        if (part == null || part.filename == null) return;
        String ext = "";
        int dot = part.filename.lastIndexOf('.');
        if (dot >= 0) ext = part.filename.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        String name = fish.guid.replaceAll("[^A-Za-z0-9-]", "_") + "-" + part.name.toLowerCase(Locale.ENGLISH) + ext;
        Files.write(new File(mediaDir, name).toPath(), part.data);
        if (part.name.equals("Photo")) fish.photo = name;
        else fish.video = name;
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        File f = new File(mediaDir, new File(name).getName());
        if (!f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        OutputStream os = ex.getResponseBody();
        Files.copy(f.toPath(), os);
        os.close();
    }

    private JSONObject fishJson(Fish f, String host) throws JSONException {
        JSONObject comp = competitionOfTeam(f.teamId);
        JSONObject species = byId(items(comp, "Species"), f.speciesId);
        JSONObject lodge = byId(items(comp, "Lodges"), f.lodgeId);
        JSONObject angler = anglerOrNull(f.anglerId);

        JSONObject out = new JSONObject();
        out.put("Id", f.id);
        out.put("GUID", f.guid);
        out.put("Photo", f.photo.isEmpty() ? JSONObject.NULL : "http://" + host + "/media/" + f.photo);
        out.put("Video", f.video.isEmpty() ? JSONObject.NULL : "http://" + host + "/media/" + f.video);
        JSONObject s = new JSONObject();
        s.put("Id", f.speciesId);
        s.put("Title", species != null ? species.optString("Title") : "");
        out.put("Species", s);
        if (lodge != null) {
            JSONObject l = new JSONObject();
            l.put("Id", f.lodgeId);
            l.put("Title", lodge.optString("Title"));
            out.put("Lodge", l);
        } else {
            out.put("Lodge", JSONObject.NULL);
        }
        out.put("Points", points(f));
        out.put("Bag", inBag(f));
        JSONObject a = new JSONObject();
        a.put("Id", f.anglerId);
        a.put("Name", angler != null ? angler.optString("Name") : "");
        a.put("TeamId", f.teamId);
        out.put("Angler", a);
        out.put("Size", f.size);
        out.put("Latitude", f.latitude);
        out.put("Longitude", f.longitude);
        out.put("Date", f.date);
        if (f.deleted) out.put("Deleted", true);
        return out;
    }

    private boolean inBag(Fish f) throws JSONException {
        JSONObject species = byId(items(competitionOfTeam(f.teamId), "Species"), f.speciesId);
        return species != null && f.size >= species.optDouble("Minimum", 0);
    }

    private double points(Fish f) throws JSONException {
        if (!inBag(f)) return 0;
        return f.size * byId(items(competitionOfTeam(f.teamId), "Species"), f.speciesId).optDouble("Factor", 0);
    }

    /** Adds CatchCount, TotalSize and TotalPoints of a team's (anglerId 0) or an angler's fish in the bag to out. */
    private JSONObject totals(JSONObject out, int teamId, int anglerId) throws JSONException {
        int count = 0;
        double size = 0;
        double points = 0;
        for (Fish f : fishByGuid.values()) {
            if (f.deleted || f.teamId != teamId || (anglerId != 0 && f.anglerId != anglerId) || !inBag(f)) continue;
            count++;
            size += f.size;
            points += points(f);
        }
        out.put("CatchCount", count);
        out.put("TotalSize", size);
        out.put("TotalPoints", points);
        return out;
    }

    private List<JSONObject> anglerTotals(JSONObject team) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject angler : items(team, "Anglers")) {
            if (angler.optBoolean("Deleted")) continue;
            JSONObject a = new JSONObject();
            a.put("Id", angler.getInt("Id"));
            a.put("Name", angler.getString("Name"));
            rows.add(totals(a, team.getInt("Id"), angler.getInt("Id")));
        }
        return rows;
    }

    private static List<JSONObject> byPoints(List<JSONObject> rows) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(b.optDouble("TotalPoints"), a.optDouble("TotalPoints"));
            }
        });
        return rows;
    }

    // ---- Data

    private static JSONObject loadData() throws IOException {
        InputStream in = CompetitionServer.class.getResourceAsStream("/keepnet/server/competitions.json");
        if (in == null) throw new IOException("keepnet/server/competitions.json is not on the classpath");
        try {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("competitions.json: " + e.getMessage());
        } finally {
            in.close();
        }
    }

    private void touch(Object item) {
        modified.put(item, System.currentTimeMillis());
    }

    private static List<JSONObject> items(JSONObject parent, String name) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = parent.optJSONArray(name);
        if (a != null) {
            for (int i = 0; i < a.length(); i++) list.add(a.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject byId(List<JSONObject> list, int id) {
        for (JSONObject item : list) {
            if (item.optInt("Id") == id) return item;
        }
        return null;
    }

    private static JSONArray current(List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject item : list) {
            if (!item.optBoolean("Deleted")) out.put(item);
        }
        return out;
    }

    private JSONArray changed(List<JSONObject> list, long since) {
        JSONArray out = new JSONArray();
        for (JSONObject item : list) {
            if (modified.get(item) >= since) out.put(item);
        }
        return out;
    }

    private JSONObject competition(int competitionId) throws JSONException {
        for (int c = 0; c < competitions.length(); c++) {
            JSONObject comp = competitions.getJSONObject(c);
            if (comp.optInt("Id") == competitionId) return comp;
        }
        throw new IllegalArgumentException("No competition " + competitionId);
    }

    private JSONObject competitionOfTeam(int teamId) throws JSONException {
        for (int c = 0; c < competitions.length(); c++) {
            JSONObject comp = competitions.getJSONObject(c);
            if (byId(items(comp, "Teams"), teamId) != null) return comp;
        }
        throw new IllegalArgumentException("No team " + teamId);
    }

    private JSONObject teamOrNull(int teamId) throws JSONException {
        for (int c = 0; c < competitions.length(); c++) {
            JSONObject team = byId(items(competitions.getJSONObject(c), "Teams"), teamId);
            if (team != null) return team;
        }
        return null;
    }

    private JSONObject anglerOrNull(int anglerId) throws JSONException {
        for (int c = 0; c < competitions.length(); c++) {
            for (JSONObject team : items(competitions.getJSONObject(c), "Teams")) {
                JSONObject angler = byId(items(team, "Anglers"), anglerId);
                if (angler != null) return angler;
            }
        }
        return null;
    }

    private static JSONObject teamJson(JSONObject team) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("Id", team.getInt("Id"));
        out.put("Title", team.getString("Title"));
        return out;
    }

    /** The competition's own fields, without its lists and server-only fields. */
    private static JSONObject competitionJson(JSONObject comp) throws JSONException {
        JSONObject out = new JSONObject();
        Iterator<String> keys = comp.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("Species") || key.equals("Lodges") || key.equals("Sponsors")
                    || key.equals("Teams") || key.equals("Validated")) continue;
            out.put(key, comp.get(key));
        }
        return out;
    }

    // ---- Small helpers

    private String host() {
        return baseUrl().substring("http://".length(), baseUrl().length() - 1);
    }

    private static JSONObject message(String text) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("Message", text);
        return out;
    }

    /** Reads the body of a fish upload. */
    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /** Query parameters, decoded. */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return out;
    }

    /** A "yyyy-MM-ddTHH:mm:ss" time in the given zone, as epoch millis; 0 when missing or unreadable. */
    private static long time(String text, TimeZone zone) {
        if (text == null || text.isEmpty()) return 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(zone);
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static int integer(String text) {
        if (text == null || text.isEmpty()) return 0;
        return (int) Double.parseDouble(text);
    }

    private static double number(String text) {
        if (text == null || text.isEmpty()) return 0;
        return Double.parseDouble(text);
    }

    private static Map<String, String> fields(JSONObject item) {
        Map<String, String> out = new HashMap<>();
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            out.put(key, item.optString(key));
        }
        return out;
    }
}
