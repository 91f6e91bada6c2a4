/*
 * Stand-in for the app's own backend server, written for tests and the start command:
 * footprints, their attachments (chunked upload, captions, order), comments, likes, "seen by"
 * and the place explorer.
 */
package com.zenvalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvalio.stubserver.StubServer.ApiError;
import com.zenvalio.stubserver.StubServer.FilePart;
import com.zenvalio.stubserver.StubServer.Req;
import com.zenvalio.stubserver.Store.Comment;
import com.zenvalio.stubserver.Store.Footprint;
import com.zenvalio.stubserver.Store.Media;
import com.zenvalio.stubserver.Store.Trip;
import com.zenvalio.stubserver.Store.User;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.zenvalio.stubserver.Store.obj;

/** Handlers of the footprint, attachment, comment, like and place paths. */
final class FootprintHandlers {
    private static final int PAGE = 30;
    private static final long CHUNK_EXPIRY_MS = 45 * 60 * 1000L;
    private static final Set<String> TYPES = Set.of("photo", "video", "gpx", "pdf");

    private final Store s;

    FootprintHandlers(Store store) {
        this.s = store;
    }

    void register(StubServer server) {
        server.post("/footprint/new", true, this::create);
        server.post("/footprint/edit", true, this::edit);
        server.post("/footprint/delete", true, this::delete);
        server.post("/footprint", true, this::one);
        server.post("/footprints", true, this::list);
        server.post("/footprint/translate", true, this::translate);
        server.post("/footprint/like", true, this::like);
        server.post("/footprint/image/upload/chunked", true, this::chunk);
        server.post("/image/caption", true, this::caption);
        server.post("/image/make-primary", true, this::makePrimary);
        server.post("/comments", true, this::comments);
        server.post("/comment", true, this::comment);
        server.post("/comment/edit", true, this::commentEdit);
        server.post("/comment/delete", true, this::commentDelete);
        server.post("/comment/translate", true, this::commentTranslate);
        server.ktor("/footprint/likes", this::likes);
        server.ktor("/footprint/seen", this::seen);
        server.ktor("/explore/place", this::explorePlace);
    }

    // --- files -----------------------------------------------------------------------------------

    /** Keeps an uploaded file under a new name; it is served at /media/NAME. */
    static Media storeFile(Store s, User owner, FilePart part, String type) {
        String ext = "";
        int dot = part.filename == null ? -1 : part.filename.lastIndexOf('.');
        if (dot >= 0 && part.filename.length() - dot <= 6) ext = part.filename.substring(dot).toLowerCase(Locale.ROOT);
        if (ext.isEmpty()) ext = Map.of("photo", ".jpg", "video", ".mp4", "gpx", ".gpx", "pdf", ".pdf").getOrDefault(type, ".bin");
        return storeBytes(s, owner, s.newId(24) + ext, part.bytes, type);
    }

