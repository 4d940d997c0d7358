/*
 * Tests Api.login against a Backend started for each test, with Api.HOST pointed at it. login
 * sends the request, waits up to ten seconds for the callback and parses the reply message as
 * JSON. The outcome is read from return_code and return_info, because the callback's status is -1
 * for both a right and a wrong password.
 */
package com.dorritia.www.yuntongzhi.net;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import backend.Backend;

public class ApiLoginTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        // HOST is static, so every Api call made in the test goes to this backend.
        Api.HOST = backend.url();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JSONObject login(String password) throws InterruptedException {
        // The callback is handed to Api and may run on another thread; a one-slot queue passes its
        // reply to the test thread.
        BlockingQueue<String> replies = new ArrayBlockingQueue<String>(1);
        Api.getInstance().login("13800000001", password, (status, message, cookies) -> replies.add(status + " " + message));
        // poll gives null after ten seconds with no reply, and the substring call below then fails
        // the test.
        String reply = replies.poll(10, TimeUnit.SECONDS);
        assertEquals("-1", reply.substring(0, reply.indexOf(' ')));
        return JSON.parseObject(reply.substring(reply.indexOf(' ') + 1));
    }

    @Test
    public void loginGivesTheTokenOrTheBackendsMessage() throws Exception {
        Backend.Account account = backend.addAccount("13800000001", "secret");
        JSONObject right = login("secret");
        assertEquals(0, Integer.parseInt(right.getString("return_code")));
        // On success return_info carries the account token; on failure it carries the backend's
        // error text.
        assertEquals(account.token, right.getString("return_info"));
        JSONObject wrong = login("nope");
        assertEquals(-1, Integer.parseInt(wrong.getString("return_code")));
        assertEquals("密码错误", wrong.getString("return_info"));
    }
}
