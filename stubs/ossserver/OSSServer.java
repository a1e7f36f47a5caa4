// Stand-in for the object-storage (OSS) server behind OSSClient: stores each PUT object body in a folder, by its path.
package ossserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Listens on 127.0.0.1. The object key is the request path (the Host, and so the bucket, is ignored):
 * PUT /a/b.jpg stores the body at folder/a/b.jpg and answers 200 with ETag "md5-hex" and x-oss-request-id.
 * No Authorization "OSS keyId:signature" (with a key id): 403 AccessDenied; empty body: 400 InvalidArgument; a method other than PUT: 405.
 */
public class OSSServer {
    private final HttpServer server;
    private final Path folder;
    private volatile Headers lastHeaders = new Headers();

    public OSSServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public OSSServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Path folder() {
        return folder;
    }

    /** The stored body of an object, or null when there is none. */
    public byte[] object(String key) throws IOException {
        Path file = folder.resolve(key).normalize();
        return file.startsWith(folder) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    /** A header of the last request (e.g. Authorization, x-oss-security-token), or null. */
    public String lastHeader(String name) {
        return lastHeaders.getFirst(name);
    }

    private void handle(HttpExchange ex) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        lastHeaders = ex.getRequestHeaders();
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String key = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Path file = folder.resolve(key).normalize();
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        if (!"PUT".equals(ex.getRequestMethod())) {
            error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
        } else if (!String.valueOf(lastHeader("Authorization")).matches("OSS [^:]+:.+")) {
            error(ex, 403, "AccessDenied", "The request is not signed with an access key.", requestId);
        } else if (key.isEmpty() || !file.startsWith(folder) || file.equals(folder)) {
            error(ex, 400, "InvalidObjectName", "The specified object name is not valid.", requestId);
        } else if (body.length == 0) {
            error(ex, 400, "InvalidArgument", "The request has no body.", requestId);
        } else {
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            ex.sendResponseHeaders(200, -1);
            ex.close();
        }
    }

    private void error(HttpExchange ex, int status, String code, String message, String requestId) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>"
                + (host == null ? "127.0.0.1" : host) + "</HostId>\n</Error>\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, xml.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(xml);
        }
    }

    private static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** java ossserver.OSSServer [port (0 = free)] [folder] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path folder = Paths.get(args.length > 1 ? args[1] : "oss-data");
        OSSServer s = new OSSServer(port, folder).start();
        System.out.println("OSS server listening on http://127.0.0.1:" + s.port() + ", storing objects in " + s.folder());
    }
}
