/*
 * Stand-in for the app's backend (stubs/backend): the data read from data.json and the live state of
 * the replacement server - stock per variation, customers' cart tokens, waitlists, sign-in sessions,
 * orders, push tokens and logged events. Every method that touches state is synchronized.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** The shape of data.json. */
    static final class Data {
        String minClientVersion;
        int reservationMinutes, customerUnitLimit, pageSize;
        JsonObject system, editorial, refinementConfig, scheduled;
        Map<String, String> forceUpgrade, weblabs;
        List<Map<String, String>> departments, sortOptions;
        LinkedHashMap<String, List<Node>> categories;
        List<String> sizeOrder;
        Map<String, List<List<String>>> sizeCharts;
        List<Sale> sales;
        List<Product> products;
        List<Customer> customers;
    }

    static final class Node {
        String id, name, sizeChart;
        List<Node> children = new ArrayList<>();
    }

    /** A sale; start and end are read as minutes from the server's start and kept as times. */
    static final class Sale {
        String id, title, desc, color;
        long start, end;
        List<String> departments, badges;
        int priority;
        Map<String, Integer> priorityMap;
        boolean recommended;
        transient List<Product> products = new ArrayList<>();

        boolean isLive(long now) {
            return start <= now && now < end;
        }

        boolean isUpcoming(long now) {
            return now < start;
        }
    }

    /** A product (parent ASIN) with stock per colour (row) and size (column). */
    static final class Product {
        String asin, dept, brand, title, desc, material, returnPolicy;
        @SerializedName("sale") String saleId;
        @SerializedName("short") String shortTitle;
        List<String> nodes, bullets, sizes;
        double list, price;
        int max;
        boolean video;
        LinkedHashMap<String, String> colors;
        int[][] stock, held, sold;
        transient Sale sale;
        transient List<String> colorNames;
        transient List<Variation> vars = new ArrayList<>();

        String hex(int ci) {
            return colors.get(colorNames.get(ci));
        }

        /** Solid-colour placeholder image of colour ci, view v (0 = main). */
        String image(String base, int ci, int v) {
            return base + "/img/" + asin + "-" + ci + "-" + v + "_" + (v == 0 ? hex(ci) : Store.shade(hex(ci))) + ".png";
        }

        boolean has(String size) {
            return vars.stream().anyMatch(v -> size.equals(v.size));
        }

        /** "available", "allReserved" (only members' carts hold some) or "soldOut". */
        String status() {
            return vars.stream().anyMatch(v -> v.free > 0) ? "available" : vars.stream().anyMatch(v -> v.held > 0) ? "allReserved" : "soldOut";
        }
    }

    /** A buyable child ASIN: one colour and size of a product. */
    static final class Variation {
        final String asin;
        final Product p;
        final int ci, si;
        final String color, size;
        /** Units that can still be reserved, units in members' carts (the data's and signed-in customers'), units sold. */
        int free, held, claimed;

        Variation(Product p, int ci, int si) {
            this.p = p;
            this.ci = ci;
            this.si = si;
            this.asin = p.asin.substring(0, 8) + (ci + 1) + (si + 1);
            this.color = p.colorNames.get(ci);
            this.size = si < 0 ? null : p.sizes.get(si);
            int col = si < 0 ? 0 : si;
            this.free = p.stock[ci][col];
            this.held = p.held == null ? 0 : p.held[ci][col];
            this.claimed = p.sold == null ? 0 : p.sold[ci][col];
        }

        boolean soldOut() {
            return free == 0 && held == 0;
        }

        boolean allReserved() {
            return free == 0 && held > 0;
        }
    }

    static final class Token {
        final String asin, saleId;
        String state, previousState;
        int units, version, waitlistNumber;
        long expiresAt;

        Token(String asin, String saleId) {
            this.asin = asin;
            this.saleId = saleId;
        }

        boolean active() {
            return "RESERVED".equals(state) || "PENDING_CLAIM".equals(state);
        }

        void move(String newState) {
            if (!newState.equals(state)) {
                previousState = state;
                state = newState;
            }
            version++;
        }
    }

    static final class Order {
        final String id;
        final List<String> lines = new ArrayList<>();
        double total;

        Order(String id) {
            this.id = id;
        }
    }

    static final class Customer {
        String id, email, password, fullName, refcust, defaultDepartment, shippingPreference;
        boolean prime;
        transient LinkedHashMap<String, Token> tokens = new LinkedHashMap<>();
        transient List<Order> orders = new ArrayList<>();
        transient List<String> invited = new ArrayList<>();
        transient String appActionToken;
    }

    /** The outcome of a cart change: the token to show and the message the app reads. */
    static final class Result {
        final Token token;
        final String message;

        Result(Token token, String message) {
            this.token = token;
            this.message = message;
        }
    }

    final Data data;
    final long t0 = System.currentTimeMillis();
    final Map<String, Sale> sales = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Variation> variations = new LinkedHashMap<>();
    final Map<String, Customer> customers = new LinkedHashMap<>();
    final Map<String, Customer> sessions = new LinkedHashMap<>();
    final Map<String, String> pushTokens = new LinkedHashMap<>();
    final Map<String, Integer> weblabTriggers = new LinkedHashMap<>();
    final List<String> events = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int serial = 1000;

    Store(File file) throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Data.class);
        for (Sale s : data.sales) {
            s.start = t0 + s.start * 60000L;
            s.end = t0 + s.end * 60000L;
            sales.put(s.id, s);
        }
        for (Product p : data.products) {
            p.sale = sales.get(p.saleId);
            p.sale.products.add(p);
            p.colorNames = new ArrayList<>(p.colors.keySet());
            products.put(p.asin, p);
            for (int ci = 0; ci < p.colorNames.size(); ci++) {
                for (int si = p.sizes.isEmpty() ? -1 : 0; si < p.sizes.size(); si++) {
                    Variation v = new Variation(p, ci, si);
                    p.vars.add(v);
                    variations.put(v.asin, v);
                }
            }
        }
        for (Customer c : data.customers) {
            customers.put(c.id, c);
        }
    }

    static String shade(String hex) {
        int c = Integer.parseInt(hex, 16);
        int r = (c >> 16 & 255) * 3 / 4, g = (c >> 8 & 255) * 3 / 4, b = (c & 255) * 3 / 4;
        return String.format("%02x%02x%02x", r, g, b);
    }

    String newId(String prefix) {
        return prefix + Long.toString(Math.abs(random.nextLong()), 36);
    }

    synchronized int nextSerial() {
        return ++serial;
    }

    /** Keeps the event for the tests and prints it on the console, one line, as a server's log does. */
    synchronized void log(String event) {
        events.add(event);
        System.out.println(event);
    }

    // ---- sign-in ----

    /** Returns {ct-main, session-id} for a good e-mail and password, else null. */
    synchronized String[] signIn(String email, String password) {
        for (Customer c : customers.values()) {
            if (c.email.equalsIgnoreCase(email == null ? "" : email.trim()) && c.password.equals(password)) {
                String[] ids = {newId("ct"), newId("s")};
                sessions.put(ids[0], c);
                sessions.put(ids[1], c);
                c.appActionToken = newId("aat");
                return ids;
            }
        }
        return null;
    }

    synchronized void signOut(String... ids) {
        for (String id : ids) {
            if (id != null) {
                sessions.remove(id);
            }
        }
    }

    synchronized Customer session(String id) {
        return id == null ? null : sessions.get(id);
    }

    // ---- stock and cart ----

    /** Lets reservations whose time is up expire, giving their units back. */
    synchronized void sweep(long now) {
        for (Customer c : customers.values()) {
            for (Token t : c.tokens.values()) {
                if (t.active() && t.expiresAt <= now) {
                    release(t);
                    t.move("EXPIRED");
                }
            }
        }
    }

    private void release(Token t) {
        if (t.active()) {
            Variation v = variations.get(t.asin);
            v.free += t.units;
            v.held -= t.units;
        }
    }

    private int activeUnits(Customer c, String exceptAsin) {
        int n = 0;
        for (Token t : c.tokens.values()) {
            if (t.active() && !t.asin.equals(exceptAsin)) {
                n += t.units;
            }
        }
        return n;
    }

    /**
     * Reserves units of one variation for the customer (state RESERVED or PENDING_CLAIM); units is the
     * total wanted, so a change of quantity takes from or gives back to stock; when fewer units are free
     * than asked for, the customer gets those that are.
     */
    synchronized Result reserve(Customer c, Variation v, int units, long now) {
        sweep(now);
        Token t = c.tokens.get(v.asin);
        int current = t != null && t.active() ? t.units : 0;
        units = Math.max(1, units);
        if (units > v.p.max) {
            return new Result(t, "TOKEN_LIMIT_EXCEEDED");
        }
        if (activeUnits(c, v.asin) + units > data.customerUnitLimit) {
            return new Result(t, "CUSTOMER_LIMIT_EXCEEDED");
        }
        if (units - current > v.free) {
            if (v.free == 0) {
                return new Result(t, v.held - current > 0 ? "ALL_RESERVED" : "ALL_CLAIMED");
            }
            units = current + v.free;
        }
        if (t == null) {
            t = new Token(v.asin, v.p.sale.id);
            c.tokens.put(v.asin, t);
        }
        release(t);
        v.free -= units;
        v.held += units;
        String message = current == units ? "TOKEN_UPDATED" : "TOKEN_ALLOCATED";
        t.move("RESERVED");
        t.units = units;
        t.expiresAt = now + data.reservationMinutes * 60000L;
        return new Result(t, message);
    }

    /** Puts the customer on the waitlist of a variation that has no free units. */
    synchronized Result waitlist(Customer c, Variation v, long now) {
        sweep(now);
        Token t = c.tokens.get(v.asin);
        if (v.free > 0) {
            return new Result(t, "RESERVATION_NOW_AVAILABLE");
        }
        if (v.held - (t != null && t.active() ? t.units : 0) <= 0) {
            return new Result(t, "ALL_CLAIMED");
        }
        if (t == null) {
            t = new Token(v.asin, v.p.sale.id);
            c.tokens.put(v.asin, t);
        }
        release(t);
        int position = 1;
        for (Customer other : customers.values()) {
            Token o = other.tokens.get(v.asin);
            if (o != null && o != t && "WAITLISTED".equals(o.state)) {
                position++;
            }
        }
        t.move("WAITLISTED");
        t.units = 1;
        t.waitlistNumber = position;
        return new Result(t, "TOKEN_ALLOCATED");
    }

    /** Gives a cart or waitlist item back. */
    synchronized Result giveBack(Customer c, String asin, long now) {
        sweep(now);
        Token t = c.tokens.get(asin);
        if (t == null || !(t.active() || "EXPIRED".equals(t.state) || "WAITLISTED".equals(t.state))) {
            return new Result(t, "TOKEN_UPDATE_FAILED");
        }
        release(t);
        t.move("RETURNED");
        return new Result(t, "TOKEN_UPDATED");
    }

    /** The cart: reserved, in-checkout and expired items. */
    synchronized List<Token> cart(Customer c, long now) {
        sweep(now);
        List<Token> list = new ArrayList<>();
        for (Token t : c.tokens.values()) {
            if (t.active() || "EXPIRED".equals(t.state)) {
                list.add(t);
            }
        }
        return list;
    }

    /** Starts checkout: the reserved items are held for the order. */
    synchronized List<Token> beginCheckout(Customer c, long now) {
        sweep(now);
        List<Token> list = new ArrayList<>();
        for (Token t : c.tokens.values()) {
            if (t.active()) {
                if (!"PENDING_CLAIM".equals(t.state)) {
                    t.move("PENDING_CLAIM");
                }
                list.add(t);
            }
        }
        return list;
    }

    /** Turns the customer's held items into an order; null when nothing is held any more. */
    synchronized Order placeOrder(Customer c, long now) {
        sweep(now);
        Order order = null;
        for (Token t : c.tokens.values()) {
            if (t.active()) {
                if (order == null) {
                    order = new Order("ORD-" + nextSerial());
                }
                Variation v = variations.get(t.asin);
                v.held -= t.units;
                v.claimed += t.units;
                t.move("CLAIMED");
                order.lines.add(t.units + " x " + v.p.title + " (" + describe(v) + ")");
                order.total += t.units * v.p.price;
            }
        }
        if (order != null) {
            c.orders.add(order);
            c.tokens.values().removeIf(t -> "CLAIMED".equals(t.state));
            c.appActionToken = newId("aat");
        }
        return order;
    }

    static String describe(Variation v) {
        return v.color + (v.size == null ? "" : ", size " + v.size);
    }
}
