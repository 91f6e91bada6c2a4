/*
 * Stand-in for the app's own backend server, written for tests and the start command: trips,
 * their coordinates and routes, photos, route editing, tracker uploads and the trip calendar.
 */
package com.zenvalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvalio.stubserver.StubServer.ApiError;
import com.zenvalio.stubserver.StubServer.Req;
import com.zenvalio.stubserver.Store.Footprint;
import com.zenvalio.stubserver.Store.Trip;
import com.zenvalio.stubserver.Store.User;
import com.zenvalio.stubserver.Store.Waypoint;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static com.zenvalio.stubserver.Store.obj;

/** Handlers of the trip, coordinate, route and tracker paths. */
final class TripHandlers {
    private static final Set<String> PRIVACY = Set.of("public", "followers", "close_friends", "private");

    private final Store s;

    TripHandlers(Store store) {
        this.s = store;
    }

    void register(StubServer server) {
        server.post("/map/new", true, this::newTrip);
        server.post("/map/edit", true, this::editTrip);
        server.post("/map/delete", true, this::deleteTrip);
        server.post("/map/categories", true, this::categories);
        server.post("/bookmark/manage", true, this::bookmark);
        server.post("/coordinates", true, this::coordinates);
        server.post("/coordinates/raw", true, this::rawCoordinates);
        server.post("/photos", true, this::photos);
        server.post("/waypoint/date", true, this::waypointDate);
        server.post("/edit-route/add", true, this::routeAdd);
        server.post("/edit-route/transport", true, this::routeTransport);
        server.post("/edit-route/delete", true, this::routeDelete);
        server.post("/edit-route/move", true, this::routeMove);
        server.post("/edit-route/auto-route", true, this::autoRoute);
        server.post("/tracker/upload", true, this::trackerUpload);
        server.post("/tracker/delay", true, this::trackerDelay);
        server.ktor("/trip/calendar", this::calendar);
    }

    // --- trips -----------------------------------------------------------------------------------

    private JsonObject newTrip(Req r) {
        Trip t = new Trip();
        t.id = s.newId(16);
        t.ownerId = r.viewer.id;
        t.secret = s.newId(12);
        t.created = s.now();
        apply(r, t);
        s.trips.put(t.id, t);
        return obj("map", s.tripJson(t, r.viewer));
    }

    private JsonObject editTrip(Req r) {
        Trip t = s.ownTrip(r.viewer, r.need("map"));
        apply(r, t);
        return obj("map", s.tripJson(t, r.viewer));
    }

    /** The fields map/new and map/edit share (the advanced options too), plus an optional cover file. */
    private void apply(Req r, Trip t) {
        String name = r.has("name") ? r.get("name").trim() : t.name;
        if (name == null || name.isEmpty()) throw new ApiError("Please give the trip a name");
        String start = r.has("start_date") ? r.get("start_date") : t.startDate;
        String end = r.params.containsKey("end_date") ? r.get("end_date") : t.endDate;
        try {
            if (start == null) start = Store.DATE.format(LocalDate.now(ZoneOffset.UTC));
            LocalDate from = LocalDate.parse(start);
            if (end != null && !end.isEmpty() && !"null".equals(end) && LocalDate.parse(end).isBefore(from)) {
                throw new ApiError("The trip can't end before it starts");
            }
        } catch (java.time.format.DateTimeParseException e) {
            throw new ApiError("Dates must be written as yyyy-MM-dd");
        }
        String privacy = r.get("privacy", t.privacy);
        if (!PRIVACY.contains(privacy)) throw new ApiError("Unknown privacy setting " + privacy);
        t.name = name;
        if (r.params.containsKey("description")) t.description = r.get("description");
        t.startDate = start;
        t.endDate = end == null || "null".equals(end) ? "" : end;
        t.privacy = privacy;
        if (r.has("categories")) t.categories = r.get("categories");
        if (r.has("route")) t.route = r.flag("route");
        if (r.has("count_days")) t.countDays = r.flag("count_days");
        if (r.has("comments_disabled")) t.commentsDisabled = r.flag("comments_disabled");
        StubServer.FilePart cover = r.files.get("file");
        if (cover != null && cover.bytes.length > 0) t.picture = FootprintHandlers.storeFile(s, r.viewer, cover, "photo").filename;
    }

