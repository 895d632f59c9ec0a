/*
 * Stand-in for the app's chat server: a small MQTT 3.1/3.1.1 broker on 127.0.0.1, written for the
 * stand-in from what the app and the tests send. It is a stand-in, used by the tests and the backend
 * stand-in only; it is not part of the app.
 */
package com.tormevia.koo.backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * What the app and the tests use of MQTT: CONNECT checked by the authenticator, SUBSCRIBE to exact
 * topic names, PUBLISH at QoS 0 and 1 with PUBACK, PINGREQ and DISCONNECT. A client id that connects
 * again takes its session over and the older connection is closed. A session of a cleanSession=false
 * client outlives its connection: its subscriptions stay, QoS 1 messages for it are queued while it is
 * away, and messages it did not acknowledge are sent again when it comes back. Retained messages are
 * not kept and keep-alive times are not enforced.
 */
public class ChatBroker {

    public static final String HOST = "127.0.0.1";

    /** Checks a client's username and password at CONNECT. */
    public interface Authenticator {
        boolean checkValid(String clientId, String username, byte[] password);
    }

    private static final int CONNECT = 1, CONNACK = 2, PUBLISH = 3, PUBACK = 4, SUBSCRIBE = 8, SUBACK = 9,
            PINGREQ = 12, PINGRESP = 13, DISCONNECT = 14;

    private final Authenticator authenticator;
    private final ServerSocket server;
    private final Thread acceptor;
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Connection> connections = new ArrayList<>();

    /** Port 0 picks a free one. */
    public ChatBroker(Authenticator authenticator, int port) throws IOException {
        this.authenticator = authenticator;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        acceptor = new Thread(this::accept, "ChatBroker " + port());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Closes the port and every connection; sessions end with the broker. */
    public void stop() {
        try {
            server.close();
            acceptor.join(); // the port is released only once the accepting thread has left accept()
        } catch (IOException | InterruptedException ignored) {
            // closing anyway
        }
        close();
    }

    private synchronized void close() {
        for (Connection c : new ArrayList<>(connections)) {
            c.close();
        }
        sessions.clear();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Connection c = new Connection(server.accept());
                synchronized (this) {
                    connections.add(c);
                }
                Thread reader = new Thread(c::read, "ChatBroker client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return; // the port was closed
            }
        }
    }

    private static final class Message {
        final String topic;
        final byte[] payload;
        final int qos;

        Message(String topic, byte[] payload, int qos) {
            this.topic = topic;
            this.payload = payload;
            this.qos = qos;
        }
    }

    private static final class Session {
        final boolean clean;
        final Map<String, Integer> subscriptions = new HashMap<>();
        final Map<Integer, Message> unacknowledged = new LinkedHashMap<>();
        final Queue<Message> queued = new ArrayDeque<>();
        Connection connection;
        int lastPacketId;

        Session(boolean clean) {
            this.clean = clean;
        }
    }

    /** Sends a message to a session now, or queues it (QoS 1) while a persistent session is away. */
    private void deliver(Session session, Message message) {
        if (session.connection == null) {
            if (message.qos > 0) {
                session.queued.add(message);
            }
            return;
        }
        int packetId = 0;
        if (message.qos > 0) {
            do {
                session.lastPacketId = session.lastPacketId % 65535 + 1;
            } while (session.unacknowledged.containsKey(session.lastPacketId));
            packetId = session.lastPacketId;
            session.unacknowledged.put(packetId, message);
        }
        session.connection.sendPublish(message, packetId, false);
    }

    private synchronized void route(String topic, byte[] payload, int qos) {
        for (Session session : sessions.values()) {
            Integer granted = session.subscriptions.get(topic);
            if (granted != null) {
                deliver(session, new Message(topic, payload, Math.min(qos, granted)));
            }
        }
    }

    private final class Connection {
        private final Socket socket;
        private final OutputStream out;
        private Session session;
        private String clientId;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            socket.setTcpNoDelay(true); // each packet goes out at once, as brokers send them
            this.out = socket.getOutputStream();
        }

