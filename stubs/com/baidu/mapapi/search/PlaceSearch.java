// A stand-in for the map SDK's place search (its POI search client and the search server behind
// it), used by utils.MyBaiDuMapManager. It does not copy the SDK's API: it is a small synchronous
// search over the made-up places in places.tsv, which sits next to this file in stubs/ and so is
// on the class path as com/baidu/mapapi/search/places.tsv.
package com.baidu.mapapi.search;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keyword search over a fixed list of places. A place matches when its name or its address
 * contains the keyword (trimmed); a null or blank keyword matches nothing. Nothing found gives an
 * empty list, never null.
 */
public final class PlaceSearch {
    /** The data file, looked up next to this class on the class path. */
    public static final String PLACES_FILE = "places.tsv";

    private static final double EARTH_RADIUS_METRES = 6371000.0;

    private static List<Place> sPlaces = null;

    private PlaceSearch() {
    }

    /** One place of the data file. */
    public static final class Place {
        public final String name;
        public final String address;
        public final LatLng location;

        public Place(String name, String address, LatLng location) {
            this.name = name;
            this.address = address;
            this.location = location;
        }

        @Override
        public String toString() {
            return name + " (" + address + ") " + location;
        }
    }

    /**
     * The matching places of the whole city, in the data file's order.
     * @throws IOException when the data file is missing or malformed
     */
    public static List<Place> searchInCity(String keyword) throws IOException {
        List<Place> found = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim();
        if (key.isEmpty()) return found;
        for (Place place : places()) {
            if (place.name.contains(key) || place.address.contains(key)) {
                found.add(place);
            }
        }
        return found;
    }

    /**
     * The matching places no farther than radiusMetres from center, nearest first (places at the
     * same distance keep the data file's order).
     * @throws IOException when the data file is missing or malformed
     * @throws IllegalArgumentException when center is null
     */
    public static List<Place> searchNearby(String keyword, final LatLng center, double radiusMetres)
            throws IOException {
        if (center == null) throw new IllegalArgumentException("no centre for a nearby search");
        List<Place> found = new ArrayList<>();
        for (Place place : searchInCity(keyword)) {
            if (distanceMetres(center, place.location) <= radiusMetres) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distanceMetres(center, a.location),
                        distanceMetres(center, b.location));
            }
        });
        return found;
    }

    /** The great-circle distance between two positions in metres (haversine). */
    public static double distanceMetres(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Reads the data file once; a failed read is tried again on the next search. */
    private static synchronized List<Place> places() throws IOException {
        if (sPlaces == null) {
            sPlaces = Collections.unmodifiableList(readPlaces());
        }
        return sPlaces;
    }

    /**
     * Lines are "name TAB address TAB latitude TAB longitude" in UTF-8; empty lines and lines
     * starting with # are skipped.
     */
    private static List<Place> readPlaces() throws IOException {
        InputStream in = PlaceSearch.class.getResourceAsStream(PLACES_FILE);
        if (in == null) throw new IOException(PLACES_FILE + " is not on the class path");
        List<Place> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] fields = line.split("\t");
                try {
                    if (fields.length != 4) throw new NumberFormatException("not 4 fields");
                    places.add(new Place(fields[0].trim(), fields[1].trim(),
                            new LatLng(Double.parseDouble(fields[2].trim()),
                                    Double.parseDouble(fields[3].trim()))));
                } catch (NumberFormatException e) {
                    throw new IOException(PLACES_FILE + " line " + lineNumber + ": " + line, e);
                }
            }
        }
        return places;
    }
}
