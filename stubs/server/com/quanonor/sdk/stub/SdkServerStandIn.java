// Stand-in for the SDK's own HTTP server (not served here): answers the endpoints under BTSDKConstance.API on 127.0.0.1.
package com.quanonor.sdk.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * In-process server for tests and the example. Accounts, sub-accounts (xh), tokens, orders, gift
 * codes and lost-order ids live in memory; the game itself comes from stubs/server/server-data.json.
 */
public class SdkServerStandIn {

    private static final String DATA_FILE = "stubs/server/server-data.json";
    private static final String DES_KEY = "YOUR_DES_KEY";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String BASE_MARK = "{base}";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final SecureRandom random = new SecureRandom();
    private final JsonObject game;
    private HttpServer server;
    private String base;

    private int nextUid = 100001;
    private int nextOrder = 1;
    private int holds;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> thirdParty = new HashMap<>();   // "type:userid"
    private final Map<String, Account> mainTokens = new HashMap<>();
    private final Map<String, Sub> subTokens = new HashMap<>();
    private final Map<String, String> cardCodes = new HashMap<>();    // "uid:cardid" -> code
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> googleOrders = new HashMap<>(); // google order id -> out_trade_no
    private final List<String> lostOrders = new ArrayList<>();
    private final Set<String> garbled = new HashSet<>();

    private static class Account {
        String username, password, uid, regtime, tgid;
        boolean isBound;
        final List<Sub> subs = new ArrayList<>();
    }

    private static class Sub {
        String username, showname, uid, parentUid, regtime, lastlogintime;
    }

    private static class Order {
        String outTradeNo, packageName, googleOrderId;
        boolean delivered;
    }

