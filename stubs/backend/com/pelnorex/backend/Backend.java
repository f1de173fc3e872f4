// Stand-in for the food-ordering backend the app talks to (not served here): catalogue, customers, orders,
// delivery associates and order status on loopback, with data from restaurants.json and associates.json.
package com.pelnorex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves a loopback HTTP server whose single handler, exchange, answers /pics/ paths with PNG
 * resources, /restaurants with the bundled JSON, and every other path by merging query fields and
 * POST form fields into one map and passing it to the synchronized handle, which returns null for
 * unknown paths, sent as 404. Customers and orders live only in memory, keyed by mobile number and
 * by ids built from the order count. Most replies are a one-element JSON array of status and
 * result built by reply. stop needs the server and executor that start sets.
 */
public class Backend {

    static final double RANGE = 5000;

    static class Order {
        String[] fields;
        List<String[]> lines = new ArrayList<>();
        Boolean accepted;
        String associate;
    }

    public String versionCode = "1";
    final int port;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final byte[] restaurants;
    final List<Map<String, String>> associates;
    final Map<String, Map<String, String>> customers = new LinkedHashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    /** The access log: each request's method and URI, as a server writes them. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    HttpServer server;
    ExecutorService executor;

    public Backend(int port) {
        this.port = port;
        try {
            restaurants = read(Backend.class.getResourceAsStream("restaurants.json"));
            String json = new String(read(Backend.class.getResourceAsStream("associates.json")), StandardCharsets.UTF_8);
            associates = gson.fromJson(json, new TypeToken<List<Map<String, String>>>() {}.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Backend start() {
        Backend b = new Backend(URI.create(com.pelnorex.app.Common.serverURL).getPort());
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), b.port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::exchange);
        b.server.start();
        return b;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized boolean answer(String orderId, boolean accepted) {
        Order o = orders.get(orderId);
        if (o == null)
            return false;
        o.accepted = accepted;
        return true;
    }

    void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        log.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        byte[] body = null;
        String type = "application/json; charset=UTF-8";
        if (path.startsWith("/pics/")) {
            InputStream in = Backend.class.getResourceAsStream("pics/" + path.substring(6));
            if (in != null)
                body = read(in);
            type = "image/png";
        } else if (path.equals("/restaurants")) {
            body = restaurants;
        } else {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if (ex.getRequestMethod().equals("POST"))
                parse(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String reply = handle(path, p);
            if (reply != null)
                body = reply.getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized String handle(String path, Map<String, String> p) {
        switch (path) {
            case "/version": {
                JsonObject o = new JsonObject();
                o.addProperty("status", "SUCCESS");
                o.addProperty("VersionCode", versionCode);
                return o.toString();
            }
            case "/customer":
                return register(p);
            case "/login": {
                Map<String, String> c = customers.get(get(p, "mobile"));
                if (c == null || !c.get("Password").equals(get(p, "password")))
                    return reply(false, "Invalid mobile number or password");
                Map<String, String> r = new LinkedHashMap<>(c);
                r.remove("Password");
                return reply(true, gson.toJson(Collections.singletonList(r)));
            }
            case "/placeorder": {
                String order = get(p, "Order"), details = get(p, "OrderDetails");
                if (order.isEmpty() || details.isEmpty())
                    return reply(false, "Order details are missing");
                Order o = new Order();
                o.fields = order.split("~", -1);
                for (String line : details.split("\\|"))
                    o.lines.add(line.split("~", -1));
                String id = "ORD-" + (orders.size() + 1);
                orders.put(id, o);
                return reply(true, gson.toJson(obj("OrderID", id, "Message", "Order placed successfully")));
            }
            case "/deliveryboy":
                return locate(p);
            case "/order": {
                Order o = orders.get("ORD-" + get(p, "orderid"));
                if (o == null)
                    return reply(false, "Order not found");
                for (Map<String, String> a : associates) {
                    if (a.get("DeliveryboyID").equals(get(p, "deliveryboyid"))) {
                        o.associate = a.get("DeliveryboyID");
                        return reply(true, "Order assigned");
                    }
                }
                return reply(false, "Delivery associate not found");
            }
            case "/orderstatus": {
                Order o = orders.get(get(p, "orderid"));
                if (o == null)
                    return reply(false, "Order not found");
                String s = o.accepted == null ? "No status" : o.accepted ? "Order Placed" : "Order Not Placed";
                return reply(true, gson.toJson(obj("OrderStatus", s)));
            }
            case "/vendor": {
                String a = get(p, "answer");
                if (!a.equals("accept") && !a.equals("reject"))
                    return reply(false, "Unknown answer");
                if (!answer(get(p, "orderid"), a.equals("accept")))
                    return reply(false, "Order not found");
                return reply(true, "Answer saved");
            }
            default:
                return null;
        }
    }

    String register(Map<String, String> p) {
        if (!get(p, "mode").equals("registration"))
            return reply(false, "Unknown mode");
        String mobile = get(p, "mobile");
        if (mobile.trim().isEmpty() || get(p, "password").trim().isEmpty())
            return reply(false, "Mobile number and password are required");
        if (customers.containsKey(mobile))
            return reply(true, gson.toJson(Collections.singletonList(obj("CustomerID", "0", "Message", "You are already registered"))));
        String id = String.valueOf(customers.size() + 1);
        customers.put(mobile, obj("CustomerID", id, "Name", get(p, "name"), "Email", get(p, "email"), "Mobile", mobile,
                "Address", get(p, "address"), "Locality", get(p, "locality"), "City", get(p, "city"), "State", get(p, "state"),
                "Pincode", get(p, "pincode"), "Password", get(p, "password")));
        return reply(true, gson.toJson(Collections.singletonList(obj("CustomerID", id, "Message", "Registered successfully"))));
    }

    String locate(Map<String, String> p) {
        double lat, lng;
        try {
            lat = Double.parseDouble(get(p, "latitude"));
            lng = Double.parseDouble(get(p, "longitude"));
        } catch (NumberFormatException e) {
            return reply(false, "Invalid latitude or longitude");
        }
        Map<String, String> best = null;
        double bestDist = RANGE;
        for (Map<String, String> a : associates) {
            double d = distance(lat, lng, Double.parseDouble(a.get("Latitude")), Double.parseDouble(a.get("Longitude")));
            if (d <= bestDist) {
                best = a;
                bestDist = d;
            }
        }
        if (best == null)
            return reply(true, "");
        Map<String, String> r = obj("DeliveryboyID", best.get("DeliveryboyID"), "Name", best.get("Name"), "Mobile", best.get("Mobile"));
        return reply(true, gson.toJson(Collections.singletonList(r)));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static String reply(boolean ok, String result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok ? "SUCCESS" : "ERROR");
        o.addProperty("result", result);
        JsonArray a = new JsonArray();
        a.add(o);
        return a.toString();
    }

    static Map<String, String> obj(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null)
            return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    public static void main(String[] args) {
        start();
        System.out.println("Backend stand-in listening on " + com.pelnorex.app.Common.serverURL);
    }
}
