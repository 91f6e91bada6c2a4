/*
 * Stand-in for the app's own backend server, written for tests and the start command: accounts,
 * profiles, follows, contacts, news, direct messages, search, explore and the feed.
 */
package com.zenvalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvalio.stubserver.StubServer.ApiError;
import com.zenvalio.stubserver.StubServer.Req;
import com.zenvalio.stubserver.Store.Footprint;
import com.zenvalio.stubserver.Store.Message;
import com.zenvalio.stubserver.Store.News;
import com.zenvalio.stubserver.Store.Trip;
import com.zenvalio.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.zenvalio.stubserver.Store.obj;

/** Handlers of the account, social, news, direct-message and feed paths. */
final class UserHandlers {
    private static final int FEED_PAGE = 20;

    private final Store s;

    UserHandlers(Store store) {
        this.s = store;
    }

    void register(StubServer server) {
        server.post("/login", false, this::login);
        server.post("/signup", false, this::signup);
        server.post("/user", true, this::user);
        server.post("/user/profile-picture/upload", true, this::profilePicture);
        server.post("/user/mute", true, this::mute);
        server.post("/user/follow", true, this::follow);
        server.post("/user/unfollow", true, this::unfollow);
        server.post("/user/accept", true, this::accept);
        server.post("/user/decline", true, this::decline);
        server.post("/user/followers/delete", true, this::removeFollower);
        server.post("/user/followers", true, r -> followList(r, true));
        server.post("/user/following", true, r -> followList(r, false));
        server.post("/user/contacts", true, this::contacts);
        server.post("/news", true, this::news);
        server.post("/news/check", true, this::newsCheck);
        server.post("/news/delete", true, this::newsDelete);
        server.post("/direct", true, this::direct);
        server.post("/direct/send", true, this::directSend);
        server.post("/direct/delete", true, this::directDelete);
        server.post("/search", true, this::search);
        server.post("/explore", true, this::explore);
        server.post("/feed", true, this::feed);
        server.post("/premium/purchase", true, this::premiumPurchase);
    }

    // --- accounts --------------------------------------------------------------------------------

    private JsonObject login(Req r) {
        User u;
        if (r.has("facebook_access_token") || r.has("google_access_token")) {
            String key = r.has("facebook_access_token") ? "facebook:" + r.get("facebook_access_token") : "google:" + r.get("google_access_token");
            String id = s.social.get(key);
            if (id == null) return obj("signup_required", 1);
            u = s.users.get(id);
        } else {
            u = s.userByEmail(r.need("user"));
            if (u == null || u.passwordHash == null || !Store.sameHash(u.passwordHash, Store.hashPassword(r.get("password", ""), u.salt))) {
                throw new ApiError("Wrong e-mail address or password");
            }
        }
        return s.sessionJson(u, s.issueToken(u));
    }

    private JsonObject signup(Req r) {
        String facebook = r.has("facebook_access_token") ? "facebook:" + r.get("facebook_access_token") : null;
        String google = r.has("google_access_token") ? "google:" + r.get("google_access_token") : null;
        String social = facebook != null ? facebook : google;
        String email = r.has("email") ? r.get("email").trim() : null;
        if (social != null && s.social.containsKey(social)) throw new ApiError("This account is already registered, please log in");
        if (social == null) {
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("Please enter a valid e-mail address");
            if (r.get("password", "").length() < 6) throw new ApiError("The password needs at least 6 characters");
        }
        if (email != null && s.userByEmail(email) != null) throw new ApiError("An account with this e-mail address already exists");
        User u = new User();
        u.id = s.newId(16);
        u.email = email;
        u.firstName = r.has("firstname") ? r.get("firstname").trim() : null;
        u.lastName = r.has("lastname") ? r.get("lastname").trim() : null;
        String name = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        u.name = !name.isEmpty() ? name : email != null ? email.substring(0, email.indexOf('@')) : "Traveller";
        if (u.firstName == null) u.firstName = u.name;
        if (r.has("password")) {
            u.salt = s.newId(32);
            u.passwordHash = Store.hashPassword(r.get("password"), u.salt);
        }
        u.birthday = r.get("birthday");
        u.source = r.get("source");
        u.webToken = s.newId(40);
        u.created = s.now();
        s.users.put(u.id, u);
        if (social != null) s.social.put(social, u.id);
        return s.sessionJson(u, s.issueToken(u));
    }

