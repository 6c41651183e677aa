// Stand-in for the SDK's backend server (a game company's server, not available here): a plain HTTP
// server on 127.0.0.1 that answers every sdk/<name> path of Api under WanRequest's contract (sign
// check, errno 1 data / 2 token invalid / 0 msg). Accounts, tokens, SMS codes, roles and orders are
// kept in memory; reset() clears them and restores the settings below. It also serves GET /h5/*
// (tiny pages), /fix/<name> (the hot-fix patch) and /avatar.png. Orders stay unpaid unless a test
// calls markPaid. Every answer sets a session cookie; the last Cookie header received is kept.
package com.rallabex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    /** Switches a test may change (BackendServer.settings.x = ...); reset() restores these defaults. */
    public static class Settings {
        public boolean antiAddiction = false;      // init is_anti ("abc" = on)
        public boolean visitorMode = true;         // init is_visitor_mode
        public boolean forceRead = false;          // init force_read ("1")
        public int update = 0;                     // 0 none, 1 optional, 2 forced
        public String updateNotice = "发现新版本，请更新";
        public String notice = "";                 // notice_msg of init; "" = none
        public int showWin = 1;                    // float ball, 1 = show
        public String uploadIntervalTime = "5";    // minutes between update_status reports
        public String serviceQQ = "800000000";
        public int identifyAsk = 1;                // login: 1 no ask, 2 ask (closable), 3 forced
        public String identifyAskFirst = "";
        public String payIdentifyAsk = "2";        // pay_check_cer answer for users not real-named
        public int forbidStartHour = 22, forbidEndHour = 8; // minors may not play in [start, end)
        public int minorMinutes = 90;              // minors' play time per login
        public Long clock = null;                  // millis override; null = system time
        public int moneyLimit = -1;                // per order; -1 = none
        public List<String> payWays = new ArrayList<>(Arrays.asList("alipay", "wftpay", "xcxpay", "zwxpay",
                "yeepay", "unionpay", "chinapay", "xzfpay", "wxgfpay", "chalipay"));
        public byte[] patch = null;                // non-null: fix offers this patch at /fix/<patchName>
        public String patchName = "patch.dex";
        public long menuTime = System.currentTimeMillis() / 1000; // float menu message time (seconds)
    }

    public static Settings settings;

    private static final List<String> PAY_NAMES = Arrays.asList("alipay", "支付宝", "wftpay", "微信支付",
            "xcxpay", "微信小程序支付", "zwxpay", "微信H5支付", "yeepay", "易宝快捷支付", "unionpay", "银联支付",
            "chinapay", "银联在线支付", "xzfpay", "微信扫码支付", "wxgfpay", "微信官方支付", "chalipay", "支付宝H5支付");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String EXPIRED = "{\"errno\":2}";
    private static final String PWD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";
    private static final byte[] AVATAR = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    private static class Account {
        String userid, username, password = "", phone = "", trueName, idCard;
        boolean visitor, payUser, fresh = true;
        int loginType = 1;
        long sessionStart;
        List<JsonObject> roles = new ArrayList<JsonObject>();
    }

    private static HttpServer server;
    private static String key = "", base = "";
    private static final Map<String, Account> accounts = new HashMap<>(), phones = new HashMap<>(),
            tokens = new HashMap<>(), remembers = new HashMap<>(), visitors = new HashMap<>();
    private static final Map<String, Set<Account>> devices = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>(), sentCodes = new HashMap<>();
    private static final Map<String, JsonObject> orders = new HashMap<>();
    private static String lastOrder, lastCookie, session;

    static {
        reset();
    }

    /** Port from src/main/assets/SDKConfig sdkUrl, key from src/main/assets/WanConfig. */
    public static void start() {
        try {
            String url = JsonParser.parseString(Files.readString(Paths.get("src/main/assets/SDKConfig")))
                    .getAsJsonObject().get("sdkUrl").getAsString();
            start(URI.create(url).getPort(), JsonParser.parseString(Files.readString(Paths.get("src/main/assets/WanConfig")))
                    .getAsJsonObject().get("channelKey").getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void start(int port, String channelKey) {
        stop();
        key = channelKey;
        base = "http://127.0.0.1:" + port + "/";
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized void reset() {
        settings = new Settings();
        for (Map<?, ?> m : Arrays.asList(accounts, phones, tokens, remembers, visitors, devices, codes, sentCodes,
                orders)) {
            m.clear();
        }
        lastOrder = null;
        lastCookie = null;
        session = Long.toHexString(RANDOM.nextLong());
    }

    /** The Cookie header of the last request, or null. */
    public static synchronized String lastCookie() {
        return lastCookie;
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String lastCode(String phone) {
        return sentCodes.get(phone);
    }

    public static synchronized String lastOrderId() {
        return lastOrder;
    }

    /** A test's own call: the account has paid before (a paying user). */
    public static synchronized void markPayUser(String username) {
        accounts.get(username).payUser = true;
    }

    /** A test's own call: marks the order paid and its user a paying user. */
    public static synchronized void markPaid(String orderId) {
        JsonObject o = orders.get(orderId);
        if (o != null) {
            o.addProperty("paid", true);
            accounts.get(o.get("username").getAsString()).payUser = true;
        }
    }

    /** A test's own seed: an account with this password and phone ("" for none); returns its userid. */
    public static synchronized String addAccount(String username, String password, String phone) {
        return newAccount(username, password, phone, false).userid;
    }

    public static synchronized int roleCount(String username) {
        Account a = accounts.get(username);
        return a == null ? 0 : a.roles.size();
    }

    // ---- HTTP ----

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        byte[] out;
        String type = "application/json; charset=utf-8";
        synchronized (BackendServer.class) {
            lastCookie = ex.getRequestHeaders().getFirst("Cookie");
            if (path.startsWith("/sdk/")) {
                out = api(path.substring(5), ex.getRequestURI().getRawQuery(), body).getBytes(UTF_8);
            } else if (path.equals("/fix/" + settings.patchName) && settings.patch != null) {
                out = settings.patch;
                type = "application/octet-stream";
            } else if (path.equals("/avatar.png")) {
                out = AVATAR;
                type = "image/png";
            } else { // h5 pages (and anything else): a tiny page
                String page = path.replaceAll("[^\\w/.-]", "");
                out = ("<html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><p>" + page
                        + "</p></body></html>").getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Set-Cookie", "sid=" + session);
        ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static final List<String> NEED_TOKEN = Arrays.asList("personal_message", "code", "user_info_upload",
            "real_name_confirm", "pay_check_cer", "pay_check_money_limit", "pay_list", "order", "phone_bind",
            "is_adult", "update_status");

    private static String api(String name, String query, String body) {
        Settings c = settings;
        if (query == null || !query.equals("sign=" + sign(body))) return err("sign error");
        JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        Account a = tokens.get(string(req, "token"));
        if (NEED_TOKEN.contains(name) && a == null) return EXPIRED;
        String phone = string(req, "phone");
        String pwd = decrypt(string(req, name.equals("get_back_password") ? "new_password" : "password"));
        int money = num(string(req, "money"));
        String badMoney = money <= 0 ? "充值金额有误" : c.moneyLimit >= 0 && money > c.moneyLimit
                ? "超出充值限额，单笔最多" + c.moneyLimit + "元" : null;
        switch (name) {
            case "fix":
                return ok(obj("is_fix", c.patch != null ? "1" : "0",
                        "file_url", c.patch != null ? base + "fix/" + c.patchName : ""));
            case "init":
                return ok(obj("is_visitor_mode", yes(c.visitorMode), "update", c.update, "update_url", base + "h5/update",
                        "update_notice", c.updateNotice, "is_anti", yes(c.antiAddiction),
                        "force_read", c.forceRead ? "1" : "0",
                        "agreement_url", base + "h5/agreement", "platform_service_qq", c.serviceQQ,
                        "h5_gift_url", base + "h5/gift", "h5_game_url", base + "h5/game",
                        "h5_center_url", base + "h5/center",
                        "show_win", c.showWin, "upload_interval_time", c.uploadIntervalTime, "notice_msg", c.notice));
            case "history_account":
                return ok(history(dev(req)));
            case "personal_message":
                JsonObject m = new JsonObject();
                for (String p : new String[]{"center", "gift", "game", "service", "mymess", "realname"}) {
                    m.addProperty("h5_" + p + "_url", base + "h5/" + p + "?uid=" + a.userid);
                }
                for (String t : new String[]{"activity", "gift", "recgame", "service", "msg", "news"}) {
                    m.addProperty("last_" + t + "_time", String.valueOf(c.menuTime));
                }
                return ok(m);
            case "fast_register":
                return ok(obj("username", freeName("wan"), "password", encrypt(rand(PWD_CHARS, 8))));
            case "register":
                String user = string(req, "username");
                if (!user.matches("[A-Za-z0-9]{3,18}")) return err("用户名须为3-18位字母或数字");
                if (accounts.containsKey(user)) return err("该用户名已被注册");
                if (pwd == null || !pwd.matches("[A-Za-z0-9]{6,20}")) return err("密码须为6-20位字母或数字");
                return ok(login(newAccount(user, pwd, "", false), 1, req));
            case "phone_code":
                return sendCode(phone);
            case "checkcode_before_login":
                return phones.containsKey(phone) ? sendCode(phone) : err("该手机号未绑定账号");
            case "code":
                return phones.containsKey(phone) && phones.get(phone) != a ? err("该手机号已被绑定") : sendCode(phone);
            case "login_by_phone_code":
                if (!useCode(phone, string(req, "code"))) return err("验证码错误或已失效");
                a = phones.containsKey(phone) ? phones.get(phone) : newAccount(freeName("m"), "", phone, false);
                return ok(login(a, 2, req));
            case "login_by_phone_password":
                a = phones.get(phone);
                if (a == null) return err("该手机号未注册");
                if (!pwdOk(a, pwd)) return err("密码错误");
                return ok(login(a, 2, req));
            case "login_by_auto":
                a = remembers.get(string(req, "remember_token"));
                return a == null ? EXPIRED : ok(login(a, a.loginType, req));
            case "login_by_account":
                a = accounts.get(string(req, "username"));
                if (a == null) return err("账号不存在");
                if (!pwdOk(a, pwd)) return err("密码错误");
                return ok(login(a, a.visitor ? 3 : 1, req));
            case "get_back_password":
                a = phones.get(phone);
                if (a == null) return err("该手机号未绑定账号");
                if (!useCode(phone, string(req, "sms_code"))) return err("验证码错误或已失效");
                if (pwd == null || !pwd.matches("[A-Za-z0-9]{6,20}")) return err("密码须为6-20位字母或数字");
                a.password = pwd;
                return ok(obj("username", a.username));
            case "user_info_upload":
                req.remove("token");
                a.roles.add(req);
                return ok(obj("userid", a.userid));
            case "real_name_confirm":
                String trueName = string(req, "true_name"), id = string(req, "id_card");
                if (trueName.length() < 2) return err("请输入正确的姓名");
                if (birth(id) == null) return err("身份证号码有误");
                a.trueName = trueName;
                a.idCard = id;
                return ok(obj("identify_status", 1, "is_adult", yes(adult(a))));
            case "pay_check_cer":
                return ok(obj("identify_ask", a.idCard != null ? "1" : c.payIdentifyAsk,
                        "identify_msg", a.idCard != null ? "" : "根据国家规定，充值前需完成实名认证"));
            case "pay_check_money_limit":
                return badMoney != null ? err(badMoney) : ok(obj("money", money));
            case "pay_list":
                JsonArray mine = req.has("my_type_list") && req.get("my_type_list").isJsonArray()
                        ? req.getAsJsonArray("my_type_list") : null;
                JsonArray list = new JsonArray();
                for (String t : c.payWays) {
                    if (mine == null || mine.contains(new JsonPrimitive(t))) {
                        int i = PAY_NAMES.indexOf(t);
                        list.add(obj("pay_type", t, "pay_name", i >= 0 && i % 2 == 0 ? PAY_NAMES.get(i + 1) : t));
                    }
                }
                return ok(obj("pay_list", list));
            case "order":
                if (!c.payWays.contains(string(req, "pay_type"))) return err("不支持的支付方式");
                return badMoney != null ? err(badMoney) : ok(order(a, req, money));
            case "phone_bind":
                if (phones.containsKey(phone) && phones.get(phone) != a) return err("该手机号已被绑定");
                if (!useCode(phone, string(req, "sms_code"))) return err("验证码错误或已失效");
                phones.remove(a.phone);
                a.phone = phone;
                phones.put(phone, a);
                return ok(obj("phone", phone));
            case "visitor_info":
                if (!visitors.containsKey(dev(req))) {
                    visitors.put(dev(req), newAccount(freeName("yk"), rand(PWD_CHARS, 8), "", true));
                }
                a = visitors.get(dev(req));
                JsonObject v = login(a, 3, req);
                v.addProperty("password", a.password);
                return ok(v);
            case "is_adult":
            case "update_status":
                return ok(anti(a));
            case "official_account":
                a = accounts.get(string(req, "username"));
                if (a == null || !pwdOk(a, pwd)) return err("账号或密码错误");
                return ok(obj("userid", a.userid, "username", a.username));
            default:
                return err("接口不存在");
        }
    }

    // ---- endpoint helpers ----

    private static JsonObject history(String device) {
        JsonArray names = new JsonArray(), visitorNames = new JsonArray(), phoneList = new JsonArray();
        if (devices.containsKey(device)) {
            for (Account a : devices.get(device)) {
                (a.visitor ? visitorNames : names).add(a.username);
                if (!a.phone.isEmpty()) phoneList.add(a.phone);
            }
        }
        return obj("accounts_list", names, "visitor_list", visitorNames, "phones_list", phoneList);
    }

    private static JsonObject order(Account a, JsonObject req, int money) {
        String type = string(req, "pay_type");
        String id = (now() / 1000) + String.format("%04d", orders.size() + 1);
        JsonObject o = req.deepCopy();
        o.remove("token");
        o.addProperty("username", a.username);
        o.addProperty("paid", false);
        orders.put(id, o);
        lastOrder = id;
        String page = base + "h5/" + type + "?order_id=" + id;
        switch (type) {
            case "alipay":
                String content = "out_trade_no=\"" + id + "\"&subject=\"" + string(req, "role_name") + "\"&total_fee=\""
                        + money + "\"&notify_url=\"" + base + "h5/notify\"";
                return obj("order_id", id, "alipay_content", content, "alipay_sign", md5(content + key));
            case "wftpay":
                return obj("order_id", id, "wft_token_id", md5("wft" + id + key));
            case "xcxpay":
                return obj("order_id", id, "xcx_token_id", md5("xcx" + id + key),
                        "xcx_app_id", "wx" + md5(key).substring(0, 16),
                        "xcx_min_program_id", "gh_" + md5(key).substring(16, 28));
            case "zwxpay":
                return obj("order_id", id, "zwx_prepay_id", "wx" + md5("zwx" + id).substring(0, 24), "zwx_prepay_url", page);
            case "yeepay":
                return obj("order_id", id, "yeepay_url", page);
            case "unionpay":
                return obj("order_id", id, "unionpay_url", base + "h5/unionpay",
                        "unionpay_params", obj("order_id", id, "money", money));
            case "xzfpay":
                return obj("order_id", id, "xzfurl", page);
            case "wxgfpay":
                return obj("order_id", id, "wxgfurl", page, "domainurl", base);
            default: // chinapay, chalipay
                return obj("order_id", id, "pay_url", page);
        }
    }

    private static JsonObject anti(Account a) {
        Settings c = settings;
        boolean adult = adult(a);
        int hour = Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).getHour();
        int from = c.forbidStartHour, to = c.forbidEndHour;
        boolean forbid = !adult && (from > to ? hour >= from || hour < to : hour >= from && hour < to);
        boolean overTime = !adult && now() - a.sessionStart >= c.minorMinutes * 60000L;
        String tips = adult ? "" : forbid ? "根据国家规定，" + from + ":00-" + to + ":00未成年人无法进入游戏"
                : overTime ? "您今日的游戏时间已达上限，请注意休息" : "您是未成年人，每次游戏时间不超过" + c.minorMinutes + "分钟";
        return obj("is_adult", yes(adult), "forbid_time", yes(forbid), "force_offline", yes(forbid || overTime),
                "tips_offline", tips);
    }

    private static boolean adult(Account a) {
        LocalDate b = a.idCard == null ? null : birth(a.idCard);
        LocalDate today = Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
        return b != null && !b.plusYears(18).isAfter(today);
    }

    /** Birth date from digits 7-14 (yyyyMMdd) of an 18-character id number, or null. */
    private static LocalDate birth(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return null;
        try {
            return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject login(Account a, int type, JsonObject req) {
        boolean isNew = a.fresh;
        a.fresh = false;
        a.loginType = type;
        String token = rand("0123456789abcdef", 32), remember = rand("0123456789abcdef", 32);
        tokens.put(token, a);
        remembers.put(remember, a);
        String device = dev(req);
        a.sessionStart = now();
        if (!device.isEmpty()) {
            if (!devices.containsKey(device)) devices.put(device, new LinkedHashSet<Account>());
            devices.get(device).remove(a);
            devices.get(device).add(a);
        }
        String tstamp = String.valueOf(now() / 1000);
        return obj("userid", a.userid, "username", a.username, "token", token, "remember_token", remember,
                "login_type", type, "is_new_user", isNew ? 1 : 0, "identify_status", a.idCard != null ? 1 : 0,
                "identify_ask", settings.identifyAsk, "identify_ask_first", settings.identifyAskFirst, "phone", a.phone,
                "is_pay_user", a.payUser ? 1 : 0, "visitor_account", a.visitor && a.idCard == null ? "1" : "0",
                "tstamp", tstamp, "sign", md5(a.userid + tstamp + key), "avatar", base + "avatar.png");
    }

    private static Account newAccount(String username, String password, String phone, boolean visitor) {
        Account a = new Account();
        a.userid = String.valueOf(100000 + accounts.size() + 1);
        a.username = username;
        a.password = password;
        a.phone = phone;
        a.visitor = visitor;
        accounts.put(username, a);
        if (!phone.isEmpty()) phones.put(phone, a);
        return a;
    }

    private static boolean pwdOk(Account a, String pwd) {
        return !a.password.isEmpty() && a.password.equals(pwd);
    }

    private static String sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) return err("请输入正确的手机号码");
        String code = rand("0123456789", 6);
        codes.put(phone, code);
        sentCodes.put(phone, code);
        return ok(obj("phone", phone));
    }

    private static boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private static String freeName(String prefix) {
        String name = prefix + rand("0123456789", 7);
        return accounts.containsKey(name) ? freeName(prefix) : name;
    }

    private static String dev(JsonObject req) {
        String id = string(req, "random_id");
        return id.isEmpty() ? string(req, "imei") : id;
    }

    // ---- protocol helpers ----

    private static String ok(JsonObject data) {
        return GSON.toJson(obj("errno", 1, "data", data));
    }

    private static String err(String msg) {
        return GSON.toJson(obj("errno", 0, "msg", msg));
    }

    /** A JSON object from key, value pairs (values: JsonElement, Number, or anything as a string). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static String yes(boolean b) {
        return b ? "abc" : "0";
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long now() {
        return settings.clock != null ? settings.clock : System.currentTimeMillis();
    }

    private static String rand(String chars, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** DesTool.getSign: Md5(Md5(content + channelKey).substring(8)). */
    private static String sign(String content) {
        return md5(md5(content + key).substring(8));
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // DesTool's password format: Base64(JSON {value, iv, sign}), value = Base64(AES/CBC(text)),
    // key = Md5(channelKey)[0,16), sign = Md5(iv + value + key). Base64 as Android's DEFAULT (76-char lines).

    private static String decrypt(String text) {
        try {
            Base64.Decoder dec = Base64.getMimeDecoder();
            JsonObject o = JsonParser.parseString(new String(dec.decode(text), UTF_8)).getAsJsonObject();
            String value = string(o, "value"), iv = string(o, "iv"), aesKey = md5(key).substring(0, 16);
            if (!md5(iv + value + aesKey).equals(string(o, "sign"))) return null;
            return new String(cipher(Cipher.DECRYPT_MODE, aesKey, iv).doFinal(dec.decode(value)), UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    private static String encrypt(String text) {
        try {
            Base64.Encoder enc = Base64.getMimeEncoder(76, new byte[]{'\n'});
            String iv = rand("abcdefghijklmnopqrstuvwxyz0123456789", 16), aesKey = md5(key).substring(0, 16);
            String value = enc.encodeToString(cipher(Cipher.ENCRYPT_MODE, aesKey, iv).doFinal(text.getBytes(UTF_8)));
            JsonObject o = obj("value", value, "iv", iv, "sign", md5(iv + value + aesKey));
            return enc.encodeToString(GSON.toJson(o).getBytes(UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String aesKey, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(aesKey.getBytes(UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(UTF_8)));
        return c;
    }
}
