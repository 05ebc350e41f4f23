package com.ixdalio.clinic.timchat.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ixdalio.clinic.PageDriver;
import com.ixdalio.clinic.apiserver.ClinicApiServer;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clinic API state the chat rests on, posted through OkHttpUtils as the app posts. */
@RunWith(RobolectricTestRunner.class)
public class ClinicApiTest {
    private static final String INQ = "https://api.clinic.example/service/inquisition/";
    private ClinicApiServer server;

    @Before
    public void startServer() {
        server = PageDriver.startApiServer();
    }

    @After
    public void stopServer() {
        PageDriver.stopApiServer(server);
    }

    @Test
    public void cancelMovesTheQueueAndEndingSetsStatus4() throws Exception {
        JSONObject second = new JSONObject().put("id", "2");
        assertEquals(2, ((JSONObject) post(INQ + "findInquisitionDetailView.action", "sid-1001", second)).getInt("queueIndex"));
        assertEquals("5", ((JSONObject) post(INQ + "cancelInquisition.action", "sid-1002", new JSONObject().put("id", "1"))).getString("status"));
        assertEquals(1, ((JSONObject) post(INQ + "findInquisitionDetailView.action", "sid-1001", second)).getInt("queueIndex"));

        assertEquals("4", ((JSONObject) post(INQ + "endInquisitionPa.action", "sid-1001", second)).getString("status"));
        JSONObject ended = (JSONObject) post(INQ + "findInquisitionDetailView.action", "sid-2001", second);
        assertEquals("4", ended.getString("status"));
        assertEquals(0, ended.getInt("queueIndex"));
        assertEquals("问诊已结束", post(INQ + "endInquisitionDo.action", "sid-2001", second));
    }

    @Test
    public void privateMapKeyDependsOnUserRoomAndExpiry() throws Exception {
        String key = mapKey("1001", 5, 3600);
        assertEquals(key, mapKey("1001", 5, 3600));
        assertNotEquals(key, mapKey("2001", 5, 3600));
        assertNotEquals(key, mapKey("1001", 6, 3600));
        assertNotEquals(key, mapKey("1001", 5, 60));
    }

    private String mapKey(String userId, int roomId, int expire) throws Exception {
        JSONObject data = new JSONObject().put("userId", userId).put("roomId", roomId).put("expire", expire);
        return ((JSONObject) post("https://clinic-api.example/app/im/getPrivateMapKey.do", "sid-1001", data)).getString("privateMapKey");
    }

    /** The data object of a success, or the failure message. */
    private static Object post(String url, String sid, JSONObject data) throws Exception {
        final BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        String form = new JSONObject().put("Data", data).put("Sid", sid).toString();
        OkHttpUtils.getInstance().doPostWithThread(url, Collections.singletonMap("Data", form), new NetCallBack() {
            public void callBackSuccess(JSONObject data) {
                answer.add(data);
            }

            public void callBackFailed(String msg) {
                answer.add(msg);
            }
        });
        return answer.poll(20, TimeUnit.SECONDS);
    }
}
