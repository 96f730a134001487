/*
 * Stand-in for the app's backend (stubs/backend): the web pages the app opens in its web views -
 * sign-in and sign-out, the close redirects, my account, referral invites, checkout, the weblab list,
 * Prime sign-up, the plain redirect and the size charts. Each answer is a small HTML page or a redirect.
 */
package stubs.backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class Pages {
    private static final String CLOSE = "/MOBILEAPP-CLOSE-WEBVIEW";

    private final Store store;
    private final String base;

    Pages(Store store, String base) {
        this.store = store;
        this.base = base;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font:15px sans-serif;margin:16px;color:#222}"
                + "button,input{font:inherit;padding:8px;margin:4px 0}.err{color:#b00}td,th{padding:4px 8px}</style></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** A myhabit:// link the app's web view handles itself. */
    static String appLink(String json) {
        return "myhabit://" + enc(json);
    }

    /** The answer of a page: HTML or a redirect target (302), and cookies to set. */
    static final class Answer {
        String html, location;
        String[] cookies = {};

        static Answer html(String title, String body) {
            Answer a = new Answer();
            a.html = page(title, body);
            return a;
        }

        static Answer redirect(String location) {
            Answer a = new Answer();
            a.location = location;
            return a;
        }
    }

    private static String get(Map<String, List<String>> q, String name) {
        String v = Api.first(q, name);
        return v == null ? "" : v;
    }

    private static Answer signInFirst(String path) {
        return Answer.redirect("/signin?redirectUrl=" + enc(path));
    }

    Answer signIn(String method, Map<String, List<String>> q, String ct, String sid) {
        String redirect = get(q, "redirectUrl").isEmpty() ? "/mobileCloseWebviewRedirect" : get(q, "redirectUrl");
        if ("LOGOUT".equals(get(q, "pageFlowType"))) {
            store.signOut(ct, sid);
            Answer a = form("Signed out", "<p>You have been signed out.</p>", "/mobileCloseWebviewRedirect");
            a.cookies = new String[] {"ct-main=; Path=/; Max-Age=0", "session-id=; Path=/; Max-Age=0"};
            return a;
        }
        if ("POST".equals(method)) {
            String[] ids = store.signIn(get(q, "email"), get(q, "password"));
            if (ids == null) {
                return form("Sign in", "<p class=\"err\">The e-mail address or password is not right.</p>", redirect);
            }
            Answer a = Answer.redirect("/signin?aToken=" + store.newId("at") + "&redirectUrl=" + enc(redirect));
            a.cookies = new String[] {"ct-main=" + ids[0] + "; Path=/", "session-id=" + ids[1] + "; Path=/"};
            return a;
        }
        if (!get(q, "aToken").isEmpty()) {
            Answer a = Answer.html("Signed in", "<p>You are signed in.</p><p><a id=\"continue\" href=\"" + esc(redirect) + "\">Continue</a></p>");
            a.html = a.html.replace("<head>", "<head><meta http-equiv=\"refresh\" content=\"0;url=" + esc(redirect) + "\">");
            return a;
        }
        return form("Sign in", "", redirect);
    }

    private static Answer form(String title, String message, String redirect) {
        return Answer.html(title, message + "<form method=\"post\" action=\"/signin\">"
                + "<input type=\"hidden\" name=\"redirectUrl\" value=\"" + esc(redirect) + "\">"
                + "<p><label>E-mail<br><input type=\"email\" name=\"email\"></label></p>"
                + "<p><label>Password<br><input type=\"password\" name=\"password\"></label></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    Answer account(Store.Customer c) {
        if (c == null) {
            return signInFirst("/my-account");
        }
        StringBuilder b = new StringBuilder("<p>" + esc(c.fullName) + " &lt;" + esc(c.email) + "&gt;</p>");
        b.append("<p>Prime: ").append(c.prime ? "member" : "not a member").append("</p><h2>Orders</h2>");
        synchronized (store) {
            if (c.orders.isEmpty()) {
                b.append("<p>No orders yet.</p>");
            }
            for (Store.Order o : c.orders) {
                b.append("<p><b>").append(esc(o.id)).append("</b> ").append(Api.money(o.total)).append("<br>")
                        .append(esc(String.join("; ", o.lines))).append("</p>");
            }
        }
        b.append("<p><a href=\"/referralinvite\">Invite friends</a></p>")
                .append("<p><a href=\"").append(appLink("{\"action\":\"selectMarketplace\"}")).append("\">Change marketplace</a></p>")
                .append("<p><a href=\"/signin?pageFlowType=LOGOUT\">Sign out</a></p>");
        return Answer.html("Your Account", b.toString());
    }

    Answer referral(String method, Map<String, List<String>> q, Store.Customer c) {
        if (c == null) {
            return signInFirst("/referralinvite");
        }
        String message = "";
        if ("POST".equals(method)) {
            int sent = 0;
            synchronized (store) {
                for (String email : get(q, "emails").split("[,;\\s]+")) {
                    if (email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && !c.invited.contains(email)) {
                        c.invited.add(email);
                        sent++;
                    }
                }
            }
            message = "<p>Invitations sent: " + sent + ". Invited so far: " + esc(String.join(", ", c.invited)) + "</p>";
        }
        String link = base + "/#page=referrals&ref=" + c.refcust;
        String share = Api.o("genericShareText", "Join me on the sale site: " + link, "link", link,
                "picture", base + "/img/invite_2e86c1.png", "name", "An invitation from " + c.fullName,
                "caption", "Members-only sales", "description", "New events every morning.").toString();
        String picker = appLink("{\"action\":\"selectEmailsFromAddressBook\",\"jsCallBack\":\"addEmail\"}");
        return Answer.html("Invite Friends", message
                + "<script>function addEmail(e){var t=document.getElementById('emails');t.value=(t.value?t.value+', ':'')+e;}</script>"
                + "<form method=\"post\" action=\"/referralinvite\"><p><textarea id=\"emails\" name=\"emails\" rows=\"3\" cols=\"30\"></textarea></p>"
                + "<p><a href=\"" + picker + "\">Choose from contacts</a></p><p><button type=\"submit\">Send invitations</button></p></form>"
                + "<p><a href=\"" + appLink(Api.o("action", "share", "parameter", share).toString()) + "\">Share your link</a></p>");
    }

    Answer checkout(String method, Map<String, List<String>> q, Store.Customer c, String path, long now) {
        String token = get(q, "appActionToken");
        if (c == null) {
            return signInFirst(path + "?appAction=InitiateNewPurchase&appActionToken=" + enc(token));
        }
        String closeLink = "<p><a href=\"" + CLOSE + "\">Back to the app</a></p>";
        if (!token.equals(c.appActionToken)) {
            return Answer.html("Checkout", "<p>Your cart has changed. Please review it in the app and check out again.</p>" + closeLink);
        }
        if ("POST".equals(method)) {
            Store.Order order = store.placeOrder(c, now);
            return order == null ? Answer.html("Checkout", "<p>Your reservations have expired.</p>" + closeLink)
                    : Answer.redirect(CLOSE + "?order=" + order.id);
        }
        List<Store.Token> items = store.beginCheckout(c, now);
        if (items.isEmpty()) {
            return Answer.html("Checkout", "<p>There is nothing reserved in your cart.</p>" + closeLink);
        }
        StringBuilder b = new StringBuilder("<table>");
        double total = 0;
        synchronized (store) {
            for (Store.Token t : items) {
                Store.Variation v = store.variations.get(t.asin);
                total += t.units * v.p.price;
                b.append("<tr><td>").append(t.units).append(" x</td><td>").append(esc(v.p.title)).append("<br>")
                        .append(esc(Store.describe(v))).append("</td><td>").append(Api.money(t.units * v.p.price)).append("</td></tr>");
            }
        }
        b.append("<tr><td></td><td><b>Total</b></td><td><b>").append(Api.money(total)).append("</b></td></tr></table>")
                .append("<p>Ship to: ").append(esc(c.fullName)).append("</p>")
                .append("<form method=\"post\" action=\"/checkout\"><input type=\"hidden\" name=\"appActionToken\" value=\"")
                .append(esc(token)).append("\"><button type=\"submit\">Place your order</button></form>").append(closeLink);
        return Answer.html("Checkout", b.toString());
    }

    Answer weblabs() {
        StringBuilder b = new StringBuilder("<table>");
        synchronized (store) {
            for (Map.Entry<String, String> e : store.data.weblabs.entrySet()) {
                b.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(esc(e.getValue())).append("</td><td>")
                        .append(store.weblabTriggers.getOrDefault(e.getKey(), 0)).append(" triggers</td></tr>");
            }
        }
        return Answer.html("Weblabs", b.append("</table>").toString());
    }

    /** A size chart ("apparel_women"), one row a size under the row of column names; null when the data has none. */
    Answer sizeChart(String chart) {
        List<List<String>> rows = store.data.sizeCharts.get(chart);
        if (rows == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<table>");
        for (int i = 0; i < rows.size(); i++) {
            String cell = i == 0 ? "th" : "td";
            b.append("<tr>");
            for (String value : rows.get(i)) {
                b.append('<').append(cell).append('>').append(esc(value)).append("</").append(cell).append('>');
            }
            b.append("</tr>");
        }
        String[] kind = chart.split("_", 2);
        return Answer.html("Size chart: " + kind[0] + " (" + kind[1] + ")", b.append("</table>").toString());
    }

    /** The Prime pages the app links to (learn more, help, already a member?): the customer's membership and the way on. */
    Answer primeInfo(Store.Customer c) {
        String status = c == null ? "<p><a href=\"/signin?redirectUrl=/mobileCloseWebviewRedirect\">Sign in</a> to see your membership.</p>"
                : c.prime ? "<p>" + esc(c.fullName) + ", you are a Prime member.</p>"
                : "<p>" + esc(c.fullName) + ", you are not a Prime member yet. <a href=\"/primeSignupRedirect\">Join Prime</a></p>";
        return Answer.html("Prime", "<p>Prime members shop selected sales before they open to everyone.</p>" + status);
    }

    Answer prime(String method, Map<String, List<String>> q, Store.Customer c) {
        String target = get(q, "redirectURL");
        if (c == null) {
            return signInFirst("/primeSignupRedirect?redirectURL=" + enc(target));
        }
        if ("POST".equals(method)) {
            synchronized (store) {
                c.prime = true;
            }
            return Answer.redirect(target.isEmpty() ? "/my-account" : target);
        }
        return Answer.html("Prime", "<p>Free two-day shipping on event orders.</p><form method=\"post\" action=\"/primeSignupRedirect\">"
                + "<input type=\"hidden\" name=\"redirectURL\" value=\"" + esc(target) + "\"><button type=\"submit\">Join Prime</button></form>");
    }
}
