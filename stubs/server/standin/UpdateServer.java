/*
 * STAND-IN (test source, stubs/server/) for the app-update server. "GET /version?package=<id>"
 * is answered with the latest version it is given, as plain text (for example "1.1").
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class UpdateServer extends HttpStandIn {
    private final String mVersion;

    public UpdateServer(int port, String version) throws IOException {
        super(port);
        mVersion = version;
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        send(exchange, 200, "text/plain", mVersion.getBytes(StandardCharsets.UTF_8));
    }
}
