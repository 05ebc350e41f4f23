/*
 * Stand-in for the clinic API server (the hosts written in the app's urls): a JDK HttpServer on
 * 127.0.0.1 answering the seven paths the app posts to. State is in memory, loaded from
 * stubs/com/ixdalio/clinic/apiserver/clinic-data.json (read relative to the project root).
 * Request: form field "Data" = {"Data":{...},"Sid":session id}.
 * Answer: {"resultCode":"0","resultInfo":"成功","Data":{...}}, or resultCode "1" and the reason.
 * An end also sends the clinic's end notice into the two sides' IM conversation, as the clinic's
 * server does.
 */
package com.ixdalio.clinic.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicApiServer {

    private static final String DATA_FILE = "stubs/com/ixdalio/clinic/apiserver/clinic-data.json";

    private static final String INQ = "/service/inquisition/";
    private static final String MESSAGES = "/ixdalio/userMessage/getUserMessageList.action";
    private static final String MAP_KEY = "/app/im/getPrivateMapKey.do";
    private static final List<String> PATHS = Arrays.asList(INQ + "getLastInquisition.action",
            INQ + "findInquisitionDetailView.action", INQ + "endInquisitionPa.action",
            INQ + "endInquisitionDo.action", INQ + "cancelInquisition.action", MESSAGES, MAP_KEY);

    private final HttpServer server;
    private final String secret;
    private final JSONObject sessions;
    private final JSONArray messages;
    private final List<JSONObject> inquisitions = new ArrayList<>();
    private final Map<String, Long> createdAt = new HashMap<>();

    private ClinicApiServer(HttpServer server, JSONObject data) throws JSONException {
        this.server = server;
        secret = data.getString("secret");
        sessions = data.getJSONObject("sessions");
        messages = data.getJSONArray("messages");
        JSONArray list = data.getJSONArray("inquisitions");
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.length(); i++) {
            JSONObject inq = list.getJSONObject(i);
            long created = now - inq.getLong("minutesAgo") * 60000L;
            inq.remove("minutesAgo");
            inq.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(created)));
            createdAt.put(inq.getString("id"), created);
            inquisitions.add(inq);
        }
    }

    public static ClinicApiServer start(int port) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ClinicApiServer api = new ClinicApiServer(http, data);
            http.createContext("/", api::handle);
            http.start();
            return api;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot start the clinic API server", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ClinicApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + api.port());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!PATHS.contains(path)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JSONObject answer;
        try {
            String body = "{}";
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "Data".equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                    body = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
            JSONObject request = new JSONObject(body);
            String user = sessions.optString(request.optString("Sid"), null);
            JSONObject data = request.optJSONObject("Data");
            answer = user == null ? fail("登录已失效，请重新登录") : answer(path, user, data != null ? data : new JSONObject());
        } catch (JSONException e) {
            answer = null;
        }
        String text = answer != null ? answer.toString() : "{\"resultCode\":\"1\",\"resultInfo\":\"请求数据错误\"}";
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JSONObject answer(String path, String user, JSONObject data) throws JSONException {
        String id = data.optString("id");
        if (path.equals(INQ + "getLastInquisition.action")) {
            // The last inquisition between the signed-in user and the given user (either side).
            String other = data.optString("userId");
            JSONObject last = null;
            for (JSONObject inq : inquisitions) {
                boolean between = (inq.getString("userId").equals(other) && inq.getString("doctorId").equals(user))
                        || (inq.getString("doctorId").equals(other) && inq.getString("userId").equals(user));
                if (between && (last == null || createdAt.get(inq.getString("id")) >= createdAt.get(last.getString("id")))) {
                    last = inq;
                }
            }
            return last == null ? fail("没有问诊记录") : ok(last);
        } else if (path.equals(INQ + "findInquisitionDetailView.action")) {
            JSONObject inq = find(id, user, "userId", "doctorId");
            if (inq == null) {
                return fail("问诊不存在");
            }
            JSONObject view = new JSONObject();
            view.put("id", id);
            view.put("status", inq.getString("status"));
            view.put("waitTime", System.currentTimeMillis() - createdAt.get(id));
            view.put("queueIndex", queueIndex(inq));
            return ok(view);
        } else if (path.equals(INQ + "endInquisitionPa.action") || path.equals(INQ + "endInquisitionDo.action")) {
            JSONObject inq = find(id, user, path.endsWith("Pa.action") ? "userId" : "doctorId", null);
            if (inq == null) {
                return fail("问诊不存在");
            }
            if (inq.getString("status").equals("4") || inq.getString("status").equals("5")) {
                return fail("问诊已结束");
            }
            inq.put("status", "4");
            sendEndNotice(inq);
            return ok(inq);
        } else if (path.equals(INQ + "cancelInquisition.action")) {
            // Only a waiting inquisition can be cancelled (status 5); the ones behind it move up.
            JSONObject inq = find(id, user, "userId", null);
            if (inq == null) {
                return fail("问诊不存在");
            }
            if (!inq.getString("status").equals("2")) {
                return fail("问诊已开始，无法取消");
            }
            inq.put("status", "5");
            return ok(inq);
        } else if (path.equals(MESSAGES)) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < messages.length(); i++) {
                if (messages.getJSONObject(i).getString("userId").equals(user)) {
                    list.put(messages.getJSONObject(i));
                }
            }
            return ok(new JSONObject().put("list", list));
        } else {
            // MAP_KEY: Base64 of HMAC-SHA256 over "userId:roomId:expire" with the server secret.
            String userId = data.optString("userId");
            if (userId.isEmpty()) {
                return fail("用户id为空");
            }
            String text = userId + ":" + data.optInt("roomId") + ":" + data.optInt("expire");
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                String key = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
                return ok(new JSONObject().put("privateMapKey", key));
            } catch (Exception e) {
                return fail("生成房间密钥失败");
            }
        }
    }

    /** The inquisition with this id where the user is the given side (or the other side, when set). */
    private JSONObject find(String id, String user, String side, String otherSide) throws JSONException {
        for (JSONObject inq : inquisitions) {
            if (inq.getString("id").equals(id)
                    && (inq.getString(side).equals(user) || (otherSide != null && inq.getString(otherSide).equals(user)))) {
                return inq;
            }
        }
        return null;
    }

    /**
     * The end notice (type 1003) through the IM, from the other side, when the signed-in IM user is
     * one of the inquisition's two sides ("pa" + userId, "do" + doctorId); nobody is signed in when
     * the IM runs in another process.
     */
    private static void sendEndNotice(JSONObject inq) throws JSONException {
        String patient = "pa" + inq.getString("userId");
        String doctor = "do" + inq.getString("doctorId");
        String user = TIMManager.getInstance().getLoginUser();
        if (user.equals(patient) || user.equals(doctor)) {
            TIMTextElem notice = new TIMTextElem();
            notice.setText("{\"type\":1003}");
            TIMMessage msg = new TIMMessage();
            msg.addElement(notice);
            TIMManager.getInstance().receiveMessage(user.equals(patient) ? doctor : patient, TIMConversationType.C2C, msg);
        }
    }

    /** 1-based place among the doctor's waiting inquisitions by creation time; 0 when not waiting. */
    private int queueIndex(JSONObject inq) throws JSONException {
        if (!inq.getString("status").equals("2")) {
            return 0;
        }
        int index = 1;
        for (JSONObject other : inquisitions) {
            if (other.getString("status").equals("2") && other.getString("doctorId").equals(inq.getString("doctorId"))
                    && createdAt.get(other.getString("id")) < createdAt.get(inq.getString("id"))) {
                index++;
            }
        }
        return index;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("resultCode", "0").put("resultInfo", "成功").put("Data", data);
    }

    private static JSONObject fail(String info) throws JSONException {
        return new JSONObject().put("resultCode", "1").put("resultInfo", info);
    }
}
