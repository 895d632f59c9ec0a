/*
 * Stand-in for the app's chat server: a real MQTT broker (Moquette, in-process) on 127.0.0.1.
 * It is a stand-in, used by the tests and the backend stand-in only; it is not part of the app.
 */
package com.tormevia.koo.backend;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Properties;

/**
 * Moquette 0.17 without a store on disk (persistence_enabled=false keeps sessions, subscriptions and
 * QoS 1 queues of cleanSession=false clients in memory), no anonymous clients, no telemetry.
 */
public class ChatBroker {

    public static final String HOST = "127.0.0.1";

    private final Server server = new Server();
    private final int port;

    /** Port 0 picks a free one. */
    public ChatBroker(IAuthenticator authenticator, int port) throws IOException {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        this.port = port;
        Properties props = new Properties();
        props.setProperty("host", HOST);
        props.setProperty("port", String.valueOf(port));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "false");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        server.startServer(new MemoryConfig(props), Collections.emptyList(), null, authenticator,
                new PermitAllAuthorizatorPolicy());
    }

    public int port() {
        return port;
    }

    public void stop() {
        server.stopServer();
    }
}