    private JsonObject deleteTrip(Req r) {
        Trip t = s.ownTrip(r.viewer, r.need("map"));
        for (Footprint f : new ArrayList<>(s.footprints.values())) if (f.tripId.equals(t.id)) s.deleteFootprint(f);
        if (t.picture != null) s.media.remove(t.picture);
        s.routes.remove(t.id);
        s.trips.remove(t.id);
        s.tripBookmarks.removeIf(k -> k.endsWith("|" + t.id));
        s.news.removeIf(n -> t.id.equals(n.tripId));
        return obj();
    }

    private JsonObject categories(Req r) {
        Trip t = s.ownTrip(r.viewer, r.need("map"));
        String categories = r.get("categories");
        try {
            if (categories != null && !categories.isEmpty() && !"null".equals(categories)) JsonParser.parseString(categories).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError("Categories must be a JSON object");
        }
        t.categories = categories == null || categories.isEmpty() || "null".equals(categories) ? null : categories;
        return obj("map", s.tripJson(t, r.viewer));
    }

    private JsonObject bookmark(Req r) {
        boolean add = !"remove".equals(r.get("action"));
        if (r.has("footprint")) {
            Footprint f = s.footprint(r.get("footprint"));
            if (!s.canSeeFootprint(r.viewer, f)) throw ApiError.notFound("Footprint");
            if (add) f.bookmarks.add(r.viewer.id);
            else f.bookmarks.remove(r.viewer.id);
            return obj("bookmarked", add);
        }
        Trip t = s.trip(r.need("map"));
        if (!s.canSeeTrip(r.viewer, t)) throw ApiError.notFound("Trip");
        if (add) s.tripBookmarks.add(r.viewer.id + "|" + t.id);
        else s.tripBookmarks.remove(r.viewer.id + "|" + t.id);
        return obj("bookmarked", add ? 1 : 0);
    }

    // --- coordinates -----------------------------------------------------------------------------

    /** Footprint points of a trip (or of a user) plus the route drawn from stored waypoints. */
    private JsonObject coordinates(Req r) {
        if (r.has("waypoints")) storeWaypoints(r.viewer, r.get("waypoints"));
        List<Footprint> fps = new ArrayList<>();
        List<Trip> trips = new ArrayList<>();
        Trip trip = null;
        if (r.has("footprint")) {
            Footprint f = s.footprint(r.get("footprint"));
            if (!s.canSeeFootprint(r.viewer, f)) throw ApiError.notFound("Footprint");
            trip = s.trip(f.tripId);
        } else if (r.has("map")) {
            trip = s.trip(r.get("map"));
            if (!s.canSeeTrip(r.viewer, trip)) throw ApiError.notFound("Trip");
        }
        if (trip != null) {
            fps.addAll(s.tripFootprints(r.viewer, trip));
            trips.add(trip);
        } else {
            User u = s.user(r.has("user") ? r.get("user") : r.viewer.id);
            fps.addAll(s.visibleFootprints(r.viewer, f -> f.ownerId.equals(u.id)));
            fps.sort(Store.BY_DATE);
            s.trips.values().stream().filter(t -> t.ownerId.equals(u.id) && s.canSeeTrip(r.viewer, t)).forEach(trips::add);
        }
        JsonArray coords = new JsonArray();
        for (Footprint f : fps) {
            boolean own = f.ownerId.equals(r.viewer.id);
            if (f.lat != null && f.lng != null && (own || !f.hideOnMap)) coords.add(s.coordinateJson(f, r.viewer));
        }
        JsonArray paths = new JsonArray();
        for (Trip t : trips) if (t.route || t.ownerId.equals(r.viewer.id)) paths.addAll(paths(t.id));
        Set<String> countries = s.countries(fps);
        Set<String> continents = new TreeSet<>();
        for (Places.Place p : s.places.all()) if (p.continent != null && countries.contains(p.country_code.toUpperCase(Locale.ROOT))) continents.add(p.continent);
        List<Store.Media> files = fps.stream().filter(f -> !f.planned).flatMap(f -> f.images.stream()).map(s.media::get)
                .filter(m -> m != null && s.canSeeMedia(r.viewer, m)).collect(Collectors.toList());
        Set<LocalDate> days = new HashSet<>();
        for (Trip t : trips) for (long d = 0; d < Store.days(t, t.startDate); d++) days.add(LocalDate.parse(t.startDate).plusDays(d));
        JsonObject stats = obj("footprints", fps.size(), "countries", countries.size(), "continents", new ArrayList<>(continents),
                "days", days.size(), "likes", fps.stream().mapToInt(f -> f.likes.size()).sum(),
                "views", fps.stream().mapToInt(f -> f.seens.size()).sum(),
                "photos", files.stream().filter(m -> "photo".equals(m.type)).count(),
                "videos", files.stream().filter(m -> "video".equals(m.type)).count(),
                "distance", Math.round(trips.stream().mapToDouble(t -> s.distances(t.id).values().stream().mapToDouble(Double::doubleValue).sum()).sum()),
                "distance_unit", "km");
        JsonObject o = obj("coordinates", coords, "paths", paths, "stats", stats, "user_places", new JsonArray(),
                "stats_country_codes", new ArrayList<>(countries), "plot_polylines", true);
        if (trip != null) o.add("map", s.tripJson(trip, r.viewer));
        return o;
    }

