package jp.co.calronex.kbcapp;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;
import org.junit.rules.ExternalResource;

import stubs.server.StationServer;

/**
 * Starts the stand-in for the station's API server (stubs/server) on port 443 of this machine for one test,
 * with a fresh store. The build's hosts file points the app's API host names here and its trust store holds
 * the certificate. Under Robolectric the server's TLS must come from Conscrypt.
 */
public class StandInServer extends ExternalResource {
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private final Map<String, String> files = new HashMap<>();
    private StationServer server;

    /** Serves a copy of stubs/server/data in which the given data file holds the given text. */
    public StandInServer with(String file, String text) {
        files.put(file, text);
        return this;
    }

    @Override
    protected void before() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("target/stand-in/server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        Path data = Paths.get("stubs/server/data");
        if (!files.isEmpty()) {
            Path copy = Files.createTempDirectory("stand-in-data");
            try (Stream<Path> all = Files.walk(data)) {
                for (Path p : (Iterable<Path>) all::iterator) {
                    Files.copy(p, copy.resolve(data.relativize(p).toString()),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            }
            for (Map.Entry<String, String> f : files.entrySet()) {
                Files.writeString(copy.resolve(f.getKey()), f.getValue());
            }
            data = copy;
        }
        Path store = Files.createTempDirectory("stand-in-store");
        server = StationServer.start(443, tls, data, store);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public List<Map<String, String>> records(String kind) {
        return server.records(kind);
    }
}
