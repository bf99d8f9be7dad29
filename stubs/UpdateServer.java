// Stand-in for the update server, which can't be had: serves the patch files of a folder and
// answers the update check for the newest of them. Run: java stubs/UpdateServer.java FOLDER
// HTTP_PORT HTTPS_PORT KEYSTORE PASSWORD (the keystore holds the https certificate for 127.0.0.1).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Comparator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    static File folder;
    static int httpPort;
    static int httpsPort;

    public static void main(String[] args) throws Exception {
        folder = new File(args[0]);
        httpPort = Integer.parseInt(args[1]);
        httpsPort = Integer.parseInt(args[2]);
        char[] password = args[4].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[3])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", UpdateServer::handle);
        https.createContext("/", UpdateServer::handle);
        http.start();
        https.start();
        System.out.println("check: http://127.0.0.1:" + httpPort + "/check, patches of " + folder);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/check")) {
            body = check().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/patch/")) {
            File file = new File(folder, path.substring("/patch/".length()));
            if (file.isFile() && file.getParentFile().equals(folder)) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + (body == null ? 404 : 200));
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** The check's answer: the newest patch file, its version being its name less the extension. */
    static String check() {
        File[] files = folder.listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return "{\"code\":0,\"message\":\"no update\",\"data\":[]}";
        }
        File newest = Arrays.stream(files).max(Comparator.comparingLong(File::lastModified)).get();
        String name = newest.getName();
        String version = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        return "{\"code\":0,\"message\":\"update\",\"data\":[{\"updateVersion\":\"" + version
                + "\",\"updateUrl\":\"http://127.0.0.1:" + httpPort + "/patch/" + name
                + "\",\"updateHttpsUrl\":\"https://127.0.0.1:" + httpsPort + "/patch/" + name
                + "\",\"updatePatchSize\":" + newest.length() + ",\"updateType\":1}]}";
    }
}