    private SdkServerStandIn(JsonObject data) {
        game = data.getAsJsonObject("game");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            List<String> names = new ArrayList<>();
            for (JsonElement n : a.getAsJsonArray("subaccounts")) {
                names.add(n.getAsString());
            }
            addAccount(a.get("username").getAsString(), a.get("password").getAsString(),
                    names.toArray(new String[0]));
        }
    }

    public static SdkServerStandIn start() throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            // lenient parsing lets the file open with its comment line
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        SdkServerStandIn standIn = new SdkServerStandIn(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(BTSDKConstance.API, standIn::handleApi);
        server.createContext("/download/", standIn::handleDownload);
        standIn.server = server;
        standIn.base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public String apiUrl() {
        return base + BTSDKConstance.API;
    }

    /** The live game data; edits show in the following replies. */
    public JsonObject game() {
        return game;
    }

    public synchronized void addAccount(String username, String password, String... subAccountShowNames) {
        if (accounts.containsKey(username)) {
            throw new IllegalArgumentException("account exists: " + username);
        }
        Account account = newAccount(username, password, "996" + game.get("gameid").getAsString(), false);
        for (String showName : subAccountShowNames) {
            newSub(account, showName);
        }
    }

    /** The next n paydo_v2 replies answer pay_status "3" (pending). */
    public synchronized void holdDeliveries(int n) {
        holds = n;
    }

    /** The next reply on this endpoint (as "account_login") is an HTML page, not JSON. */
    public synchronized void garbleNext(String endpoint) {
        garbled.add(endpoint);
    }

    public synchronized List<String> lostOrders() {
        return new ArrayList<>(lostOrders);
    }

    public synchronized boolean isDelivered(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        return order != null && order.delivered;
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            reply = err("服务器错误: " + e);
        }
        byte[] body = (reply == null ? "<html>502 Bad Gateway</html>" : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void handleDownload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        synchronized (this) {
            if ("GET".equals(exchange.getRequestMethod())
                    && (BASE_MARK + path).equals(game.get("app_downurl").getAsString())) {
                int size = game.get("apk_size").getAsInt();
                body = new byte[size];
                // The body is apk_size bytes from a Random seeded with that size, so every
                // download is identical but is not a real Android package.
                new Random(size).nextBytes(body);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return err("请求方式错误");
        }
        String endpoint = exchange.getRequestURI().getPath().substring(BTSDKConstance.API.length());
        if (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        String data = formField(readAll(exchange.getRequestBody()), "data");
        if (data == null) {
            return err("缺少参数data");
        }
        Map<String, String> p;
        try {
            p = decode(data);
        } catch (Exception e) {
            return err("数据解密失败");
        }
        String sign = p.remove("sign");
        if (sign == null || !sign.equals(sign(p))) {
            return err("签名错误");
        }
        synchronized (this) {
            if (garbled.remove(endpoint)) {
                return null;
            }
            switch (endpoint) {
                case "init": return init(p);
                case "gameinfo": return gameInfo();
                case "account_login": return accountLogin(p);
                case "login_by_other_channel": return loginByOtherChannel(p);
                case "register": return register(p);
                case "xh_list": return xhList(p);
                case "get_xh_token": return getXhToken(p);
                case "creat_xh": return createXh(p);
                case "check_userinfo": return checkUserInfo(p);
                case "getcard": return getCard(p);
                case "pay_v2": return pay(p);
                case "paydo_v2": return payDo(p);
                case "record_lose_order_v2": return recordLoseOrder(p);
                default: return err("接口不存在: " + endpoint);
            }
        }
    }

    // ---- endpoints ----

    private JsonObject init(Map<String, String> p) {
        if (!str("pid").equals(p.get("pid")) || !str("appkey").equals(p.get("appkey"))) {
            return err("pid或appkey错误");
        }
        JsonObject d = new JsonObject();
        d.add("page_data", game.get("page_data").deepCopy());
        d.add("product_arr", game.get("product_arr").deepCopy());
        d.addProperty("fb_url", str("fb_url"));
        d.add("gameinfo", game.get("gameinfo").deepCopy());
        d.addProperty("google_open", game.get("google_open").getAsInt());
        d.addProperty("app_downurl", str("app_downurl").replace(BASE_MARK, base));
        d.addProperty("purchase_type", game.get("purchase_type").getAsInt());
        return ok("", d);
    }

    private JsonObject gameInfo() {
        JsonObject d = new JsonObject();
        d.add("cardlist", game.get("cardlist").deepCopy());
        d.add("serverlist", game.get("serverlist").deepCopy());
        return ok("", d);
    }

    private JsonObject accountLogin(Map<String, String> p) {
        Account account = accounts.get(p.get("username"));
        if (account == null || !account.password.equals(p.get("password"))) {
            return err("账号或密码错误");
        }
        return ok("登录成功", mainAccountData(account, null));
    }

    private JsonObject loginByOtherChannel(Map<String, String> p) {
        String type = p.get("login_type");
        String userId = p.get("userid");
        if (!"2".equals(type) && !"3".equals(type)) {
            return err("登录类型错误");
        }
        if (isEmpty(userId) || isEmpty(p.get("token"))) {
            return err("第三方授权失败");
        }
        Account account = thirdParty.get(type + ":" + userId);
        String pwdAuto = null;
        if (account == null) {
            String username;
            do {
                username = "miju" + (10000000 + random.nextInt(90000000));
            } while (accounts.containsKey(username));
            pwdAuto = randomString("abcdefghjkmnpqrstuvwxyz23456789", 8);
            account = newAccount(username, pwdAuto, tgid(p), false);
            thirdParty.put(type + ":" + userId, account);
        }
        return ok("登录成功", mainAccountData(account, pwdAuto));
    }

    private JsonObject register(Map<String, String> p) {
        boolean isEmail = p.containsKey("email");
        String name = isEmail ? p.get("email") : p.get("username");
        String password = p.get("password");
        if (isEmpty(name)) {
            return err("账号不能为空");
        }
        if (accounts.containsKey(name)) {
            return err("账号已存在");
        }
        if (password == null || password.length() < 6) {
            return err("密码不能少于6位");
        }
        newAccount(name, password, tgid(p), isEmail);
        return ok("注册成功", null);
    }

    private JsonObject xhList(Map<String, String> p) {
        Account account = mainAccount(p);
        if (account == null) {
            return err("登录已失效，请重新登录");
        }
        if (account.subs.isEmpty()) {
            newSub(account, "小号1");
        }
        if (account.subs.size() == 1) {
            return ok("to_game", subLogin(account.subs.get(0)));
        }
        JsonArray list = new JsonArray();
        for (Sub sub : account.subs) {
            list.add(subListItem(sub));
        }
        return ok("", list);
    }

    private JsonObject getXhToken(Map<String, String> p) {
        Account account = mainAccount(p);
        if (account == null) {
            return err("登录已失效，请重新登录");
        }
        for (Sub sub : account.subs) {
            if (sub.username.equals(p.get("xh_username"))) {
                return ok("to_game", subLogin(sub));
            }
        }
        return err("小号不存在");
    }

    private JsonObject createXh(Map<String, String> p) {
        Account account = mainAccount(p);
        if (account == null) {
            return err("登录已失效，请重新登录");
        }
        if (isEmpty(p.get("xh_showname"))) {
            return err("小号名称不能为空");
        }
        return ok("创建成功", subListItem(newSub(account, p.get("xh_showname"))));
    }

    private JsonObject checkUserInfo(Map<String, String> p) {
        if (subAccount(p) == null) {
            return err("登录已失效，请重新登录");
        }
        JsonObject d = new JsonObject();
        d.addProperty("google_open", game.get("google_open").getAsInt() >= 1 ? "1" : "0");
        return ok("", d);
    }

    private JsonObject getCard(Map<String, String> p) {
        Sub sub = subAccount(p);
        if (sub == null) {
            return err("登录已失效，请重新登录");
        }
        JsonObject card = null;
        for (JsonElement e : game.getAsJsonArray("cardlist")) {
            if (e.getAsJsonObject().get("cardid").getAsString().equals(p.get("cardid"))) {
                card = e.getAsJsonObject();
            }
        }
        if (card == null) {
            return err("礼包不存在");
        }
        String key = sub.uid + ":" + p.get("cardid");
        String code = cardCodes.get(key);
        if (code == null) {
            int got = Integer.parseInt(card.get("cardcountget").getAsString());
            if (got >= Integer.parseInt(card.get("cardcountall").getAsString())) {
                return err("礼包已领完");
            }
            code = randomString("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 12);
            cardCodes.put(key, code);
            card.addProperty("cardcountget", String.valueOf(got + 1));
        }
        JsonObject d = new JsonObject();
        d.addProperty("card", code);
        return ok("领取成功", d);
    }

    private JsonObject pay(Map<String, String> p) {
        Sub sub = subAccount(p);
        if (sub == null) {
            return err("登录已失效，请重新登录");
        }
        boolean known = false;
        for (JsonElement e : game.getAsJsonArray("product_arr")) {
            known |= e.getAsJsonObject().get("id").getAsString().equals(p.get("good_id"));
        }
        if (!known) {
            return err("商品不存在");
        }
        Order order = new Order();
        order.outTradeNo = "BT" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        order.packageName = p.get("package_name");
        orders.put(order.outTradeNo, order);
        JsonObject d = new JsonObject();
        d.addProperty("out_trade_no", order.outTradeNo);
        return ok("", d);
    }

    private JsonObject payDo(Map<String, String> p) {
        Order order = orders.get(p.get("out_trade_no"));
        if (order == null) {
            return err("订单不存在");
        }
        String googleOrderId = p.get("google_orderid");
        String owner = googleOrderId == null ? null : googleOrders.get(googleOrderId);
        if (holds > 0) {
            holds--;
            return payStatus("3", "订单处理中");
        }
        if (order.packageName == null || !order.packageName.equals(p.get("package_name"))) {
            return payStatus("0", "包名不符");
        }
        if (isEmpty(googleOrderId) || (owner != null && !owner.equals(order.outTradeNo))) {
            return payStatus("0", "谷歌订单号无效或已被使用");
        }
        if (order.delivered) {
            return googleOrderId.equals(order.googleOrderId)
                    ? payStatus("2", "订单已发货")
                    : payStatus("0", "订单已由其他谷歌订单支付");
        }
        order.delivered = true;
        order.googleOrderId = googleOrderId;
        googleOrders.put(googleOrderId, order.outTradeNo);
        return payStatus("1", "发货成功");
    }

    private JsonObject recordLoseOrder(Map<String, String> p) {
        if (subAccount(p) == null) {
            return err("登录已失效，请重新登录");
        }
        String id = p.get("backorderid");
        if (isEmpty(id)) {
            return err("订单号不能为空");
        }
        if (lostOrders.contains(id)) {
            return err("该订单已提交，请勿重复提交");
        }
        lostOrders.add(id);
        return ok("提交成功", null);
    }

    // ---- accounts ----

    private Account newAccount(String username, String password, String tgid, boolean isBound) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.uid = String.valueOf(nextUid++);
        account.regtime = now();
        account.tgid = tgid;
        account.isBound = isBound;
        accounts.put(username, account);
        return account;
    }

    private Sub newSub(Account account, String showName) {
        Sub sub = new Sub();
        sub.uid = String.valueOf(nextUid++);
        sub.username = "xh" + sub.uid;
        sub.showname = showName;
        sub.parentUid = account.uid;
        sub.regtime = now();
        sub.lastlogintime = "";
        account.subs.add(sub);
        return sub;
    }

    private JsonObject mainAccountData(Account account, String pwdAuto) {
        String token = randomString("0123456789abcdef", 32);
        mainTokens.put(token, account);
        JsonObject d = new JsonObject();
        d.addProperty("username", account.username);
        d.addProperty("token", token);
        d.addProperty("uid", account.uid);
        d.addProperty("tgid", account.tgid);
        d.addProperty("regtime", account.regtime);
        d.addProperty("isBound", account.isBound);
        if (pwdAuto != null) {
            d.addProperty("pwd_auto", pwdAuto);
        }
        return d;
    }

    private JsonObject subLogin(Sub sub) {
        String token = randomString("0123456789abcdef", 32);
        subTokens.put(token, sub);
        sub.lastlogintime = now();
        JsonObject d = new JsonObject();
        d.addProperty("username", sub.username);
        d.addProperty("token", token);
        d.addProperty("uid", sub.uid);
        return d;
    }

    private JsonObject subListItem(Sub sub) {
        JsonObject item = new JsonObject();
        item.addProperty("bound_gameid", str("gameid"));
        item.addProperty("lastlogintime", sub.lastlogintime);
        item.addProperty("parent_uid", sub.parentUid);
        item.addProperty("regtime", sub.regtime);
        item.addProperty("uid", sub.uid);
        item.addProperty("username", sub.username);
        item.addProperty("xh_showname", sub.showname);
        return item;
    }

    private Account mainAccount(Map<String, String> p) {
        Account account = mainTokens.get(p.get("token"));
        return account != null && account.username.equals(p.get("username")) ? account : null;
    }

    private Sub subAccount(Map<String, String> p) {
        Sub sub = subTokens.get(p.get("token"));
        return sub != null && sub.username.equals(p.get("username")) ? sub : null;
    }

    // ---- protocol ----

    /** base64 -> string -> base64 -> DES -> "k=v&...&sign=S" (values are not url-encoded). */
    private static Map<String, String> decode(String data) throws Exception {
        String inner = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        String plain = new String(cipher.doFinal(Base64.getDecoder().decode(inner)), StandardCharsets.UTF_8);
        Map<String, String> params = new TreeMap<>();
        for (String pair : plain.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return params;
    }

    /** MD5 of the values in key order plus the sign key, lowercase hex. */
    private static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (String value : params.values()) {
            text.append(value);
        }
        text.append(SIGN_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && URLDecoder.decode(pair.substring(0, i), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- small helpers ----

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", "ok");
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject err(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", "err");
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject payStatus(String status, String msg) {
        JsonObject d = new JsonObject();
        d.addProperty("pay_status", status);
        return ok(msg, d);
    }

    private String str(String key) {
        return game.get(key).getAsString();
    }

    private String tgid(Map<String, String> p) {
        return isEmpty(p.get("tgid")) ? "996" + str("gameid") : p.get("tgid");
    }

    private String randomString(String alphabet, int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return s.toString();
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
