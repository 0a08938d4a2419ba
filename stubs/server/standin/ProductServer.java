/*
 * STAND-IN (test source, stubs/server/) for the server of recommended-product packages, which a
 * certified device's download URL points at. For any GET it serves a zip package built, at that
 * moment, from the files it is given (each stored under its own name).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ProductServer extends HttpStandIn {
    private final File[] mFiles;

    public ProductServer(int port, File... files) throws IOException {
        super(port);
        mFiles = files;
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File file : mFiles) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.close();
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }
}
