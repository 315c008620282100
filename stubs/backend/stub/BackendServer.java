package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the app's backend server, which can't be had here. It answers every call the app
 * makes (POST to "/<name>" with form parameters, JSON replies) from the files in data/ and from
 * what the app has sent while it runs (dealers, remarks, punches, forms), and serves GET
 * /images/category/<file> and /images/products/<file> from images/. Every call is logged to
 * stdout, and tests read what reached it through calls(name).
 *
 * Settings (system properties):
 *   backend.port   port main() listens on, default 8088
 *   backend.data   folder holding data/ and images/, default "stubs/backend" (relative to the project dir)
 *   backend.range  getNearByOutlets search range around the posted position in metres, default 5000
 *   backend.radius definedRadius sent with every outlet, in metres, default 300
 */
public class BackendServer {

    /** Every call with the parameters the app always sends; a call lacking one answers {status: error}. */
    private static final String[] CALLS = {
            "user_login: username password",
            "get_category_product_details:",
            "getProductUpdatedDate:",
            "submit_enquiry_details: full_name address product_id mobile_no message email product_name city",
            "get_state: user_id",
            "get_district_taluka: user_id state_id",
            "get_person_category:",
            "getCropAndIrigationDetails:",
            "add_farmer_details: fld_farmer_name fld_address user_id fld_category_id state district taluka fld_mobile_no"
                    + " fld_mobile_no2 fld_total_acre fld_email_id fld_village jsonStringGridData latitude longitude geoAddress",
            "add_expense_details: user_id expenses_date starting_kilometer visited_place closing_kilometer total_kilometer"
                    + " travaling_amount da_expense lodge_expense vehical_maintance_expenses petrol_expenses"
                    + " miscellaneous_expenses other_expenses total_amount",
            "add_in_out_details: user_id in_out_status latitude longitude",
            "getNearByOutlets: user_id latitude longitude",
            "pin_location: user_id outlet_name contact_person fertilizer_licence mobile_no mobile_no2 email_id pesticides_licence"
                    + " seed_licence gst_no address state district taluka remark city latitude longitude mobile_info mobile_imei geoAddress",
            "update_pin_location: outlet_id user_id outlet_name contact_person fertilizer_licence mobile_no mobile_no2 email_id"
                    + " pesticides_licence seed_licence gst_no address state district taluka remark city latitude longitude geoAddress",
            "remark_list: outlet_id",
            "add_remark: user_id outlet_id remark latitude longitude geoAddress",
            "get_product_details: fld_crop_id",
            "get_notifications: user_id",
            "update_mobile_info: user_id user_type",
    };

    /** A stored dealer keeps the pin_location parameters; these are the getNearByOutlets fields they fill. */
    private static final String[][] OUTLET_FIELDS = {
            {"fld_outlet_id", "outlet_id"}, {"fld_outlet_name", "outlet_name"}, {"fld_outlet_person", "contact_person"},
            {"fld_fertilizer_licence", "fertilizer_licence"}, {"fld_outletper_mobile", "mobile_no"},
            {"fld_outlet_mobile", "mobile_no2"}, {"fld_outletper_email", "email_id"},
            {"fld_pesticides_licence", "pesticides_licence"}, {"fld_seed_licence", "seed_licence"}, {"fld_gst_no", "gst_no"},
            {"fld_outlet_address", "address"}, {"fld_outlet_state", "state"}, {"fld_outlet_district", "district"},
            {"fld_outlet_taluka", "taluka"}, {"fld_outlet_city", "city"}, {"fld_remark", "remark"},
            {"fld_latitude", "latitude"}, {"fld_longitude", "longitude"},
    };

    private static final Type ROWS = new TypeToken<List<Map<String, Object>>>() { }.getType();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, List<String>> required = new HashMap<>();
    private final Path dir = Paths.get(System.getProperty("backend.data", "stubs/backend"));
    private final double range = Double.parseDouble(System.getProperty("backend.range", "5000"));
    private final String radius = System.getProperty("backend.radius", "300");

