/*
 * Part of the plain stand-ins for the sign-in services (TwitterServer, FacebookServer): an HTTPS
 * listener on the address that stubs/hosts gives the service's host name, with the certificate
 * that stubs/servers.sh makes and the JVM trusts, and the request and answer handling the two share.
 */
package tv.selnoro.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public abstract class HttpsStandIn {
    /** Where stubs/servers.sh writes the key and certificate of the backend's and the sign-in services' host names. */
    public static final String KEYSTORE = "/tmp/selnoro-servers/social.p12";
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private HttpsServer https;

    /** One request: its path and parameters (query, form or multipart body, OAuth header), and the answer it gets. */
    static class Call {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<String, String>();
        int status = 200;
        String type = "application/json";
        String body = "";
        String location;

        Call(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            decode(ex.getRequestURI().getRawQuery());
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            if (raw.length > 0 && "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
            }
            String text = new String(raw, StandardCharsets.UTF_8);
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/form-data")) {
                String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
                for (String part : text.split(Pattern.quote(boundary))) {
                    int name = part.indexOf("name=\"");
                    int value = part.indexOf("\r\n\r\n");
                    if (name < 0 || value < 0) continue;
                    params.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(value + 4, part.lastIndexOf("\r\n")));
                }
            } else {
                decode(text);
            }
            Matcher oauth = OAUTH_PARAM.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            while (oauth.find()) params.put(oauth.group(1), URLDecoder.decode(oauth.group(2), "UTF-8"));
        }

        private void decode(String form) throws Exception {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String param(String name) {
            return params.containsKey(name) ? params.get(name) : "";
        }

        void answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Fills in the call's answer. */
    abstract void answer(Call call) throws Exception;

    /** The server side of TLS with the certificate that stubs/servers.sh makes (the backend's too). */
    static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
    }

    /** Listens on port 443 of the address that the host name resolves to. */
    public void start(String host) throws Exception {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.start();
    }

    public void stop() {
        if (https != null) https.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            Call call = new Call(ex);
            synchronized (this) {
                answer(call);
            }
            if (call.location != null) {
                ex.getResponseHeaders().set("Location", call.location);
                call.status = 302;
            }
            byte[] body = call.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", call.type + "; charset=utf-8");
            ex.sendResponseHeaders(call.status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }
}