        void read() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int header = in.readUnsignedByte();
                    int length = 0;
                    for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
                        b = in.readUnsignedByte();
                        length |= (b & 0x7F) << shift;
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (!handle(header >> 4, header & 0x0F, new DataInputStream(new ByteArrayInputStream(body)))) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away, or the broker closed the connection
            }
            lost();
        }

        /** Handles one packet; false ends the connection. */
        private boolean handle(int type, int flags, DataInputStream in) throws IOException {
            if (session == null && type != CONNECT) {
                return false;
            }
            switch (type) {
                case CONNECT:
                    return connect(in);
                case PUBLISH: {
                    int qos = (flags >> 1) & 3;
                    byte[] topic = new byte[in.readUnsignedShort()];
                    in.readFully(topic);
                    int packetId = qos > 0 ? in.readUnsignedShort() : 0;
                    byte[] payload = new byte[in.available()];
                    in.readFully(payload);
                    route(new String(topic, StandardCharsets.UTF_8), payload, Math.min(qos, 1));
                    if (qos > 0) {
                        send(PUBACK << 4, (byte) (packetId >> 8), (byte) packetId);
                    }
                    return true;
                }
                case PUBACK: {
                    int packetId = in.readUnsignedShort();
                    synchronized (ChatBroker.this) {
                        session.unacknowledged.remove(packetId);
                    }
                    return true;
                }
                case SUBSCRIBE: {
                    int packetId = in.readUnsignedShort();
                    ByteArrayOutputStream granted = new ByteArrayOutputStream();
                    granted.write(packetId >> 8);
                    granted.write(packetId);
                    synchronized (ChatBroker.this) {
                        while (in.available() > 0) {
                            byte[] filter = new byte[in.readUnsignedShort()];
                            in.readFully(filter);
                            int qos = Math.min(in.readUnsignedByte() & 3, 1);
                            session.subscriptions.put(new String(filter, StandardCharsets.UTF_8), qos);
                            granted.write(qos);
                        }
                    }
                    send((SUBACK << 4), granted.toByteArray());
                    return true;
                }
                case PINGREQ:
                    send(PINGRESP << 4);
                    return true;
                case DISCONNECT:
                    return false;
                default:
                    return true; // not used by the app: ignored
            }
        }

        private boolean connect(DataInputStream in) throws IOException {
            in.skipBytes(in.readUnsignedShort()); // protocol name: "MQTT" (3.1.1) or "MQIsdp" (3.1)
            in.readUnsignedByte(); // protocol level
            int flags = in.readUnsignedByte();
            in.readUnsignedShort(); // keep-alive, not enforced here
            clientId = string(in);
            if ((flags & 0x04) != 0) { // a will: read past it, it is not used
                string(in);
                string(in);
            }
            String username = (flags & 0x80) != 0 ? string(in) : null;
            byte[] password = null;
            if ((flags & 0x40) != 0) {
                password = new byte[in.readUnsignedShort()];
                in.readFully(password);
            }
            if (username == null || password == null || !authenticator.checkValid(clientId, username, password)) {
                send(CONNACK << 4, (byte) 0, (byte) 4); // bad user name or password
                return false;
            }
            boolean clean = (flags & 0x02) != 0;
            synchronized (ChatBroker.this) {
                Session old = sessions.get(clientId);
                if (old != null && old.connection != null) {
                    old.connection.close(); // taken over
                    old.connection = null;
                }
                boolean present = old != null && !clean && !old.clean;
                session = present ? old : new Session(clean);
                sessions.put(clientId, session);
                session.connection = this;
                send(CONNACK << 4, (byte) (present ? 1 : 0), (byte) 0);
                for (Map.Entry<Integer, Message> m : session.unacknowledged.entrySet()) {
                    sendPublish(m.getValue(), m.getKey(), true);
                }
                while (!session.queued.isEmpty()) {
                    deliver(session, session.queued.poll());
                }
            }
            return true;
        }

        private String string(DataInputStream in) throws IOException {
            byte[] bytes = new byte[in.readUnsignedShort()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        void sendPublish(Message message, int packetId, boolean again) {
            byte[] topic = message.topic.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(topic.length >> 8);
            body.write(topic.length);
            body.write(topic, 0, topic.length);
            if (message.qos > 0) {
                body.write(packetId >> 8);
                body.write(packetId);
            }
            body.write(message.payload, 0, message.payload.length);
            send((PUBLISH << 4) | (again ? 0x08 : 0) | (message.qos << 1), body.toByteArray());
        }

        private void send(int header, byte... body) {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(header);
            int length = body.length;
            do {
                int b = length % 128;
                length /= 128;
                packet.write(length > 0 ? b | 0x80 : b);
            } while (length > 0);
            packet.write(body, 0, body.length);
            synchronized (out) {
                try {
                    out.write(packet.toByteArray());
                    out.flush();
                } catch (IOException e) {
                    close(); // the reader sees the closed socket and ends the session's connection
                }
            }
        }

        /** The connection ended: a clean session ends with it, a persistent one waits for its client. */
        private void lost() {
            close();
            synchronized (ChatBroker.this) {
                connections.remove(this);
                if (session != null && session.connection == this) {
                    session.connection = null;
                    if (session.clean) {
                        sessions.remove(clientId);
                    }
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed anyway
            }
        }
    }
}
