/*
 * Stand-in for the app's own backend server, written for tests and the start command: the
 * in-memory store (accounts, trips, footprints, media, comments, follows, news, messages,
 * waypoints), the privacy rules, and the JSON shapes the app's parsers read.
 */
package com.zenvalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** All state of the stand-in server. Callers hold its monitor while they use it. */
final class Store {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ROOT);

    /** Transport ids and names as the app's Waypoint class lists them. */
    static final Map<Integer, String> TRANSPORTS = new LinkedHashMap<>();

    static {
        Object[] pairs = {1, "flight", 5, "helicopter", 10, "hiking", 11, "walking", 20, "car", 21, "train",
                22, "bus", 23, "camper", 24, "4x4", 25, "caravan", 27, "cable_car", 30, "bicycle", 31, "motorbike",
                33, "tuk_tuk", 40, "ferry", 41, "cruise_ship", 42, "sailing", 43, "motorboat", 44, "paddling",
                45, "houseboat", 46, "swimming", 70, "hitchhiking", 80, "horse", 81, "skiing", 90, "barefoot", 95, "heels"};
        for (int i = 0; i < pairs.length; i += 2) TRANSPORTS.put((Integer) pairs[i], (String) pairs[i + 1]);
    }

    static final class User {
        String id, email, firstName, lastName, name, passwordHash, salt, birthday, source;
        String bio = "", tagline = "", website = "", homebase = "";
        String picture, webToken, deviceToken;
        boolean deviceNotifications, privateAccount, premium, verified;
        final Set<String> closeFriends = new HashSet<>();
        final Set<String> muted = new HashSet<>();
        long created;
    }

    static final class Trip {
        String id, ownerId, name, description = "", startDate, endDate = "", privacy = "public", categories, picture, secret;
        boolean route = true, countDays = true, commentsDisabled, trackerNoDelayCf;
        int trackerDelayDays;
        long created;
    }

    static final class Footprint {
        String id, localId, tripId, ownerId, name, text = "", textPrivate, privacy = "public", placemark = "waypoint";
        String weatherIcon, weatherTemp, date;
        Double lat, lng;
        Integer ixsatia, altitude;
        boolean archived, isPrivate, planned, hideOnMap, fullDay, pushOff;
        final List<String> images = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>(), bookmarks = new HashSet<>(), seens = new LinkedHashSet<>();
        long created;
    }

    static final class Media {
        String filename, ownerId, type = "photo", contentType, caption, footprintId;
        byte[] bytes;
        boolean isPrivate;
        Double lat, lng;
        Long time;
        double ratio = -1;
        long created;
    }

    static final class Comment {
        String id, footprintId, image, parent, authorId, text;
        long created;
    }

    static final class News {
        String id, userId, actorId, kind, text, footprintId, tripId;
        boolean fresh = true;
        long created;
    }

    static final class Message {
        long id, ts;
        String from, to, text;
        boolean read;
        final Set<String> deletedFor = new HashSet<>();
    }

    static final class Waypoint {
        int id, transport, speed, alt;
        String tripId, userId;
        double lat, lng;
        long time;
        boolean planned;
    }

    static final class Upload {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        int next = 1;
        long first, touched;
    }

    final SecureRandom random = new SecureRandom();
    final Places places = Places.load();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> social = new HashMap<>();
    final Map<String, Trip> trips = new LinkedHashMap<>();
    final Map<String, Footprint> footprints = new LinkedHashMap<>();
    final Map<String, Media> media = new HashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<News> news = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, List<Waypoint>> routes = new HashMap<>();
    /** follower id -> (followed id -> confirmed) */
    final Map<String, Map<String, Boolean>> follows = new HashMap<>();
    final Set<String> tripBookmarks = new HashSet<>();
    final Map<String, Upload> uploads = new HashMap<>();
    long lastMessageId = 1000, lastMessageTs;
    int lastWaypointId;
    long clock;
    /** Base URL of the current call (from its Host header), for the media URLs handed out. */
    String base = "http://127.0.0.1/";

    // --- ids, time, passwords --------------------------------------------------------------------

    String newId(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    /** Milliseconds, strictly increasing, so "newest first" orders are stable. */
    long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    static String formatMillis(long millis) {
        return DATE_TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC));
    }

    static String hashPassword(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(java.nio.charset.StandardCharsets.UTF_8), 20000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean sameHash(String a, String b) {
        return a != null && b != null && MessageDigest.isEqual(a.getBytes(), b.getBytes());
    }

    String issueToken(User u) {
        String token = newId(48);
        tokens.put(token, u.id);
        return token;
    }

    // --- look-ups --------------------------------------------------------------------------------

    User userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw StubServer.ApiError.notFound("User");
        return u;
    }

    Trip trip(String id) {
        Trip t = id == null ? null : trips.get(id);
        if (t == null) throw StubServer.ApiError.notFound("Trip");
        return t;
    }

    Footprint footprint(String id) {
        Footprint f = id == null ? null : footprints.get(id);
        if (f == null) throw StubServer.ApiError.notFound("Footprint");
        return f;
    }

    Trip ownTrip(User viewer, String id) {
        Trip t = trip(id);
        if (!t.ownerId.equals(viewer.id)) throw StubServer.ApiError.forbidden();
        return t;
    }

    Footprint ownFootprint(User viewer, String id) {
        Footprint f = footprint(id);
        if (!f.ownerId.equals(viewer.id)) throw StubServer.ApiError.forbidden();
        return f;
    }

    List<Waypoint> route(String tripId) {
        return routes.computeIfAbsent(tripId, k -> new ArrayList<>());
    }

    // --- follows and privacy ---------------------------------------------------------------------

    boolean isFollowing(String follower, String followed) {
        Boolean c = follows.getOrDefault(follower, Map.of()).get(followed);
        return c != null && c;
    }

    boolean isPending(String follower, String followed) {
        Boolean c = follows.getOrDefault(follower, Map.of()).get(followed);
        return c != null && !c;
    }

    List<String> followersOf(String id, boolean withPending) {
        List<String> out = new ArrayList<>();
        follows.forEach((follower, map) -> {
            Boolean c = map.get(id);
            if (c != null && (c || withPending)) out.add(follower);
        });
        return out;
    }

    List<String> followingOf(String id, boolean withPending) {
        List<String> out = new ArrayList<>();
        follows.getOrDefault(id, Map.of()).forEach((followed, c) -> {
            if (c || withPending) out.add(followed);
        });
        return out;
    }

    /** Whether the viewer may see something of the owner with this privacy setting. */
    boolean canSee(User viewer, String ownerId, String privacy) {
        if (viewer != null && viewer.id.equals(ownerId)) return true;
        User owner = users.get(ownerId);
        if (owner == null) return false;
        boolean follower = viewer != null && isFollowing(viewer.id, ownerId);
        if (owner.privateAccount && !follower) return false;
        switch (privacy == null ? "public" : privacy) {
            case "public":
                return true;
            case "followers":
                return follower;
            case "close_friends":
                return viewer != null && owner.closeFriends.contains(viewer.id);
            default:
                return false;
        }
    }

    boolean canSeeTrip(User viewer, Trip t) {
        return canSee(viewer, t.ownerId, t.privacy);
    }

    boolean canSeeFootprint(User viewer, Footprint f) {
        if (viewer != null && viewer.id.equals(f.ownerId)) return true;
        Trip t = trips.get(f.tripId);
        return !f.isPrivate && t != null && canSeeTrip(viewer, t) && canSee(viewer, f.ownerId, f.privacy);
    }

    boolean canSeeMedia(User viewer, Media m) {
        if (viewer != null && viewer.id.equals(m.ownerId)) return true;
        Footprint f = m.footprintId == null ? null : footprints.get(m.footprintId);
        return f != null && !m.isPrivate && canSeeFootprint(viewer, f);
    }

    /** A trip's footprints the viewer may see, ordered by date (oldest first). */
    List<Footprint> tripFootprints(User viewer, Trip t) {
        return footprints.values().stream()
                .filter(f -> f.tripId.equals(t.id) && canSeeFootprint(viewer, f))
                .sorted(BY_DATE).collect(Collectors.toList());
    }

    List<Footprint> visibleFootprints(User viewer, Predicate<Footprint> filter) {
        return footprints.values().stream().filter(f -> filter.test(f) && canSeeFootprint(viewer, f))
                .collect(Collectors.toList());
    }

    static final Comparator<Footprint> BY_DATE = Comparator.comparing((Footprint f) -> f.date).thenComparingLong(f -> f.created);
    static final Comparator<Footprint> NEWEST = Comparator.comparingLong((Footprint f) -> f.created).reversed();

    /** The page after the element with id {@code offset} (from the start without one). */
    static <T> List<T> page(List<T> ordered, java.util.function.Function<T, String> id, String offset, int size) {
        int from = 0;
        if (offset != null && !offset.isEmpty()) {
            for (int i = 0; i < ordered.size(); i++) {
                if (offset.equals(id.apply(ordered.get(i)))) {
                    from = i + 1;
                    break;
                }
            }
        }
        return new ArrayList<>(ordered.subList(Math.min(from, ordered.size()), Math.min(from + size, ordered.size())));
    }

    // --- events ----------------------------------------------------------------------------------

    void recordSeens(User viewer, String ids) {
        for (String id : ids.split(",")) {
            Footprint f = footprints.get(id.trim());
            if (f != null && !f.ownerId.equals(viewer.id) && canSeeFootprint(viewer, f)) f.seens.add(viewer.id);
        }
    }

    void addNews(String to, User actor, String kind, String text, String footprintId, String tripId) {
        if (actor != null && actor.id.equals(to)) return;
        News n = new News();
        n.id = String.valueOf(now()); // numeric: the app lists kept news ids unquoted in its SQL
        n.userId = to;
        n.actorId = actor == null ? null : actor.id;
        n.kind = kind;
        n.text = text;
        n.footprintId = footprintId;
        n.tripId = tripId;
        n.created = now();
        news.add(n);
    }

    void deleteFootprint(Footprint f) {
        footprints.remove(f.id);
        for (String file : f.images) media.remove(file);
        comments.values().removeIf(c -> f.id.equals(c.footprintId) || f.images.contains(c.image));
        news.removeIf(n -> f.id.equals(n.footprintId));
    }

    int unreadNews(User u) {
        return (int) news.stream().filter(n -> n.userId.equals(u.id) && n.fresh).count();
    }

    int unreadChats(User u) {
        return (int) messages.stream().filter(m -> m.to.equals(u.id) && !m.read && !m.deletedFor.contains(u.id)).count();
    }

    // --- JSON ------------------------------------------------------------------------------------

    /** Builds an object from key/value pairs, leaving out null values. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String key, Object v) {
        if (v == null) return;
        o.add(key, json(v));
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) v) a.add(json(e));
            return a;
        }
        throw new IllegalArgumentException("No JSON for " + v.getClass());
    }

    String mediaUrl(String filename) {
        return base + "media/" + java.net.URLEncoder.encode(filename, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    }

    JsonObject sizes(String filename) {
        String url = mediaUrl(filename);
        return obj("m_s", obj("url", url), "l", obj("url", url), "xl", obj("url", url));
    }

    int followingState(User viewer, User u) {
        if (viewer == null) return 0;
        if (viewer.id.equals(u.id)) return 7;
        return isFollowing(viewer.id, u.id) ? 1 : isPending(viewer.id, u.id) ? 2 : 3;
    }

    int followerState(User viewer, User u) {
        if (viewer == null) return 0;
        if (viewer.id.equals(u.id)) return 7;
        return isFollowing(u.id, viewer.id) ? 1 : isPending(u.id, viewer.id) ? 2 : 3;
    }

    /** The country code of the smallest place holding this point (a footprint's country, as its map flag shows it), or null. */
    String countryAt(double lat, double lng) {
        List<Places.Place> at = places.at(lat, lng);
        return at.isEmpty() ? null : at.get(0).country_code.toUpperCase(Locale.ROOT);
    }

    /** The countries of the located footprints, each in its footprint's country ({@link #countryAt}). */
    Set<String> countries(Collection<Footprint> fps) {
        Set<String> out = new TreeSet<>();
        for (Footprint f : fps) {
            if (f.lat == null || f.lng == null || f.planned) continue;
            String country = countryAt(f.lat, f.lng);
            if (country != null) out.add(country);
        }
        return out;
    }

    /** A user object as every parser of the app reads one (superset of the names they use). */
    JsonObject userJson(User u, User viewer) {
        boolean own = viewer != null && viewer.id.equals(u.id);
        List<Footprint> fps = visibleFootprints(viewer, f -> f.ownerId.equals(u.id));
        long trips = this.trips.values().stream().filter(t -> t.ownerId.equals(u.id) && canSeeTrip(viewer, t)).count();
        int likes = footprints.values().stream().filter(f -> f.ownerId.equals(u.id)).mapToInt(f -> f.likes.size()).sum();
        int views = footprints.values().stream().filter(f -> f.ownerId.equals(u.id)).mapToInt(f -> f.seens.size()).sum();
        long bookmarks = footprints.values().stream().filter(f -> f.bookmarks.contains(u.id)).count()
                + tripBookmarks.stream().filter(k -> k.startsWith(u.id + "|")).count();
        int countries = countries(fps).size();
        JsonObject o = obj("id", u.id, "user_id", u.id, "name", u.name, "first_name", u.firstName, "profile_url", base + "user/" + u.id,
                "shortest_name", u.firstName != null ? u.firstName : u.name,
                "following_state", followingState(viewer, u), "follower_state", followerState(viewer, u),
                "followers_total", String.valueOf(followersOf(u.id, false).size()),
                "following_total", String.valueOf(followingOf(u.id, false).size()),
                "countries", countries, "countryCount", String.valueOf(countries),
                "stats_trips", String.valueOf(trips), "stats_footprints", String.valueOf(fps.size()),
                "stats_likes", String.valueOf(likes), "stats_views", String.valueOf(views),
                "stats_bookmarks", String.valueOf(bookmarks),
                "bio", u.bio, "tagline", u.tagline, "website", u.website, "homebase", u.homebase,
                "verified", u.verified, "premium", u.premium, "private", u.privateAccount,
                "muted", viewer != null && viewer.muted.contains(u.id));
        if (u.picture != null) {
            JsonObject pic = obj("sizes", sizes(u.picture));
            o.add("picture", pic);
            o.add("user_image", pic.deepCopy());
        }
        if (own) {
            put(o, "email", u.email);
            put(o, "web_token", u.webToken);
            put(o, "birthday", u.birthday);
            o.addProperty("follow_requests", followersOf(u.id, true).size() - followersOf(u.id, false).size());
        }
        return o;
    }

    /** A login/sign-up answer: the user under "user" and flattened at the top. */
    JsonObject sessionJson(User u, String token) {
        JsonObject user = userJson(u, u);
        JsonObject o = user.deepCopy();
        o.add("user", user);
        o.addProperty("access_token", token);
        return o;
    }

    JsonObject tripJson(Trip t, User viewer) {
        User owner = users.get(t.ownerId);
        List<Footprint> fps = tripFootprints(viewer, t);
        List<Footprint> done = fps.stream().filter(f -> !f.planned).collect(Collectors.toList());
        List<Media> files = done.stream().flatMap(f -> f.images.stream()).map(media::get)
                .filter(m -> m != null && canSeeMedia(viewer, m)).collect(Collectors.toList());
        Set<String> countries = countries(done);
        JsonObject transport = new JsonObject();
        double distance = 0;
        for (Map.Entry<String, Double> e : distances(t.id).entrySet()) {
            distance += e.getValue();
            if (!e.getKey().isEmpty()) transport.addProperty(e.getKey(), Math.round(e.getValue()));
        }
        String start = t.startDate != null ? t.startDate : done.isEmpty() ? DATE.format(LocalDate.now(ZoneOffset.UTC)) : done.get(0).date.substring(0, 10);
        JsonObject o = obj("id", t.id, "name", t.name, "description", t.description, "description_default", "",
                "subline", dateRange(t), "date_range", dateRange(t), "sort_date", start, "sort", "DESC",
                "start_date", start, "privacy", t.privacy, "archived", false, "private_link_secret", t.secret,
                "current", isCurrent(t) ? 1 : 0,
                "bookmarked", viewer != null && tripBookmarks.contains(viewer.id + "|" + t.id) ? 1 : 0,
                "route", t.route ? 1 : 0, "count_days", t.countDays ? 1 : 0, "comments_disabled", t.commentsDisabled ? 1 : 0,
                "stats_footprints", String.valueOf(done.size()), "stats_countries", String.valueOf(countries.size()),
                "stats_days", String.valueOf(days(t, start)),
                "stats_photos", String.valueOf(files.stream().filter(m -> "photo".equals(m.type)).count()),
                "stats_videos", String.valueOf(files.stream().filter(m -> "video".equals(m.type)).count()),
                "stats_distance", String.valueOf(Math.round(distance)), "stats_distance_unit", "km",
                "stats_flags", flags(countries), "stats_likes", String.valueOf(fps.stream().mapToInt(f -> f.likes.size()).sum()),
                "stats_country_list", json(new ArrayList<>(countries)).toString(), "stats_transport", transport,
                "picture", t.picture == null ? null : mediaUrl(t.picture), "category_string", categoryString(t.categories),
                "tracker_delay_days", t.trackerDelayDays, "tracker_no_delay_cf", t.trackerNoDelayCf,
                "footprints_total", fps.size(), "user", obj("id", t.ownerId));
        o.add("end_date", t.endDate == null || t.endDate.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(t.endDate));
        if (t.categories != null) {
            try {
                o.add("categories", JsonParser.parseString(t.categories));
            } catch (RuntimeException ignored) {
                // stored as sent; only a JSON text is echoed
            }
        }
        if (owner != null) o.add("users", json(List.of(userJson(owner, viewer))));
        return o;
    }

    static String dateRange(Trip t) {
        if (t.startDate == null) return "";
        return t.endDate == null || t.endDate.isEmpty() ? t.startDate + " –" : t.startDate + " – " + t.endDate;
    }

    static boolean isCurrent(Trip t) {
        try {
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            if (t.startDate == null || LocalDate.parse(t.startDate).isAfter(today)) return false;
            return t.endDate == null || t.endDate.isEmpty() || !LocalDate.parse(t.endDate).isBefore(today);
        } catch (RuntimeException e) {
            return false;
        }
    }

    static long days(Trip t, String start) {
        try {
            LocalDate from = LocalDate.parse(start);
            LocalDate to = t.endDate == null || t.endDate.isEmpty() ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(t.endDate);
            return Math.max(0, ChronoUnit.DAYS.between(from, to) + 1);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String flags(Set<String> codes) {
        StringBuilder sb = new StringBuilder();
        for (String c : codes) {
            if (c.length() != 2) continue;
            sb.appendCodePoint(0x1F1E6 + c.charAt(0) - 'A').appendCodePoint(0x1F1E6 + c.charAt(1) - 'A');
        }
        return sb.toString();
    }

    static String categoryString(String categories) {
        if (categories == null) return "";
        try {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(categories).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonArray()) e.getValue().getAsJsonArray().forEach(v -> out.add(v.getAsString()));
            }
            return String.join(", ", out);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Recorded (not planned) distance of a trip's route in km, by transport name. */
    Map<String, Double> distances(String tripId) {
        Map<String, Double> out = new LinkedHashMap<>();
        Waypoint prev = null;
        for (Waypoint w : routes.getOrDefault(tripId, List.of())) {
            if (w.planned) continue;
            if (prev != null) out.merge(TRANSPORTS.getOrDefault(w.transport, ""), km(prev.lat, prev.lng, w.lat, w.lng), Double::sum);
            prev = w;
        }
        return out;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    JsonObject mediaJson(Media m, User viewer) {
        Footprint f = m.footprintId == null ? null : footprints.get(m.footprintId);
        Trip t = f == null ? null : trips.get(f.tripId);
        long commentsTotal = comments.values().stream().filter(c -> m.filename.equals(c.image)).count();
        JsonObject o = obj("type", m.type, "filename", m.filename, "online", true, "caption", m.caption == null ? "" : m.caption,
                "private", m.isPrivate, "lat", m.lat, "lng", m.lng, "time", m.time,
                "admin", viewer != null && viewer.id.equals(m.ownerId), "footprint", m.footprintId,
                "comments_disabled", t != null && t.commentsDisabled, "sizes", sizes(m.filename),
                "comments_total", commentsTotal, "ratio", m.ratio > 0 ? m.ratio : null);
        return o;
    }

    JsonObject footprintJson(Footprint f, User viewer) {
        Trip t = trips.get(f.tripId);
        User owner = users.get(f.ownerId);
        boolean own = viewer != null && viewer.id.equals(f.ownerId);
        List<Footprint> neighbours = t == null ? List.of() : tripFootprints(viewer, t);
        int index = neighbours.indexOf(f);
        List<JsonObject> images = new ArrayList<>();
        for (String file : f.images) {
            Media m = media.get(file);
            if (m != null && canSeeMedia(viewer, m)) images.add(mediaJson(m, viewer));
        }
        List<Comment> fpComments = comments.values().stream().filter(c -> f.id.equals(c.footprintId)).collect(Collectors.toList());
        List<JsonObject> latest = new ArrayList<>();
        for (Comment c : fpComments.subList(Math.max(0, fpComments.size() - 3), fpComments.size())) {
            User a = users.get(c.authorId);
            latest.add(obj("name", a == null ? "" : a.name, "text", c.text, "isReply", c.parent != null));
        }
        // The places holding its point in its country ({@link #countryAt}: that of the smallest place), smallest first.
        JsonArray places = new JsonArray();
        String country = f.lat == null || f.lng == null ? null : countryAt(f.lat, f.lng);
        if (country != null) for (Places.Place p : this.places.at(f.lat, f.lng)) if (country.equalsIgnoreCase(p.country_code)) places.add(p.box());
        JsonObject location = obj("places", places, "temperature", f.weatherTemp,
                "altitude", f.altitude == null ? null : String.valueOf(f.altitude));
        JsonObject o = obj("id", f.id, "admin", own, "name", f.name, "text", f.text == null ? "" : f.text,
                "lang", "en", "text_dir", "ltr", "images", images, "subline", f.date, "date_utc", f.date, "date_local", f.date,
                "day", day(t, f), "progress", progress(neighbours, f),
                "lat", f.lat, "lng", f.lng, "privacy", f.privacy, "archived", f.archived,
                "private", f.isPrivate, "planned", f.planned, "hide_on_map", f.hideOnMap, "weather_icon", f.weatherIcon,
                "weather_temperature", f.weatherTemp, "altitude", f.altitude, "full_day", f.fullDay ? 1 : 0,
                "location", location, "likes_total", f.likes.size(), "liked", viewer != null && f.likes.contains(viewer.id),
                "bookmarked", viewer != null && f.bookmarks.contains(viewer.id), "comments_total", fpComments.size(),
                "comments_disabled", t != null && t.commentsDisabled, "translate", !own && f.text != null && !f.text.isEmpty(),
                "push_off", f.pushOff, "placemark", f.placemark, "latest_comments", latest,
                "user_id", f.ownerId, "map", obj("id", f.tripId, "name", t == null ? "" : t.name));
        o.add("ixsatia", f.ixsatia == null ? JsonNull.INSTANCE : new JsonPrimitive(f.ixsatia));
        if (index > 0) o.addProperty("prev", neighbours.get(index - 1).id);
        if (index >= 0 && index < neighbours.size() - 1) o.addProperty("next", neighbours.get(index + 1).id);
        if (own) {
            put(o, "text_private", f.textPrivate);
            o.addProperty("seens", String.valueOf(f.seens.size()));
        }
        if (owner != null) {
            JsonObject u = userJson(owner, viewer);
            u.addProperty("owner", 1);
            o.add("users", json(List.of(u)));
        }
        return o;
    }

    /** The day of its trip {@code f} falls on, the trip's start being day 1; null without dates that compare. */
    static String day(Trip t, Footprint f) {
        if (t != null && t.startDate != null && f.date != null) {
            try {
                return String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(t.startDate), LocalDate.parse(f.date.substring(0, 10))) + 1);
            } catch (RuntimeException ignored) {
                // a date the trip start can't be compared with has no day number
            }
        }
        return null;
    }

    /** Where {@code f} lies among its trip's footprints {@code neighbours} (oldest first): 0 at the first, 1 at the last. */
    static double progress(List<Footprint> neighbours, Footprint f) {
        int index = neighbours.indexOf(f);
        return neighbours.size() > 1 && index >= 0 ? (double) index / (neighbours.size() - 1) : 1.0;
    }

    JsonObject coordinateJson(Footprint f, User viewer) {
        Trip t = trips.get(f.tripId);
        String country = f.lat == null || f.lng == null ? null : countryAt(f.lat, f.lng);
        return obj("id", f.id, "lat", f.lat, "lng", f.lng, "name", f.name == null ? "" : f.name, "icon", f.placemark,
                "planned", f.planned, "date_utc", f.date, "insert_date", formatMillis(f.created), "date_local", f.date,
                "day", day(t, f), "progress", progress(t == null ? List.of() : tripFootprints(viewer, t), f),
                "country_flag", country == null ? null : flags(Set.of(country)));
    }

    JsonObject commentJson(Comment c, User viewer) {
        User author = users.get(c.authorId);
        Footprint f = c.footprintId != null ? footprints.get(c.footprintId)
                : media.containsKey(c.image) ? footprints.get(media.get(c.image).footprintId) : null;
        boolean mine = viewer != null && viewer.id.equals(c.authorId);
        boolean fpOwner = viewer != null && f != null && viewer.id.equals(f.ownerId);
        return obj("id", c.id, "text", c.text, "date", formatMillis(c.created), "parent", c.parent,
                "deletable", mine || fpOwner, "editable", mine, "translatable", !mine,
                "footprint", f == null ? null : f.id, "image", c.image,
                "name", author == null ? "" : author.name, "user", author == null ? null : userJson(author, viewer));
    }

    JsonObject newsJson(News n, User viewer) {
        User actor = n.actorId == null ? null : users.get(n.actorId);
        Footprint f = n.footprintId == null ? null : footprints.get(n.footprintId);
        Trip t = n.tripId == null ? null : trips.get(n.tripId);
        JsonObject link = new JsonObject();
        if (f != null && canSeeFootprint(viewer, f)) {
            link.addProperty("type", "footprint");
            link.add("footprint", footprintJson(f, viewer));
        } else if (t != null && canSeeTrip(viewer, t)) {
            link.addProperty("type", "map");
            link.add("map", tripJson(t, viewer));
        } else if (actor != null) {
            link.addProperty("type", "user");
        }
        if (actor != null) link.add("user", userJson(actor, viewer));
        JsonObject o = obj("id", n.id, "text", n.text, "date", formatMillis(n.created), "icon", n.kind,
                "new", n.fresh, "sticky", false, "link", link);
        if (actor != null && actor.picture != null) o.add("picture", obj("type", "user", "url", mediaUrl(actor.picture)));
        return o;
    }
}