    static Media storeBytes(Store s, User owner, String filename, byte[] bytes, String type) {
        Media m = new Media();
        m.filename = filename;
        m.ownerId = owner.id;
        m.type = type;
        m.bytes = bytes;
        m.created = s.now();
        String ext = filename.substring(filename.lastIndexOf('.') + 1);
        m.contentType = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "mp4", "video/mp4", "mov", "video/quicktime", "gpx", "application/gpx+xml",
                "pdf", "application/pdf").getOrDefault(ext, "application/octet-stream");
        if ("photo".equals(type)) {
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                if (img != null && img.getHeight() > 0) m.ratio = (double) img.getWidth() / img.getHeight();
            } catch (Exception ignored) {
                // not a readable picture: no ratio
            }
        }
        s.media.put(filename, m);
        return m;
    }

    /** Joins the chunks of one attachment, keyed by (user, file name, type). */
    private JsonObject chunk(Req r) {
        FilePart part = r.files.get("file");
        if (part == null) throw new ApiError("No file received");
        String type = r.get("type", "photo");
        if (!TYPES.contains(type)) throw new ApiError("Unknown attachment type " + type);
        int chunk = r.getInt("chunk", 1);
        String key = r.viewer.id + "|" + part.filename + "|" + type;
        long now = System.currentTimeMillis();
        Store.Upload up = s.uploads.get(key);
        if (chunk == 1) {
            up = new Store.Upload();
            up.first = now;
            s.uploads.put(key, up);
        }
        if (up == null || up.next != chunk || now - up.first > CHUNK_EXPIRY_MS) {
            s.uploads.remove(key);
            JsonObject o = StubServer.error("The upload was interrupted, please try again");
            o.addProperty("restart", true);
            return o;
        }
        up.data.writeBytes(part.bytes);
        up.next++;
        up.touched = now;
        if (!"1".equals(r.get("EOF"))) return obj();
        s.uploads.remove(key);
        Media m = storeFile(s, r.viewer, new FilePart(part.filename, up.data.toByteArray()), type);
        return obj("temp_filename", m.filename);
    }

    private JsonObject caption(Req r) {
        Media m = ownMedia(r.viewer, r.need("image"));
        m.caption = r.get("caption", "");
        return obj();
    }

    /** Moves the image to the front of its footprint's list. */
    private JsonObject makePrimary(Req r) {
        Media m = ownMedia(r.viewer, r.need("filename"));
        Footprint f = m.footprintId == null ? null : s.footprints.get(m.footprintId);
        if (f == null) throw new ApiError("The image is not part of a footprint");
        f.images.remove(m.filename);
        f.images.add(0, m.filename);
        return obj();
    }

    private Media ownMedia(User viewer, String filename) {
        Media m = s.media.get(filename);
        if (m == null) throw ApiError.notFound("Image");
        if (!m.ownerId.equals(viewer.id)) throw ApiError.forbidden();
        return m;
    }

    // --- footprints ------------------------------------------------------------------------------

    private JsonObject create(Req r) {
        if (r.has("footprint")) return edit(r);
        if (r.has("local_id")) {
            for (Footprint f : s.footprints.values()) {
                if (f.ownerId.equals(r.viewer.id) && r.get("local_id").equals(f.localId)) {
                    apply(r, f);
                    return obj("footprint", s.footprintJson(f, r.viewer));
                }
            }
        }
        Footprint f = new Footprint();
        f.id = s.newId(24);
        f.localId = r.get("local_id");
        f.ownerId = r.viewer.id;
        f.created = s.now();
        apply(r, f);
        s.footprints.put(f.id, f);
        Trip t = s.trips.get(f.tripId);
        if (!f.planned) {
            for (String follower : s.followersOf(r.viewer.id, false)) {
                if (s.canSeeFootprint(s.users.get(follower), f)) {
                    s.addNews(follower, r.viewer, "footprint", r.viewer.name + " added a footprint to " + t.name, f.id, t.id);
                }
            }
        }
        return obj("footprint", s.footprintJson(f, r.viewer));
    }

    private JsonObject edit(Req r) {
        Footprint f = s.ownFootprint(r.viewer, r.need("footprint"));
        apply(r, f);
        return obj("footprint", s.footprintJson(f, r.viewer));
    }

    /** Applies the footprint form; the attachment list replaces the old one. */
    private void apply(Req r, Footprint f) {
        String tripId = r.has("map") ? r.get("map") : f.tripId;
        if (tripId == null) throw new ApiError("Please choose a trip for this footprint");
        Trip t = s.ownTrip(r.viewer, tripId);
        String privacy = r.get("privacy", f.privacy);
        if (!Set.of("public", "followers", "close_friends", "private").contains(privacy)) throw new ApiError("Unknown privacy setting " + privacy);
        List<String> files = new ArrayList<>();
        for (int i = 0; r.params.containsKey("images[" + i + "]"); i++) {
            String name = r.get("images[" + i + "]");
            Media m = s.media.get(name);
            if (m == null || !m.ownerId.equals(r.viewer.id) || (m.footprintId != null && !m.footprintId.equals(f.id))) {
                throw new ApiError("Attachment " + (i + 1) + " was not uploaded, please try again");
            }
            files.add(name);
        }
        Double lat = r.getDouble("lat"), lng = r.getDouble("lng");
        if (lat != null && lng != null) {
            f.lat = lat;
            f.lng = lng;
        }
        f.tripId = t.id;
        if (r.params.containsKey("name")) f.name = r.get("name");
        if (r.params.containsKey("text")) f.text = r.get("text");
        if (r.params.containsKey("text_private")) f.textPrivate = r.get("text_private");
        f.privacy = privacy;
        if (r.has("archived")) f.archived = r.flag("archived");
        if (r.params.containsKey("ixsatia")) {
            int v = r.getInt("ixsatia", Integer.MIN_VALUE);
            f.ixsatia = v == Integer.MIN_VALUE ? null : v;
        }
        f.placemark = r.get("placemark", f.placemark);
        if (r.has("private")) f.isPrivate = r.flag("private");
        if (r.has("planned")) f.planned = r.flag("planned");
        if (r.has("hide_on_map")) f.hideOnMap = r.flag("hide_on_map");
        if (r.has("weather_icon")) f.weatherIcon = r.get("weather_icon");
        if (r.has("weather_temperature")) f.weatherTemp = r.get("weather_temperature");
        if (r.has("altitude")) f.altitude = r.getInt("altitude", 0);
        if (r.has("full_day")) f.fullDay = r.flag("full_day");
        if (r.has("push_off")) f.pushOff = r.flag("push_off");
        f.date = r.has("date") ? parseDate(r.get("date"), f.date) : f.date;
        if (f.date == null) f.date = Store.formatMillis(System.currentTimeMillis());
        for (String old : f.images) {
            if (!files.contains(old)) {
                s.media.remove(old);
                s.comments.values().removeIf(c -> old.equals(c.image));
            }
        }
        f.images.clear();
        for (String name : files) {
            Media m = s.media.get(name);
            m.footprintId = f.id;
            if (r.params.containsKey("captions[" + name + "]")) m.caption = r.get("captions[" + name + "]");
            if (r.has("image_private_flags[" + name + "]")) m.isPrivate = r.flag("image_private_flags[" + name + "]");
            String loc = r.get("image_locations[" + name + "]");
            if (loc != null && loc.contains(",")) {
                try {
                    m.lat = Double.parseDouble(loc.split(",")[0].trim());
                    m.lng = Double.parseDouble(loc.split(",")[1].trim());
                } catch (NumberFormatException ignored) {
                    // an unreadable location is left out
                }
            }
            if (r.has("image_timestamps[" + name + "]")) {
                try {
                    m.time = Long.parseLong(r.get("image_timestamps[" + name + "]").trim());
                } catch (NumberFormatException ignored) {
                    // an unreadable time is left out
                }
            }
            f.images.add(name);
        }
    }

    private static String parseDate(String text, String fallback) {
        String v = text.trim().replace('T', ' ');
        try {
            return Store.DATE_TIME.format(LocalDateTime.parse(v.length() == 16 ? v + ":00" : v, Store.DATE_TIME));
        } catch (DateTimeParseException e) {
            try {
                return Store.DATE_TIME.format(LocalDate.parse(v.substring(0, Math.min(10, v.length()))).atStartOfDay());
            } catch (DateTimeParseException e2) {
                return fallback;
            }
        }
    }

    private JsonObject delete(Req r) {
        s.deleteFootprint(s.ownFootprint(r.viewer, r.need("footprint")));
        return obj();
    }

    /** One footprint, with its trip; no "footprint" when it is gone or hidden. */
    private JsonObject one(Req r) {
        Footprint f = s.footprints.get(r.need("footprint"));
        if (f == null || !s.canSeeFootprint(r.viewer, f)) return obj();
        JsonObject o = s.footprintJson(f, r.viewer);
        o.add("map", s.tripJson(s.trips.get(f.tripId), r.viewer));
        return obj("footprint", o);
    }

    /** Footprints of a trip (first page carries the trip) or of a user, 30 a page after "offset". */
    private JsonObject list(Req r) {
        String offset = r.get("offset");
        JsonArray out = new JsonArray();
        if (r.has("map")) {
            Trip t = s.trip(r.get("map"));
            if (!s.canSeeTrip(r.viewer, t)) throw ApiError.notFound("Trip");
            String sort = "ASC".equalsIgnoreCase(r.get("sort")) ? "ASC" : "DESC";
            List<Footprint> fps = s.tripFootprints(r.viewer, t);
            if (sort.equals("DESC")) java.util.Collections.reverse(fps);
            for (Footprint f : Store.page(fps, f -> f.id, offset, PAGE)) out.add(s.footprintJson(f, r.viewer));
            JsonObject o = obj("footprints", out, "sort", sort, "trigger_categories", false);
            if (offset == null || offset.isEmpty()) o.add("map", s.tripJson(t, r.viewer));
            return o;
        }
        User u = s.user(r.has("user") ? r.get("user") : r.viewer.id);
        List<Footprint> fps = s.visibleFootprints(r.viewer, f -> f.ownerId.equals(u.id));
        fps.sort(Store.BY_DATE.reversed());
        for (Footprint f : Store.page(fps, f -> f.id, offset, PAGE)) out.add(s.footprintJson(f, r.viewer));
        return obj("footprints", out);
    }

    /** No translation service here: the text comes back as written. */
    private JsonObject translate(Req r) {
        Footprint f = visible(r, r.need("footprint"));
        return obj("text", f.text == null ? "" : f.text);
    }

    private Footprint visible(Req r, String id) {
        Footprint f = s.footprint(id);
        if (!s.canSeeFootprint(r.viewer, f)) throw ApiError.notFound("Footprint");
        return f;
    }

    private JsonObject like(Req r) {
        Footprint f = visible(r, r.need("footprint"));
        if ("unlike".equals(r.get("action"))) {
            f.likes.remove(r.viewer.id);
        } else if (f.likes.add(r.viewer.id)) {
            s.addNews(f.ownerId, r.viewer, "like", r.viewer.name + " likes your footprint " + label(f), f.id, f.tripId);
        }
        return obj("likes_total", f.likes.size(), "liked", f.likes.contains(r.viewer.id));
    }

    private static String label(Footprint f) {
        return f.name == null || f.name.isEmpty() ? "" : "\"" + f.name + "\"";
    }

    private JsonObject likes(Req r) {
        Footprint f = visible(r, r.need("footprint"));
        List<String> ids = new ArrayList<>(f.likes);
        int page = Math.max(1, r.getInt("page", 1));
        JsonArray users = new JsonArray();
        for (String id : ids.subList(Math.min(ids.size(), (page - 1) * PAGE), Math.min(ids.size(), page * PAGE))) {
            users.add(s.userJson(s.users.get(id), r.viewer));
        }
        return obj("users", users, "users_count", ids.size());
    }

    /** Who has seen a footprint; accounts the viewer may not see are only counted. */
    private JsonObject seen(Req r) {
        Footprint f = visible(r, r.need("footprint"));
        List<User> listed = new ArrayList<>();
        int hidden = 0;
        for (String id : f.seens) {
            User u = s.users.get(id);
            if (u == null) continue;
            if (u.privateAccount && !u.id.equals(r.viewer.id) && !s.isFollowing(r.viewer.id, u.id) && !s.isFollowing(u.id, r.viewer.id)) hidden++;
            else listed.add(u);
        }
        int page = Math.max(1, r.getInt("page", 1));
        JsonArray users = new JsonArray();
        for (User u : listed.subList(Math.min(listed.size(), (page - 1) * PAGE), Math.min(listed.size(), page * PAGE))) {
            users.add(s.userJson(u, r.viewer));
        }
        return obj("users", users, "users_list_count", listed.size(), "users_private_count", hidden);
    }

    // --- comments --------------------------------------------------------------------------------

    /** The footprint a comment call is about: by id, or the footprint of an image file. */
    private Footprint target(Req r) {
        if (r.has("image")) {
            Media m = s.media.get(r.get("image"));
            if (m == null || m.footprintId == null || !s.canSeeMedia(r.viewer, m)) throw ApiError.notFound("Image");
            return s.footprint(m.footprintId);
        }
        return visible(r, r.need("footprint"));
    }

    private List<Comment> commentsOf(Footprint f, String image) {
        return s.comments.values().stream()
                .filter(c -> image != null ? image.equals(c.image) : f.id.equals(c.footprintId))
                .collect(Collectors.toList());
    }

    private JsonObject comments(Req r) {
        Footprint f = target(r);
        JsonArray out = new JsonArray();
        for (Comment c : commentsOf(f, r.has("image") ? r.get("image") : null)) out.add(s.commentJson(c, r.viewer));
        return obj("comments", out);
    }

    private JsonObject comment(Req r) {
        Footprint f = target(r);
        Trip t = s.trips.get(f.tripId);
        if (t != null && t.commentsDisabled && !f.ownerId.equals(r.viewer.id)) throw new ApiError("Comments are turned off for this trip");
        String text = r.get("text", "").trim();
        if (text.isEmpty()) throw new ApiError("The comment is empty");
        String image = r.has("image") ? r.get("image") : null;
        Comment parent = null;
        if (r.has("parent")) {
            parent = s.comments.get(r.get("parent"));
            if (parent == null || !commentsOf(f, image).contains(parent)) throw ApiError.notFound("Comment");
        }
        Comment c = new Comment();
        c.id = s.newId(16);
        c.footprintId = image == null ? f.id : null;
        c.image = image;
        c.parent = parent == null ? null : parent.id;
        c.authorId = r.viewer.id;
        c.text = text;
        c.created = s.now();
        s.comments.put(c.id, c);
        s.addNews(f.ownerId, r.viewer, "comment", r.viewer.name + " commented on your footprint " + label(f) + ": " + text, f.id, f.tripId);
        if (parent != null && !parent.authorId.equals(f.ownerId)) {
            s.addNews(parent.authorId, r.viewer, "comment", r.viewer.name + " replied to your comment: " + text, f.id, f.tripId);
        }
        return obj("comment", s.commentJson(c, r.viewer), "comments_total", commentsOf(f, image).size());
    }

    private Comment ownComment(Req r, boolean allowFootprintOwner) {
        Comment c = s.comments.get(r.need("comment"));
        if (c == null) throw ApiError.notFound("Comment");
        Footprint f = c.footprintId != null ? s.footprints.get(c.footprintId)
                : s.media.containsKey(c.image) ? s.footprints.get(s.media.get(c.image).footprintId) : null;
        boolean ok = c.authorId.equals(r.viewer.id) || (allowFootprintOwner && f != null && f.ownerId.equals(r.viewer.id));
        if (!ok) throw ApiError.forbidden();
        return c;
    }

    private JsonObject commentEdit(Req r) {
        Comment c = ownComment(r, false);
        String text = r.get("text", "").trim();
        if (text.isEmpty()) throw new ApiError("The comment is empty");
        c.text = text;
        Footprint f = c.footprintId != null ? s.footprints.get(c.footprintId) : s.footprints.get(s.media.get(c.image).footprintId);
        if (f != null) s.addNews(f.ownerId, r.viewer, "comment", r.viewer.name + " edited a comment: " + text, f.id, f.tripId);
        return obj("comment", s.commentJson(c, r.viewer));
    }

    private JsonObject commentDelete(Req r) {
        Comment c = ownComment(r, true);
        s.comments.remove(c.id);
        s.comments.values().forEach(o -> {
            if (c.id.equals(o.parent)) o.parent = null;
        });
        return obj();
    }

    private JsonObject commentTranslate(Req r) {
        Comment c = s.comments.get(r.need("comment"));
        if (c == null) throw ApiError.notFound("Comment");
        return obj("text", c.text);
    }

    // --- places ----------------------------------------------------------------------------------

    /** Visible footprints inside a box or a country, 20 a page. */
    private JsonObject explorePlace(Req r) {
        Double south = r.getDouble("south_lat"), west = r.getDouble("west_lng"), north = r.getDouble("north_lat"), east = r.getDouble("east_lng");
        String country = r.has("country_code") ? r.get("country_code").toLowerCase(Locale.ROOT) : null;
        boolean box = south != null && west != null && north != null && east != null;
        if (!box && country == null) throw new ApiError("Give a box or a country");
        List<Footprint> fps = s.visibleFootprints(r.viewer, f -> {
            if (f.lat == null || f.lng == null || f.planned || f.hideOnMap) return false;
            if (box && !(f.lat >= south && f.lat <= north && (west <= east ? f.lng >= west && f.lng <= east : f.lng >= west || f.lng <= east))) return false;
            return country == null || country.equalsIgnoreCase(s.countryAt(f.lat, f.lng));
        });
        fps.sort(Store.NEWEST);
        int page = Math.max(1, r.getInt("page", 1));
        List<Footprint> slice = fps.subList(Math.min(fps.size(), (page - 1) * 20), Math.min(fps.size(), page * 20));
        JsonArray out = new JsonArray(), coords = new JsonArray();
        for (Footprint f : slice) {
            out.add(s.footprintJson(f, r.viewer));
            coords.add(s.coordinateJson(f, r.viewer));
        }
        return obj("footprints", out, "footprint_coordinates", coords);
    }
}
