package com.tormevia.koo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The other user of a conversation: a plain MQTT client on the backend stand-in's broker, connected
 * as that user's app would be (its chatUsername/chatPassword, client id = its user id). It publishes
 * JSON payloads to "message/<recipientId>" and keeps what arrives on "message/<itsOwnId>" (QoS 1).
 */
class ChatPeer implements AutoCloseable {
    final int id;
    private final MqttClient client;
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();

    ChatPeer(String facebookId) throws MqttException {
        id = AppHost.backend().user(facebookId).get("id").getAsInt();
        client = new MqttClient("ssl://" + AppHost.backend().brokerHost() + ":" + AppHost.backend().brokerPort(),
                String.valueOf(id), new MemoryPersistence());
        client.connect(credentials(facebookId));
        client.subscribe("message/" + id, 1, (topic, message) -> received.add(
                new JsonParser().parse(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject()));
    }

    /** Connect options with the user's chat credentials. */
    static MqttConnectOptions credentials(String facebookId) {
        JsonObject user = AppHost.backend().user(facebookId);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(user.get("chatUsername").getAsString());
        options.setPassword(user.get("chatPassword").getAsString().toCharArray());
        return options;
    }

    /** Waits until the app's MqttMessageService has subscribed to its user's topic. */
    static void awaitAppOnline(AppHost host) {
        host.waitFor("the app's MQTT subscription", () -> ShadowLog.getLogsForTag("MqttMessageService").stream()
                .anyMatch(log -> "Successfully subscribed".equals(log.msg)));
    }

    /** Publishes {key: value, ...} (keys and values alternating) to the recipient's topic. */
    void send(int recipientId, Object... keysAndValues) throws MqttException {
        JsonObject payload = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) {
                payload.addProperty((String) keysAndValues[i], (Number) value);
            } else {
                payload.addProperty((String) keysAndValues[i], (String) value);
            }
        }
        client.publish("message/" + recipientId, payload.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** The payloads received so far with this "fields" value. */
    List<JsonObject> received(String fields) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject payload : received) {
            if (payload.get("fields").getAsString().equals(fields)) {
                found.add(payload);
            }
        }
        return found;
    }

    /**
     * Waits for a payload with this "fields" value and uniqueKey (any key if null) that also holds the
     * given key/value pairs, and returns it.
     */
    JsonObject awaitReceived(AppHost host, String fields, String uniqueKey, Object... keysAndValues) {
        host.waitFor(fields + " " + uniqueKey + " at user " + id, () -> find(fields, uniqueKey, keysAndValues) != null);
        return find(fields, uniqueKey, keysAndValues);
    }

    private JsonObject find(String fields, String uniqueKey, Object... keysAndValues) {
        search:
        for (JsonObject payload : received(fields)) {
            if (uniqueKey != null && !payload.get("uniqueKey").getAsString().equals(uniqueKey)) {
                continue;
            }
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (!payload.has((String) keysAndValues[i]) || !payload.get((String) keysAndValues[i]).getAsString()
                        .equals(String.valueOf(keysAndValues[i + 1]))) {
                    continue search;
                }
            }
            return payload;
        }
        return null;
    }

    @Override
    public void close() throws MqttException {
        client.disconnect();
        client.close();
    }
}
