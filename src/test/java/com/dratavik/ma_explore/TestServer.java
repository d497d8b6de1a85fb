package com.dratavik.ma_explore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The push server (stubs/server) on a free loopback port, pointed to by RemoteGetter's setting;
 * pushapp.json's image URLs are given its address. A path with no file answers 200 and a Date,
 * so it also serves as the time URL.
 */
public class TestServer {
    public static final String BASE = start();

    private static String start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final String base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws java.io.IOException {
                    File f = new File("stubs/server" + ex.getRequestURI().getPath());
                    byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                    if (f.getName().endsWith(".json")) {
                        body = new String(body, "UTF-8").replace("http://localhost:8088", base).getBytes("UTF-8");
                    }
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                    OutputStream os = ex.getResponseBody();
                    os.write(body);
                    os.close();
                }
            });
            server.start();
            System.setProperty("push.server", base);
            MainActivity.TIME_URL_GOOGLE = base + "/time";
            MainActivity.TIME_URL_BAIDU = base + "/time";
            return base;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
