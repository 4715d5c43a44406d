/*
 * Stand-in for the company's server, which can't be had: a small working replacement written from the
 * app's own calls. It serves /app/<path> for every call the app makes (envelope {code,msg,flag,data}),
 * /JeeTest/Main for UpdateUtil and the files it hands out under /files/. State lives in memory, loaded
 * at start from the JSON data files packed with the classes (stubs/server/data). Review decisions of
 * the company's back office are not rebuilt: the seed data holds orders in every status instead.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {
    public static final String AGENT_PHONE = "13800000000";
    public static final String AGENT_PASSWORD = "123456";

    /** The four groups of order/v1.1/status/N: 0 under review, 1 waiting for the agent, 2 refused, 3 closed (done or withdrawn). */
    private static final int[][] GROUPS = {{10, 40, 90, 120, 160}, {20, 50, 110, 130, 150}, {30, 60, 100, 140, 170}, {70, 80}};
    /** Quote fields an order takes from a submit body. */
    private static final String[] QUOTE = {"carModelId", "carModelName", "carModelPrice", "cardTime", "salesPrice", "loan", "period",
            "costInterestRate", "interestRate", "rebateProfit", "gpsQuota", "gpsReturn", "insurance", "purchaseTax", "carServiceCharge",
            "agentServiceCharge", "totalServiceCharge", "totalLoan", "discharge", "expectMonthlyPay", "downpayAmount", "monthlyPay"};
    private static final String[] BUSINESS = {"", "新车", "二手车", "以租代购"};

    private final HttpServer http;
    private final Random random = new Random();
    private final JsonArray cities, brands, banners, openSteps;
    private final JsonObject forms;
    private final String servicePhone;
    private final Map<String, JsonObject> products = new LinkedHashMap<>(), users = new LinkedHashMap<>(),
            customers = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private String version = "1.0.0";
    private int nextId = 9000;

    private StubServer(int port) throws IOException {
        JsonObject accounts = load("accounts.json").getAsJsonObject(), seed = load("seed.json").getAsJsonObject();
        servicePhone = accounts.get("servicePhone").getAsString();
        index(accounts.getAsJsonArray("users"), "userId", users);
        index(load("products.json").getAsJsonArray(), "productId", products);
        index(seed.getAsJsonArray("customers"), "customerId", customers);
        index(seed.getAsJsonArray("orders"), "orderId", orders);
        cities = load("cities.json").getAsJsonArray();
        brands = load("cars.json").getAsJsonArray();
        banners = load("banners.json").getAsJsonArray();
        openSteps = load("openAccount.json").getAsJsonArray();
        forms = load("forms.json").getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String login(String phone, String password) {
        JsonObject u = userByPhone(phone);
        if (u == null || !s(u, "password").equals(password)) return null;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "userId"));
        return token;
    }

    public synchronized JsonObject currentUser(String token) {
        JsonObject u = token == null ? null : users.get(tokens.get(token));
        if (u == null) return null;
        JsonObject d = new JsonObject();
        d.addProperty("userId", s(u, "userId"));
        d.addProperty("id", s(u, "userId"));
        d.addProperty("name", s(u, "name"));
        d.addProperty("authStatus", u.get("authStatus").getAsInt());
        d.addProperty("roleName", s(u, "roleName"));
        d.addProperty("company", s(u, "company"));
        d.addProperty("phone", servicePhone); // the app keeps it as the customer-service number
        return d;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void publishVersion(String version) {
        this.version = version;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(Integer.getInteger("stub.port", 18080));
        System.out.println("stub server: http://127.0.0.1:" + server.port() + "/app/  (agent " + AGENT_PHONE + " / " + AGENT_PASSWORD + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    /** A refused request: code 1 with a message, or 10001 when the token is missing or unknown. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Refused no(String msg) {
        return new Refused(1, msg);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
            String files = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/files";
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                if (path.startsWith("/files/")) {
                    serveFile(ex, path.substring(7));
                } else if (path.equals("/JeeTest/Main")) {
                    JsonObject v = new JsonObject();
                    v.addProperty("apkUrl", "{files}/apk/cherongyi-" + version + ".apk");
                    v.addProperty("version", version);
                    v.addProperty("description", "车容易 " + version + " 版本更新");
                    v.addProperty("isForce", false);
                    send(ex, 200, "application/json; charset=utf-8", v.toString().replace("{files}", files).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/app/product/download/all/")) {
                    send(ex, 200, "application/zip", zip(product(path.substring(26))));
                } else if (path.startsWith("/app/product/dataExample/productId/")) {
                    String[] p = path.substring(35).split("/");
                    send(ex, 200, "text/html; charset=utf-8", examplePage(product(p[0]), p.length > 1 ? p[1] : "1").replace("{files}", files).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/app/")) {
                    JsonObject env = new JsonObject();
                    try {
                        JsonElement data = api(path.substring(5), ex, body, files);
                        env.addProperty("code", 0);
                        env.addProperty("msg", "操作成功");
                        env.addProperty("flag", true);
                        env.add("data", data);
                    } catch (Refused r) {
                        env.addProperty("code", r.code);
                        env.addProperty("msg", r.getMessage());
                        env.addProperty("flag", false);
                    }
                    send(ex, 200, "application/json; charset=utf-8", env.toString().replace("{files}", files).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Refused r) {
            send(ex, 404, "text/plain; charset=utf-8", r.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length); // sets Content-Length, which downloads use for progress
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException, Refused {
        byte[] bytes;
        if (name.startsWith("upload/")) bytes = uploads.get(name.substring(7));
        else if (name.startsWith("apk/")) bytes = apk(name.substring(4));
        else bytes = name.contains("..") ? null : resource(name);
        if (bytes == null) throw no("文件不存在：" + name);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("html") ? "text/html; charset=utf-8" : ext.equals("txt") ? "text/plain; charset=utf-8"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    /** Request parameters from a JSON body, a form body or the multipart part "file" (kept under "file"/"fileName"). */
    private JsonObject params(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject p = new JsonObject();
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1); // one char a byte, so indexes are byte offsets
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0 || !part.contains("name=\"file\"")) continue;
                String head = part.substring(0, end);
                int f = head.indexOf("filename=\"");
                p.addProperty("fileName", f < 0 ? "file" : head.substring(f + 10, head.indexOf('"', f + 10)));
                String data = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                p.addProperty("file", java.util.Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.ISO_8859_1)));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                try {
                    p.addProperty(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        } else if (body.length > 0) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) p = e.getAsJsonObject();
        }
        return p;
    }

    // ---------------------------------------------------------------- routes

    private JsonElement api(String path, HttpExchange ex, byte[] body, String files) throws Refused {
        JsonObject p = params(ex, body);
        switch (path) {
            case "common/sendIdentifyCode": return sendCode(s(p, "phone"));
            case "user/register": return register(p);
            case "login": return login(p);
            case "user/modifyPwd": return modifyPwd(p);
            case "info/allCitys": return cities;
            case "common/android/versionInfo": {
                JsonObject v = new JsonObject();
                v.addProperty("androidVersion", version);
                v.addProperty("androidAPKUrl", "{files}/apk/cherongyi-" + version + ".apk");
                v.addProperty("androidDesc", "车容易 " + version + " 版本更新");
                return v;
            }
        }
        String token = ex.getRequestHeaders().getFirst("token");
        JsonObject me = token == null ? null : users.get(tokens.get(token));
        if (me == null) throw new Refused(10001, "登录已失效，请重新登录");
        switch (path) {
            case "user/currentUser": return currentUser(token);
            case "user/submit": return submitVerify(me, p);
            case "user/upload":
            case "order/upload": return upload(p, files);
            case "user/openAccount": return openChild(me, p);
            case "customer/getCustomerList": return customerList(me, p);
            case "customer/saveCustomer": return saveCustomer(me, p);
            case "customer/requestBorrowerAntiFraud": return antiFraud(p);
            case "img/broadcastImg": return banners;
            case "product/products": return productList(p);
            case "product": return productInfo(me, p);
            case "product/serviceCharge": return serviceCharge(p);
            case "product/productDatas": return productDatas(me, p);
            case "order/appointmentAudit": return submitOrder(me, p, 1);
            case "order": return submitOrder(me, p, 2);
            case "order/afterLoanSubmit": return submitOrder(me, p, 3);
            case "order/assessment/submit": return submitOrder(me, p, 4);
            case "order/rejectData/submit": return submitReject(me, p);
        }
        String head = path.substring(0, path.lastIndexOf('/') + 1), id = path.substring(head.length());
        if (path.startsWith("car/")) {
            String[] c = path.replace("/present", "").split("/", 3); // "/present" (rent-to-own cars) shows the same catalogue
            return cars(c[1], c.length > 2 ? c[2] : "");
        }
        switch (head) {
            case "product/v1.1/recommend/cityId/": return recommend(id);
            case "info/periods/": return periods(id);
            case "order/v1.1/status/": return orderList(me, id, p);
            case "order/orderId/": return orderView(order(me, id));
            case "order/detail/orderId/": {
                JsonObject o = order(me, id), pr = product(s(o, "productId")), d = new JsonObject();
                d.addProperty("finalData", s(pr, "finalTrial"));
                d.addProperty("businessName", BUSINESS[i(pr, "businessType")]);
                d.addProperty("supplierName", s(pr, "supplierName"));
                return d;
            }
            case "order/orderData/orderId/": return orderData(order(me, id));
            case "order/rejectDatas/": return rejectDatas(order(me, id));
            case "order/openAccountInfo/": {
                if (i(order(me, id), "displayAccountInfo") != 1) throw no("该订单无需开户");
                return openSteps;
            }
            case "order/openAccount/confirm/": {
                JsonObject o = order(me, id);
                if (i(o, "displayAccountInfo") != 1) throw no("该订单无需开户");
                if (i(o, "openAccount") == 1) throw no("该订单已确认开户");
                o.addProperty("openAccount", 1);
                return JsonNull.INSTANCE;
            }
            case "order/assessment/keepon/": {
                JsonObject o = order(me, id);
                if (i(o, "orderStatus") != 170 || i(o, "unpassType") != 6) throw no("该订单不在评估价确认状态");
                o.add("salesPrice", o.get("assessSalesPrice")); // the agent accepts the assessed price
                move(o, 20);
                return JsonNull.INSTANCE;
            }
            case "order/lowerLoan/submit/": {
                JsonObject o = order(me, id);
                if (i(o, "unpassType") != 2) throw no("该订单不在降贷确认状态");
                move(o, back(o));
                return JsonNull.INSTANCE;
            }
            case "order/del/": {
                JsonObject o = order(me, id);
                int st = i(o, "orderStatus");
                if (in(st, GROUPS[0]) || st == 70 || st == 110) throw no("审核中或已放款的订单不能删除");
                orders.remove(id);
                return JsonNull.INSTANCE;
            }
        }
        throw no("接口不存在：" + path);
    }

    // ---------------------------------------------------------------- accounts

    private JsonElement sendCode(String phone) throws Refused {
        if (!phone.matches("1\\d{10}")) throw no("手机号格式有误");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        // In this stub the code only goes to the console and into the codes map, where lastCode
        // hands it out. Nothing reaches the phone, unlike the real service, whose users receive
        // the code on their phone and type it in.
        System.out.println("[stub-server] SMS to " + phone + ": 验证码 " + code);
        return JsonNull.INSTANCE;
    }

    /** The code last sent to the phone must match; it is used up by a success. */
    private void checkCode(String phone, String code) throws Refused {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw no("验证码错误");
        codes.remove(phone);
    }

    private JsonElement register(JsonObject p) throws Refused {
        String phone = s(p, "phone"), password = s(p, "password");
        if (!phone.matches("1\\d{10}")) throw no("手机号格式有误");
        if (userByPhone(phone) != null) throw no("该手机号已注册");
        if (password.length() < 6) throw no("密码至少6位");
        checkCode(phone, s(p, "identifyCode"));
        newUser(phone, password, "", "", "主账号");
        return tokenOf(login(phone, password));
    }

    private JsonElement login(JsonObject p) throws Refused {
        if (userByPhone(s(p, "phone")) == null) throw no("账号不存在");
        String token = login(s(p, "phone"), s(p, "password"));
        if (token == null) throw no("密码错误");
        return tokenOf(token);
    }

    private static JsonObject tokenOf(String token) {
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        return d;
    }

    private JsonElement modifyPwd(JsonObject p) throws Refused {
        JsonObject u = userByPhone(s(p, "phone"));
        if (u == null) throw no("账号不存在");
        if (s(p, "password").length() < 6) throw no("密码至少6位");
        checkCode(s(p, "phone"), s(p, "identifyCode"));
        u.addProperty("password", s(p, "password"));
        return JsonNull.INSTANCE;
    }

    private JsonElement submitVerify(JsonObject me, JsonObject p) throws Refused {
        if (s(p, "company").isEmpty() || s(p, "name").isEmpty()) throw no("公司名称和姓名不能为空");
        me.addProperty("company", s(p, "company"));
        me.addProperty("name", s(p, "name"));
        me.addProperty("imgs", s(p, "imgs"));
        me.addProperty("authStatus", 2);
        return JsonNull.INSTANCE;
    }

    /** A child account: the main account's company, the code sent to the child's phone, and a first password of the phone's last six digits. */
    private JsonElement openChild(JsonObject me, JsonObject p) throws Refused {
        String phone = s(p, "phone");
        if (!"主账号".equals(s(me, "roleName"))) throw no("只有主账号可以开通子账号");
        if (s(p, "userName").isEmpty()) throw no("姓名不能为空");
        if (!phone.matches("1\\d{10}")) throw no("手机号格式有误");
        if (userByPhone(phone) != null) throw no("该手机号已注册");
        checkCode(phone, s(p, "identifyCode"));
        JsonObject u = newUser(phone, phone.substring(5), s(p, "userName"), s(me, "company"), "子账号");
        u.addProperty("authStatus", i(me, "authStatus"));
        u.addProperty("parentId", s(me, "userId"));
        return JsonNull.INSTANCE;
    }

    private JsonObject newUser(String phone, String password, String name, String company, String role) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", String.valueOf(++nextId));
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("name", name);
        u.addProperty("company", company);
        u.addProperty("authStatus", 0);
        u.addProperty("roleName", role);
        users.put(s(u, "userId"), u);
        return u;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) if (s(u, "phone").equals(phone)) return u;
        return null;
    }

    private JsonElement upload(JsonObject p, String files) throws Refused {
        if (s(p, "file").isEmpty()) throw no("请选择要上传的文件");
        String name = (++nextId) + "_" + s(p, "fileName").replaceAll("[^A-Za-z0-9._-]", "");
        uploads.put(name, java.util.Base64.getDecoder().decode(s(p, "file")));
        return new JsonPrimitive(files + "/upload/" + name);
    }

    // ---------------------------------------------------------------- customers

    private JsonElement customerList(JsonObject me, JsonObject p) throws Refused {
        String condition = s(p, "condition").trim();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : customers.values())
            if (s(c, "agentId").equals(s(me, "userId")) && (s(c, "customerName").contains(condition) || s(c, "phone").contains(condition)))
                list.add(c);
        list.sort(Comparator.comparing((JsonObject c) -> s(c, "createdTime")).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject c : page(list, i(p, "pageNum"), i(p, "pageSize"))) {
            JsonObject row = c.deepCopy();
            row.remove("agentId");
            JsonObject last = null;
            for (JsonObject o : orders.values())
                if (s(o, "customerId").equals(s(c, "customerId")) && (last == null || s(o, "displayDate").compareTo(s(last, "displayDate")) > 0)) last = o;
            if (last != null) {
                JsonObject h = new JsonObject();
                h.addProperty("orderId", s(last, "orderId"));
                h.addProperty("carBrand", brandOfModel(s(last, "carModelId")));
                h.addProperty("carModel", s(last, "carModelName"));
                h.addProperty("loanOrderPeriod", i(last, "period"));
                h.addProperty("productTypeName", BUSINESS[i(product(s(last, "productId")), "businessType")]);
                row.add("historyOrderVO", h);
            }
            rows.add(row);
        }
        return rows;
    }

    private JsonElement saveCustomer(JsonObject me, JsonObject p) throws Refused {
        String name = s(p, "customerName").trim(), phone = s(p, "phone");
        if (name.isEmpty()) throw no("姓名不能为空");
        if (!phone.matches("1\\d{10}")) throw no("手机号格式有误");
        for (JsonObject c : customers.values())
            if (s(c, "agentId").equals(s(me, "userId")) && s(c, "phone").equals(phone)) throw no("该客户已存在");
        JsonObject c = new JsonObject();
        c.addProperty("customerId", String.valueOf(++nextId));
        c.addProperty("agentId", s(me, "userId"));
        c.addProperty("customerName", name);
        c.addProperty("phone", phone);
        c.addProperty("isMarry", i(p, "isMarry"));
        c.addProperty("createdTime", now());
        customers.put(s(c, "customerId"), c);
        return c;
    }

    /** Grade A..E from the ID number (check digit, age), the phone's carrier prefix and the name. */
    private JsonElement antiFraud(JsonObject p) throws Refused {
        String phone = s(p, "phone"), id = s(p, "idCard").toUpperCase(), name = s(p, "name");
        if (!phone.matches("1\\d{10}")) throw no("手机号格式有误");
        int score = 75;
        if (!id.isEmpty()) {
            if (!validId(id)) throw no("身份证号码有误");
            int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(id.substring(6, 10));
            score += age < 22 || age > 55 ? -15 : age >= 28 && age <= 45 ? 10 : 0;
        } else score -= 10;
        if (name.trim().isEmpty()) score -= 10;
        if (phone.startsWith("170") || phone.startsWith("171")) score -= 20;
        int digits = 0;
        for (char ch : (phone + id).toCharArray()) if (Character.isDigit(ch)) digits += ch - '0';
        score += digits % 10 - 5;
        JsonObject d = new JsonObject();
        d.addProperty("grade", score >= 85 ? "A" : score >= 75 ? "B" : score >= 65 ? "C" : score >= 55 ? "D" : "E");
        return d;
    }

    static boolean validId(String id) {
        if (!id.matches("\\d{17}[0-9X]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (id.charAt(k) - '0') * w[k];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return false;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            return f.parse(id.substring(6, 14)).before(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- products, cars, cities

    private JsonObject product(String id) throws Refused {
        JsonObject pr = products.get(id);
        if (pr == null) throw no("产品不存在");
        return pr;
    }

    /** The product as the screens read it: the city names it serves and, for rent-to-own, the first scheme's figures. */
    private JsonObject productView(JsonObject pr) {
        JsonObject v = pr.deepCopy();
        List<String> names = new ArrayList<>();
        for (JsonElement c : pr.getAsJsonArray("cityIds")) names.add(cityName(c.getAsInt()));
        v.addProperty("inUseCity", names.isEmpty() ? "全国" : String.join(",", names));
        v.addProperty("businessName", BUSINESS[i(pr, "businessType")]);
        v.remove("cityIds");
        return v;
    }

    private JsonObject listRow(JsonObject pr) {
        JsonObject v = productView(pr);
        if (i(pr, "businessType") == 3) {
            v.add("downpayAmount", number(s(pr, "downpayAmount").split(",")[0]));
            v.add("monthlyPay", number(s(pr, "monthlyPay").split(",")[0]));
            v.addProperty("modelName", s(pr, "carModelName"));
            v.add("img", pr.get("productImg"));
        }
        return v;
    }

    private static boolean servesCity(JsonObject pr, int cityId) {
        JsonArray ids = pr.getAsJsonArray("cityIds");
        return ids.size() == 0 || ids.contains(new JsonPrimitive(cityId));
    }

    /** Total rate as the list shows it: platform rate + first interest rate + pre-deduction. */
    private static double rate(JsonObject pr) {
        return d(pr, "platformRate") + first(s(pr, "interestRate")) + d(pr, "preDeduction");
    }

    /** Loan and single-sign amounts typed in the filter are in 万, as the product screens show them. */
    private JsonElement productList(JsonObject p) {
        int type = i(p, "businessType"), city = p.has("cityId") ? i(p, "cityId") : 52;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject pr : products.values()) {
            if (i(pr, "businessType") != type || !servesCity(pr, city)) continue;
            if (!s(p, "carCondition").isEmpty() && !(s(pr, "carModelName") + s(pr, "productName")).contains(s(p, "carCondition"))) continue;
            if (!s(p, "grade").isEmpty() && s(pr, "grade").compareTo(s(p, "grade")) < 0) continue; // "B级以下": products asking B or lower
            if (!anyOf(s(p, "qualify"), s(pr, "qualify")) || !anyOf(s(p, "licenseTag"), s(pr, "licenseTag"))) continue;
            if (!s(p, "advantage").isEmpty() && !Arrays.asList(s(pr, "advantage").split(",")).containsAll(Arrays.asList(s(p, "advantage").split(",")))) continue;
            double loan = d(p, "loan") * 10000;
            if (p.has("loan") && (loan < d(pr, "loanLower") || loan > d(pr, "loanUpper"))) continue;
            if (p.has("downpayRatio") && d(pr, "downpayRatio") > d(p, "downpayRatio")) continue;
            if (p.has("cardsType") && !s(pr, "cardsType").equals(s(p, "cardsType"))) continue;
            if (p.has("singleSignType") && !pr.has("singleSign")) continue;
            if (p.has("singleSignQuota") && d(pr, "signQuota") < d(p, "singleSignQuota") * 10000) continue;
            list.add(pr);
        }
        String sortKey = p.has("downpayAmountSortType") ? "downpayAmountSortType" : p.has("monthlyPaySortType") ? "monthlyPaySortType" : p.has("interestRateSortType") ? "interestRateSortType" : null;
        if (sortKey != null) {
            Comparator<JsonObject> by = sortKey.startsWith("interest") ? Comparator.comparingDouble(StubServer::rate)
                    : Comparator.comparingDouble(pr -> first(s(pr, sortKey.startsWith("down") ? "downpayAmount" : "monthlyPay")));
            list.sort(i(p, sortKey) == 2 ? by.reversed() : by);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject pr : page(list, i(p, "pnum"), p.has("psize") ? i(p, "psize") : 20)) rows.add(listRow(pr));
        return rows;
    }

    private JsonElement recommend(String cityId) {
        JsonArray rows = new JsonArray();
        for (JsonObject pr : products.values())
            if (i(pr, "businessType") == 3 && servesCity(pr, toInt(cityId))) rows.add(listRow(pr));
        return rows;
    }

    /** data.product, and data.order when an order of this agent is named: a car already on the order locks car and price (displayCarModel 0). */
    private JsonElement productInfo(JsonObject me, JsonObject p) throws Refused {
        JsonObject d = new JsonObject(), pr = productView(product(s(p, "productId")));
        if (!s(p, "orderId").isEmpty()) {
            JsonObject o = orderView(order(me, s(p, "orderId")));
            o.addProperty("interestIndex", Math.max(0, indexOf(s(pr, "interestRate"), d(o, "costInterestRate"))));
            o.addProperty("gpsIndex", Math.max(0, indexOf(s(pr, "gpsQuota"), d(o, "gpsQuota"))));
            if (o.has("carModelId")) pr.addProperty("displayCarModel", 0);
            d.add("order", o);
        }
        d.add("product", pr);
        return d;
    }

    /** Dealer+agent fee cap (serviceChargeRate % of the sale price, 0 when fees can't be financed) and the platform fee (platformServiceRate %). */
    private JsonElement serviceCharge(JsonObject p) throws Refused {
        JsonObject pr = product(s(p, "productId")), d = new JsonObject();
        double price = Math.max(0, d(p, "salesPrice"));
        d.addProperty("totalServiceCharge", i(pr, "serviceChargeType") == 1 ? Math.round(price * d(pr, "serviceChargeRate") / 100) : 0);
        d.addProperty("platformServiceCharge", Math.round(price * d(pr, "platformServiceRate") / 100));
        return d;
    }

    private JsonElement cars(String what, String id) throws Refused {
        JsonArray rows = new JsonArray();
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement b : brands) sorted.add(b.getAsJsonObject());
        sorted.sort(Comparator.comparing((JsonObject b) -> s(b, "index")).thenComparing(b -> s(b, "brandId")));
        for (JsonObject b : sorted)
            for (JsonElement se : b.getAsJsonArray("series")) {
                JsonObject ser = se.getAsJsonObject();
                if (what.equals("carSeries") && s(b, "brandId").equals(id)) rows.add(strip(ser, "models"));
                if (what.equals("carModels") && s(ser, "seriesId").equals(id))
                    for (JsonElement m : ser.getAsJsonArray("models")) rows.add(strip(m.getAsJsonObject(), "periods"));
                if (what.equals("search") && !id.trim().isEmpty()) {
                    String words = s(b, "brandName") + " " + s(ser, "seriesName");
                    for (JsonElement m : ser.getAsJsonArray("models")) words += " " + s(m.getAsJsonObject(), "modelName");
                    if (words.toLowerCase().contains(id.trim().toLowerCase())) {
                        JsonObject hit = new JsonObject();
                        hit.addProperty("brandId", s(b, "brandId"));
                        hit.addProperty("seriesId", s(ser, "seriesId"));
                        hit.addProperty("word", s(ser, "seriesName").startsWith(s(b, "brandName")) ? s(ser, "seriesName") : s(b, "brandName") + s(ser, "seriesName"));
                        rows.add(hit);
                    }
                }
            }
        if (what.equals("carBrands")) for (JsonObject b : sorted) rows.add(strip(b, "series"));
        else if (!what.equals("carSeries") && !what.equals("carModels") && !what.equals("search")) throw no("接口不存在：car/" + what);
        return rows;
    }

    private JsonElement periods(String modelId) throws Refused {
        for (JsonElement b : brands)
            for (JsonElement ser : b.getAsJsonObject().getAsJsonArray("series"))
                for (JsonElement m : ser.getAsJsonObject().getAsJsonArray("models"))
                    if (s(m.getAsJsonObject(), "modelId").equals(modelId)) {
                        JsonObject d = new JsonObject();
                        d.add("periods", m.getAsJsonObject().getAsJsonArray("periods"));
                        return d;
                    }
        throw no("车型不存在");
    }

    private String brandOfModel(String modelId) {
        for (JsonElement b : brands)
            for (JsonElement ser : b.getAsJsonObject().getAsJsonArray("series"))
                for (JsonElement m : ser.getAsJsonObject().getAsJsonArray("models"))
                    if (s(m.getAsJsonObject(), "modelId").equals(modelId)) return s(b.getAsJsonObject(), "brandName");
        return "";
    }

    private String cityName(int id) {
        for (JsonElement c : cities) if (c.getAsJsonObject().get("id").getAsInt() == id) return s(c.getAsJsonObject(), "cityname");
        return "";
    }

    // ---------------------------------------------------------------- document forms

    private JsonObject item(String key, String value) {
        for (JsonElement e : forms.getAsJsonArray("items"))
            if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    /**
     * The form of one stage (dataType 1 pre-audit, 2 final audit, 3 loan/mortgage papers, 4 car assessment), built from
     * the product's material lists: a customer picker when there is no order yet, car picker and sale price for stages 1
     * and 4, a guarantor when the loan passes the product's single-sign quota. Items are grouped by their "group".
     */
    private List<JsonObject> formItems(int dataType, JsonObject pr, JsonObject order, double loanAmount) {
        List<String> names = new ArrayList<>();
        if (order == null) names.add("客户");
        if (dataType == 1 || dataType == 4) names.addAll(Arrays.asList("车型", "销售价"));
        int st = order == null ? 0 : i(order, "orderStatus");
        String list = dataType == 1 ? s(pr, "pretrial") : dataType == 2 ? s(pr, "finalTrial") : dataType == 4 ? s(forms, "assessData")
                : st == 110 ? s(pr, "mortgageData") : st == 130 ? s(pr, "loanData") + "," + s(pr, "mortgageData") : s(pr, "loanData");
        names.addAll(Arrays.asList(list.split(",")));
        if (dataType == 2 && pr.has("doubleSign") && loanAmount > d(pr, "signQuota")) names.add("担保人身份证");
        List<JsonObject> items = new ArrayList<>();
        for (String n : names) {
            JsonObject it = item("title", n.trim());
            if (it != null && !items.contains(it)) items.add(it);
        }
        return items;
    }

    private static JsonArray grouped(List<JsonObject> items) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject it : items) groups.computeIfAbsent(s(it, "group"), g -> new JsonArray()).add(it);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("title", g.getKey());
            o.add("dataAttrs", g.getValue());
            out.add(o);
        }
        return out;
    }

    private JsonElement productDatas(JsonObject me, JsonObject p) throws Refused {
        int type = i(p, "dataType");
        if (type < 1 || type > 4) throw no("资料类型有误");
        JsonObject o = s(p, "orderId").isEmpty() ? null : order(me, s(p, "orderId"));
        JsonObject pr = product(o != null ? s(o, "productId") : s(p, "productId"));
        return grouped(formItems(type, pr, o, d(p, "loanAmount")));
    }

    /** The {id,value} list sent as "imgs"; every item of the form (types 1-4) must have a value. */
    private static Map<String, String> values(JsonObject p, List<JsonObject> required) throws Refused {
        Map<String, String> v = new LinkedHashMap<>();
        if (!s(p, "imgs").isEmpty())
            for (JsonElement e : JsonParser.parseString(s(p, "imgs")).getAsJsonArray())
                v.put(s(e.getAsJsonObject(), "id"), s(e.getAsJsonObject(), "value"));
        for (JsonObject it : required) {
            int t = i(it, "type");
            if (t >= 1 && t <= 4 && v.getOrDefault(s(it, "id"), "").isEmpty()) throw no("请完善" + s(it, "title"));
        }
        return v;
    }

    // ---------------------------------------------------------------- orders

    private JsonObject order(JsonObject me, String id) throws Refused {
        JsonObject o = orders.get(id);
        if (o == null || !s(o, "agentId").equals(s(me, "userId"))) throw no("订单不存在");
        return o;
    }

    /**
     * The four submit calls: 1 pre-audit creates an order (10); 2 final audit creates one (40) or moves one from 20
     * to 40; 3 loan/mortgage papers move 50 and 130 to 90, 110 to 120; 4 car assessment moves 150, or 170 with a
     * refused car (unpassType 5), to 160.
     */
    private JsonElement submitOrder(JsonObject me, JsonObject p, int type) throws Refused {
        JsonObject o = s(p, "orderId").isEmpty() || type == 1 ? null : order(me, s(p, "orderId"));
        JsonObject pr = product(o != null ? s(o, "productId") : s(p, "productId"));
        int st = o == null ? 0 : i(o, "orderStatus");
        if (type == 2 && o != null && st != 20) throw no("该订单当前不能提交终审");
        if (type == 3 && !in(st, new int[]{50, 110, 130})) throw no("该订单当前不需要补充资料");
        if (type == 4 && st != 150 && !(st == 170 && i(o, "unpassType") == 5)) throw no("该订单当前不能提交评估");
        if ((type == 3 || type == 4) && o == null) throw no("订单不存在");
        Map<String, String> values = values(p, formItems(type, pr, o, d(p, "totalLoan")));
        double total = d(p, "totalLoan");
        if (p.has("totalLoan") && i(pr, "businessType") != 3 && (total < d(pr, "loanLower") || total > d(pr, "loanUpper")))
            throw no("贷款总额须在" + s(pr, "loanLower") + "至" + s(pr, "loanUpper") + "元之间");
        if (o == null) {
            JsonObject c = customers.get(s(p, "customerId"));
            if (c == null || !s(c, "agentId").equals(s(me, "userId"))) throw no("请先选择客户！");
            int city = p.has("cityId") ? i(p, "cityId") : 52;
            if (!servesCity(pr, city)) throw no("该产品不支持当前城市");
            o = new JsonObject();
            o.addProperty("orderId", String.valueOf(++nextId));
            o.addProperty("agentId", s(me, "userId"));
            o.addProperty("customerId", s(c, "customerId"));
            o.addProperty("productId", s(pr, "productId"));
            o.addProperty("cityId", city);
            o.addProperty("displayAccountInfo", 0);
            o.addProperty("openAccount", 0);
            o.add("materials", new JsonObject());
            if (i(pr, "businessType") == 3) { // rent-to-own: the car is the product's, the scheme one of its own
                List<String> down = Arrays.asList(s(pr, "downpayAmount").split(","));
                int k = down.indexOf(s(p, "downpayAmount"));
                if (k < 0 || !s(pr, "monthlyPay").split(",")[k].equals(s(p, "monthlyPay")) || !s(pr, "period").split(",")[k].equals(s(p, "period")))
                    throw no("请选择产品的方案");
                o.addProperty("carModelId", s(pr, "carModelId"));
                o.addProperty("carModelName", s(pr, "carModelName"));
                o.addProperty("carModelPrice", Math.round(d(pr, "carModelPrice") * 10000));
                o.addProperty("expectMonthlyPay", toInt(s(p, "monthlyPay")));
            }
            orders.put(s(o, "orderId"), o);
        }
        for (String k : QUOTE) if (!s(p, k).isEmpty()) o.add(k, k.startsWith("carModelN") || k.equals("carModelId") ? new JsonPrimitive(s(p, k)) : number(s(p, k)));
        JsonObject m = o.getAsJsonObject("materials");
        for (Map.Entry<String, String> e : values.entrySet()) m.addProperty(e.getKey(), e.getValue());
        move(o, type == 1 ? 10 : type == 2 ? 40 : type == 4 ? 160 : st == 110 ? 120 : 90);
        JsonObject d = new JsonObject();
        d.addProperty("orderId", s(o, "orderId"));
        return d;
    }

    /** Where a refused order goes back to once the agent answers: the review it failed. */
    private static int back(JsonObject o) {
        int st = i(o, "orderStatus");
        return st == 60 ? 40 : st == 100 ? 90 : st == 140 ? 120 : st;
    }

    private void move(JsonObject o, int status) {
        o.addProperty("orderStatus", status);
        o.addProperty("unpassType", 0);
        o.addProperty("unpassRemarks", "");
        o.remove("rejectIds");
        o.addProperty("displayDate", now());
    }

    private JsonElement rejectDatas(JsonObject o) throws Refused {
        if (!in(i(o, "unpassType"), new int[]{1, 4}) || !o.has("rejectIds")) throw no("该订单无需补充资料");
        JsonObject d = new JsonObject();
        d.addProperty("unpassRemarks", s(o, "unpassRemarks"));
        d.add("productDataList", grouped(rejectItems(o)));
        return d;
    }

    private List<JsonObject> rejectItems(JsonObject o) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : o.getAsJsonArray("rejectIds")) {
            JsonObject it = item("id", id.getAsString());
            if (it != null) items.add(it);
        }
        return items;
    }

    private JsonElement submitReject(JsonObject me, JsonObject p) throws Refused {
        JsonObject o = order(me, s(p, "orderId"));
        if (!in(i(o, "unpassType"), new int[]{1, 4}) || !o.has("rejectIds")) throw no("该订单无需补充资料");
        Map<String, String> values = values(p, rejectItems(o));
        for (Map.Entry<String, String> e : values.entrySet()) o.getAsJsonObject("materials").addProperty(e.getKey(), e.getValue());
        move(o, back(o));
        return JsonNull.INSTANCE;
    }

    private JsonElement orderList(JsonObject me, String group, JsonObject p) throws Refused {
        int g = toInt(group);
        if (g < 0 || g > 3 || group.isEmpty()) throw no("订单分组有误");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values())
            if (s(o, "agentId").equals(s(me, "userId")) && in(i(o, "orderStatus"), GROUPS[g])) list.add(o);
        list.sort(Comparator.comparing((JsonObject o) -> s(o, "displayDate")).thenComparing(o -> s(o, "orderId")).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject o : page(list, i(p, "pageNum"), p.has("pageSize") ? i(p, "pageSize") : 20)) rows.add(orderView(o));
        return rows;
    }

    /** An order with what the screens read beside it: customer, city, product names and people. */
    private JsonObject orderView(JsonObject o) throws Refused {
        JsonObject v = o.deepCopy(), pr = product(s(o, "productId")), c = customers.get(s(o, "customerId"));
        v.remove("materials");
        v.remove("rejectIds");
        v.remove("agentId");
        v.addProperty("customerName", c == null ? "" : s(c, "customerName"));
        v.addProperty("phone", c == null ? "" : s(c, "phone"));
        v.addProperty("cityname", cityName(i(o, "cityId")));
        v.addProperty("modelName", s(o, "carModelName"));
        v.addProperty("productName", s(pr, "productName"));
        v.addProperty("businessType", i(pr, "businessType"));
        JsonObject view = productView(pr);
        for (String k : new String[]{"businessName", "supplierName", "inUseCity", "productManager", "loanPhone", "preDeduction"})
            if (!v.has(k)) v.add(k, view.get(k));
        return v;
    }

    private JsonElement orderData(JsonObject o) {
        JsonObject m = o.getAsJsonObject("materials");
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : m.entrySet()) {
            JsonObject it = item("id", e.getKey());
            if (it == null) continue;
            it = it.deepCopy();
            JsonObject imgs = new JsonObject();
            imgs.addProperty("maxImgs", e.getValue().getAsString());
            it.add("imgs", imgs);
            it.addProperty("value", e.getValue().getAsString());
            items.add(it);
        }
        return grouped(items);
    }

    // ---------------------------------------------------------------- files

    private String examplePage(JsonObject pr, String stage) {
        String list = stage.equals("1") ? s(pr, "pretrial") : stage.equals("2") ? s(pr, "finalTrial") : stage.equals("3") ? s(pr, "loanData") : s(pr, "mortgageData");
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>资料示例</title></head><body><h2>")
                .append(s(pr, "productName")).append("</h2>");
        for (String n : list.split(",")) {
            JsonObject it = item("title", n.trim());
            b.append("<h3>").append(n).append("</h3>");
            if (it == null || !it.has("example")) continue;
            JsonObject ex = it.getAsJsonObject("example");
            b.append("<p>").append(s(ex, "exampleTip")).append("</p>");
            if (ex.has("exampleImg"))
                for (String img : s(ex.getAsJsonObject("exampleImg"), "maxImgs").split(",")) b.append("<img width=\"45%\" src=\"").append(img).append("\"/>");
        }
        return b.append("</body></html>").toString();
    }

    /** The product's fill-in papers ("downloadData"), one text file each. */
    private static byte[] zip(JsonObject pr) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (String n : s(pr, "downloadData").split(",")) {
                if (n.trim().isEmpty()) continue;
                z.putNextEntry(new ZipEntry(n.trim() + ".txt"));
                z.write((s(pr, "productName") + "\r\n" + n.trim() + "\r\n请打印后由客户本人填写并签字。\r\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The offered version's package: a zip with the version in it (not an installable app). */
    private byte[] apk(String name) throws IOException {
        if (!name.equals("cherongyi-" + version + ".apk")) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(version.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    private static JsonElement load(String name) throws IOException {
        byte[] bytes = resource(name);
        if (bytes == null) throw new IOException("missing data file " + name);
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void index(JsonArray rows, String key, Map<String, JsonObject> into) {
        for (JsonElement e : rows) into.put(s(e.getAsJsonObject(), key), e.getAsJsonObject());
    }

    private static <T> List<T> page(List<T> list, int num, int size) {
        if (size <= 0) size = 20;
        int from = Math.max(0, num) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static JsonObject strip(JsonObject o, String key) {
        JsonObject c = o.deepCopy();
        c.remove(key);
        return c;
    }

    /** A parameter as text: "" when missing, null or the text "null" (form values are sent as value+""). */
    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return "";
        String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return v.equals("null") ? "" : v;
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    private static int toInt(String v) {
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Numbers from the app's text fields stay numbers (whole ones without ".0"); other text stays text. */
    private static JsonPrimitive number(String v) {
        try {
            double x = Double.parseDouble(v);
            return x == Math.rint(x) && Math.abs(x) < 1e15 ? new JsonPrimitive((long) x) : new JsonPrimitive(x);
        } catch (NumberFormatException e) {
            return new JsonPrimitive(v);
        }
    }

    private static double first(String list) {
        try {
            return Double.parseDouble(list.split(",")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int indexOf(String list, double value) {
        String[] a = list.split(",");
        for (int k = 0; k < a.length; k++) if (Math.abs(first(a[k]) - value) < 1e-9) return k;
        return -1;
    }

    /** True when nothing is asked, or the product's comma list holds one of the asked values. */
    private static boolean anyOf(String asked, String has) {
        if (asked.isEmpty()) return true;
        List<String> h = Arrays.asList(has.split(","));
        for (String a : asked.split(",")) if (h.contains(a.trim())) return true;
        return false;
    }

    private static boolean in(int v, int[] set) {
        for (int x : set) if (x == v) return true;
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