    /** Route lines of a trip: one per run of waypoints with the same transport and planned flag. */
    private JsonArray paths(String tripId) {
        JsonArray out = new JsonArray();
        List<Waypoint> run = new ArrayList<>();
        Waypoint kind = null;
        for (Waypoint w : s.routes.getOrDefault(tripId, List.of())) {
            if (kind != null && (kind.planned != w.planned || kind.transport != w.transport)) {
                addPath(out, run, kind);
                Waypoint last = run.get(run.size() - 1);
                run = new ArrayList<>();
                if (last.planned == w.planned) run.add(last); // the next line starts where this one ends
            }
            if (kind == null || kind.planned != w.planned || kind.transport != w.transport) kind = w;
            run.add(w);
        }
        if (kind != null) addPath(out, run, kind);
        return out;
    }

    private static void addPath(JsonArray out, List<Waypoint> run, Waypoint kind) {
        if (run.size() < 2) return;
        List<double[]> pts = new ArrayList<>();
        for (Waypoint w : run) pts.add(new double[]{w.lat, w.lng});
        out.add(obj("polyline", encode(pts), "transport", Store.TRANSPORTS.get(kind.transport), "planned", kind.planned));
    }

    /** Google encoded polyline, precision 5. */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    static List<double[]> decode(String encoded) {
        List<double[]> out = new ArrayList<>();
        int index = 0;
        long lat = 0, lng = 0;
        while (index < encoded.length()) {
            long[] res = new long[2];
            for (int k = 0; k < 2; k++) {
                long result = 0;
                int shift = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (long) (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && index < encoded.length());
                res[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += res[0];
            lng += res[1];
            out.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return out;
    }

    private JsonObject rawCoordinates(Req r) {
        Trip t = s.ownTrip(r.viewer, r.need("map"));
        boolean planned = r.flag("planned");
        JsonArray out = new JsonArray();
        boolean withPlanned = false;
        for (Waypoint w : s.route(t.id)) {
            withPlanned |= w.planned;
            if (w.planned == planned) out.add(obj("id", w.id, "lat", w.lat, "lng", w.lng, "transport", w.transport));
        }
        return obj("waypoints", out, "withPlanned", withPlanned, "planned", planned, "part", 1, "parts", 1);
    }

    private JsonObject photos(Req r) {
        Trip t = s.trip(r.need("map"));
        if (!s.canSeeTrip(r.viewer, t)) throw ApiError.notFound("Trip");
        JsonArray out = new JsonArray();
        for (Footprint f : s.tripFootprints(r.viewer, t)) {
            for (String file : f.images) {
                Store.Media m = s.media.get(file);
                if (m != null && s.canSeeMedia(r.viewer, m)) out.add(s.mediaJson(m, r.viewer));
            }
        }
        return obj("images", out);
    }

    private JsonObject waypointDate(Req r) {
        Trip t = s.trip(r.need("map"));
        if (!s.canSeeTrip(r.viewer, t)) throw ApiError.notFound("Trip");
        Double lat = r.getDouble("lat"), lng = r.getDouble("lng");
        if (lat == null || lng == null) throw new ApiError("Missing position");
        Waypoint best = null;
        for (Waypoint w : s.route(t.id)) {
            if (!w.planned && (best == null || Store.km(lat, lng, w.lat, w.lng) < Store.km(lat, lng, best.lat, best.lng))) best = w;
        }
        if (best == null) throw new ApiError("No recorded route here");
        return obj("date", Store.DATE_TIME.format(LocalDateTime.ofInstant(Instant.ofEpochSecond(best.time), ZoneOffset.UTC)));
    }

    // --- route editing ---------------------------------------------------------------------------

    /** Finds an own waypoint: [trip route, index]. */
    private Object[] findWaypoint(User viewer, String id) {
        int wid;
        try {
            wid = Integer.parseInt(id);
        } catch (NumberFormatException | NullPointerException e) {
            throw ApiError.notFound("Waypoint");
        }
        for (Map.Entry<String, List<Waypoint>> e : s.routes.entrySet()) {
            List<Waypoint> list = e.getValue();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == wid) {
                    s.ownTrip(viewer, e.getKey());
                    return new Object[]{list, i};
                }
            }
        }
        throw ApiError.notFound("Waypoint");
    }

    @SuppressWarnings("unchecked")
    private static List<Waypoint> list(Object[] found) {
        return (List<Waypoint>) found[0];
    }

    private static int transportId(String value) {
        if (value == null || value.isEmpty()) return 0;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            for (Map.Entry<Integer, String> t : Store.TRANSPORTS.entrySet()) if (t.getValue().equals(value)) return t.getKey();
            return 0;
        }
    }

