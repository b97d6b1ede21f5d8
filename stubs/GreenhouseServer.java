/*
 * Stand-in for the greenhouse server that the app talks to. The real server reads the greenhouses'
 * sensors and commands their devices; it cannot be had here, so this one keeps users, tokens, the
 * control password, settings and actuator states in memory, and answers the sensor, weather and
 * report calls from a readings file that the user gives. Java's own HTTP server, no library.
 *
 *   java stubs/GreenhouseServer.java <control password> <readings.csv> [port, 8000 by default]
 *
 * The readings file is CSV with a header line naming the columns: greenhouse_id, created_at
 * (yyyy-MM-ddTHH:mm:ss), temp_in, humid_in, soil_humid, lux, radiation, temp_out, humid_out,
 * wind_speed, wind_direction, out_lux, rain. An empty cell is sent as null.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GreenhouseServer {
    static final String[] SETTINGS = {"tmp_min", "tmp_max", "hum_min", "hum_max", "pomps", "fans", "heats", "fogs", "wins"};
    static final String[] ACTUATORS = {"fan", "window", "pomp", "heater", "auto_control"};

    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>(); // key -> username
    static final Map<String, Map<String, String>> settings = new HashMap<>();
    static final Map<String, Map<String, String>> actuators = new HashMap<>();
    static final List<Map<String, String>> readings = new ArrayList<>();
    static String controlPassword; // MD5 hex, as the app sends it
    static String wantNotifs = "True";

    public static void main(String[] args) throws Exception {
        controlPassword = md5(args[0]);
        List<String> lines = Files.readAllLines(Paths.get(args[1]));
        String[] header = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank())
                continue;
            String[] cells = line.split(",", -1);
            Map<String, String> reading = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++)
                reading.put(header[i].trim(), i < cells.length && !cells[i].isBlank() ? cells[i].trim() : null);
            readings.add(reading);
        }
        readings.sort(Comparator.comparing(r -> LocalDateTime.parse(r.get("created_at"))));
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8000;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GreenhouseServer::handle);
        server.start();
        System.out.println("Greenhouse server on 127.0.0.1:" + port + " with " + readings.size() + " readings");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        boolean post = exchange.getRequestMethod().equals("POST");
        Map<String, String> in = form(post ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : query);
        System.out.println(exchange.getRequestMethod() + " " + path + " " + in);
        int status = 200;
        String out;
        synchronized (GreenhouseServer.class) {
            if (path.equals("/services/registerUser.php")) {
                if (passwords.containsKey(in.get("username"))) {
                    out = "{\"status\":0,\"msg\":\"این نام کاربری پیش از این ثبت شده است.\"}";
                } else {
                    passwords.put(in.get("username"), in.get("password"));
                    out = "{\"status\":1,\"msg\":\"ثبت نام با موفقیت انجام شد.\"}";
                }
            } else if (path.equals("/api/api-token-auth/")) {
                String user = in.get("username");
                if (user != null && in.get("password") != null && in.get("password").equals(passwords.get(user))) {
                    String key = tokens.entrySet().stream().filter(e -> e.getValue().equals(user))
                            .map(Map.Entry::getKey).findFirst().orElse(UUID.randomUUID().toString().replace("-", ""));
                    tokens.put(key, user);
                    out = "{\"token\":\"" + key + "\"}";
                } else {
                    status = 400;
                    out = "{\"non_field_errors\":[\"Unable to log in with provided credentials.\"]}";
                }
            } else if (path.equals("/services/deviceIdCheck.php")) {
                boolean known = readings.stream().anyMatch(r -> r.get("greenhouse_id").equals(in.get("device_id")));
                out = "{\"status\":" + (known ? 1 : 0) + "}";
            } else if (!tokens.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Token ", ""))) {
                status = 401;
                out = "{\"detail\":\"Authentication credentials were not provided.\"}";
            } else {
                out = authorized(path, post, in);
                if (out == null) {
                    status = 404;
                    out = "{\"detail\":\"Not found.\"}";
                }
            }
        }
        byte[] body = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }

    static String authorized(String path, boolean post, Map<String, String> in) {
        String greenhouse = in.get("greenhouse_id");
        switch (path) {
            case "/api/check-password/":
                return controlPassword.equals(in.get("password")) ? "\"Password is correct.\"" : "\"Password is wrong.\"";
            case "/api/change-password/":
                if (!controlPassword.equals(in.get("password")))
                    return "\"Password is wrong.\"";
                controlPassword = in.get("new_password");
                return "\"Password changed.\"";
            case "/api/set_notifs_state/":
                wantNotifs = in.get("want_notifs");
                return "{\"want_notifs\":\"" + wantNotifs + "\"}";
            case "/api/get-settings/":
                return "[" + json(settingsOf(greenhouse)) + "]";
            case "/api/set-settings/":
                for (String key : SETTINGS)
                    if (in.containsKey(key))
                        settingsOf(greenhouse).put(key, in.get(key));
                return json(settingsOf(greenhouse));
            case "/api/actuators/":
                Map<String, String> states = actuators.computeIfAbsent(greenhouse, g -> new LinkedHashMap<>());
                for (String type : ACTUATORS)
                    states.putIfAbsent(type, type.equals("auto_control") ? "100" : "000");
                if (post) {
                    states.put(in.get("actuator_type"), in.get("actuator_value"));
                    return json(pair(in.get("actuator_type"), in.get("actuator_value")));
                }
                List<String> list = new ArrayList<>();
                states.forEach((type, value) -> list.add(json(pair(type, value))));
                return "[" + String.join(",", list) + "]";
            case "/api/sensors-data/":
                return "{\"sensors\":[" + newest(greenhouse, "humid_in", "temp_in", "soil_humid", "lux", "radiation", "created_at") + "]}";
            case "/api/weathers-data/":
                return "[" + newest(greenhouse, "temp_out", "humid_out", "wind_speed", "wind_direction", "out_lux", "rain") + "]";
            case "/api/report-data/":
                LocalDateTime start = at(in.get("start_date"), in.get("start_hour"), in.get("start_minute"));
                LocalDateTime end = at(in.get("end_date"), in.get("end_hour"), in.get("end_minute"));
                List<String> rows = new ArrayList<>();
                for (Map<String, String> r : readings) {
                    LocalDateTime time = LocalDateTime.parse(r.get("created_at"));
                    if (r.get("greenhouse_id").equals(greenhouse) && !time.isBefore(start) && !time.isAfter(end))
                        rows.add(json(pick(r, "created_at", "temp_in", "temp_out", "humid_in", "humid_out")));
                }
                return "[" + String.join(",", rows) + "]";
            default:
                return null;
        }
    }

    static Map<String, String> settingsOf(String greenhouse) {
        return settings.computeIfAbsent(greenhouse, g -> {
            Map<String, String> fresh = new LinkedHashMap<>();
            for (String key : SETTINGS)
                fresh.put(key, "0");
            return fresh;
        });
    }

    /** The greenhouse's latest reading with the given fields, or nothing when it has none. */
    static String newest(String greenhouse, String... fields) {
        for (int i = readings.size() - 1; i >= 0; i--)
            if (readings.get(i).get("greenhouse_id").equals(greenhouse))
                return json(pick(readings.get(i), fields));
        return "";
    }

    /** The fields of a reading; out_lux is the weather's lux, created_at gets microseconds. */
    static Map<String, String> pick(Map<String, String> reading, String... fields) {
        Map<String, String> picked = new LinkedHashMap<>();
        for (String field : fields) {
            String value = reading.get(field);
            picked.put(field.equals("out_lux") ? "lux" : field, field.equals("created_at") ? value + ".000000" : value);
        }
        return picked;
    }

    static Map<String, String> pair(String type, String value) {
        Map<String, String> pair = new LinkedHashMap<>();
        pair.put("actuator_type", type);
        pair.put("actuator_value", value);
        return pair;
    }

    /** "Y-M-D" as the app sends it, without zero padding. */
    static LocalDateTime at(String date, String hour, String minute) {
        String[] ymd = date.split("-");
        return LocalDateTime.of(LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])),
                LocalTime.of(Integer.parseInt(hour), Integer.parseInt(minute)));
    }

    static String json(Map<String, String> object) {
        List<String> members = new ArrayList<>();
        object.forEach((key, value) -> members.add("\"" + key + "\":" + (value == null ? "null" : "\"" + value.replace("\"", "\\\"") + "\"")));
        return "{" + String.join(",", members) + "}";
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return fields;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
