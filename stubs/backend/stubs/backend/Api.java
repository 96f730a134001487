/*
 * Stand-in for the app's backend (stubs/backend): the JSON and JSONP answers of the replacement server,
 * built from the store's live state - mobile config, sales, browse data, search with refinements, sale
 * product lists, product details, cart tokens, buyability and scheduled content. Booleans that the app
 * reads through Gson are sent as 1/0, those it reads through org.json as true/false.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Api {
    static final Gson GSON = new Gson();

    private final Store store;
    private final String base;

    Api(Store store, String base) {
        this.store = store;
        this.base = base;
    }

    // ---- JSON helpers ----

    /** An object from name/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
            }
        }
        return j;
    }

    static int b(boolean value) {
        return value ? 1 : 0;
    }

    static String money(double amount) {
        return String.format("$%.2f", amount);
    }

    static JsonObject price(double amount) {
        return o("amount", String.format("%.2f", amount), "symbol", "$", "display", money(amount));
    }

    String saleImage(Store.Sale s, String kind) {
        return "sale-" + s.id + "-" + kind + "_" + s.color + ".png";
    }

    // ---- mobile app config ----

    JsonObject config(String weblabIds, Store.Customer c, long now) {
        JsonObject system = store.data.system.deepCopy();
        system.addProperty("master_time", now);
        system.add("ImageCDNs", new JsonArray());
        system.addProperty("productDataDomain", base + "/data/");
        system.addProperty("isPrimeCustomer", c != null && c.prime);
        system.add("weblabs", treatments(weblabIds));
        return o("system", system, "editorial", store.data.editorial);
    }

    JsonObject treatments(String ids) {
        JsonObject j = new JsonObject();
        for (String id : ids == null ? new String[0] : ids.trim().split("\\s*,\\s*")) {
            j.addProperty(id, store.data.weblabs.getOrDefault(id, "C"));
        }
        return j;
    }

    // ---- sales ----

    JsonObject sales(List<Store.Sale> list, boolean withAsins, long now) {
        JsonArray array = new JsonArray();
        boolean prime = false;
        for (Store.Sale s : list) {
            array.add(sale(s, withAsins, now));
            prime |= s.badges.contains("prime");
        }
        JsonArray departments = new JsonArray();
        for (Map<String, String> d : store.data.departments) {
            departments.add(o("displayString", d.get("display"), "key", d.get("key")));
        }
        // The seasonal tab of the gateway is a department of its own, filled from the scheduled content.
        departments.add(o("displayString", store.data.scheduled.getAsJsonObject("seasonal").get("display"), "key", "seasonal"));
        return o("sales", array, "hasPrimeSales", b(prime), "metadata", o("departments", departments));
    }

    /** Sales that are live or still to come, live ones first. */
    List<Store.Sale> currentSales(long now) {
        List<Store.Sale> list = store.sales.values().stream().filter(s -> s.isLive(now)).collect(Collectors.toList());
        store.sales.values().stream().filter(s -> s.isUpcoming(now)).forEach(list::add);
        return list;
    }

    JsonObject sale(Store.Sale s, boolean withAsins, long now) {
        boolean soldOut = !s.products.isEmpty(), allReserved = !s.products.isEmpty();
        JsonObject asins = new JsonObject(), cAsins = new JsonObject();
        synchronized (store) {
            for (Store.Product p : s.products) {
                soldOut &= "soldOut".equals(p.status());
                allReserved &= !"available".equals(p.status());
                asins.add(p.asin, o("url", "asin/" + p.asin));
                for (Store.Variation v : p.vars) {
                    cAsins.add(v.asin, o("soldOut", b(v.soldOut()), "allReserved", b(v.allReserved()), "blackListed", 0));
                }
            }
        }
        boolean upcoming = s.isUpcoming(now);
        JsonObject props = o("prefix", base + "/img/",
                "mobile", o("imgs", o("sale", saleImage(s, "m"), "smallSale", saleImage(s, "s"))),
                "primary", o("imgs", o("sale", saleImage(s, "p"), "heroSmall", saleImage(s, "h")), "title", s.title, "desc", s.desc));
        return o("id", s.id, "priority", s.priority, "priorityMap", s.priorityMap, "url", "sale/" + s.id,
                "soldOut", b(soldOut && !upcoming), "allReserved", b(allReserved && !soldOut && !upcoming), "saleProps", props,
                "start", o("time", s.start), "end", o("time", s.end), "departments", s.departments,
                "asins", withAsins ? asins : null, "cAsins", withAsins ? cAsins : null, "isRecommended", b(s.recommended),
                "prefix", base + "/data/", "saleTitle", s.title, "badges", s.badges, "dataType", upcoming ? "upcoming" : "");
    }

    // ---- browse data ----

    JsonObject browseConfig(long now) {
        JsonArray departments = new JsonArray();
        for (Map<String, String> d : store.data.departments) {
            String key = d.get("key");
            JsonArray nodes = new JsonArray();
            for (Store.Node n : store.data.categories.getOrDefault(key, new ArrayList<>())) {
                nodes.add(browseNode(n, key, now));
            }
            departments.add(o("raw", key, "display", d.get("display"), "categories", nodes));
        }
        return o("sortOptions", store.data.sortOptions, "departments", departments, "prefix", base + "/img/",
                "domain", base + "/data/", "subCatLevel", 2, "refinementConfig", store.data.refinementConfig);
    }

    private JsonObject browseNode(Store.Node n, String dept, long now) {
        long count = store.products.values().stream().filter(p -> p.sale.isLive(now) && p.dept.equals(dept) && p.nodes.contains(n.id)).count();
        JsonArray children = new JsonArray();
        for (Store.Node child : n.children) {
            children.add(browseNode(child, dept, now));
        }
        return o("nodeID", n.id, "displayName", n.name, "refTagHint", n.id.replace('-', '_'), "sizeChart", n.sizeChart,
                "count", count, "subCatNodes", children);
    }

    // ---- search ----

    private static final String[][] FACETS = {{"sr_size", "Size"}, {"sr_color", "Color"}, {"sr_brand", "Brand"}};

    /** The values of a parameter, each split at '|' (a value list); all lists must match. */
    private static List<List<String>> values(Map<String, List<String>> q, String name) {
        return q.getOrDefault(name, List.of()).stream().filter(v -> !v.isEmpty()).map(v -> Arrays.asList(v.split("\\|"))).collect(Collectors.toList());
    }

    private static boolean facet(Store.Product p, String name, String value) {
        return switch (name) {
            case "sr_n" -> p.nodes.contains(value);
            case "sr_size" -> p.has(value);
            case "sr_color" -> p.colors.containsKey(value);
            default -> p.brand.equals(value);
        };
    }

    /** Products passing every filter of the query but the one named (the facet being counted). */
    private List<Store.Product> filter(Map<String, List<String>> q, String skip, long now) {
        String sale = first(q, "sale"), dept = first(q, "dept");
        boolean withSoldOut = !"false".equals(first(q, "soldout"));
        List<Store.Product> list = new ArrayList<>();
        for (Store.Product p : store.products.values()) {
            boolean ok = p.sale.isLive(now) && (sale == null ? dept == null || p.dept.equals(dept) : p.sale.id.equals(sale))
                    && (withSoldOut || !"soldOut".equals(p.status()));
            for (List<String> any : values(q, "node")) {
                ok &= any.stream().anyMatch(p.nodes::contains);
            }
            for (String name : new String[] {"sr_n", "sr_size", "sr_color", "sr_brand"}) {
                if (!name.equals(skip)) {
                    for (List<String> any : values(q, name)) {
                        ok &= any.stream().anyMatch(v -> facet(p, name, v));
                    }
                }
            }
            if (ok) {
                list.add(p);
            }
        }
        return list;
    }

    static String first(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        return v == null || v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0);
    }

    JsonObject search(Map<String, List<String>> q, long now) {
        synchronized (store) {
            store.sweep(now);
            List<Store.Product> found = filter(q, null, now);
            Comparator<Store.Product> byPrice = Comparator.comparingDouble(p -> p.price);
            found.sort(switch (String.valueOf(first(q, "sort"))) {
                case "price-asc" -> byPrice;
                case "price-desc" -> byPrice.reversed();
                case "discount" -> Comparator.comparingDouble(p -> p.price / p.list);
                default -> (a, b) -> 0;
            });
            int size = parse(first(q, "pageSize"), store.data.pageSize), page = Math.max(1, parse(first(q, "pageNum"), 1));
            JsonArray items = new JsonArray();
            for (Store.Product p : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
                items.add(resultItem(p, q));
            }
            Map<String, List<String>> key = new LinkedHashMap<>(q);
            key.remove("pageNum");
            // A page with no products has no product list: the app reads an empty one as a page of
            // dropped duplicates and asks for the next.
            return o("numResults", items.size(), "numTotalResults", found.size(), "qid", "q" + Integer.toHexString(key.toString().hashCode()),
                    "requestPageSize", size, "products", items.size() > 0 ? items : null, "refinementGroups", refinementGroups(q, now));
        }
    }

    static int parse(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JsonObject resultItem(Store.Product p, Map<String, List<String>> q) {
        List<List<String>> sizes = values(q, "sr_size"), colors = values(q, "sr_color");
        Store.Variation pick = null;
        for (Store.Variation v : p.vars) {
            boolean wanted = (sizes.isEmpty() || sizes.get(0).contains(v.size)) && (colors.isEmpty() || colors.get(0).contains(v.color));
            if (wanted && (pick == null || pick.free == 0 && v.free > 0)) {
                pick = v;
            }
        }
        if (pick == null) {
            pick = p.vars.get(0);
        }
        JsonArray alt = new JsonArray();
        for (int ci = 0; ci < p.colorNames.size(); ci++) {
            if (ci != pick.ci) {
                alt.add(p.image(base, ci, 0));
            }
        }
        return o("badges", p.sale.badges, "asin", pick.asin, "parentAsin", p.asin, "displayListPrice", money(p.list),
                "displayOurPrice", money(p.price), "altImages", alt, "mainImage", p.image(base, pick.ci, 0),
                "hasMoreColors", b(p.colorNames.size() > 1), "productTitle", p.title, "shortProductTitle", p.shortTitle,
                "contentPath", "asin/" + p.asin, "saleID", p.sale.id, "status", p.status());
    }

    private JsonArray refinementGroups(Map<String, List<String>> q, long now) {
        JsonArray groups = new JsonArray();
        List<Store.Product> catBase = filter(q, "sr_n", now);
        JsonArray top = new JsonArray();
        for (List<Store.Node> tree : store.data.categories.values()) {
            for (Store.Node n : tree) {
                JsonArray children = new JsonArray();
                for (Store.Node c : n.children) {
                    long count = catBase.stream().filter(p -> p.nodes.contains(c.id)).count();
                    if (count > 0) {
                        children.add(value(c.id, c.name, count, q, "sr_n"));
                    }
                }
                long count = catBase.stream().filter(p -> p.nodes.contains(n.id)).count();
                if (count > 0) {
                    JsonObject v = value(n.id, n.name, count, q, "sr_n");
                    v.add("childValues", children);
                    top.add(v);
                }
            }
        }
        addGroup(groups, "Category", "category", "sr_n", false, top);
        for (String[] f : FACETS) {
            List<Store.Product> set = filter(q, f[0], now);
            List<String> names = new ArrayList<>();
            for (Store.Product p : set) {
                for (String name : f[0].equals("sr_size") ? p.sizes : f[0].equals("sr_color") ? p.colorNames : List.of(p.brand)) {
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
            if (f[0].equals("sr_size")) {
                names.sort(Comparator.comparingInt(store.data.sizeOrder::indexOf));
            }
            JsonArray vals = new JsonArray();
            for (String name : names) {
                Predicate<Store.Product> has = p -> facet(p, f[0], name);
                vals.add(value(name, name, set.stream().filter(has).count(), q, f[0]));
            }
            addGroup(groups, f[1], f[1].toLowerCase(), f[0], !f[0].equals("sr_size"), vals);
        }
        return groups;
    }

    private static JsonObject value(String id, String name, long count, Map<String, List<String>> q, String param) {
        boolean selected = values(q, param).stream().anyMatch(l -> l.contains(id));
        return o("ID", id, "displayName", name, "count", count, "isSelected", b(selected));
    }

    private static void addGroup(JsonArray groups, String type, String id, String shortId, boolean multi, JsonArray values) {
        if (values.size() > 0) {
            JsonObject refinement = o("ID", id, "displayName", type, "groupName", type, "shortID", shortId, "isMultiselect", b(multi), "values", values);
            groups.add(o("groupType", type, "displayName", type, "refinements", List.of(refinement)));
        }
    }

    // ---- product list (JSONP) and product details (JSONP) ----

    JsonObject productList(Store.Sale s) {
        JsonArray asins = new JsonArray();
        Map<String, List<Integer>> bySize = new LinkedHashMap<>();
        synchronized (store) {
            for (Store.Product p : s.products) {
                JsonObject teenagers = new JsonObject();
                for (Store.Variation v : p.vars) {
                    if (v.ci == 0 && v.size != null) {
                        teenagers.add(v.asin, o("size", v.size));
                        bySize.computeIfAbsent(v.size, k -> new ArrayList<>()).add(asins.size());
                    }
                }
                asins.add(o("asin", p.asin, "cAsin", p.vars.get(0).asin, "title", p.title, "short_title", p.shortTitle,
                        "image", p.image(base, 0, 0), "ourPrice", price(p.price), "listPrice", price(p.list),
                        "teenagers", teenagers, "altImages", List.of(p.image(base, 0, 1)),
                        "dimensionInfo", o("color_name", o("num", p.colorNames.size()), "size_name", o("num", p.sizes.size()))));
            }
        }
        JsonArray sizeValues = new JsonArray();
        List<Map.Entry<String, List<Integer>>> entries = new ArrayList<>(bySize.entrySet());
        entries.sort(Comparator.comparingInt(e -> store.data.sizeOrder.indexOf(e.getKey())));
        for (Map.Entry<String, List<Integer>> e : entries) {
            sizeValues.add(o("value", e.getKey(), "indices", e.getValue()));
        }
        List<JsonObject> filters = sizeValues.size() > 0 ? List.of(o("name", "size", "values", sizeValues)) : List.of();
        return o("isTeenagerList", 1, "saleId", s.id, "asins", asins, "filters", filters);
    }

    JsonObject productDetails(Store.Product p) {
        JsonArray choices = new JsonArray(), asinMatrix = new JsonArray(), asins = new JsonArray(), colors = new JsonArray(), sizes = new JsonArray();
        synchronized (store) {
            for (Store.Variation v : p.vars) {
                choices.add(o("asin", v.asin, "returnPolicy", p.returnPolicy == null ? "standard" : p.returnPolicy,
                        "listPrice", price(p.list), "ourPrice", price(p.price), "deliveryType", "standard", "hideWaitlist", "", "material", p.material));
                asinMatrix.add(o("indices", v.si < 0 ? List.of(v.ci) : List.of(v.ci, v.si)));
                JsonArray views = new JsonArray();
                for (int k = 0; k < 2; k++) {
                    String image = p.image(base, v.ci, k);
                    // the gallery cuts the last 10 characters off a thumbnail's URL and puts its own size tag there
                    views.add(o("thumbnail", image.replace(".png", "._SX90_.png"), "image", image, "zoomImage", image));
                }
                List<JsonObject> videos = p.video ? List.of(o("url", base + "/video/" + p.asin + ".mp4")) : List.of();
                asins.add(o("asin", v.asin, "altviews", views, "videos", videos, "modelDescription", ""));
            }
            for (int ci = 0; ci < p.colorNames.size(); ci++) {
                final int c = ci;
                boolean available = p.vars.stream().anyMatch(v -> v.ci == c && v.free > 0);
                colors.add(o("displayText", p.colorNames.get(ci), "displayStatus", available ? "AVAILABLE" : "UNAVAILABLE",
                        "imageURL", base + "/img/sw-" + p.asin + "-" + ci + "_" + p.hex(ci) + ".png", "altText", p.colorNames.get(ci)));
            }
            for (String size : p.sizes) {
                boolean available = p.vars.stream().anyMatch(v -> size.equals(v.size) && v.free > 0);
                sizes.add(o("displayText", size, "displayStatus", available ? "AVAILABLE" : "UNAVAILABLE", "imageURL", "", "altText", size));
            }
        }
        JsonArray dimensions = new JsonArray();
        dimensions.add(o("name", "color_name", "displayText", "Color", "values", colors));
        if (sizes.size() > 0) {
            dimensions.add(o("name", "size_name", "displayText", "Size", "values", sizes));
        }
        JsonObject detail = o("short_title", p.shortTitle, "intlShippable", 1, "productGL", gl(p), "choices", choices,
                "variationMatrix", o("dimensionMatrix", dimensions, "asinMatrix", asinMatrix), "asins", asins);
        List<JsonObject> details = List.of(o("title", "Material", "key", "material", "value", List.of(p.material)),
                o("title", "Brand", "key", "brand", "value", List.of(p.brand)));
        return o("detailJSON", detail, "productDescription", o("shortProdDesc", p.desc, "bullets", List.of(o("bulletsList", p.bullets)), "productDetails", details));
    }

    /** The product group: the size chart kind of the product's top category ("apparel", "shoes"), else its name. */
    private String gl(Store.Product p) {
        for (Store.Node n : store.data.categories.get(p.dept)) {
            if (n.id.equals(p.nodes.get(0)) && n.sizeChart != null) {
                return n.sizeChart;
            }
        }
        return p.nodes.get(0).substring(2);
    }

    // ---- cart ----

    JsonObject token(Store.Token t, Store.Variation v, String message, int units) {
        Store.Product p = v.p;
        List<Map<String, String>> variation = new ArrayList<>();
        variation.add(Map.of("name", "color", "value", v.color));
        if (v.size != null) {
            variation.add(Map.of("name", "size", "value", v.size));
        }
        JsonObject product = o("thumbnail", p.image(base, v.ci, 0), "title", p.title, "brand", p.brand,
                "returnPolicy", p.returnPolicy == null ? "standard" : p.returnPolicy, "intlShippable", 1, "deliveryType", "standard",
                "listPrice", price(p.list), "ourPrice", price(p.price), "variationData", variation, "isDropShip", 0);
        boolean waitlisted = t != null && "WAITLISTED".equals(t.state);
        return o("product", product, "buyableAsin", v.asin, "privateSaleID", p.sale.id, "units", t == null ? units : t.units,
                "state", t == null ? null : t.state, "version", t == null ? 0 : t.version,
                "waitlist", waitlisted ? o("waitlistNumber", t.waitlistNumber, "estimatedWaitTime", store.data.reservationMinutes * 60) : null,
                "alert", t == null || t.previousState == null ? null : o("previousTokenState", t.previousState),
                "parentAsin", p.asin, "expires_at", t == null || t.expiresAt == 0 ? null : t.expiresAt, "message", message,
                "shipSpeedLabel", "Standard", "maxAllowed", p.max);
    }

    JsonObject cart(Store.Customer c, long now) {
        JsonArray tokens = new JsonArray();
        synchronized (store) {
            for (Store.Token t : store.cart(c, now)) {
                tokens.add(token(t, store.variations.get(t.asin), null, 0));
            }
            return o("appAction", "InitiateNewPurchase", "appActionToken", c.appActionToken, "tokens", tokens);
        }
    }

    JsonObject buyability(String pairs) {
        JsonObject j = new JsonObject();
        synchronized (store) {
            for (String pair : pairs == null ? new String[0] : pairs.split(";")) {
                String[] parts = pair.split(",");
                Store.Variation v = parts.length == 2 ? store.variations.get(parts[1]) : null;
                if (v != null) {
                    j.add(pair, o("asin", v.asin, "stats", o("remaining", o("reserved", v.free, "claimed", v.free + v.held))));
                }
            }
        }
        return j;
    }

    /** One variation of a live sale: units left to reserve and units not yet claimed (free or in carts). */
    JsonObject buyableAsinInfo(String asin, String saleId, long now) {
        synchronized (store) {
            store.sweep(now);
            Store.Variation v = asin == null ? null : store.variations.get(asin);
            if (v == null || !v.p.sale.id.equals(saleId) || !v.p.sale.isLive(now)) {
                return o("errorCode", v == null ? "ASIN_NOT_FOUND" : "SALE_NOT_LIVE");
            }
            JsonObject stats = o("remaining", o("reserved", v.free, "claimed", v.free + v.held));
            return o("buyableAsin", o(v.asin, o("stats", stats, "isBlacklisted", false)));
        }
    }

    // ---- scheduled content ----

    JsonObject scheduledContent(long now) {
        JsonObject banners = new JsonObject();
        for (Map.Entry<String, JsonElement> e : store.data.scheduled.getAsJsonObject("banners").entrySet()) {
            JsonObject d = e.getValue().getAsJsonObject();
            JsonObject content = o("html", d.get("html"), "link", d.get("link"), "height", d.get("height"));
            banners.add(e.getKey(), o("default", o("content", content, "tag", d.get("tag"))));
        }
        JsonObject seasonal = store.data.scheduled.getAsJsonObject("seasonal");
        JsonArray tiles = new JsonArray();
        for (JsonElement id : seasonal.getAsJsonArray("sales")) {
            Store.Sale s = store.sales.get(id.getAsString());
            if (s != null && now < s.end) {
                boolean soldOut = sale(s, false, now).get("soldOut").getAsInt() == 1;
                tiles.add(o("image", base + "/img/" + saleImage(s, "t"), "link", "/#page=b&sale=" + s.id + "&dept=" + s.departments.get(0),
                        "title", s.title, "saleId", s.id, "soldOut", b(soldOut)));
            }
        }
        JsonObject widget = o("content", tiles, "tag", seasonal.get("tag"), "numTilesPerRow", seasonal.get("numTilesPerRow"),
                "originalImageWidth", seasonal.get("originalImageWidth"), "originalImageHeight", seasonal.get("originalImageHeight"),
                "hasHorizontalPadding", 1, "hasVerticalPadding", 1, "displayTitle", 1);
        // the app reads the phone (or tablet) list and the default one index by index, so both are sent
        return o("banners", banners, "atwidgets", o("seasonal", o("phone", new JsonArray(), "tablet", new JsonArray(), "default", List.of(widget))));
    }
}