    private JsonObject routeAdd(Req r) {
        Object[] before = r.has("waypoint_before") ? findWaypoint(r.viewer, r.get("waypoint_before")) : null;
        Object[] after = r.has("waypoint_after") ? findWaypoint(r.viewer, r.get("waypoint_after")) : null;
        if (before == null && after == null) throw new ApiError("A new waypoint needs a neighbour");
        List<Waypoint> route = list(before != null ? before : after);
        int at = before != null ? (int) before[1] + 1 : (int) after[1];
        Waypoint prev = at > 0 ? route.get(at - 1) : null;
        Waypoint next = at < route.size() ? route.get(at) : null;
        List<double[]> points = new ArrayList<>();
        if (r.getDouble("lat") != null && r.getDouble("lng") != null) points.add(new double[]{r.getDouble("lat"), r.getDouble("lng")});
        else if (r.has("route")) points.addAll(decode(r.get("route")));
        if (points.isEmpty()) throw new ApiError("Missing position");
        Waypoint ref = prev != null ? prev : next;
        long t0 = prev != null ? prev.time : next.time, t1 = next != null ? next.time : prev.time;
        JsonArray ids = new JsonArray();
        for (int i = 0; i < points.size(); i++) {
            Waypoint w = new Waypoint();
            w.id = ++s.lastWaypointId;
            w.tripId = ref.tripId;
            w.userId = r.viewer.id;
            w.lat = points.get(i)[0];
            w.lng = points.get(i)[1];
            w.planned = ref.planned;
            w.transport = r.has("transport") ? transportId(r.get("transport")) : ref.transport;
            w.time = t0 + (t1 - t0) * (i + 1) / (points.size() + 1);
            route.add(at + i, w);
            ids.add(w.id);
        }
        return obj("ids", ids);
    }

    private JsonObject routeTransport(Req r) {
        Object[] first = findWaypoint(r.viewer, r.need("firstIdForTransport"));
        Object[] last = findWaypoint(r.viewer, r.need("lastIdForTransport"));
        int transport = transportId(r.get("transport"));
        for (int i = Math.min((int) first[1], (int) last[1]); i <= Math.max((int) first[1], (int) last[1]); i++) list(first).get(i).transport = transport;
        if (r.has("firstIdForReset") && r.has("lastIdForReset")) {
            Object[] a = findWaypoint(r.viewer, r.get("firstIdForReset"));
            Object[] b = findWaypoint(r.viewer, r.get("lastIdForReset"));
            for (int i = Math.min((int) a[1], (int) b[1]); i <= Math.max((int) a[1], (int) b[1]); i++) list(a).get(i).transport = 0;
        }
        return obj();
    }

