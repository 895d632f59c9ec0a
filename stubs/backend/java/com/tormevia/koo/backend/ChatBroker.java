/*
 * Stand-in for the app's chat server: ActiveMQ's broker with its MQTT transport over TLS (the key and
 * certificate that the javax.net.ssl properties name), run in-process on
 * 127.0.0.1, with each client's login checked by the backend stand-in. It is a stand-in, used by the
 * tests and the backend stand-in only; it is not part of the app.
 */
package com.tormevia.koo.backend;

import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.command.ConnectionInfo;

import java.io.IOException;

/**
 * A broker that keeps nothing on disk. Sessions, QoS 1 messages queued for a client that is away,
 * retained messages and a client id taking its session over are ActiveMQ's; this class only starts
 * and stops it and refuses a CONNECT that the authenticator does not accept.
 */
public class ChatBroker {

    public static final String HOST = "127.0.0.1";

    /** Checks a client's username and password at CONNECT. */
    public interface Authenticator {
        boolean checkValid(String clientId, String username, String password);
    }

    private final BrokerService service = new BrokerService();
    private final int port;

    /** Port 0 picks a free one. */
    public ChatBroker(Authenticator authenticator, int port) throws IOException {
        service.setBrokerName("koo-chat");
        service.setPersistent(false);
        service.setUseJmx(false);
        service.setPlugins(new BrokerPlugin[]{broker -> new BrokerFilter(broker) {
            @Override
            public void addConnection(ConnectionContext context, ConnectionInfo info) throws Exception {
                if (!authenticator.checkValid(info.getClientId(), info.getUserName(), info.getPassword())) {
                    throw new SecurityException("bad chat username or password");
                }
                super.addConnection(context, info);
            }
        }});
        try {
            TransportConnector connector = service.addConnector("mqtt+ssl://" + HOST + ":" + port);
            service.start();
            this.port = connector.getConnectUri().getPort();
        } catch (Exception e) {
            throw new IOException(e);
        }
        service.waitUntilStarted();
    }

    public int port() {
        return port;
    }

    /** Closes the port and every connection; sessions end with the broker. */
    public void stop() {
        try {
            service.stop();
        } catch (Exception ignored) {
            // closing anyway
        }
        service.waitUntilStopped();
    }
}
