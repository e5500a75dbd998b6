/*
 * A stand-in for the app's server (not the real one): a small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps everything in memory. It starts from seed.json beside this
 * class (users with passwords, activities, categories, products, demands, barters, FAQ, guide and
 * home images, messages, addresses, orders, joins, comments, favorites), serves pictures under
 * /image/ and answers each ApiURL endpoint the app's screens call, with the parameters they send
 * and the JSON they parse. A second port takes picture uploads (/shangchuantouxiang).
 * Run: StubServer [apiPort uploadPort] (3000 and 3002 by default), or StubServer.start(0, 0) in tests.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {

    private static final int PAGE_SIZE = 10;
    private static final String OFF_SHELF = "已下架";
    private static final String[] IMAGE_FIELDS = {"picUrl", "imgUrl", "avatar"};
    private static final Pattern SID = Pattern.compile("sid=([A-Za-z0-9]+)");
    private static final Comparator<JsonObject> NEWEST = byNum("id", true);
    // Paths outside /user/ that still need a user (from the cookie, else userInfoId or phone)
    private static final Set<String> USER_PATHS = new HashSet<>(Arrays.asList(
            "/message/allMessageList", "/message/newMessageNum", "/message/alreadyReadSign",
            "/market/demand/publish", "/market/demand/personal", "/market/demand/out",
            "/market/demand/favorites", "/market/demand/favoritesListIOS",
            "/market/barter/publish/details", "/market/barter/publish/request",
            "/market/barter/trade/request", "/market/barter/out", "/market/product/discuss/submit"));

    private final Map<String, List<JsonObject>> mTables = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private HttpServer mApiServer;
    private HttpServer mUploadServer;
    private String mImageBase;

    /** Starts both servers on 127.0.0.1; a port of 0 takes a free one. */
    public static StubServer start(int apiPort, int uploadPort) throws IOException {
        StubServer server = new StubServer();
        server.mApiServer = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
        server.mUploadServer = HttpServer.create(new InetSocketAddress("127.0.0.1", uploadPort), 0);
        server.mImageBase = "http://127.0.0.1:" + server.getApiPort() + "/image/";
        server.seed();
        server.mApiServer.createContext("/", server::handleApi);
        server.mUploadServer.createContext("/", server::handleUpload);
        server.mApiServer.start();
        server.mUploadServer.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3000,
                args.length > 1 ? Integer.parseInt(args[1]) : 3002);
        System.out.println("API:    http://127.0.0.1:" + server.getApiPort());
        System.out.println("Upload: http://127.0.0.1:" + server.getUploadPort());
    }

    public int getApiPort() {
        return mApiServer.getAddress().getPort();
    }

    public int getUploadPort() {
        return mUploadServer.getAddress().getPort();
    }

    public void stop() {
        mApiServer.stop(0);
        mUploadServer.stop(0);
    }

    private void seed() throws IOException {
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                if (!table.getValue().isJsonArray()) continue;
                for (JsonElement element : table.getValue().getAsJsonArray()) {
                    JsonObject row = element.getAsJsonObject();
                    for (String field : IMAGE_FIELDS) {
                        if (row.has(field) && !textOf(row, field).startsWith("http")) {
                            row.addProperty(field, mImageBase + textOf(row, field));
                        }
                    }
                    if (table.getKey().equals("activities")) row.add("activityId", row.get("id"));
                    rowsOf(table.getKey()).add(row);
                }
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handleApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/image/")) {
                serveImage(ex, path.substring("/image/".length()));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            JsonObject user = sessionUser(ex);
            boolean cookieOnly = path.startsWith("/user/") && !path.equals("/user/login");
            if (user == null && !cookieOnly) user = paramUser(p);
            JsonElement answer = user == null && (cookieOnly || USER_PATHS.contains(path))
                    ? err(40005, "session expired") : route(ex, path, p, user);
            if (answer == null) send(ex, 404, err(404, "no such api: " + path));
            else send(ex, 200, answer);
        } catch (Exception e) {
            send(ex, 500, err(500, String.valueOf(e)));
        }
    }

    private synchronized void handleUpload(HttpExchange ex) throws IOException {
        try {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> parts = new HashMap<>();
            if (type != null && type.startsWith("multipart/")) parts = multipart(ex.getRequestBody().readAllBytes(), type);
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                if (!part.getKey().equals("image")) p.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
            }
            byte[] image = parts.get("image");
            if (!ex.getRequestURI().getPath().equals("/shangchuantouxiang")) {
                send(ex, 404, err(404, "no such api"));
                return;
            }
            if (image == null || image.length == 0) {
                send(ex, 200, err(40003, "没有收到图片"));
                return;
            }
            String flag = p.getOrDefault("flag", "0");
            JsonObject target;
            String field = "picUrl";
            if (flag.equals("1")) {
                target = byId("activities", p.get("activityId"));
            } else if (flag.equals("2")) {
                target = byId("barters", p.get("barterId"));
            } else {
                target = sessionUser(ex);
                if (target == null) target = paramUser(p);
                field = "avatar";
            }
            if (target == null) {
                send(ex, 200, err(40004, "找不到图片所属的对象"));
                return;
            }
            String name = "upload" + (mUploads.size() + 1) + (isJpeg(image) ? ".jpg" : ".png");
            mUploads.put(name, image);
            target.addProperty(field, mImageBase + name);
            JsonObject answer = new JsonObject();
            answer.addProperty(field, mImageBase + name);
            send(ex, 200, answer);
        } catch (Exception e) {
            send(ex, 500, err(500, String.valueOf(e)));
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] image = mUploads.get(name);
        if (image == null && name.matches("[A-Za-z0-9._-]+")) {
            try (InputStream in = StubServer.class.getResourceAsStream("img/" + name)) {
                if (in != null) image = in.readAllBytes();
            }
        }
        if (image == null) {
            send(ex, 404, err(404, "no such image"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", isJpeg(image) ? "image/jpeg" : "image/png");
        ex.sendResponseHeaders(200, image.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(image);
        }
    }

    private static void send(HttpExchange ex, int code, JsonElement answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject sessionUser(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = SID.matcher(cookie == null ? "" : cookie);
        return m.find() && mSessions.containsKey(m.group(1)) ? byId("users", mSessions.get(m.group(1))) : null;
    }

    private JsonObject paramUser(Map<String, String> p) {
        JsonObject user = byId("users", p.get("userInfoId"));
        return user != null ? user : find("users", "phone", p.get("phone"));
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement route(HttpExchange ex, String path, Map<String, String> p, JsonObject user) {
        switch (path) {
            // App, home
            case "/app/faq":
                return array(rowsOf("faq"));
            case "/app/guideImage":
                return array(rowsOf("guideImages"));
            case "/homepage/roll/image":
                return array(rowsOf("homeImages"));

            // User
            case "/user/login": {
                JsonObject u = find("users", "phone", p.get("phone"));
                if (u == null || !textOf(u, "password").equals(p.get("password"))) return err(40001, "手机号或密码错误");
                String token = UUID.randomUUID().toString().replace("-", "");
                mSessions.put(token, textOf(u, "id"));
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + token + "; Path=/");
                return userOut(u);
            }
            case "/user/resultMessage": {
                JsonObject u = byId("users", arg(p, "userid"));
                return u == null ? err(40004, "用户不存在") : userOut(u);
            }
            case "/user/personal/edit":
                for (String f : new String[]{"nickname", "name", "email", "sex"}) {
                    if (p.containsKey(f)) user.addProperty(f, p.get(f));
                }
                return ok();
            case "/user/password/modify":
                if (!textOf(user, "password").equals(p.get("password"))) return err(40002, "原密码错误");
                if (arg(p, "newpassword") == null) return err(40003, "新密码不能为空");
                user.addProperty("password", p.get("newpassword"));
                return ok();

            // Activities
            case "/activity/list": {
                String type = arg(p, "type");
                return page(select("activities", a -> type.equals("0") || type.equals(textOf(a, "type")), NEWEST), p);
            }
            case "/activity/list/searchFor": {
                String key = arg(p, "searchFor");
                return page(select("activities", a -> matches(a, key, "title", "description", "location", "type", "originator"), NEWEST), p);
            }
            case "/user/activity/post": {
                JsonObject a = newRow("activities", user);
                a.add("activityId", a.get("id"));
                put(a, p, "title", "type", "originator", "location", "beginTime", "finishTime", "joinDeadline", "description");
                a.addProperty("cost", (int) parseNumber(p.get("cost")));
                a.addProperty("joinCount", 0);
                a.addProperty("creatTime", now());
                a.addProperty("picUrl", mImageBase + "none.png");
                return okWith("id", a.get("id"));
            }
            case "/user/activity/favorites":
                return favor(user, "activity", "activities", arg(p, "activityId"));
            case "/user/activity/favoritesList":
                return favorites(user, "activity", "activities");
            case "/user/activity/join": {
                JsonObject a = byId("activities", arg(p, "activityId"));
                if (a == null) return err(40004, "活动不存在");
                if (first("joins", owned(user).and(r -> textOf(r, "activityId").equals(textOf(a, "id")))) != null) {
                    return err(40007, "您已报名该活动");
                }
                JsonObject j = newRow("joins", user);
                j.add("activityId", a.get("id"));
                j.addProperty("flag", 0);
                a.addProperty("joinCount", (int) numberOf(a, "joinCount") + 1);
                return okWith("id", j.get("id"));
            }
            case "/user/activity/joinList": {
                JsonArray list = new JsonArray();
                for (JsonObject j : select("joins", owned(user), NEWEST)) {
                    JsonObject a = byId("activities", textOf(j, "activityId")).deepCopy();
                    a.add("id", j.get("id"));
                    a.add("flag", j.get("flag"));
                    list.add(a);
                }
                return list;
            }
            case "/user/activity/comment/post":
                return comment(user, "activity", "activities", arg(p, "activityId"), p.get("content"));
            case "/activity/comment/list":
                return comments("activity", arg(p, "activityId"));
            case "/user/activity/getCost": {
                JsonObject a = byId("activities", arg(p, "activityId"));
                return a == null ? err(40004, "活动不存在") : with("cost", a.get("cost"));
            }

            // Market: products, comments, cart
            case "/market/product/category":
                return array(rowsOf("categories"));
            case "/market/product/list":
            case "/product/sort/salesDesc":
            case "/product/sort/priceDesc":
            case "/product/sort/priceAsc":
            case "/product/sort/commentDesc":
            case "/product/sort/createTimeDesc":
                return products(path, arg(p, "categoryId"));
            case "/market/product/detail": {
                JsonObject product = byId("products", arg(p, "id"));
                return product == null ? err(40004, "商品不存在") : product;
            }
            case "/market/product/discuss":
                return comments("product", arg(p, "productId"));
            case "/market/product/discuss/submit":
                if (!canDiscuss(user, arg(p, "productId"))) return err(40009, "购买后才能评价");
                return comment(user, "product", "products", arg(p, "productId"), p.get("content"));
            case "/market/product/discuss/candiscuss":
                return with("canDiscuss", canDiscuss(user, arg(p, "productId")));
            case "/user/market/product/favorites":
                return favor(user, "product", "products", arg(p, "productId"));
            case "/user/market/product/favoritesList":
                return favorites(user, "product", "products");
            case "/user/market/product/cartList": {
                JsonArray list = new JsonArray();
                for (JsonObject row : select("carts", owned(user), null)) {
                    JsonObject item = productLine(textOf(row, "productId"), row.get("quantity"));
                    item.add("id", row.get("productId"));
                    list.add(item);
                }
                return list;
            }
            case "/user/market/product/cartAdd": {
                String id = arg(p, "productId");
                if (byId("products", id) == null) return err(40004, "商品不存在");
                JsonObject row = first("carts", owned(user).and(r -> textOf(r, "productId").equals(id)));
                if (row == null) {
                    row = newRow("carts", user);
                    row.addProperty("productId", Integer.parseInt(id));
                }
                row.addProperty("quantity", (int) numberOf(row, "quantity") + (int) parseNumber(p.get("quantity")));
                return ok();
            }
            case "/user/market/product/cartRemove": {
                String id = arg(p, "productId");
                rowsOf("carts").removeIf(owned(user).and(r -> textOf(r, "productId").equals(id)));
                return ok();
            }

            // Orders
            case "/user/order/create": {
                JsonArray items = p.containsKey("order") ? JsonParser.parseString(p.get("order")).getAsJsonArray() : new JsonArray();
                if (items.size() == 0) return err(40003, "订单中没有商品");
                for (JsonElement item : items) {
                    String id = textOf(item.getAsJsonObject(), "productId");
                    if (byId("products", id) == null) return err(40004, "商品不存在");
                    rowsOf("carts").removeIf(owned(user).and(r -> textOf(r, "productId").equals(id)));
                }
                JsonObject order = newRow("orders", user);
                order.addProperty("orderId", textOf(order, "id"));
                order.addProperty("createTime", now());
                order.addProperty("flag", 0);
                order.add("items", items);
                return okWith("orderId", order.get("orderId"));
            }
            case "/user/order/getAllOrder": {
                JsonArray list = new JsonArray();
                for (JsonObject order : select("orders", owned(user), NEWEST)) {
                    for (JsonElement item : order.getAsJsonArray("items")) {
                        JsonObject line = productLine(textOf(item.getAsJsonObject(), "productId"), item.getAsJsonObject().get("quantity"));
                        line.remove("id");
                        for (String f : new String[]{"orderId", "createTime", "flag"}) line.add(f, order.get(f));
                        line.addProperty("totalPrice", total(order));
                        line.add("phone", user.get("phone"));
                        list.add(line);
                    }
                }
                return list;
            }
            case "/user/order/totalPrice": {
                JsonObject order = mine("orders", user, arg(p, "orderNumber"));
                return order == null ? err(40004, "订单不存在") : with("totalPrice", total(order));
            }
            case "/user/order/orderRemove": {
                JsonObject order = mine("orders", user, arg(p, "orderId"));
                if (order == null) return err(40004, "订单不存在");
                if (numberOf(order, "flag") != 0) return err(40008, "已付款的订单不能取消");
                rowsOf("orders").remove(order);
                return ok();
            }
            case "/user/order/orderFinish": {
                boolean join = "1".equals(p.get("flag"));
                JsonObject row = mine(join ? "joins" : "orders", user, p.get("id"));
                if (row == null) return err(40004, join ? "没有找到报名" : "订单不存在");
                if ("2".equals(p.get("refund"))) {
                    row.addProperty("flag", 2);
                } else if (numberOf(row, "flag") == 0) {
                    row.addProperty("flag", 1);
                    if (!join) {
                        for (JsonElement item : row.getAsJsonArray("items")) {
                            JsonObject product = byId("products", textOf(item.getAsJsonObject(), "productId"));
                            product.addProperty("saleCount", (int) (numberOf(product, "saleCount") + numberOf(item.getAsJsonObject(), "quantity")));
                        }
                    }
                }
                return ok();
            }

            // Addresses
            case "/user/address/list":
                return array(select("addresses", owned(user), null));
            case "/user/address/add": {
                boolean firstOne = first("addresses", owned(user)) == null;
                JsonObject a = newRow("addresses", user);
                put(a, p, "contact", "contactPhone", "province", "city", "area", "detailAddress", "zipCode");
                a.addProperty("isDefault", String.valueOf(firstOne));
                return ok();
            }
            case "/user/address/modify": {
                JsonObject a = mine("addresses", user, arg(p, "id"));
                if (a == null) return err(40004, "地址不存在");
                put(a, p, "contact", "contactPhone", "province", "city", "area", "detailAddress", "zipCode");
                return ok();
            }
            case "/user/address/remove": {
                JsonObject a = mine("addresses", user, arg(p, "addressId"));
                if (a == null) return err(40004, "地址不存在");
                rowsOf("addresses").remove(a);
                JsonObject next = first("addresses", owned(user));
                if (textOf(a, "isDefault").equals("true") && next != null) next.addProperty("isDefault", "true");
                return ok();
            }
            case "/user/address/default": {
                JsonObject a = mine("addresses", user, arg(p, "addressId"));
                if (a == null) return err(40004, "地址不存在");
                for (JsonObject other : select("addresses", owned(user), null)) other.addProperty("isDefault", "false");
                a.addProperty("isDefault", "true");
                return ok();
            }
            case "/user/address/getDefault": {
                JsonObject a = first("addresses", owned(user).and(r -> textOf(r, "isDefault").equals("true")));
                return a == null ? JsonNull.INSTANCE : a;
            }

            // Messages
            case "/message/allMessageList":
                return array(select("messages", owned(user), NEWEST));
            case "/message/newMessageNum":
                return with("newMessageNum", select("messages", owned(user).and(m -> numberOf(m, "isRead") == 0), null).size());
            case "/message/alreadyReadSign": {
                JsonObject m = mine("messages", user, arg(p, "messageId"));
                if (m == null) return err(40004, "消息不存在");
                m.addProperty("isRead", 1);
                return ok();
            }

            // Demands (service market)
            case "/market/demand/list": {
                String key = arg(p, "searchFor");
                return page(select("demands", d -> !textOf(d, "status").equals(OFF_SHELF)
                        && matches(d, key, "name", "description", "contacts"), NEWEST), p);
            }
            case "/market/demand/detail": {
                JsonObject d = byId("demands", arg(p, "id"));
                return d == null ? err(40004, "需求不存在") : d;
            }
            case "/market/demand/publish": {
                JsonObject d = newRow("demands", user);
                put(d, p, "name", "description", "contacts", "phone", "outTime");
                d.addProperty("price", number(parseNumber(p.get("price"))));
                d.addProperty("fans", 0);
                d.addProperty("time", now());
                d.addProperty("status", "上架中");
                return okWith("id", d.get("id"));
            }
            case "/market/demand/personal":
                return array(select("demands", owned(user), NEWEST));
            case "/market/demand/out":
                return offShelf(mine("demands", user, arg(p, "id")));
            case "/market/demand/favorites":
                return favor(user, "demand", "demands", arg(p, "id"));
            case "/market/demand/favoritesListIOS":
                return favorites(user, "demand", "demands");

            // Barters
            case "/market/barter/list": {
                String key = arg(p, "searchFor");
                return page(select("barters", g -> !textOf(g, "status").equals(OFF_SHELF)
                        && matches(g, key, "name", "description", "address"), NEWEST), p);
            }
            case "/market/barter/detail": {
                JsonObject g = byId("barters", arg(p, "id"));
                return g == null ? err(40004, "物品不存在") : g;
            }
            case "/market/barter/publish/details":
                return array(select("barters", owned(user), NEWEST));
            case "/market/barter/publish/request": {
                JsonObject g = newRow("barters", user);
                put(g, p, "name", "description", "address", "contacts", "phone", "outTime");
                g.addProperty("price", number(parseNumber(p.get("price"))));
                g.addProperty("fans", 0);
                g.addProperty("createTime", now());
                g.addProperty("status", "上架中");
                g.addProperty("picUrl", mImageBase + "none.png");
                return okWith("id", g.get("id"));
            }
            case "/market/barter/trade/request": {
                JsonObject g = byId("barters", arg(p, "id"));
                if (g == null) return err(40004, "物品不存在");
                if (textOf(g, "userId").equals(textOf(user, "id"))) return err(40006, "不能和自己交换");
                if (first("trades", owned(user).and(r -> textOf(r, "barterId").equals(textOf(g, "id")))) != null) {
                    return err(40007, "您已申请过交换");
                }
                newRow("trades", user).add("barterId", g.get("id"));
                g.addProperty("fans", (int) numberOf(g, "fans") + 1);
                return ok();
            }
            case "/market/barter/out":
                return offShelf(mine("barters", user, arg(p, "id")));
            default:
                return null;
        }
    }

    private JsonElement products(String path, String categoryId) {
        Comparator<JsonObject> order;
        switch (path) {
            case "/product/sort/salesDesc": order = byNum("saleCount", true); break;
            case "/product/sort/priceDesc": order = byNum("price", true); break;
            case "/product/sort/priceAsc": order = byNum("price", false); break;
            case "/product/sort/commentDesc":
                order = Comparator.comparingInt((JsonObject o) -> select("comments", c -> textOf(c, "kind").equals("product")
                        && textOf(c, "targetId").equals(textOf(o, "id")), null).size()).reversed();
                break;
            case "/product/sort/createTimeDesc": order = Comparator.comparing((JsonObject o) -> textOf(o, "createTime")).reversed(); break;
            default: order = byNum("id", false);
        }
        return array(select("products", o -> categoryId.equals(textOf(o, "categoryId")), order));
    }

    /** A product as a cart or order line: id, productId, productName, picUrl, price, points, quantity. */
    private JsonObject productLine(String productId, JsonElement quantity) {
        JsonObject product = byId("products", productId);
        JsonObject line = new JsonObject();
        for (String f : new String[]{"id", "productName", "picUrl", "price", "points"}) line.add(f, product.get(f));
        line.add("productId", product.get("id"));
        line.add("quantity", quantity);
        return line;
    }

    private Number total(JsonObject order) {
        double sum = 0;
        for (JsonElement item : order.getAsJsonArray("items")) {
            sum += numberOf(byId("products", textOf(item.getAsJsonObject(), "productId")), "price") * numberOf(item.getAsJsonObject(), "quantity");
        }
        return number(Math.round(sum * 100) / 100.0);
    }

    private boolean canDiscuss(JsonObject user, String productId) {
        if (user == null) return false;
        for (JsonObject order : select("orders", owned(user).and(o -> numberOf(o, "flag") > 0), null)) {
            for (JsonElement item : order.getAsJsonArray("items")) {
                if (textOf(item.getAsJsonObject(), "productId").equals(productId)) return true;
            }
        }
        return false;
    }

    private JsonElement favor(JsonObject user, String kind, String table, String id) {
        JsonObject target = byId(table, id);
        if (target == null) return err(40004, "收藏的对象不存在");
        Predicate<JsonObject> same = owned(user).and(f -> textOf(f, "kind").equals(kind) && textOf(f, "targetId").equals(id));
        boolean favor = first("favorites", same) == null;
        if (favor) {
            JsonObject f = newRow("favorites", user);
            f.addProperty("kind", kind);
            f.add("targetId", target.get("id"));
        } else {
            rowsOf("favorites").removeIf(same);
        }
        if (target.has("fans")) target.addProperty("fans", Math.max(0, (int) numberOf(target, "fans") + (favor ? 1 : -1)));
        return with("isFavor", String.valueOf(favor));
    }

    private JsonElement favorites(JsonObject user, String kind, String table) {
        JsonArray list = new JsonArray();
        for (JsonObject f : select("favorites", owned(user).and(f -> textOf(f, "kind").equals(kind)), NEWEST)) {
            JsonObject target = byId(table, textOf(f, "targetId"));
            if (target != null) list.add(target);
        }
        return list;
    }

    private JsonElement comment(JsonObject user, String kind, String table, String id, String content) {
        if (byId(table, id) == null) return err(40004, "评论的对象不存在");
        if (content == null || content.trim().isEmpty()) return err(40003, "评论内容不能为空");
        JsonObject c = newRow("comments", user);
        c.addProperty("kind", kind);
        c.addProperty("targetId", Integer.parseInt(id));
        c.addProperty("content", content.trim());
        c.addProperty("time", now());
        return ok();
    }

    /** Comments as the screens show them: id, userId, nickname, avatar, content, time; newest first. */
    private JsonElement comments(String kind, String id) {
        JsonArray list = new JsonArray();
        for (JsonObject c : select("comments", c -> textOf(c, "kind").equals(kind) && textOf(c, "targetId").equals(id), NEWEST)) {
            JsonObject user = byId("users", textOf(c, "userId"));
            JsonObject out = new JsonObject();
            for (String f : new String[]{"id", "userId", "content", "time"}) out.add(f, c.get(f));
            out.add("nickname", user.get("nickname"));
            out.add("avatar", user.get("avatar"));
            list.add(out);
        }
        return list;
    }

    private JsonElement offShelf(JsonObject row) {
        if (row == null) return err(40004, "只能下架自己发布的");
        row.addProperty("status", OFF_SHELF);
        return ok();
    }

    // ---------------------------------------------------------------- tables

    private List<JsonObject> rowsOf(String table) {
        return mTables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private List<JsonObject> select(String table, Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        List<JsonObject> rows = rowsOf(table).stream().filter(filter).collect(Collectors.toList());
        if (order != null) rows.sort(order);
        return rows;
    }

    private JsonObject first(String table, Predicate<JsonObject> filter) {
        return rowsOf(table).stream().filter(filter).findFirst().orElse(null);
    }

    private JsonObject find(String table, String field, String value) {
        return value == null ? null : first(table, o -> textOf(o, field).equals(value));
    }

    private JsonObject byId(String table, String id) {
        return find(table, "id", id);
    }

    /** The user's own row of that id, or null. */
    private JsonObject mine(String table, JsonObject user, String id) {
        return id == null ? null : first(table, owned(user).and(o -> textOf(o, "id").equals(id)));
    }

    private static Predicate<JsonObject> owned(JsonObject user) {
        return o -> textOf(o, "userId").equals(textOf(user, "id"));
    }

    /** Adds a row with the next id, owned by the user. */
    private JsonObject newRow(String table, JsonObject user) {
        int id = 1 + (int) rowsOf(table).stream().mapToDouble(o -> numberOf(o, "id")).max().orElse(0);
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.add("userId", user.get("id"));
        rowsOf(table).add(row);
        return row;
    }

    /** Page pageNumber (from 1) of 10; the first item's remark holds the total. */
    private static JsonArray page(List<JsonObject> rows, Map<String, String> p) {
        int number = (int) parseNumber(p.get("pageNumber"));
        List<JsonObject> slice = rows.subList(Math.min(rows.size(), (number - 1) * PAGE_SIZE), Math.min(rows.size(), number * PAGE_SIZE));
        JsonArray list = new JsonArray();
        for (JsonObject row : slice) list.add(row.deepCopy());
        if (list.size() > 0) list.get(0).getAsJsonObject().addProperty("remark", rows.size());
        return list;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) list.add(row);
        return list;
    }

    private static JsonObject userOut(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        return out;
    }

    // ---------------------------------------------------------------- small helpers

    private static String textOf(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double numberOf(JsonObject o, String field) {
        return parseNumber(textOf(o, field));
    }

    /** A number as JSON shows it: whole numbers without ".0". */
    private static Number number(double d) {
        return d == Math.rint(d) ? (Number) (long) d : (Number) d;
    }

    private static double parseNumber(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Comparator<JsonObject> byNum(String field, boolean descending) {
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> numberOf(o, field));
        return descending ? c.reversed() : c;
    }

    private static boolean matches(JsonObject o, String key, String... fields) {
        if (key == null) return true;
        for (String f : fields) {
            if (textOf(o, f).contains(key)) return true;
        }
        return false;
    }

    /** The first of the named parameters that is sent and not empty. */
    private static String arg(Map<String, String> p, String... names) {
        for (String name : names) {
            String value = p.get(name);
            if (value != null && !value.trim().isEmpty()) return value.trim();
        }
        return null;
    }

    /** Sets the text fields from the parameters; a field never set before gets "". */
    private static void put(JsonObject o, Map<String, String> p, String... fields) {
        for (String f : fields) {
            if (p.containsKey(f) || !o.has(f)) o.addProperty(f, p.getOrDefault(f, ""));
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject with(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static JsonObject err(int code, String msg) {
        JsonObject o = with("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    private static JsonObject ok() {
        return err(0, "ok");
    }

    private static JsonObject okWith(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    /** Reads a query string or form body (UTF-8) into p; "null" values count as not sent. */
    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!value.equals("null")) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), value);
        }
    }

    /** Splits a multipart/form-data body into its parts' bytes by part name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] boundary = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static boolean isJpeg(byte[] image) {
        return image.length > 1 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
    }
}
