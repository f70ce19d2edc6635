/*
 * Stand-in for the app's backend, which can't be had: a small working server on this machine
 * (com.sun.net.httpserver and Gson). It keeps agents, sessions, number stock, orders and feedback
 * in memory, seeded from backend.json, and answers every endpoint UrlConstans names from them.
 * Replies are {"code":0,"info":...,"payload":...}; code 401 means the request's spotinfo header
 * belongs to no session this server issued.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    public static final int CODE_OK = 0;
    public static final int CODE_REFUSED = 1;
    public static final int CODE_UNAUTHORIZED = 401;
    /** The salt of the app's signatures (UserController). */
    static final String SIGN_SALT = "YOUR_SIGN_SALT";
    static final int PAGE_SIZE = 10;
    static final String[] STATE_DESC = {"未处理", "认证通过", "", "", "处理失败", "", "处理成功"};

    /** The seed data, as in backend.json. */
    public static class Data {
        public Version version;
        public List<Agent> agents = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
    }

    public static class Version {
        public int VersionCode;
        public String VersionName;
        public String Description;
    }

    public static class Agent {
        public String loginname;
        public String password;
        public String SpotNo;
        public String SpotName;
        public String IdentityPhone;
        public String Address;
        public double AccountBalance;
        public List<String> numbers = new ArrayList<>();
    }

    public static class Order {
        public String ID;
        public String SpotNo;
        public String Number;
        public String UploadDate;
        public int State;
        public String CustomerName;
        public String CustomerIDNo;
        public String CustomerAddress;
        public String Sex;
        public String ExpiredDate;
        public String Comments;
        public String SIMCardNo;
        public String Vendor;
        public String FailedReason;
        public String IdPhotoBase64;
        /** What a registration sent: its fields and its files (name to bytes). */
        public transient Map<String, String> fields = new HashMap<>();
        public transient Map<String, byte[]> files = new HashMap<>();
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    public final Data data;
    /** Session token of each logged-in spot. */
    public final Map<String, String> sessions = new HashMap<>();
    public final List<String> feedback = new ArrayList<>();
    /** The address of each request, and the fields of each login, as they came. */
    public final List<String> addresses = new ArrayList<>();
    public final List<Map<String, String>> logins = new ArrayList<>();

    public BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address to give the app's server_url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object reply;
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(exchange, params, files);
            reply = route(exchange, exchange.getRequestURI().getPath(), params, files);
        } catch (RuntimeException e) {
            reply = answer(CODE_REFUSED, "服务器内部错误：" + e, null);
        }
        byte[] body = (reply == null ? "not found" : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Object route(HttpExchange exchange, String path, Map<String, String> params, Map<String, byte[]> files) {
        addresses.add(exchange.getRequestURI().toString());
        if (path.equals("/login")) {
            logins.add(params);
            return login(params);
        }
        if (path.equals("/update")) {
            return update(exchange);
        }
        Agent agent = sessionAgent(exchange.getRequestHeaders().getFirst("spotinfo"));
        if (!path.equals("/order/list") && !path.equals("/order/detail") && !path.equals("/feedback")
                && !path.equals("/numstock") && !path.startsWith("/submit/")) {
            return null;
        }
        if (agent == null) {
            return answer(CODE_UNAUTHORIZED, "登录已失效，请重新登录", null);
        }
        switch (path) {
            case "/order/list":
                return orderList(agent, params);
            case "/order/detail":
                return orderDetail(agent, params.get("id"));
            case "/feedback":
                return feedback(params.get("feedback"));
            case "/numstock":
                return numStock(agent);
            case "/submit/userinfo":
                return submit(agent, params, files, "phonenum", "custname", "idnum", "custaddr", "idexpdate", "sex", "gestureno");
            default:
                return submit(agent, params, files, "phonenum", "addr", "product", "custname", "idnum", "custaddr", "idexpdate", "sex", "gestureno");
        }
    }

    private Object login(Map<String, String> params) {
        for (Agent agent : data.agents) {
            if (agent.loginname.equals(params.get("loginname")) && agent.password.equals(params.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(agent.SpotNo, token);
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("AccountBalance", agent.AccountBalance);
                user.put("SpotNo", agent.SpotNo);
                user.put("SpotName", agent.SpotName);
                user.put("IdentityPhone", agent.IdentityPhone);
                user.put("Address", agent.Address);
                user.put("SessionToken", token);
                return answer(CODE_OK, "登录成功", user);
            }
        }
        return answer(CODE_REFUSED, "帐号或密码错误", null);
    }

    private Object update(HttpExchange exchange) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("VersionCode", data.version.VersionCode);
        info.put("VersionName", data.version.VersionName);
        info.put("Description", data.version.Description);
        info.put("Url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/app.apk");
        return answer(CODE_OK, "", info);
    }

    /** The agent whose session signed this spotinfo header, or null. */
    private Agent sessionAgent(String spotinfo) {
        if (spotinfo == null) {
            return null;
        }
        try {
            JsonObject header = gson.fromJson(spotinfo, JsonObject.class);
            String spotNo = header.get("SpotNo").getAsString();
            for (Agent agent : data.agents) {
                String token = sessions.get(agent.SpotNo);
                if (agent.SpotNo.equals(spotNo) && token != null
                        && md5(spotNo + agent.IdentityPhone + token + SIGN_SALT).equals(header.get("HeaderSign").getAsString())) {
                    return agent;
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    private Object orderList(Agent agent, Map<String, String> params) {
        int state = Integer.parseInt(params.get("state"));
        int page = Integer.parseInt(params.get("page"));
        List<Map<String, Object>> matching = new ArrayList<>();
        for (int i = data.orders.size() - 1; i >= 0; i--) {
            Order order = data.orders.get(i);
            if (order.SpotNo.equals(agent.SpotNo) && order.State == state) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("ID", order.ID);
                row.put("Number", order.Number);
                row.put("UploadDate", order.UploadDate);
                matching.add(row);
            }
        }
        int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, matching.size());
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("count", matching.size());
        content.put("data", matching.subList(from, Math.min(from + PAGE_SIZE, matching.size())));
        return answer(CODE_OK, "", content);
    }

    private Object orderDetail(Agent agent, String id) {
        for (Order order : data.orders) {
            if (order.ID.equals(id) && order.SpotNo.equals(agent.SpotNo)) {
                JsonObject detail = gson.toJsonTree(order).getAsJsonObject();
                detail.remove("ID");
                detail.remove("SpotNo");
                detail.remove("State");
                detail.remove("UploadDate");
                detail.addProperty("Id", order.ID);
                detail.addProperty("StateDesc", STATE_DESC[order.State]);
                return answer(CODE_OK, "", detail);
            }
        }
        return answer(CODE_REFUSED, "订单不存在", null);
    }

    private Object feedback(String text) {
        if (text == null || text.trim().isEmpty()) {
            return answer(CODE_REFUSED, "反馈内容不能为空", null);
        }
        feedback.add(text);
        return answer(CODE_OK, "感谢您的反馈", null);
    }

    private Object numStock(Agent agent) {
        List<Map<String, String>> numbers = new ArrayList<>();
        for (String number : agent.numbers) {
            Map<String, String> row = new HashMap<>();
            row.put("Number", number);
            numbers.add(row);
        }
        Map<String, Object> content = new HashMap<>();
        content.put("data", numbers);
        return answer(CODE_OK, "", content);
    }

    /**
     * Checks a registration and stores it as a new unprocessed order of the agent's spot.
     */
    private Object submit(Agent agent, Map<String, String> params, Map<String, byte[]> files, String... required) {
        for (String name : required) {
            if (params.get(name) == null || params.get(name).trim().isEmpty()) {
                return answer(CODE_REFUSED, "缺少信息：" + name, null);
            }
        }
        for (String name : new String[]{"file0", "file1", "file2"}) {
            if (files.get(name) == null || files.get(name).length == 0) {
                return answer(CODE_REFUSED, "缺少文件：" + name, null);
            }
        }
        if (!params.get("idnum").matches("\\d{17}[\\dXx]")) {
            return answer(CODE_REFUSED, "证件号码格式错误", null);
        }
        boolean broadband = params.containsKey("product");
        if (!broadband && !agent.numbers.remove(params.get("phonenum"))) {
            return answer(CODE_REFUSED, "号码不在本网点号码库中", null);
        }
        Order order = new Order();
        order.ID = String.valueOf(1001 + data.orders.size());
        order.SpotNo = agent.SpotNo;
        order.Number = params.get("phonenum");
        order.UploadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        order.CustomerName = params.get("custname");
        order.CustomerIDNo = params.get("idnum");
        order.CustomerAddress = params.get("custaddr");
        order.Sex = "1".equals(params.get("sex")) ? "男" : "女";
        order.ExpiredDate = params.get("idexpdate");
        order.Comments = broadband ? params.get("product") + "，安装地址：" + params.get("addr") : "";
        order.IdPhotoBase64 = Base64.getEncoder().encodeToString(files.get("file2"));
        order.fields.putAll(params);
        order.files.putAll(files);
        data.orders.add(order);
        return answer(CODE_OK, "提交成功，订单号：" + order.ID, null);
    }

    private static Map<String, Object> answer(int code, String info, Object payload) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("info", info);
        reply.put("payload", payload);
        return reply;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the query, a urlencoded form or a multipart form. */
    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(body.toString("UTF-8"), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body.toByteArray(), "--" + type.substring(type.indexOf("boundary=") + 9), params, files);
        }
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] mark = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0) + boundary.length() + 2;
        while (start > boundary.length() + 1 && start < body.length) {
            int end = indexOf(body, mark, start);
            if (end < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            byte[] content = new byte[end - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            if (headers.contains("filename=")) {
                files.put(name, content);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = end + mark.length + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
