package com.belrazo.binder.ui.flow.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.sdk.chat.model.TransactionData;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** T4: a pressed step button is posted to the transaction's callback URL; the answer reaches the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransactionCallbackSenderTest {

    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<String> posted = new CopyOnWriteArrayList<>();

    private String submit(HttpServer server, String answer) throws Exception {
        server.createContext("/cb", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                posted.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        TransactionFlowView screen = (TransactionFlowView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TransactionFlowView.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args != null && args.length == 1 ? " " + args[0] : ""));
                    return null;
                });
        String url = "http://localhost:" + server.getAddress().getPort() + "/cb";
        new TransactionCallbackSender(new TransactionData(7L, "step-1", "approve", "{\"ok\":1}", url, 10L), screen);
        for (int i = 0; i < 100 && calls.size() < 2; i++) {
            Thread.sleep(50);
        }
        server.removeContext("/cb");
        return calls.get(calls.size() - 1);
    }

    @Test
    public void postsTheButtonAndReportsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.start();
        try {
            assertEquals("onSubmitSuccess", submit(server, "{\"code\":\"RESPONSE_SUCCESS\"}"));
            assertTrue(posted.get(0).contains("\"transaction_id\":\"7\""));
            assertTrue(posted.get(0).contains("\"button_id\":\"approve\""));
            calls.clear();
            assertEquals("onSubmitError Step closed",
                    submit(server, "{\"code\":\"RESPONSE_ERROR\",\"error\":{\"message\":\"Step closed\"}}"));
        } finally {
            server.stop(0);
        }
    }
}