    private final Map<String, List<Map<String, String>>> calls = new HashMap<>();
    private final List<Map<String, String>> dealers = new ArrayList<>();
    private final List<Map<String, Object>> remarks = new ArrayList<>();
    private int nextOutletId = 1;
    private String note;
    private HttpServer server;

    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer();
            backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            backend.server.createContext("/", backend::handle);
            backend.server.start();
            System.out.println("backend: serving " + backend.dir.toAbsolutePath() + " at http://127.0.0.1:" + backend.port() + "/");
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start(Integer.getInteger("backend.port", 8088));
    }

    private BackendServer() {
        for (String call : CALLS) {
            String[] nameAndParams = call.split(":");
            String params = nameAndParams.length > 1 ? nameAndParams[1].trim() : "";
            required.put(nameAndParams[0], params.isEmpty() ? new ArrayList<>() : Arrays.asList(params.split(" ")));
        }
        for (Map<String, Object> row : read("dealers.json")) {
            Map<String, String> dealer = new LinkedHashMap<>();
            row.forEach((key, value) -> dealer.put(key, String.valueOf(value)));
            dealers.add(dealer);
            nextOutletId = Math.max(nextOutletId, Integer.parseInt(dealer.get("outlet_id")) + 1);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of every call of that name received so far, in order. */
    public synchronized List<Map<String, String>> calls(String name) {
        return new ArrayList<>(calls.getOrDefault(name, new ArrayList<>()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            image(exchange, path.substring("/images/".length()));
            return;
        }
        String name = path.substring(1);
        Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!required.containsKey(name) || !exchange.getRequestMethod().equals("POST")) {
            System.out.println("backend: " + exchange.getRequestMethod() + " " + path + " -> 404");
            send(exchange, 404, "text/plain", ("no call " + exchange.getRequestMethod() + " " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        calls.computeIfAbsent(name, key -> new ArrayList<>()).add(params);

        note = "";
        Object reply;
        List<String> missing = new ArrayList<>(required.get(name));
        missing.removeAll(params.keySet());
        if (!missing.isEmpty()) {
            reply = status("error");
            note = "missing " + missing;
        } else {
            try {
                reply = answer(name, params);
            } catch (RuntimeException e) {
                reply = status("error");
                note = e.toString();
            }
        }
        String body = reply instanceof String ? (String) reply : gson.toJson(reply);
        String summary = reply instanceof List ? ((List<?>) reply).size() + " rows"
                : reply instanceof Map && ((Map<?, ?>) reply).containsKey("status") ? "status " + ((Map<?, ?>) reply).get("status")
                : reply instanceof String ? body : "object";
        System.out.println("backend: " + name + " " + params + " -> " + summary + (note.isEmpty() ? "" : ", " + note));
        send(exchange, 200, reply instanceof String ? "text/plain" : "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String name, Map<String, String> p) {
        switch (name) {
            case "user_login":
                for (Map<String, Object> user : read("users.json")) {
                    if (user.get("username").equals(p.get("username")) && user.get("password").equals(p.get("password"))) {
                        if (!Boolean.TRUE.equals(user.get("active"))) {
                            return status("deactive_user");
                        }
                        note = "user " + user.get("id");
                        return row("status", "success", "user_id", user.get("id"), "user_name", user.get("name"),
                                "user_type", user.get("user_type"));
                    }
                }
                return status("invalid_user");

            case "get_category_product_details": {
                List<Object> categories = new ArrayList<>();
                for (Map<String, Object> category : read("products.json")) {
                    List<Object> products = new ArrayList<>();
                    for (Map<String, Object> product : list(category, "products")) {
                        products.add(product(product));
                    }
                    categories.add(row("fld_category_id", category.get("id"), "fld_category_name", category.get("name"),
                            "fld_category_path", category.get("image"), "product", products));
                }
                return categories;
            }

            case "getProductUpdatedDate":
                return productStamp();

            case "get_product_details": {
                List<Object> products = new ArrayList<>();
                for (Map<String, Object> category : read("products.json")) {
                    if (category.get("id").equals(p.get("fld_crop_id"))) {
                        for (Map<String, Object> product : list(category, "products")) {
                            products.add(product(product));
                        }
                    }
                }
                return products;
            }

            case "get_state":
                return pairs("states.json", "fld_state_id", "fld_name");

            case "get_district_taluka": {
                List<Object> districts = new ArrayList<>();
                for (Map<String, Object> state : read("states.json")) {
                    if (!state.get("id").equals(p.get("state_id"))) {
                        continue;
                    }
                    for (Map<String, Object> district : list(state, "districts")) {
                        List<Object> talukas = new ArrayList<>();
                        for (Map<String, Object> taluka : list(district, "talukas")) {
                            talukas.add(row("fld_taluka_id", taluka.get("id"), "fld_name", taluka.get("name")));
                        }
                        districts.add(row("fld_dist_id", district.get("id"), "fld_dist_name", district.get("name"), "taluka", talukas));
                    }
                }
                return districts;
            }

            case "get_person_category":
                return pairs("person_categories.json", "fld_category_id", "fld_category_name");

            case "getCropAndIrigationDetails": {
                List<Object> products = new ArrayList<>();
                for (Map<String, Object> category : read("products.json")) {
                    for (Map<String, Object> product : list(category, "products")) {
                        products.add(row("fld_product_id", product.get("id"), "fld_product_name", product.get("name")));
                    }
                }
                return row("cropDetailsData", pairs("crops.json", "fld_crop_id", "fld_crop_name"),
                        "irrigationDetailsData", pairs("irrigation_types.json", "fld_id", "fld_irrigation_name"),
                        "productDetailsData", products);
            }

            case "get_notifications": {
                List<Object> notifications = new ArrayList<>();
                for (Map<String, Object> n : read("notifications.json")) {
                    notifications.add(row("fld_notification_id", n.get("id"), "fld_title", n.get("title"), "fld_attach", n.get("attach"),
                            "fld_message", n.get("message"), "notificationDate", n.get("date"), "notificationTime", n.get("time")));
                }
                return notifications;
            }

            case "getNearByOutlets":
                return nearByOutlets(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")));

            case "pin_location": {
                for (Map<String, String> dealer : dealers) {
                    if (dealer.get("mobile_no").equals(p.get("mobile_no"))) {
                        note = "dealer " + dealer.get("outlet_id") + " has mobile_no " + p.get("mobile_no");
                        return status("already_exists_dealer");
                    }
                }
                Map<String, String> dealer = new LinkedHashMap<>(p);
                dealer.put("outlet_id", String.valueOf(nextOutletId++));
                dealers.add(dealer);
                note = "stored dealer " + dealer.get("outlet_id");
                return status("success");
            }

            case "update_pin_location": {
                Map<String, String> dealer = dealer(p.get("outlet_id"));
                if (dealer == null) {
                    note = "no dealer " + p.get("outlet_id");
                    return status("error");
                }
                dealer.putAll(p);
                note = "updated dealer " + p.get("outlet_id");
                return status("success");
            }

            case "add_remark": {
                Map<String, String> dealer = dealer(p.get("outlet_id"));
                if (dealer == null) {
                    note = "no dealer " + p.get("outlet_id");
                    return status("error");
                }
                String userName = "";
                for (Map<String, Object> user : read("users.json")) {
                    if (user.get("id").equals(p.get("user_id"))) {
                        userName = (String) user.get("name");
                    }
                }
                LocalDateTime now = LocalDateTime.now();
                remarks.add(row("outlet_id", p.get("outlet_id"), "fld_adm_name", userName, "fld_outlet_name", dealer.get("outlet_name"),
                        "fld_date", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                        "fld_time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")), "fld_remark", p.get("remark")));
                note = "stored remark " + remarks.size() + " for dealer " + p.get("outlet_id");
                return status("success");
            }

            case "remark_list": {
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> remark : remarks) {
                    if (remark.get("outlet_id").equals(p.get("outlet_id"))) {
                        Map<String, Object> shown = new LinkedHashMap<>(remark);
                        shown.remove("outlet_id");
                        data.add(shown);
                    }
                }
                return data.isEmpty() ? status("no_records") : row("status", "success", "data", data);
            }

            default:
                // submit_enquiry_details, add_in_out_details, add_farmer_details, add_expense_details, update_mobile_info:
                // kept with every other call in calls
                note = "stored " + name + " #" + calls.get(name).size();
                return status("success");
        }
    }

    /** Stored dealers within the search range of the fix, nearest first. */
    private List<Map<String, Object>> nearByOutlets(double latitude, double longitude) {
        List<Map<String, String>> near = new ArrayList<>();
        for (Map<String, String> dealer : dealers) {
            if (distance(latitude, longitude, dealer) <= range) {
                near.add(dealer);
            }
        }
        near.sort(Comparator.comparingDouble(dealer -> distance(latitude, longitude, dealer)));

        List<Map<String, Object>> states = read("states.json");
        List<Map<String, Object>> outlets = new ArrayList<>();
        StringBuilder found = new StringBuilder("within " + (int) range + " m:");
        for (Map<String, String> dealer : near) {
            Map<String, Object> outlet = new LinkedHashMap<>();
            for (String[] field : OUTLET_FIELDS) {
                outlet.put(field[0], dealer.get(field[1]));
            }
            String districtName = "", talukaName = "";
            for (Map<String, Object> state : states) {
                for (Map<String, Object> district : list(state, "districts")) {
                    if (district.get("id").equals(dealer.get("district"))) {
                        districtName = (String) district.get("name");
                    }
                    for (Map<String, Object> taluka : list(district, "talukas")) {
                        if (taluka.get("id").equals(dealer.get("taluka"))) {
                            talukaName = (String) taluka.get("name");
                        }
                    }
                }
            }
            outlet.put("fld_dist_name", districtName);
            outlet.put("fld_name", talukaName);
            outlet.put("definedRadius", radius);
            outlet.put("outletDistance", String.format(Locale.US, "%.2f", distance(latitude, longitude, dealer)));
            outlets.add(outlet);
            found.append(" ").append(dealer.get("outlet_id")).append(" (").append(outlet.get("outletDistance")).append(" m)");
        }
        note = found.toString();
        return outlets;
    }

    private static double distance(double latitude, double longitude, Map<String, String> dealer) {
        return distance(latitude, longitude, Double.parseDouble(dealer.get("latitude")), Double.parseDouble(dealer.get("longitude")));
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Map<String, String> dealer(String outletId) {
        for (Map<String, String> dealer : dealers) {
            if (dealer.get("outlet_id").equals(outletId)) {
                return dealer;
            }
        }
        return null;
    }

    /** The {id, name} items of a data file, under the reply's key names. */
    private List<Object> pairs(String file, String idKey, String nameKey) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> item : read(file)) {
            rows.add(row(idKey, item.get("id"), nameKey, item.get("name")));
        }
        return rows;
    }

    private static Map<String, Object> product(Map<String, Object> product) {
        return row("fld_product_id", product.get("id"), "fld_product_name", product.get("name"),
                "fld_product_path", product.get("image"), "fld_product_contents", product.get("contents"),
                "fld_product_dosage", product.get("dosage"), "fld_product_short_details", product.get("details"));
    }

    /** The first 16 hex digits of the SHA-1 of products.json: changes whenever the product data does. */
    private String productStamp() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(dir.resolve("data/products.json")));
            return HexFormat.of().formatHex(hash, 0, 8);
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void image(HttpExchange exchange, String file) throws IOException {
        String[] folderAndName = file.split("/", 2);
        Path image = folderAndName.length == 2 && folderAndName[0].matches("category|products") && !folderAndName[1].contains("/")
                ? dir.resolve("images").resolve(folderAndName[0]).resolve(folderAndName[1]) : null;
        if (image == null || !Files.isRegularFile(image)) {
            System.out.println("backend: GET /images/" + file + " -> 404");
            send(exchange, 404, "text/plain", ("no image " + file).getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("backend: GET /images/" + file + " -> 200");
        String type = URLConnection.guessContentTypeFromName(folderAndName[1]);
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(image));
    }

    private List<Map<String, Object>> read(String file) {
        try (Reader reader = Files.newBufferedReader(dir.resolve("data").resolve(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, ROWS);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> row, String key) {
        return (List<Map<String, Object>>) row.get(key);
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static Map<String, Object> status(String status) {
        return row("status", status);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
