/*
 * Tests NetUtils against a local JDK HttpServer: one path echoes the request's Content-Type, the
 * other serves the launcher icon's bytes. Results arrive through callbacks, so each test completes
 * a CompletableFuture and waits at most ten seconds for it. A new server is started before each
 * test and stopped after it.
 */
package com.veltetia.p5000.classes;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", exchange -> {
            // The body reports the Content-Type header the client sent, so the test sees which
            // default header reached the server.
            byte[] body = ("type=" + exchange.getRequestHeaders().getFirst("Content-Type")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/image", exchange -> {
            // The path is relative to the working directory, so it resolves only when tests run
            // from the module's directory.
            byte[] body = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void httpGetHandsBodyToCallback() throws Exception {
        CompletableFuture<String> response = new CompletableFuture<>();
        NetUtils.httpGet(base + "/text", NetUtils.getDefaultHttpRequestHeader(), response::complete);
        assertEquals("type=application/json", response.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void imageFromUrlHandsBitmapToCallback() throws Exception {
        CompletableFuture<Bitmap> bitmap = new CompletableFuture<>();
        NetUtils.getImageFromUrl(base + "/image", bitmap::complete);
        // The served icon is expected to decode to a bitmap 48 pixels wide.
        assertEquals(48, bitmap.get(10, TimeUnit.SECONDS).getWidth());
    }
}
