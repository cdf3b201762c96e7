/*
 * Stand-in for the weather web server that BHWeatherTask asks, not a real weather service: an HTTP server on
 * 127.0.0.1 (a free port) that answers GET /weather?lat=..&lon=.. from its own data: the nearest of its places, with
 * its weather for the next 48 hours and 20 days as the rows of WeatherData (hourly [owm code, °C, hPa, %, uv, m/s,
 * wind degrees] from the start of this hour, daily [max, min, owm code, %, sunrise minute, sunset minute] from the
 * start of today), timestamps in seconds. Point the app at it with ProductConfig.HTTP_URL_WEATHER (url()).
 */
package web;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {

    /** a place: name, latitude, longitude, owm weather code, temperature by day and by night */
    private static final Object[][] PLACES = {
            {"Berlin", 52.52, 13.40, 803, 14, 6},
            {"Lisbon", 38.72, -9.14, 800, 24, 15},
            {"Oslo", 59.91, 10.75, 601, 2, -5},
            {"Shenzhen", 22.54, 114.06, 501, 30, 25},
    };

    private final HttpServer server;
    /** the requests served, newest last */
    public final List<String> requests = new ArrayList<>();

    public WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/weather", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            requests.add(query);
            double lat = Double.NaN, lon = Double.NaN;
            for (String part : query == null ? new String[0] : query.split("&")) {
                String[] kv = part.split("=", 2);
                if (kv.length == 2 && kv[0].equals("lat")) lat = Double.parseDouble(kv[1]);
                if (kv.length == 2 && kv[0].equals("lon")) lon = Double.parseDouble(kv[1]);
            }
            byte[] body;
            int status = 200;
            if (Double.isNaN(lat) || Double.isNaN(lon)) {
                status = 400;
                body = "{\"error\":\"lat and lon needed\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                body = answer(nearest(lat, lon)).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/weather";
    }

    public void stop() {
        server.stop(0);
    }

    private static Object[] nearest(double lat, double lon) {
        Object[] best = PLACES[0];
        double bestDistance = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double dLat = (double) place[1] - lat, dLon = (double) place[2] - lon;
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    /** the place's weather: warmest at 15:00, coldest at 03:00, humidity and wind turning with the hours */
    private static String answer(Object[] place) {
        int code = (int) place[3], day = (int) place[4], night = (int) place[5];
        long now = System.currentTimeMillis() / 1000;
        long hourStart = now - now % 3600;
        long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        StringBuilder json = new StringBuilder("{\"city\":\"").append(place[0]).append("\",\"hourly_ts\":").append(hourStart)
                .append(",\"daily_ts\":").append(dayStart).append(",\"next\":1,\"hourly\":[");
        for (int h = 0; h < 48; h++) {
            int hourOfDay = java.time.Instant.ofEpochSecond(hourStart + h * 3600L).atZone(ZoneId.systemDefault()).getHour();
            double warmth = (1 + Math.cos((hourOfDay - 15) * Math.PI / 12)) / 2;
            int temp = (int) Math.round(night + (day - night) * warmth);
            json.append(h == 0 ? "" : ",").append('[').append(code).append(',').append(temp).append(",1013,")
                    .append(60 + hourOfDay % 12).append(',').append(hourOfDay >= 10 && hourOfDay <= 16 ? 5 : 0).append(',')
                    .append(3 + h % 4).append(',').append((h * 15) % 360).append(']');
        }
        json.append("],\"daily\":[");
        for (int d = 0; d < 20; d++) {
            json.append(d == 0 ? "" : ",").append('[').append(day + d % 3).append(',').append(night - d % 2).append(',')
                    .append(code).append(',').append(65 + d % 5).append(",").append(6 * 60 + 30).append(',')
                    .append(19 * 60 + 45).append(']');
        }
        return json.append("]}").toString();
    }
}
