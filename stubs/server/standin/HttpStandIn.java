/*
 * STAND-IN (test source, stubs/server/): the base of the plain HTTP servers that stand in for the
 * app's internet servers in tests and tries. Each listens on 127.0.0.1, on a free port unless one
 * is given; url() is what a test or try stores as the server's address setting.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class HttpStandIn {
    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    protected HttpStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", exchange -> {
            mRequests.add(exchange.getRequestURI().toString());
            try {
                answer(exchange);
            } finally {
                exchange.close();
            }
        });
        mServer.start();
    }

    /** Answers one request. */
    protected abstract void answer(HttpExchange exchange) throws IOException;

    protected static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /** The paths and queries asked so far, in order. */
    public List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    /** "http://127.0.0.1:port" */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }
}