    private JsonObject routeDelete(Req r) {
        Object[] first = findWaypoint(r.viewer, r.need("waypoint"));
        Object[] last = r.has("waypoint_until") ? findWaypoint(r.viewer, r.get("waypoint_until")) : first;
        int from = Math.min((int) first[1], (int) last[1]), to = Math.max((int) first[1], (int) last[1]);
        list(first).subList(from, to + 1).clear();
        return obj();
    }

    private JsonObject routeMove(Req r) {
        Object[] found = findWaypoint(r.viewer, r.need("waypoint"));
        Double lat = r.getDouble("lat"), lng = r.getDouble("lng");
        if (lat == null || lng == null) throw new ApiError("Missing position");
        Waypoint w = list(found).get((int) found[1]);
        w.lat = lat;
        w.lng = lng;
        return obj();
    }

    /** Suggests one route between two waypoints: a straight line through three inner points. */
    private JsonObject autoRoute(Req r) {
        Object[] a = findWaypoint(r.viewer, r.need("waypointFrom"));
        Object[] b = findWaypoint(r.viewer, r.need("waypointTo"));
        Waypoint from = list(a).get((int) a[1]), to = list(b).get((int) b[1]);
        List<double[]> inner = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            inner.add(new double[]{from.lat + (to.lat - from.lat) * i / 4, from.lng + (to.lng - from.lng) * i / 4});
        }
        return obj("routes", List.of(encode(inner)));
    }

    // --- tracker ---------------------------------------------------------------------------------

    private JsonObject trackerUpload(Req r) {
        storeWaypoints(r.viewer, r.need("waypoints"));
        return obj();
    }

    /** Stores tracker points into the caller's trips, once per (user, time). */
    private void storeWaypoints(User viewer, String json) {
        JsonArray points;
        try {
            points = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError("Waypoints could not be read");
        }
        Set<String> touched = new HashSet<>();
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            Trip t = p.has("trip") && !p.get("trip").isJsonNull() ? s.trips.get(p.get("trip").getAsString()) : null;
            if (t == null || !t.ownerId.equals(viewer.id)) continue;
            long time = p.get("time").getAsLong();
            boolean seen = false;
            for (List<Waypoint> list : s.routes.values()) {
                for (Waypoint w : list) if (!w.planned && w.time == time && viewer.id.equals(w.userId)) seen = true;
            }
            if (seen) continue;
            Waypoint w = new Waypoint();
            w.id = ++s.lastWaypointId;
            w.tripId = t.id;
            w.userId = viewer.id;
            w.lat = p.get("lat").getAsDouble();
            w.lng = p.get("lng").getAsDouble();
            w.time = time;
            w.speed = p.has("speed") ? p.get("speed").getAsInt() : 0;
            w.alt = p.has("alt") ? p.get("alt").getAsInt() : 0;
            w.transport = p.has("transport") && !p.get("transport").isJsonNull() ? transportId(p.get("transport").getAsString()) : 0;
            s.route(t.id).add(w);
            touched.add(t.id);
        }
        for (String id : touched) s.route(id).sort(Comparator.comparing((Waypoint w) -> w.planned).thenComparingLong(w -> w.time));
    }

    private JsonObject trackerDelay(Req r) {
        Trip t = s.ownTrip(r.viewer, r.need("trip"));
        t.trackerDelayDays = Math.max(0, r.getInt("delay_days", 0));
        t.trackerNoDelayCf = r.flag("no_delay_cf");
        return obj();
    }

    private JsonObject calendar(Req r) {
        Trip t = s.trip(r.need("trip"));
        if (!s.canSeeTrip(r.viewer, t)) throw ApiError.notFound("Trip");
        List<Footprint> fps = s.tripFootprints(r.viewer, t);
        JsonArray shorts = new JsonArray();
        for (Footprint f : fps) {
            shorts.add(obj("id", f.id, "name", f.name == null ? "" : f.name, "date_local", f.date,
                    "ixsatia", f.ixsatia == null ? 0 : f.ixsatia, "planned", f.planned));
        }
        JsonObject trip = s.tripJson(t, r.viewer);
        JsonObject o = obj("trip", trip, "start_date", trip.get("start_date"), "footprints", shorts);
        o.add("end_date", t.endDate == null || t.endDate.isEmpty() ? JsonNull.INSTANCE : trip.get("end_date"));
        return o;
    }
}