    private JsonObject user(Req r) {
        User u = s.user(r.has("user") ? r.get("user") : r.viewer.id);
        boolean own = u == r.viewer;
        if (own && r.has("device_token")) {
            u.deviceToken = r.get("device_token");
            u.deviceNotifications = "on".equals(r.get("device_notifications"));
        }
        JsonObject user = s.userJson(u, r.viewer);
        List<JsonElement> maps = new ArrayList<>();
        s.trips.values().stream().filter(t -> t.ownerId.equals(u.id) && s.canSeeTrip(r.viewer, t))
                .sorted(Comparator.comparingLong((Trip t) -> t.created).reversed())
                .forEach(t -> maps.add(s.tripJson(t, r.viewer)));
        JsonObject o = user.deepCopy();
        user.add("maps", Store.json(maps));
        if (own) user.addProperty("show_rating", false);
        o.add("user", user);
        return o;
    }

    private JsonObject profilePicture(Req r) {
        StubServer.FilePart file = r.files.get("file");
        if (file == null || file.bytes.length == 0) throw new ApiError("No picture received");
        r.viewer.picture = FootprintHandlers.storeFile(s, r.viewer, file, "photo").filename;
        return obj();
    }

    private JsonObject mute(Req r) {
        User u = s.user(r.need("user"));
        if ("unmute".equals(r.get("action"))) r.viewer.muted.remove(u.id);
        else r.viewer.muted.add(u.id);
        return obj("muted", r.viewer.muted.contains(u.id));
    }

    // --- follows ---------------------------------------------------------------------------------

    private JsonObject follow(Req r) {
        User u = s.user(r.need("user"));
        if (u == r.viewer) throw new ApiError("You can't follow yourself");
        Map<String, Boolean> mine = s.follows.computeIfAbsent(r.viewer.id, k -> new LinkedHashMap<>());
        if (!mine.containsKey(u.id)) {
            mine.put(u.id, !u.privateAccount);
            if (u.privateAccount) s.addNews(u.id, r.viewer, "follow_request", r.viewer.name + " wants to follow you", null, null);
            else s.addNews(u.id, r.viewer, "follow", r.viewer.name + " started following you", null, null);
        }
        return obj("confirmed", mine.get(u.id) ? 1 : 0);
    }

    private JsonObject unfollow(Req r) {
        User u = s.user(r.need("user"));
        s.follows.getOrDefault(r.viewer.id, new LinkedHashMap<>()).remove(u.id);
        return obj();
    }

    private JsonObject accept(Req r) {
        User u = s.user(r.need("user"));
        if (!s.isPending(u.id, r.viewer.id)) throw new ApiError("There is no follow request from " + u.name);
        s.follows.get(u.id).put(r.viewer.id, true);
        s.news.removeIf(n -> n.userId.equals(r.viewer.id) && u.id.equals(n.actorId) && "follow_request".equals(n.kind));
        s.addNews(u.id, r.viewer, "follow_accepted", r.viewer.name + " accepted your follow request", null, null);
        return obj();
    }

    private JsonObject decline(Req r) {
        User u = s.user(r.need("user"));
        if (!s.isPending(u.id, r.viewer.id)) throw new ApiError("There is no follow request from " + u.name);
        s.follows.get(u.id).remove(r.viewer.id);
        s.news.removeIf(n -> n.userId.equals(r.viewer.id) && u.id.equals(n.actorId) && "follow_request".equals(n.kind));
        return obj();
    }

    private JsonObject removeFollower(Req r) {
        User u = s.user(r.need("user"));
        s.follows.getOrDefault(u.id, new LinkedHashMap<>()).remove(r.viewer.id);
        return obj();
    }

    /** Followers or followed accounts, 30 a page; one's own lists also hold pending requests. */
    private JsonObject followList(Req r, boolean followers) {
        User u = s.user(r.has("user") ? r.get("user") : r.viewer.id);
        boolean own = u == r.viewer;
        if (!own && u.privateAccount && !s.isFollowing(r.viewer.id, u.id)) return obj("users", new JsonArray());
        List<String> ids = followers ? s.followersOf(u.id, own) : s.followingOf(u.id, own);
        int size = Math.max(1, r.getInt("items_per_page", 30));
        int page = Math.max(1, r.getInt("page", 1));
        JsonArray out = new JsonArray();
        for (String id : ids.subList(Math.min(ids.size(), (page - 1) * size), Math.min(ids.size(), page * size))) {
            JsonObject o = s.userJson(s.users.get(id), r.viewer);
            // "confirmed": 0 marks a request to answer (the app offers accept/decline); one's own request in the
            // following list is not one, its following_state 2 tells it is pending.
            o.addProperty("confirmed", !followers || s.isFollowing(id, u.id) ? 1 : 0);
            out.add(o);
        }
        return obj("users", out);
    }

