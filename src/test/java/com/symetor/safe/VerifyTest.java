package com.symetor.safe;

import static org.junit.Assert.assertEquals;

import com.galrebex.commontool.RecallInterface;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    @Test
    public void theBackupUrlsReplyIsReportedOnceAndOneThatDoesNotDecryptFails() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "not a reply".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/backup") ? 200 : 503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final List<String> calls = new ArrayList<String>();
        Verify verify = new Verify(RuntimeEnvironment.getApplication());
        verify.tourl_eccva = "http://localhost:" + server.getAddress().getPort() + "/primary";
        verify.tourl_everest = "http://localhost:" + server.getAddress().getPort() + "/backup";
        verify.requestToECCVA("13800000000", "C001", new RecallInterface() {
            public void beforeRequest() { }
            public void onSuccess(String ret) { calls.add("success"); }
            public void onFail(int rst) { calls.add("fail" + rst); }
            public void afterRequest() { }
        });
        verify.ht.join();
        server.stop(0);
        assertEquals(Arrays.asList("fail2"), calls);
    }
}
