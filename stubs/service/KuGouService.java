package service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the KuGou service (the *.player.example, *.ringportal.example, api.example and
 * portal.example hosts), which cannot be reached: one HTTP server on 127.0.0.1 that the phone's
 * requests reach as their proxy (http.proxyHost/http.proxyPort). A direct (CMNET) request names
 * its host in the URL, a request through the operator's WAP gateway (CMWAP, 10.0.0.172) names it
 * in X-Online-Host. Each answer is computed from the request and the {@link Catalogue}.
 */
public final class KuGouService implements HttpHandler {
    private final HttpServer server;

    private KuGouService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        server.createContext("/", this);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "kugou-service");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Starts the service on the port given (0: any free one) and points this JVM's HTTP requests
     * at it; returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        KuGouService service = new KuGouService(port);
        int bound = service.server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(bound));
        return bound;
    }

    public void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Reply reply = null;
        try {
            reply = Portal.answer(request);
            if (reply == null)
                reply = PlayerService.answer(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", e.toString().getBytes("UTF-8"));
        }
        if (reply == null)
            reply = new Reply(404, "text/plain", ("no " + request.host + request.path).getBytes("UTF-8"));
        System.out.println("service: " + request.method + " " + request.url + " -> " + reply.status);
        reply.send(exchange, request.header("Range"));
    }

    /** A request as the service sees it: the real host, the lower-cased path, the parameters. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String url;
        public final byte[] body;
        private final Map params = new HashMap();
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String online = exchange.getRequestHeaders().getFirst("X-Online-Host");
            String named = online != null ? online : uri.getHost() != null ? uri.getHost()
                    : exchange.getRequestHeaders().getFirst("Host");
            host = named == null ? "" : named.toLowerCase();
            path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath()).toLowerCase();
            url = "http://" + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            body = read(exchange.getRequestBody());
            parse(uri.getRawQuery());
            if ("POST".equals(method))
                parse(new String(body, "UTF-8"));
        }

        /** A parameter by its name in any case, decoded; "" when missing. */
        public String param(String name) {
            String value = (String) params.get(name.toLowerCase());
            return value == null ? "" : value;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        private void parse(String query) {
            if (query == null)
                return;
            String[] pairs = query.split("&");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq > 0)
                    params.put(decode(pairs[i].substring(0, eq)).toLowerCase(), decode(pairs[i].substring(eq + 1)));
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            } catch (IllegalArgumentException e) {
                return text;
            }
        }
    }

    /** An answer: status, type and body; a Range request on a 200 answer gets its part (206). */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        /** When above 0, the body goes out at about this many bytes a second (a slow network). */
        int bytesPerSecond;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply xml(String xml) {
            try {
                return new Reply(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        void send(HttpExchange exchange, String range) throws IOException {
            int from = 0;
            int to = body.length - 1;
            int status = this.status;
            if (range != null && status == 200 && range.startsWith("bytes=")) {
                String[] ends = range.substring(6).split("-", -1);
                from = Integer.parseInt(ends[0].trim());
                if (ends.length > 1 && ends[1].trim().length() > 0)
                    to = Math.min(to, Integer.parseInt(ends[1].trim()));
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    exchange.sendResponseHeaders(416, -1);
                    exchange.close();
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            if (type != null)
                exchange.getResponseHeaders().set("Content-Type", type);
            int length = to - from + 1;
            exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
            OutputStream out = exchange.getResponseBody();
            int chunk = bytesPerSecond > 0 ? Math.max(1, bytesPerSecond / 10) : Math.max(1, length);
            try {
                for (int at = from; at <= to; at += chunk) {
                    out.write(body, at, Math.min(chunk, to + 1 - at));
                    out.flush();
                    if (bytesPerSecond > 0)
                        Thread.sleep(100);
                }
            } catch (InterruptedException | IOException e) {
                // the client closed the connection (a paused or stopped download)
            }
            exchange.close();
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