    /** Matches uploaded address-book e-mails against accounts. */
    private JsonObject contacts(Req r) {
        Set<String> emails = new HashSet<>();
        try {
            for (JsonElement c : JsonParser.parseString(r.get("contacts", "[]")).getAsJsonArray()) {
                JsonElement list = c.getAsJsonObject().get("emails");
                if (list != null && list.isJsonArray()) list.getAsJsonArray().forEach(e -> emails.add(e.getAsString().trim().toLowerCase(Locale.ROOT)));
            }
        } catch (RuntimeException e) {
            throw new ApiError("The contact list could not be read");
        }
        JsonArray out = new JsonArray();
        for (User u : s.users.values()) {
            if (u == r.viewer || u.email == null || !emails.contains(u.email.toLowerCase(Locale.ROOT))) continue;
            JsonObject o = s.userJson(u, r.viewer);
            o.addProperty("confirmed", 1);
            out.add(o);
        }
        return obj("users", out);
    }

    // --- news ------------------------------------------------------------------------------------

    private List<News> newsOf(User u) {
        List<News> out = s.news.stream().filter(n -> n.userId.equals(u.id)).collect(Collectors.toList());
        out.sort(Comparator.comparingLong((News n) -> n.created).reversed());
        return out.subList(0, Math.min(out.size(), 50));
    }

    private JsonObject news(Req r) {
        JsonArray out = new JsonArray();
        for (News n : newsOf(r.viewer)) {
            out.add(s.newsJson(n, r.viewer));
            n.fresh = false;
        }
        return obj("news", out, "new", 0);
    }

    private JsonObject newsCheck(Req r) {
        JsonArray out = new JsonArray();
        for (News n : newsOf(r.viewer)) if (n.fresh) out.add(s.newsJson(n, r.viewer));
        return obj("new", s.unreadNews(r.viewer), "news", out);
    }

    private JsonObject newsDelete(Req r) {
        String id = r.need("id");
        if (!s.news.removeIf(n -> n.id.equals(id) && n.userId.equals(r.viewer.id))) throw new ApiError("This news item no longer exists");
        return obj();
    }

    // --- premium ---------------------------------------------------------------------------------

    /** No store can vouch for a purchase here: the answer is the account's premium flag as it is. */
    private JsonObject premiumPurchase(Req r) {
        r.need("purchase_token");
        return obj("premium", r.viewer.premium);
    }

    // --- direct messages -------------------------------------------------------------------------

    private boolean between(Message m, String a, String b) {
        return (m.from.equals(a) && m.to.equals(b)) || (m.from.equals(b) && m.to.equals(a));
    }

    private String other(Message m, User viewer) {
        return m.from.equals(viewer.id) ? m.to : m.from;
    }

    private JsonObject messageJson(Message m, User viewer, boolean showDate) {
        return obj("id", m.id, "text", m.text, "timestamp", m.ts, "showDate", showDate,
                "self", m.from.equals(viewer.id), "unread", m.to.equals(viewer.id) && !m.read);
    }

