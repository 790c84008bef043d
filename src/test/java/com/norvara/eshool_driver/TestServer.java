package com.norvara.eshool_driver;

import java.net.URI;

import schoolserver.SchoolWebServer;

/**
 * Starts the stub school server on the port of the driver.server.address setting that the build
 * passes to every test and start; AppTestCase gives each test a fresh one.
 */
public final class TestServer {
    private static SchoolWebServer server;

    private TestServer() {
    }

    public static synchronized SchoolWebServer get() {
        if (server == null) {
            try {
                server = SchoolWebServer.start(URI.create(System.getProperty("driver.server.address")).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Stops the server (the server is down); the next get() starts it again from its data file. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
