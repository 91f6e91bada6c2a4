/*
 * Stand-in for the app's own backend server, written for tests and the start command: a small
 * list of places shipped as data (places.json beside this class), used for the place
 * autocomplete, for the places of a footprint's location and for country counts.
 */
package com.zenvalio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The shipped place list, matched by name (autocomplete) or by position (bounding boxes). */
final class Places {

    /** One place; the field names are those of places.json. */
    static final class Place {
        String name, type, country, country_code, state, continent;
        double lat, lon, south, north, west, east;

        boolean contains(double la, double lo) {
            return la >= south && la <= north && lo >= west && lo <= east;
        }

        double area() {
            return (north - south) * (east - west);
        }

        JsonObject box() {
            return Store.obj("name", name, "country_code", country_code, "south", south, "west", west,
                    "north", north, "east", east);
        }
    }

    private final List<Place> all;

    private Places(List<Place> all) {
        this.all = all;
    }

    static Places load() {
        try (Reader r = new InputStreamReader(Places.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8)) {
            return new Places(Arrays.asList(new Gson().fromJson(r, Place[].class)));
        } catch (Exception e) {
            throw new IllegalStateException("places.json missing from the stand-in server", e);
        }
    }

    List<Place> all() {
        return all;
    }

    /** Places whose box holds the point, smallest first (a city before its country). */
    List<Place> at(Double lat, Double lng) {
        List<Place> out = new ArrayList<>();
        if (lat == null || lng == null) return out;
        for (Place p : all) if (p.contains(lat, lng)) out.add(p);
        out.sort(Comparator.comparingDouble(Place::area));
        return out;
    }

    /** Places whose name starts with (then contains) the query, in the autocomplete service's shape. */
    JsonArray autocomplete(String query, int limit) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<Place> hits = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Place p : all) if (p.name.toLowerCase(Locale.ROOT).startsWith(q)) hits.add(p);
            for (Place p : all) if (!hits.contains(p) && p.name.toLowerCase(Locale.ROOT).contains(q)) hits.add(p);
        }
        JsonArray out = new JsonArray();
        for (Place p : hits.subList(0, Math.min(hits.size(), Math.max(limit, 1)))) {
            boolean country = "country".equals(p.type);
            String id = String.valueOf(Math.abs((p.name + p.country_code).hashCode()));
            JsonArray bbox = new JsonArray();
            for (double v : new double[]{p.south, p.north, p.west, p.east}) bbox.add(String.valueOf(v));
            String address = country ? p.country : p.state == null ? p.country : p.state + ", " + p.country;
            JsonObject o = Store.obj("place_id", id, "osm_id", id, "osm_type", "relation", "licence", "stand-in data",
                    "lat", String.valueOf(p.lat), "lon", String.valueOf(p.lon), "boundingbox", bbox,
                    "class", country ? "boundary" : "place", "type", p.type,
                    "display_name", country ? p.name : p.name + ", " + address,
                    "display_place", p.name, "display_address", country ? "" : address,
                    "address", Store.obj("name", p.name, "country", p.country, "country_code", p.country_code,
                            "city", country ? null : p.name, "state", p.state));
            out.add(o);
        }
        return out;
    }
}
