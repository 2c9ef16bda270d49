package de.solrivel.solrivel;

import apistub.ApiServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Starts the API stand-in (stubs/java/apistub) once per test JVM with the example data on a free
 * port of this machine, and points the app's API, Google and chat addresses at it. Call it before
 * the first use of NetworkConnection, RetrofitClient or the chat client.
 */
public final class ApiStandIn {
    private static String address;
    private static ApiServer api;
    private static HttpServer server;

    private ApiStandIn() {
    }

    public static synchronized String start() {
        if (address == null) {
            address = System.getProperty("solrivel.api.address");
        }
        if (address == null) {
            try {
                api = new ApiServer();
                api.load(new File("stubs/example-data.json"));
                server = api.serve(0);
                address = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("solrivel.api.address", address);
            System.setProperty("solrivel.google.address", address);
            System.setProperty("qualerex.chat.address", address);
        }
        return address;
    }

    /** Loads more data into this JVM's stand-in as its data file is loaded: users added, switches such as "maintenance" set. */
    public static void load(String json) throws IOException {
        File file = File.createTempFile("stand-in", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), json);
        api.load(file);
    }

    /** Takes this JVM's stand-in off the network, as when the phone has no connection, until up(). */
    public static void down() {
        server.stop(0);
    }

    /** Serves this JVM's stand-in again on its port. */
    public static void up() throws IOException {
        server = api.serve(server.getAddress().getPort());
    }
}
