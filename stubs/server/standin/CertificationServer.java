/*
 * STAND-IN (test source, stubs/server/) for the maker's device activation (certification)
 * server. Activation is a licence check, so this stand-in ALWAYS REFUSES: every request
 * "GET /certification?serial=<serial>" is answered with that serial and certification state 0
 * (failed), in the stored device format. Nothing here, and nothing a caller can set, certifies.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class CertificationServer extends HttpStandIn {

    public CertificationServer(int port) throws IOException {
        super(port);
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String serial = "";
        if (query != null && query.startsWith("serial=")) {
            serial = URLDecoder.decode(query.substring(7).split("&")[0], "UTF-8").replaceAll("[^0-9A-Za-z]", "");
        }
        String refusal = "{\"Serial\":\"" + serial + "\",\"Cer\":0}";
        send(exchange, 200, "application/json", refusal.getBytes(StandardCharsets.UTF_8));
    }
}