    /** A conversation's messages, newest first, with showDate on the first message of each day. */
    private JsonArray messagesJson(List<Message> newestFirst, User viewer) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < newestFirst.size(); i++) {
            Message m = newestFirst.get(i);
            boolean showDate = i == newestFirst.size() - 1 || newestFirst.get(i + 1).ts / 86400 != m.ts / 86400;
            out.add(messageJson(m, viewer, showDate));
        }
        return out;
    }

    private JsonObject direct(Req r) {
        User me = r.viewer;
        List<Message> mine = s.messages.stream().filter(m -> (m.from.equals(me.id) || m.to.equals(me.id)) && !m.deletedFor.contains(me.id))
                .sorted(Comparator.comparingLong((Message m) -> m.ts).reversed()).collect(Collectors.toList());
        long latest = mine.isEmpty() ? Math.max(1, s.lastMessageTs) : mine.get(0).ts;
        long offset = r.has("offsetTimestamp") ? Long.parseLong(r.get("offsetTimestamp")) : Long.MAX_VALUE;
        JsonArray inbox = new JsonArray();
        JsonArray markAsRead = new JsonArray();
        String action = r.get("action", "inbox");
        if ("chat".equals(action) || ("refresh".equals(action) && r.has("chat"))) {
            User other = s.user(r.need("chat"));
            for (Message m : mine) {
                if (m.to.equals(me.id) && m.from.equals(other.id) && !m.read) {
                    m.read = true;
                    markAsRead.add(String.valueOf(m.id));
                }
            }
        }
        if ("inbox".equals(action)) {
            Map<String, Message> last = new LinkedHashMap<>();
            for (Message m : mine) if (m.ts < offset) last.putIfAbsent(other(m, me), m);
            int n = 0;
            for (Map.Entry<String, Message> e : last.entrySet()) {
                if (n++ >= r.getInt("pageSize", 20)) break;
                inbox.add(obj("user", s.userJson(s.users.get(e.getKey()), me), "messages", messagesJson(List.of(e.getValue()), me)));
            }
        } else if ("chat".equals(action)) {
            User other = s.user(r.get("chat"));
            List<Message> chat = mine.stream().filter(m -> between(m, me.id, other.id) && m.ts < offset)
                    .limit(r.getInt("pageSize", 25)).collect(Collectors.toList());
            inbox.add(obj("user", s.userJson(other, me), "messages", messagesJson(chat, me)));
        } else if ("refresh".equals(action)) {
            long since = r.has("latestTimestamp") ? Long.parseLong(r.get("latestTimestamp")) : 0;
            Map<String, List<Message>> byUser = new LinkedHashMap<>();
            for (Message m : mine) if (m.ts > since && !m.from.equals(me.id)) byUser.computeIfAbsent(m.from, k -> new ArrayList<>()).add(m);
            byUser.forEach((id, list) -> inbox.add(obj("user", s.userJson(s.users.get(id), me), "messages", messagesJson(list, me))));
        } else {
            throw new ApiError("Unknown action " + action);
        }
        return obj("inbox", inbox, "markAsRead", markAsRead, "latestTimestamp", latest, "unread", s.unreadChats(me));
    }

    private JsonObject directSend(Req r) {
        User other = s.user(r.need("chat"));
        if (other == r.viewer) throw new ApiError("You can't write to yourself");
        String text = r.get("text", "").trim();
        if (text.isEmpty()) throw new ApiError("The message is empty");
        Message m = new Message();
        m.id = ++s.lastMessageId;
        // strictly increasing seconds, so "newer than latestTimestamp" never misses a message
        m.ts = Math.max(System.currentTimeMillis() / 1000, s.lastMessageTs + 1);
        s.lastMessageTs = m.ts;
        m.from = r.viewer.id;
        m.to = other.id;
        m.text = text;
        s.messages.add(m);
        return obj("inbox", List.of(obj("user", s.userJson(other, r.viewer), "messages", List.of(messageJson(m, r.viewer, true)))),
                "latestTimestamp", m.ts, "unread", s.unreadChats(r.viewer));
    }

    private JsonObject directDelete(Req r) {
        User other = s.user(r.need("chat"));
        for (Message m : s.messages) if (between(m, r.viewer.id, other.id)) m.deletedFor.add(r.viewer.id);
        return obj("unread", s.unreadChats(r.viewer));
    }

    // --- search, explore, feed -------------------------------------------------------------------

    private static boolean matches(String query, String... texts) {
        String q = query.toLowerCase(Locale.ROOT);
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    private JsonObject search(Req r) {
        String q = r.get("query", "").trim();
        String type = r.get("type", "people");
        List<JsonElement> trips = new ArrayList<>();
        switch (type) {
            case "people": {
                List<JsonElement> users = new ArrayList<>();
                for (User u : s.users.values()) if (!q.isEmpty() && matches(q, u.name, u.email, u.homebase)) users.add(s.userJson(u, r.viewer));
                return obj("users", users);
            }
            case "trips":
                for (Trip t : s.trips.values()) if (!q.isEmpty() && matches(q, t.name, t.description) && s.canSeeTrip(r.viewer, t)) trips.add(s.tripJson(t, r.viewer));
                return obj("trips", trips);
            case "profile": {
                User u = s.user(r.has("user") ? r.get("user") : r.viewer.id);
                for (Trip t : s.trips.values()) {
                    if (t.ownerId.equals(u.id) && matches(q, t.name, t.description) && s.canSeeTrip(r.viewer, t)) trips.add(s.tripJson(t, r.viewer));
                }
                List<JsonElement> fps = new ArrayList<>();
                for (Footprint f : s.visibleFootprints(r.viewer, f -> f.ownerId.equals(u.id) && matches(q, f.name, f.text))) {
                    fps.add(s.footprintJson(f, r.viewer));
                }
                return obj("trips", trips, "footprints", fps);
            }
            default:
                throw new ApiError("Unknown search type " + type);
        }
    }

    private JsonObject explore(Req r) {
        Set<String> removed = new HashSet<>();
        r.params.forEach((k, v) -> {
            if (k.startsWith("removed_users[")) removed.add(v);
        });
        List<Trip> others = s.trips.values().stream()
                .filter(t -> !t.ownerId.equals(r.viewer.id) && !removed.contains(t.ownerId) && s.canSeeTrip(r.viewer, t)
                        && !s.tripFootprints(r.viewer, t).isEmpty())
                .sorted(Comparator.comparingLong((Trip t) -> t.created).reversed()).collect(Collectors.toList());
        JsonArray recent = new JsonArray();
        JsonArray current = new JsonArray();
        for (Trip t : others) {
            List<Footprint> fps = s.tripFootprints(r.viewer, t);
            User owner = s.users.get(t.ownerId);
            JsonObject o = s.tripJson(t, r.viewer);
            String image = firstImage(fps);
            o.addProperty("user_string", owner.name);
            o.addProperty("exsub", fps.size() + " footprints");
            if (image != null) o.addProperty("expic", image);
            if (!o.has("picture") && image != null) o.addProperty("picture", image);
            JsonArray shorts = new JsonArray();
            for (Footprint f : fps.subList(Math.max(0, fps.size() - 2), fps.size())) {
                shorts.add(obj("id", f.id, "image", firstImage(List.of(f))));
            }
            o.add("footprints", shorts);
            if (recent.size() < 10) recent.add(o);
            if (Store.isCurrent(t)) current.add(o.deepCopy());
        }
        Map<Places.Place, Integer> counts = new LinkedHashMap<>();
        for (Footprint f : s.visibleFootprints(r.viewer, f -> f.lat != null && !f.ownerId.equals(r.viewer.id))) {
            for (Places.Place p : s.places.at(f.lat, f.lng)) if ("city".equals(p.type)) counts.merge(p, 1, Integer::sum);
        }
        JsonArray places = new JsonArray();
        counts.entrySet().stream().sorted(Map.Entry.<Places.Place, Integer>comparingByValue().reversed()).limit(4)
                .forEach(e -> places.add(e.getKey().box()));
        JsonArray lists = new JsonArray();
        if (recent.size() > 0) lists.add(obj("name", "recent", "trips", recent));
        // Travellers the viewer does not follow yet, and a teaser card for the newest trip with a picture.
        JsonArray suggested = new JsonArray();
        for (User u : s.users.values()) {
            if (suggested.size() < 10 && s.followingState(r.viewer, u) == 3 && !removed.contains(u.id)) suggested.add(s.userJson(u, r.viewer));
        }
        JsonObject teaser = null;
        for (JsonElement e : recent) {
            JsonObject t = e.getAsJsonObject();
            if (teaser == null && t.has("expic")) teaser = obj("type", "webview", "url", s.base + "trips/" + t.get("id").getAsString(),
                    "background", "#FF0E86B5", "height", 120, "image", t.get("expic").getAsString());
        }
        return obj("feature_lists", lists, "currently_traveling", current, "explore_places", places,
                "suggested_people", suggested, "teaser", teaser);
    }

    private String firstImage(List<Footprint> fps) {
        for (Footprint f : fps) {
            for (String file : f.images) {
                Store.Media m = s.media.get(file);
                if (m != null && "photo".equals(m.type) && !m.isPrivate) return s.mediaUrl(file);
            }
        }
        return null;
    }

    /** Footprints of the viewer and of the accounts the viewer follows, newest first. */
    private JsonObject feed(Req r) {
        User me = r.viewer;
        Set<String> authors = new HashSet<>(s.followingOf(me.id, false));
        authors.removeAll(me.muted);
        authors.add(me.id);
        List<Footprint> all = s.visibleFootprints(me, f -> authors.contains(f.ownerId) && !f.planned && !f.archived);
        all.sort(Store.NEWEST);
        JsonArray out = new JsonArray();
        for (Footprint f : Store.page(all, f -> f.id, r.get("offset"), FEED_PAGE)) out.add(s.footprintJson(f, me));
        JsonArray current = new JsonArray();
        for (Trip t : s.trips.values()) {
            if (authors.contains(t.ownerId) && !t.ownerId.equals(me.id) && Store.isCurrent(t) && s.canSeeTrip(me, t)) current.add(s.tripJson(t, me));
        }
        return obj("footprints", out, "current_trips", current, "unread_news", s.unreadNews(me), "unread_chats", s.unreadChats(me));
    }
}
