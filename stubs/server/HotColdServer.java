// Stand-in for the game server: getLocation.php answers with the nearest place of the kind within
// the radius, from a places file (kind,name,lat,long,link).
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotColdServer {

    public static HttpServer start(String placesFile) throws IOException {
        List<String> places = Files.readAllLines(Paths.get(placesFile));
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/getLocation.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            byte[] body = nearest(places, query).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String nearest(List<String> places, Map<String, String> query) {
        double lat = Math.toRadians(Double.parseDouble(query.get("userLat")));
        double lon = Math.toRadians(Double.parseDouble(query.get("userLong")));
        double best = Double.parseDouble(query.get("radius"));
        String reply = "none found";
        for (String line : places) {
            String[] p = line.split(",");
            if (p.length == 5 && p[0].equals(query.get("locType"))) {
                // Great-circle distance in miles.
                double pLat = Math.toRadians(Double.parseDouble(p[2]));
                double pLon = Math.toRadians(Double.parseDouble(p[3]));
                double a = Math.pow(Math.sin((pLat - lat) / 2), 2)
                        + Math.cos(lat) * Math.cos(pLat) * Math.pow(Math.sin((pLon - lon) / 2), 2);
                double miles = 3958.8 * 2 * Math.asin(Math.sqrt(a));
                if (miles <= best) {
                    best = miles;
                    reply = "{latitude:\"" + p[2] + "\",longitude:\"" + p[3] + "\",name:\" " + p[1]
                            + "\", link:\" " + p[4] + "\"}";
                }
            }
        }
        return reply;
    }
}
