/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The library's own coordinate, and the libraries near a position (data/map-libraries.json). */
final class MapEndpoints {

    private MapEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/apis/map/libraryCoordinate.jspx", MapEndpoints::coordinate);
        endpoints.put("/apis/map/nearCorps.jspx", MapEndpoints::near);
    }

    /** The home library, by the id that the data file names as home. */
    private static Object coordinate(ContentServer.Request request) throws Exception {
        JSONObject all = ContentServer.data("map-libraries.json");
        JSONArray corps = new JSONArray();
        JSONArray libraries = all.getJSONArray("libraries");
        for (int i = 0; i < libraries.length(); i++) {
            if (libraries.getJSONObject(i).getInt("corpid") == all.getInt("home")) {
                corps.put(libraries.getJSONObject(i));
            }
        }
        return new JSONObject().put("corps", corps);
    }

    /** The libraries within nearKm of the position asked about, nearest first; a missing position is refused. */
    private static Object near(ContentServer.Request request) throws Exception {
        double longitude;
        double latitude;
        try {
            longitude = Double.parseDouble(request.param("longitude", ""));
            latitude = Double.parseDouble(request.param("latitude", ""));
        } catch (NumberFormatException e) {
            return null;
        }
        JSONObject all = ContentServer.data("map-libraries.json");
        JSONArray libraries = all.getJSONArray("libraries");
        List<JSONObject> near = new ArrayList<JSONObject>();
        for (int i = 0; i < libraries.length(); i++) {
            JSONObject library = libraries.getJSONObject(i);
            double km = km(latitude, longitude, library.getDouble("latitude"), library.getDouble("longitude"));
            if (km <= all.getDouble("nearKm")) {
                near.add(new JSONObject(library.toString()).put("distance", Math.round(km * 1000)));
            }
        }
        near.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
        return new JSONObject().put("corps", new JSONArray(near));
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
