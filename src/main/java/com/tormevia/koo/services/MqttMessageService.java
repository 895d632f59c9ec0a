/*
 * Runs a background Android service that holds one SSL MQTT connection for the logged-in user,
 * subscribed to "message/<user id>". Intents drive it: ACTION_START connects, ACTION_STOP
 * disconnects, a one-minute alarm fires the keepalive action, and each ACTION_*_PUBLISH action
 * turns intent extras into JSON that publishMessage sends to "message/<userBId>". Incoming
 * payloads reach messageArrived, which stores new items, replies to the sender with a status, and
 * either broadcasts locally to an open screen or posts a notification. The client, the connected
 * flag and the alarm are shared state, and after each connection sendPendingMessages republishes
 * what the stores still hold.
 */
package com.tormevia.koo.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.ConnectedChatActivity;
import com.tormevia.koo.activities.ConnectedQnAActivity;
import com.tormevia.koo.activities.MainActivity;
import com.tormevia.koo.migrations.ChatMigration;
import com.tormevia.koo.migrations.CommentMigration;
import com.tormevia.koo.migrations.QnAMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.ChatModel;
import com.tormevia.koo.models.CommentModel;
import com.tormevia.koo.models.QnAModel;
import com.tormevia.koo.models.UserModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.json.JSONObject;

/**
 * Implements MqttCallbackExtended so the client calls messageArrived, connectionLost,
 * connectComplete and deliveryComplete on this instance; both startConnection and connectListener
 * register it with setCallback, so the callbacks stay attached whichever path set up the client.
 */
public class MqttMessageService extends Service implements MqttCallbackExtended {
    /**
     * Start and stop actions read by onStartCommand; actionStart and actionStop build intents with
     * them, while the keepalive, reconnect and publish actions are matched there as literal
     * strings, so a caller must send exactly those strings for a branch to run.
     */
    public static final String ACTION_START = "MqttMessageService.START";
    public static final String ACTION_STOP = "MqttMessageService.STOP";
    /**
     * Local broadcast actions: chat events go out under BROADCAST_CHAT, and question, answer, like
     * and comment events go out under BROADCAST_QNA, each carrying the item type in a "fields"
     * extra so one receiver can tell the kinds apart.
     */
    public static final String BROADCAST_CHAT = MqttMessageService.class.getName() + "ChatBroadcast";
    public static final String BROADCAST_QNA = MqttMessageService.class.getName() + "QnABroadcast";
    /**
     * Static finals are read once when the class is first loaded, so a host or port changed later
     * through UserMigration is not seen until the process restarts.
     */
    private static final String chatHost = UserMigration.getChatUrl();
    private static final int chatPort = UserMigration.getChatPort();
    private static final byte[] keepAlivePayload = {0};
    /**
     * Created once by startConnection and reused for every later connect; it stays null until the
     * first ACTION_START reaches connect.
     */
    public MqttAndroidClient mClient;
    private Handler handler;
    private ConnectivityManager connectivityManager;
    private AlarmManager alarmManager;
    /**
     * Only one of the two persistences is used: file persistence in the cache directory when it
     * can be created, otherwise the in-memory one set in onCreate's catch block.
     */
    private MqttDefaultFilePersistence filePersistence;
    private MemoryPersistence memoryPersistence;
    private MqttConnectOptions connectOptions;
    private String clientId;
    private int userId;
    /**
     * Set true only by connectListener and false only by disconnectListener; connectionLost leaves
     * it unchanged, so isMqttConnected also asks the client itself before trusting it.
     */
    private boolean connected = false;
    /**
     * Static, so it stays true across service instances within the same process; networkReceiver
     * uses it to ignore only the very first broadcast it ever receives.
     */
    private static boolean receiverPrimed = false;
    /**
     * Registered on each successful connect for connectivity changes. The first delivery after
     * registering reports the current state, because that broadcast is sticky, and is skipped
     * through receiverPrimed; later ones only log when the network is up but MQTT is down, leaving
     * recovery to the client's automatic reconnect.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!receiverPrimed) {
                receiverPrimed = true;
            } else if (!isMqttConnected() && isNetworkAvailable()) {
                Log.e("MqttMessageService", "Reconnect");
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // A background looper thread; its handler is kept only so onDestroy can quit the thread's
        // looper when the service ends.
        HandlerThread thread = new HandlerThread(
                "MqttMessageService["+MqttMessageService.class.getSimpleName()+"]");
        thread.start();

        handler = new Handler(thread.getLooper());

        // File persistence lets in-flight QoS 1 messages survive a process restart; if it cannot
        // be created, memory persistence keeps the service working without that guarantee.
        try {
            filePersistence = new MqttDefaultFilePersistence(this.getCacheDir().getAbsolutePath());
        }
        catch(Exception ex) {
            ex.printStackTrace();
            filePersistence = null;
            memoryPersistence = new MemoryPersistence();
        }
        UserMigration userMigration = new UserMigration();
        // The user id is used as the MQTT client id and, in connectListener, as the subscription
        // topic suffix, so this user receives what others publish to "message/<own id>".
        clientId = String.valueOf(userMigration.getId());
        userId = userMigration.getId();
        connectOptions = new MqttConnectOptions();
        // A persistent session keeps the subscription and queued QoS 1 messages on the broker
        // while the client is offline, so messages sent during a gap are delivered after
        // connecting again with the same client id.
        connectOptions.setCleanSession(false);
        connectOptions.setUserName(String.valueOf(userMigration.getChatUsername()));
        connectOptions.setPassword(userMigration.getChatPassword().toCharArray());
        // With this on, Paho re-establishes a lost link by itself and calls connectComplete with
        // reconnect set to true, which in turn triggers sendPendingMessages.
        connectOptions.setAutomaticReconnect(true);
        connectOptions.setKeepAliveInterval(60000);
        // Allows up to 1000 unacknowledged publishes at once, which matters when
        // sendPendingMessages republishes a large backlog in a single pass.
        connectOptions.setMaxInflight(1000);
        // Used only by scheduleKeepalive and cancelKeepalive to arm and clear the repeating
        // keepalive alarm.
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // The application context's connectivity service backs isNetworkAvailable for the whole
        // service lifetime.
        connectivityManager = (ConnectivityManager)getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Starts the service only when a user is logged in; onCreate reads the user id and chat
     * credentials from UserMigration, and with nobody logged in the call does nothing.
     */
    public static void actionStart(Context ctx) {
        UserModel userModel = new UserModel();
        if(userModel.isUserLoggedIn()) {
            Intent intent = new Intent(ctx, MqttMessageService.class);
            intent.setAction(ACTION_START);
            ctx.startService(intent);
        }
    }

    /**
     * Ends the MQTT session, not the service: the intent reaches onStartCommand, which calls
     * disconnect, and the service itself keeps running afterwards.
     */
    public static void actionStop(Context ctx) {
        Intent intent = new Intent(ctx, MqttMessageService.class);
        intent.setAction(ACTION_STOP);
        ctx.startService(intent);
    }

    /**
     * Sends the same keepalive action that the repeating alarm from scheduleKeepalive delivers, so
     * both paths end in sendKeepalive.
     */
    public static void actionKeepalive(Context ctx) {
        Intent intent = new Intent(ctx, MqttMessageService.class);
        intent.setAction("MqttMessageService.KEEPALIVE");
        ctx.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the intent action; an action that matches no branch falls through and is
        // ignored without any log.
        super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();

        // An intent without an action only logs and then returns the redeliver mode like any other
        // call.
        if( action == null)
            Log.i("MqttMessageService", "Starting service with no action\n Probably from a crash");
        else {
            // connect is a no-op when the flag and the client already agree the link is up, so
            // repeated start intents are harmless.
            if( action.equals(ACTION_START) ) {
                connect();
            }
            else if( action.equals(ACTION_STOP) ) {
                disconnect();
            }
            else if( action.equals("MqttMessageService.KEEPALIVE") ) {
                sendKeepalive();
            }
            else if( action.equals("MqttMessageService.RECONNECT")) {
                // The reconnect action is acted on only while Wi-Fi or mobile data is up.
                if(isNetworkAvailable()){
                    reconnect();
                }
            }
            else if( action.equals("ACTION_CHAT_PUBLISH")) {
                // Each publish branch copies intent extras into a JSON object with the keys
                // messageArrived reads on the other side; by Bundle defaults a missing int extra
                // becomes 0 and a missing string extra becomes null.
                JsonObject data;
                Bundle extras = intent.getExtras();
                // The "fields" extra, not the action, chooses the branch in publishMessage, so the
                // object is published only when that value is one publishMessage knows, such as
                // "message" here.
                data = convertArrayToJsonObject(
                        new String[]{"fields", "uniqueKey", "userAId", "userBId", "message", "status"},
                        new Object[]{extras.getString("fields"),
                                extras.getString("uniqueKey"),
                                extras.getInt("userAId"),
                                extras.getInt("userBId"),
                                extras.getString("message"),
                                extras.getInt("status")});
                publishMessage(data);
            }
            else if( action.equals("ACTION_CHAT_STATUS_PUBLISH")) {
                JsonObject data;
                Bundle extras = intent.getExtras();
                data = convertArrayToJsonObject(
                        new String[]{"fields", "uniqueKey", "userAId", "userBId", "status"},
                        new Object[]{extras.getString("fields"),
                                extras.getString("uniqueKey"),
                                extras.getInt("userAId"),
                                extras.getInt("userBId"),
                                extras.getInt("status")});
                publishMessage(data);
            }
            else if( action.equals("ACTION_QUESTION_PUBLISH")) {
                JsonObject data;
                Bundle extras = intent.getExtras();
                // questionId is put into the payload but messageArrived never reads it on the
                // receiving side.
                data = convertArrayToJsonObject(
                        new String[]{"fields", "uniqueKey", "userAId", "userBId", "question", "statusQ", "questionId"},
                        new Object[]{extras.getString("fields"),
                                extras.getString("uniqueKey"),
                                extras.getInt("userAId"),
                                extras.getInt("userBId"),
                                extras.getString("question"),
                                extras.getInt("statusQ"),
                                extras.getInt("questionId")});
                publishMessage(data);
            }
            else if( action.equals("ACTION_QUESTION_STATUS_PUBLISH")) {
                JsonObject data;
                Bundle extras = intent.getExtras();
                data = convertArrayToJsonObject(
                        new String[]{"fields", "uniqueKey", "userAId", "userBId", "statusQ"},
                        new Object[]{extras.getString("fields"),
                                extras.getString("uniqueKey"),
                                extras.getInt("userAId"),
                                extras.getInt("userBId"),
                                extras.getInt("statusQ")});
                publishMessage(data);
            }
            else if( action.equals("ACTION_ANSWER_PUBLISH")) {
                JsonObject data;
                Bundle extras = intent.getExtras();
                data = convertArrayToJsonObject(
                        new String[]{"fields", "uniqueKey", "userAId", "userBId", "answer", "statusA"},
                        new Object[]{extras.getString("fields"),
                                extras.getString("uniqueKey"),
                                extras.getInt("userAId"),
                                extras.getInt("userBId"),
                                extras.getString("answer"),
                                extras.getInt("statusA")});
                publishMessage(data);
            }
            else if( action.equals("ACTION_ANSWER_STATUS_PUBLISH")) {
                JsonObject data;
                Bundle extras = intent.getExtras();
                data = convertArrayToJsonObject(
                        new String[]{"fields", "uniqueKey", "userAId", "userBId", "statusA"},
                        new Object[]{extras.getString("fields"),
                                extras.getString("uniqueKey"),
                                extras.getInt("userAId"),
                                extras.getInt("userBId"),
                                extras.getInt("statusA")});
                publishMessage(data);
            }
            else if( action.equals("ACTION_COMMENT_PUBLISH")) {
                JsonObject data;
                Bundle extras = intent.getExtras();
                // conversationUniqueKey is read with getString in the receiver's comment branch,
                // so a comment published without it makes that side throw a JSONException.
                data = convertArrayToJsonObject(
                        new String[]{"fields", "uniqueKey", "userAId", "userBId", "comment", "status", "conversationUniqueKey"},
                        new Object[]{extras.getString("fields"),
                                extras.getString("uniqueKey"),
                                extras.getInt("userAId"),
                                extras.getInt("userBId"),
                                extras.getString("comment"),
                                extras.getInt("status"),
                                extras.getString("conversationUniqueKey")});
                publishMessage(data);
            }
            else if( action.equals("ACTION_IS_LIKE_PUBLISH")) {
                JsonObject data;
                Bundle extras = intent.getExtras();
                // The like value travels as an int and is applied by the receiver on any change,
                // not only on an increase.
                data = convertArrayToJsonObject(
                        new String[]{"fields", "uniqueKey", "userAId", "userBId", "isLike"},
                        new Object[]{extras.getString("fields"),
                                extras.getString("uniqueKey"),
                                extras.getInt("userAId"),
                                extras.getInt("userBId"),
                                extras.getInt("isLike")});
                publishMessage(data);
            }


        }
        // Redeliver mode makes the system restart the service after its process is killed and hand
        // back the start intents, so a pending connect or publish request is replayed.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Publishes a JSON item at QoS 1, not retained, to "message/<userBId>" when connected,
     * choosing the success handler by the "fields" value; an unrecognised value publishes nothing.
     * Without a connection the object is dropped here and only the network check runs, and items
     * the stores still hold as unsent are republished by sendPendingMessages after the next
     * connection.
     */
    public void publishMessage(final JsonObject jsonObject) {
        // Both logs read "fields" and "uniqueKey" before the try block, so an object lacking
        // either key throws out of this method instead of reaching the catch blocks below.
        Log.e("mqttt", " publish message" + jsonObject.get("fields").getAsString());
        Log.e("mqttt", " publish message" + jsonObject.get("uniqueKey").getAsString());
        if(isMqttConnected()) {
            try {
                    if(jsonObject.get("fields").getAsString().equals("message")) {
                        // A new chat message: once the broker acknowledges it, the local row gets
                        // status 1, and if the chat with the recipient is on screen a
                        // messageStatus broadcast updates it there.
                        mClient.publish("message/" + jsonObject.get("userBId").getAsInt(), jsonObject.toString().getBytes(), MQTT_QOS_1, false, this, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                final ChatMigration chatMigration = new ChatMigration();
                                // The same uniqueKey names the local row and is what the receiver
                                // checks for duplicates, so a republished message lands on the
                                // existing row on both sides.
                                chatMigration.updateChat(jsonObject.get("uniqueKey").getAsString(), 1);
                                Log.e("mqtt", " success ");
                                // The broadcast carries status 1, the value just stored, so the
                                // open screen and the store agree; otherwise only a log line is
                                // written.
                                if (isAppOpened() && ConnectedChatActivity.connectChatUserId == jsonObject.get("userBId").getAsInt()) {
                                    Intent in = new Intent(BROADCAST_CHAT);
                                    in.putExtra("fields", "messageStatus");
                                    in.putExtra("status", 1);
                                    in.putExtra("uniqueKey", jsonObject.get("uniqueKey").getAsString());
                                    LocalBroadcastManager.getInstance(MqttMessageService.this).sendBroadcast(in);
                                } else {
                                    Log.e("MqttMessageService", "not working");
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e("MqttMessageService", "failed");
                                handleError(exception);
                            }
                        });
                    }
                    else if(jsonObject.get("fields").getAsString().equals("messageStatus")) {
                        // A status reply: the locally stored row is set to the status being sent,
                        // 2 or 3 from messageArrived or 2 from sendPendingMessages, with no
                        // broadcast.
                        mClient.publish("message/" + jsonObject.get("userBId").getAsInt(), jsonObject.toString().getBytes(), MQTT_QOS_1, false, this, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                Log.e("mqtt", " success ");
                                final ChatMigration chatMigration = new ChatMigration();
                                chatMigration.updateChat(jsonObject.get("uniqueKey").getAsString(), jsonObject.get("status").getAsInt());
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e("MqttMessageService", "failed");
                                handleError(exception);
                            }
                        });
                    }
                    else if(jsonObject.get("fields").getAsString().equals("question")) {
                        // Mirrors the chat message branch for questions, storing statusQ 1 and
                        // sending the QnA broadcast when the recipient's QnA screen is open.
                        mClient.publish("message/" + jsonObject.get("userBId").getAsInt(), jsonObject.toString().getBytes(), MQTT_QOS_1, false, this, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                final QnAMigration qnAMigration = new QnAMigration();
                                qnAMigration.updateQnAStatusQ(jsonObject.get("uniqueKey").getAsString(), 1);
                                Log.e("mqtt", " success ");
                                if (isAppOpened() && ConnectedQnAActivity.connectQnAUserId == jsonObject.get("userBId").getAsInt()) {
                                    Intent in = new Intent(BROADCAST_QNA);
                                    in.putExtra("fields", "questionStatus");
                                    in.putExtra("statusQ", 1);
                                    in.putExtra("uniqueKey", jsonObject.get("uniqueKey").getAsString());
                                    LocalBroadcastManager.getInstance(MqttMessageService.this).sendBroadcast(in);
                                } else {
                                    Log.e("MqttMessageService", "not working");
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e("MqttMessageService", "failed");
                                handleError(exception);
                            }
                        });
                    }
                    else if(jsonObject.get("fields").getAsString().equals("questionStatus")) {
                        // Stores the question status being sent only once the broker accepts it.
                        mClient.publish("message/" + jsonObject.get("userBId").getAsInt(), jsonObject.toString().getBytes(), MQTT_QOS_1, false, this, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                Log.e("mqtt", " success ");
                                final QnAMigration qnAMigration = new QnAMigration();
                                qnAMigration.updateQnAStatusQ(jsonObject.get("uniqueKey").getAsString(), jsonObject.get("statusQ").getAsInt());
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e("MqttMessageService", "failed");
                                handleError(exception);
                            }
                        });
                    }
                    else if(jsonObject.get("fields").getAsString().equals("answer")) {
                        // The same pattern for answers, on statusA, with an answerStatus broadcast
                        // to an open QnA screen.
                        mClient.publish("message/" + jsonObject.get("userBId").getAsInt(), jsonObject.toString().getBytes(), MQTT_QOS_1, false, this, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                final QnAMigration qnAMigration = new QnAMigration();
                                qnAMigration.updateQnAStatusA(jsonObject.get("uniqueKey").getAsString(), 1);
                                Log.e("mqtt", " success ");
                                if (isAppOpened() && ConnectedQnAActivity.connectQnAUserId == jsonObject.get("userBId").getAsInt()) {
                                    Intent in = new Intent(BROADCAST_QNA);
                                    in.putExtra("fields", "answerStatus");
                                    in.putExtra("statusA", 1);
                                    in.putExtra("uniqueKey", jsonObject.get("uniqueKey").getAsString());
                                    LocalBroadcastManager.getInstance(MqttMessageService.this).sendBroadcast(in);
                                } else {
                                    Log.e("MqttMessageService", "not working");
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e("MqttMessageService", "failed");
                                handleError(exception);
                            }
                        });
                    }
                    else if(jsonObject.get("fields").getAsString().equals("answerStatus")) {
                        mClient.publish("message/" + jsonObject.get("userBId").getAsInt(), jsonObject.toString().getBytes(), MQTT_QOS_1, false, this, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                Log.e("mqtt", " success ");
                                final QnAMigration qnAMigration = new QnAMigration();
                                qnAMigration.updateQnAStatusA(jsonObject.get("uniqueKey").getAsString(), jsonObject.get("statusA").getAsInt());
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e("MqttMessageService", "failed");
                                handleError(exception);
                            }
                        });
                    }
                    else if(jsonObject.get("fields").getAsString().equals("isLike")) {
                        // The new like value is written locally only after the broker acknowledges
                        // it, so a failed publish leaves the stored value as it was.
                        mClient.publish("message/" + jsonObject.get("userBId").getAsInt(), jsonObject.toString().getBytes(), MQTT_QOS_1, false, this, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                Log.e("mqtt", " success ");
                                final QnAMigration qnAMigration = new QnAMigration();
                                qnAMigration.updateQnAIsLike(jsonObject.get("uniqueKey").getAsString(), jsonObject.get("isLike").getAsInt());
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e("MqttMessageService", "failed");
                                handleError(exception);
                            }
                        });
                    }
                    else if(jsonObject.get("fields").getAsString().equals("comment")) {
                        // Comments set their stored status to 1 and, with the recipient's QnA
                        // screen open, broadcast the whole comment so the screen can add it, while
                        // the other branches broadcast only a status.
                        mClient.publish("message/" + jsonObject.get("userBId").getAsInt(), jsonObject.toString().getBytes(), MQTT_QOS_1, false, this, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                final CommentMigration commentMigration = new CommentMigration();
                                commentMigration.updateComment(jsonObject.get("uniqueKey").getAsString(), 1);
                                Log.e("mqtt", " success ");
                                if (isAppOpened() && ConnectedQnAActivity.connectQnAUserId == jsonObject.get("userBId").getAsInt()) {
                                    Intent in = new Intent(BROADCAST_QNA);
                                    in.putExtra("fields", "comment");
                                    in.putExtra("userAId", jsonObject.get("userAId").getAsInt());
                                    in.putExtra("userBId", jsonObject.get("userBId").getAsInt());
                                    in.putExtra("comment", jsonObject.get("comment").getAsString());
                                    in.putExtra("status", 1);
                                    in.putExtra("uniqueKey", jsonObject.get("uniqueKey").getAsString());
                                    in.putExtra("conversationUniqueKey", jsonObject.get("conversationUniqueKey").getAsString());
                                    LocalBroadcastManager.getInstance(MqttMessageService.this).sendBroadcast(in);
                                } else {
                                    Log.e("MqttMessageService", "not working");
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e("MqttMessageService", "failed");
                                handleError(exception);
                            }
                        });
                    }
            }
            catch (MqttException e) {
                // Publish errors go to handleMqttError, which reacts only to reason codes meaning
                // the client is disconnected or cannot reach the server.
                e.printStackTrace();
                Log.i("MqttMessageService", "error publsih code" + e.getReasonCode());
                handleMqttError(e);
            }
            catch (NullPointerException npe) {
                // A null pointer can come, for example, from a key missing in the JSON object,
                // since Gson's get returns null for it; it leads to the network check and
                // reconnect call.
                npe.printStackTrace();
                Log.i("MqttMessageService", "error publsi" + npe.getMessage());
                if(isNetworkAvailable()){
                    reconnect();
                }
            }
            catch(Throwable t) {
                // Any other failure is handled the same way as the null pointer case.
                System.out.println("Throwable caught "+t);
                t.printStackTrace();
                if(isNetworkAvailable()){
                    reconnect();
                }
            }
        } else {
            // The object is not kept here; reconnect runs only with a usable network.
            if(isNetworkAvailable()){
                reconnect();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; all communication goes through start intents and local
        // broadcasts.
        return null;
    }

    /**
     * Shares the instance lock with disconnect, reconnect, sendKeepalive and startConnection, so
     * these calls run one at a time on this service.
     */
    private synchronized void connect() {
        // Connects when any of the three signs says the link is down, for example the flag still
        // true while the client reports no connection after a loss.
        if(!connected || mClient == null || !mClient.isConnected()){
            startConnection();
        }
    }

    /**
     * Does nothing unless a connection succeeded before; on success disconnectListener clears the
     * flag, cancels the alarm and unregisters the network receiver.
     */
    private synchronized void disconnect() {
        if(connected && mClient != null) {
            try {
                mClient.disconnect(this.getApplicationContext(), this.disconnectListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void reconnect() {
        // No-op; the client is configured to reconnect automatically.
    }


    // this is called when a message arrives coming on the broker
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Log.e("MqttMessageService", "meesage received");
        // The payload is decoded with the platform default charset and parsed as JSON; the logs
        // read uniqueKey, userAId and userBId, so a payload lacking any of them throws
        // JSONException before anything is stored.
        JSONObject data = new JSONObject(new String(message.getPayload()));
        final String field = data.getString("fields");
        Log.e("MqttMessageService", "meesage received");
        Log.e("MqttMessageService", "meesage received field" + field);
        Log.e("MqttMessageService", "meesage received field" + data.getString("uniqueKey"));
        Log.e("MqttMessageService", "meesage received field" + data.getInt("userAId"));
        Log.e("MqttMessageService", "meesage received field" + data.getInt("userBId"));

        // A new chat message from userAId. The uniqueKey check drops duplicates, which QoS 1 and
        // the persistent session can deliver more than once.
        if(field.compareTo("message") == 0) {
            final ChatMigration chatMigration = new ChatMigration();
            boolean isPresent = chatMigration.isPresent(data.getString("uniqueKey"));
            if(!isPresent){
                String uniqueKey = data.getString("uniqueKey");
                int userAId = data.getInt("userAId");
                int userBId = data.getInt("userBId");
                String messageText = data.getString("message");
                Calendar calendar = Calendar.getInstance();
                // The date is formatted as year-month-day hours:minutes:seconds in the device's
                // default time zone, so it is the local receive time rather than the sender's
                // time.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateTime = dateFormat.format(calendar.getTime());
                // The message is stored with status 1 before any broadcast or notification.
                final ChatModel chatModel = new ChatModel(uniqueKey, userAId, userBId, messageText, 1, dateTime);
                chatMigration.addChat(chatModel);
                // The reply swaps the ids so its userBId is the original sender and it goes to the
                // sender's topic: a message from 7 to 12 arrives with userAId 7 and userBId 12,
                // and 12 answers with userAId 12 and userBId 7 on "message/7". Status 3 is sent
                // when the chat with the sender is on screen.
                if(isAppOpened() && ConnectedChatActivity.connectChatUserId == userAId){
                    Intent in = new Intent(BROADCAST_CHAT);
                    in.putExtra("fields", "message");
                    in.putExtra("uniqueKey", uniqueKey);
                    in.putExtra("userAId", userAId);
                    in.putExtra("userBId", userBId);
                    in.putExtra("message", messageText);
                    in.putExtra("status", 1);
                    in.putExtra("date", dateTime);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                    publishMessage(convertArrayToJsonObject(
                            new String[]{"fields", "uniqueKey", "userAId", "userBId", "status"},
                            new Object[]{"messageStatus", uniqueKey, userBId, userAId, 3}));
                }
                else {
                    // Otherwise a notification is posted and status 2 is sent back to the sender.
                    showChatNotification(chatModel);
                    publishMessage(convertArrayToJsonObject(
                            new String[]{"fields", "uniqueKey", "userAId", "userBId", "status"},
                            new Object[]{"messageStatus", uniqueKey, userBId, userAId, 2}));
                }
            }
        }
        else if(field.compareTo("messageStatus") == 0) {
            final ChatMigration chatMigration = new ChatMigration();
            // Status only moves forward: stored 2 and incoming 3 updates, stored 3 and incoming 2
            // is ignored, so a late or repeated reply cannot lower it. A stored value of -1 skips
            // the update entirely.
            int previousStatus = chatMigration.getStatus(data.getString("uniqueKey"));
            if(previousStatus != -1) {
                if(previousStatus < data.getInt("status")){
                    String uniqueKey = data.getString("uniqueKey");
                    int status = data.getInt("status");
                    int userAId = data.getInt("userAId");
                    chatMigration.updateChat(uniqueKey, status);
                    // In a status reply userAId is the replier, so this matches when the chat with
                    // that user is open.
                    if(isAppOpened() && ConnectedChatActivity.connectChatUserId == userAId){
                        Intent in = new Intent(BROADCAST_CHAT);
                        in.putExtra("fields", "messageStatus");
                        in.putExtra("uniqueKey", uniqueKey);
                        in.putExtra("status", status);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                    }
                }
            }
        }
        else if(field.compareTo("question") == 0) {
            final QnAMigration qnAMigration = new QnAMigration();
            // A new question, deduplicated by uniqueKey like chat messages.
            boolean isPresentQ = qnAMigration.isPresentQ(data.getString("uniqueKey"));
            if(!isPresentQ){
                String uniqueKey = data.getString("uniqueKey");
                int userAId = data.getInt("userAId");
                int userBId = data.getInt("userBId");
                String question = data.getString("question");
                String answer = "";
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateQ = dateFormat.format(calendar.getTime());
                String dateA = "";
                // The question is stored with statusQ 1, an empty answer and answer date, -1 in
                // the answer status position matching the broadcast below, and 0 in the next
                // position.
                final QnAModel qnAModel = new QnAModel(uniqueKey, userAId, userBId,
                        question, answer, 1, -1, 0, dateQ, dateA);
                qnAMigration.addQnA(qnAModel);

                // Same reply logic as chat: questionStatus 3 with the asker's QnA screen open,
                // otherwise a notification and status 2, always addressed to the asker's topic
                // through the swapped ids.
                if(isAppOpened() && ConnectedQnAActivity.connectQnAUserId == userAId){
                    Intent in = new Intent(BROADCAST_QNA);
                    in.putExtra("fields", "question");
                    in.putExtra("uniqueKey", uniqueKey);
                    in.putExtra("userAId", userAId);
                    in.putExtra("userBId", userBId);
                    in.putExtra("question", question);
                    in.putExtra("answer", answer);
                    in.putExtra("statusQ", 1);
                    in.putExtra("statusA", -1);
                    in.putExtra("dateQ", dateQ);
                    in.putExtra("dateA", dateA);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(in);

                    publishMessage(convertArrayToJsonObject(
                            new String[]{"fields", "uniqueKey", "userAId", "userBId", "statusQ"},
                            new Object[]{"questionStatus", uniqueKey, userBId, userAId, 3}));
                }
                else {
                    showQnANotification(qnAModel);
                    publishMessage(convertArrayToJsonObject(
                            new String[]{"fields", "uniqueKey", "userAId", "userBId", "statusQ"},
                            new Object[]{"questionStatus", uniqueKey, userBId, userAId, 2}));
                }
            }
        }
        else if(field.compareTo("questionStatus") == 0) {
            final QnAMigration qnAMigration = new QnAMigration();
            // The same forward-only rule as messageStatus, applied to statusQ, with -1 skipping
            // the update.
            int previousStatusQ = qnAMigration.getStatusQ(data.getString("uniqueKey"));
            if(previousStatusQ != -1) {
                if(previousStatusQ < data.getInt("statusQ")){
                    String uniqueKey = data.getString("uniqueKey");
                    int statusQ = data.getInt("statusQ");
                    int userAId = data.getInt("userAId");
                    qnAMigration.updateQnAStatusQ(uniqueKey, statusQ);
                    if(isAppOpened() && ConnectedQnAActivity.connectQnAUserId == userAId){
                        Intent in = new Intent(BROADCAST_QNA);
                        in.putExtra("fields", "questionStatus");
                        in.putExtra("uniqueKey", uniqueKey);
                        in.putExtra("statusQ", statusQ);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                    }
                }
            }
        }
        else if(field.compareTo("answer") == 0) {
            final QnAMigration qnAMigration = new QnAMigration();
            // An answer is applied only to a question already stored; an answer whose question is
            // unknown here is dropped without a reply.
            boolean isPresentQ = qnAMigration.isPresentQ(data.getString("uniqueKey"));
            if(isPresentQ){
                String uniqueKey = data.getString("uniqueKey");
                int userAId = data.getInt("userAId");
                int userBId = data.getInt("userBId");
                String answer = data.getString("answer");
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateA = dateFormat.format(calendar.getTime());

                // The answer text, status 1 and the local receive time are written onto the
                // existing question row.
                qnAMigration.updateQnAAnswer(uniqueKey, answer, 1, dateA);

                if(isAppOpened() && ConnectedQnAActivity.connectQnAUserId == userAId){
                    Intent in = new Intent(BROADCAST_QNA);
                    in.putExtra("fields", "answer");
                    in.putExtra("uniqueKey", uniqueKey);
                    in.putExtra("userAId", userAId);
                    in.putExtra("userBId", userBId);
                    in.putExtra("answer", answer);
                    in.putExtra("statusA", 1);
                    in.putExtra("dateA", dateA);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                    publishMessage(convertArrayToJsonObject(
                            new String[]{"fields", "uniqueKey", "userAId", "userBId", "statusA"},
                            new Object[]{"answerStatus", uniqueKey, userBId, userAId, 3}));
                }
                else {
                    // Without the QnA screen open for the answerer, a notification opens
                    // ConnectedQnAActivity for that user and answerStatus 2 is sent back.
                    showAnswerNotification(uniqueKey, userAId, answer);
                    publishMessage(convertArrayToJsonObject(
                            new String[]{"fields", "uniqueKey", "userAId", "userBId", "statusA"},
                            new Object[]{"answerStatus", uniqueKey, userBId, userAId, 2}));
                }
            }
        }
        else if(field.compareTo("answerStatus") == 0) {
            final QnAMigration qnAMigration = new QnAMigration();
            // Forward-only again, on statusA, with -1 skipping the update.
            int previousStatusA = qnAMigration.getStatusA(data.getString("uniqueKey"));
            if(previousStatusA != -1) {
                if(previousStatusA < data.getInt("statusA")){
                    String uniqueKey = data.getString("uniqueKey");
                    int statusA = data.getInt("statusA");
                    int userAId = data.getInt("userAId");
                    qnAMigration.updateQnAStatusA(uniqueKey, statusA);
                    if(isAppOpened() && ConnectedQnAActivity.connectQnAUserId == userAId){
                        Intent in = new Intent(BROADCAST_QNA);
                        in.putExtra("fields", "answerStatus");
                        in.putExtra("uniqueKey", uniqueKey);
                        in.putExtra("statusA", statusA);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                    }
                }
            }
        }
        else if(field.compareTo("isLike") == 0) {
            final QnAMigration qnAMigration = new QnAMigration();
            int previousIsLike = qnAMigration.getIsLike(data.getString("uniqueKey"));
            if(previousIsLike != -1) {
                // Unlike the statuses, a like value is applied on any change, up or down, so
                // withdrawing a like also takes effect; a stored -1 still skips it.
                if(previousIsLike != data.getInt("isLike")) {

                    String uniqueKey = data.getString("uniqueKey");
                    int isLike = data.getInt("isLike");
                    int userAId = data.getInt("userAId");
                    qnAMigration.updateQnAIsLike(uniqueKey, isLike);
                    if (isAppOpened() && ConnectedQnAActivity.connectQnAUserId == userAId) {
                        Intent in = new Intent(BROADCAST_QNA);
                        in.putExtra("fields", "isLike");
                        in.putExtra("uniqueKey", uniqueKey);
                        in.putExtra("isLike", isLike);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                    }
                }
            }
        }
        else if(field.compareTo("comment") == 0){
            final CommentMigration commentMigration = new CommentMigration();
            // Comments are deduplicated and stored with status 1, but no status reply is
            // published, unlike messages, questions and answers.
            boolean isPresent = commentMigration.isPresent(data.getString("uniqueKey"));

            if(!isPresent){
                String uniqueKey = data.getString("uniqueKey");
                int userAId = data.getInt("userAId");
                int userBId = data.getInt("userBId");
                String comment = data.getString("comment");
                String conversationUniqueKey = data.getString("conversationUniqueKey");
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = dateFormat.format(calendar.getTime());
                CommentModel commentModel = new CommentModel(uniqueKey, userAId, userBId, comment, 1, conversationUniqueKey, date);
                commentMigration.addComment(commentModel);
                if(isAppOpened() && ConnectedQnAActivity.connectQnAUserId == userAId){
                    Intent in = new Intent(BROADCAST_QNA);
                    in.putExtra("fields", "comment");
                    in.putExtra("uniqueKey", uniqueKey);
                    in.putExtra("userAId", userAId);
                    in.putExtra("userBId", userBId);
                    in.putExtra("comment", comment);
                    in.putExtra("status", 1);
                    in.putExtra("conversationUniqueKey", conversationUniqueKey);
                    in.putExtra("date", date);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                }
                else {
                    // Comments outside the open QnA screen get a generic notification that opens
                    // MainActivity.
                    showMainNotification(uniqueKey, userAId, comment);
                }
            }
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // Called once a QoS 1 publish completes; it only logs, since each publish's own listener
        // already updates the stores.
        Log.e("MqttMessageService", "Completed Delivery");
    }

    // this is called when the connection to the server is lost
    @Override
    public void connectionLost(Throwable cause) {
        // Stops the one-minute alarm so keepalive intents do not fire while the link is down;
        // connectComplete arms it again.
        cancelKeepalive();
        try {
            // The cause can be null, and the resulting null pointer falls back to a plain log.
            Log.e("MqttMessageService", "Lost "+cause.getMessage());
        }catch (NullPointerException e){
            Log.e("MqttMessageService", "Lost ");
        }
        // Recovery relies on the automatic reconnect option set in onCreate.
        if(isNetworkAvailable()){
            reconnect();
        }
    }

    // this is called when the connection to the server is complete
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // Runs for first connections and for automatic reconnects alike.
        Log.e("MqttMessageService", "connection done"+reconnect);
        Log.e("MqttMessageService", "connection done"+serverURI);
        // On an automatic reconnect pending items are sent from here; on a first connection, with
        // reconnect false, subscribeListener sends them after subscribing.
        if(reconnect){
            sendPendingMessages();
        }
        // Every connection, first or not, arms the one-minute keepalive alarm again.
        scheduleKeepalive();
    }

    /**
     * An RTC_WAKEUP alarm every 60 000 ms, first firing one minute from now, delivers the
     * keepalive action to onStartCommand even while the device sleeps. Class, action and request
     * code 0 match cancelKeepalive, so both refer to the same PendingIntent and rescheduling
     * replaces the alarm instead of adding one.
     */
    private void scheduleKeepalive() {
        Intent intent = new Intent();
        intent.setClass(this, MqttMessageService.class);
        intent.setAction("MqttMessageService.KEEPALIVE");
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 1000 * 60,
                1000 * 60, pi);
    }

    /**
     * Builds an identical PendingIntent so AlarmManager matches it and cancels the alarm set by
     * scheduleKeepalive.
     */
    private void cancelKeepalive() {
        Intent intent = new Intent();
        intent.setClass(this, MqttMessageService.class);
        intent.setAction("MqttMessageService.KEEPALIVE");
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        alarmManager.cancel(pi);
    }

    private synchronized void sendKeepalive() {
        if(isMqttConnected()) {
            Log.e("MqttMessageService", "I'm connected");
            // A retained QoS 0 publish waits for no acknowledgement, and the broker keeps only the
            // latest retained message on that topic.
            try {
                // publish to a keep-alive topic to prevent connection closing
                // when there is no data being sent
                mClient.publish("message/"+(-1), keepAlivePayload, MQTT_QOS_0, true);
            }
            catch (MqttException e) {
                Log.e("MqttMessageService", "not able to send keepalive");
                handleMqttError(e);
            }
            catch (NullPointerException e){
                e.printStackTrace();
                Log.i("MqttMessageService", "error publish keepalive" + e.getMessage());
                if(isNetworkAvailable()){
                    reconnect();
                }
            }
            catch(Throwable t) {
                Log.i("MqttMessageService", "error throwable keepalive" + t);
                t.printStackTrace();
                if(isNetworkAvailable()){
                    reconnect();
                }
            }
        } else {
            // Without a connection the alarm only leads to the network check and the reconnect
            // call.
            Log.e("MqttMessageService", "I'm not connected");
            if(isNetworkAvailable()){
                reconnect();
            }
        }
    }

    private synchronized void startConnection() {
        String uri = String.format(Locale.US, "ssl://%s:%d", chatHost, chatPort);
        // A client made before connects again, so no second connection or service binding is made.
        if(mClient == null) {
            // The client is bound to clientId, so the broker finds the same persistent session on
            // every connect.
            if(filePersistence != null) {
                mClient = new MqttAndroidClient(this, uri, clientId, filePersistence);
            } else {
                mClient = new MqttAndroidClient(this, uri, clientId, memoryPersistence);
            }
        }
        // The callback is set before connecting so messageArrived is in place when the broker
        // delivers queued session messages.
        mClient.setCallback(this);
        try {
            mClient.connect(connectOptions, this, connectListener);
        } catch (MqttException e) {
            // Failures thrown here are only logged, as are asynchronous ones in
            // connectListener.onFailure; in this class only an ACTION_START intent calls connect
            // again.
            e.printStackTrace();
            Log.e("MqttMessageService", ""+e.getReasonCode());
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts only networks typed WIFI or MOBILE that report connected; any other type is ignored,
     * and an empty list returns false.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        boolean isWifiAvailable = false;
        boolean isMobileAvailable = false;

        for(NetworkInfo i : info){
            if(i.getTypeName().equalsIgnoreCase("WIFI")){
                if(i.isConnected()){
                    isWifiAvailable = true;
                }
            }
            if(i.getTypeName().equalsIgnoreCase("MOBILE")) {
                if(i.isConnected()) {
                    isMobileAvailable = true;
                }
            }
        }
        return isWifiAvailable || isMobileAvailable;
    }

    private boolean isMqttConnected() {
        // The mismatch log marks the case where connectionLost left the flag set while the client
        // is down.
        if(connected) {
            if(mClient != null) {
                if(!mClient.isConnected()) {
                    Log.i("MqttMessageService", "Mismatch between what we think is connected " +
                            "and what is connected");
                }
            }
        }

        // True only when the flag, a non-null client and the client's own state all agree.
        if((mClient != null) && (connected) && (mClient.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On success the service marks itself connected, starts watching connectivity, turns on the
     * offline buffer and subscribes to its own topic with subscribeListener as the completion
     * handler.
     */
    IMqttActionListener connectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            connected = true;
            Log.i("MqttMessageService", "Successfully connected");
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            try {
                // While disconnected, up to 1000 publishes are buffered in memory only and the
                // oldest are dropped when the buffer is full; they are lost if the process dies.
                DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                disconnectedBufferOptions.setBufferEnabled(true);
                disconnectedBufferOptions.setBufferSize(1000);
                disconnectedBufferOptions.setPersistBuffer(false);
                disconnectedBufferOptions.setDeleteOldestMessages(true);
                // The check avoids subscribing on a client that dropped between the success
                // callback and this point.
                if(mClient != null && mClient.isConnected()) {
                    mClient.setBufferOpts(disconnectedBufferOptions);
                    mClient.setCallback(MqttMessageService.this);
                    mClient.subscribe("message/"+clientId, MQTT_QOS_1, this, subscribeListener);
                }
            }
            catch (MqttException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            // A failed connect is only logged and leaves the flag false.
            Log.e("MqttMessageService", "con failed "+exception.toString());
        }
    };

    /**
     * Pending items are sent only after the subscription succeeds, so the status replies for those
     * items can arrive on the subscribed topic.
     */
    IMqttActionListener subscribeListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.i("MqttMessageService", "Successfully subscribed");
            sendPendingMessages();
        }
        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.e("MqttMessageService", "sub failed "+exception.toString());
        }
    };

    /**
     * Undoes what connectListener set up: the flag, the keepalive alarm and the network receiver.
     */
    IMqttActionListener disconnectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            connected = false;
            cancelKeepalive();
            unregisterReceiver(networkReceiver);
        }
        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.e("MqttMessageService", "connection stopped "+exception.toString());
        }
    };

    /**
     * Pairs keys and values by index into a flat JSON object; each value must be a String or an
     * Integer, any other type fails the cast with ClassCastException, and values must be at least
     * as long as keys. Example: keys {"fields","status"} with values {"messageStatus", 3} give
     * {"fields":"messageStatus","status":3}.
     */
    public JsonObject convertArrayToJsonObject(String[] keys, Object[] values) {
        JsonObject jsonObject = new JsonObject();
        for(int i = 0; i < keys.length; i++) {
            if(values[i] instanceof String)  {
                jsonObject.addProperty(keys[i], (String) values[i]);
            } else {
                jsonObject.addProperty(keys[i],(Integer) values[i]);
            }
        }
        return jsonObject;
    }

    /**
     * Reports whether this process is in the foreground or visible, as filled in by
     * getMyMemoryState; below Jelly Bean it always returns false, so every incoming item there
     * takes the notification path.
     */
    public boolean isAppOpened(){
        boolean foreGround = false;
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.getMyMemoryState(myProcess);
            if(myProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || myProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE){
                foreGround = true;
            }
        }
        return foreGround;
    }

    private void showChatNotification(ChatModel chatModel) {
        Log.e("MqttMessageService", "Notification showing");

        // Tapping opens ConnectedChatActivity for the sender through the userId extra, and
        // CLEAR_TOP removes activities above an existing instance instead of stacking a new one.
        Intent intent = new Intent(this, ConnectedChatActivity.class);
        intent.putExtra("userId", chatModel.getUserAId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // On API 26 and later the channel must exist before notify, or the notification is not
        // shown.
        createChannel();

        // The sender id as request code keeps one PendingIntent per sender, so extras for
        // different senders do not overwrite each other; ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, chatModel.getUserAId(), intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(chatModel.getMessage())
                        .setContentText("Tap to reply")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The uniqueKey hash as id gives each message its own notification, and a repeat with the
        // same key replaces it.
        notificationManager.notify(chatModel.getUniqueKey().hashCode(), notificationBuilder.build());
    }

    private void showQnANotification(QnAModel qnAModel ) {
        Log.e("MqttMessageService", "Notification showing");

        // Same scheme for a new question, opening ConnectedQnAActivity for the asker.
        Intent intent = new Intent(this, ConnectedQnAActivity.class);
        intent.putExtra("userId", qnAModel.getUserAId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        createChannel();

        PendingIntent pendingIntent = PendingIntent.getActivity(this, qnAModel.getUserAId(), intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(qnAModel.getQuestion())
                        .setContentText("Tap to answer")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(qnAModel.getUniqueKey().hashCode(), notificationBuilder.build());
    }

    private void showAnswerNotification(String uniqueKey, int userId, String message ) {
        Log.e("MqttMessageService", "Notification showing");

        // Answer notification; the id and request code come from the parameters rather than from a
        // model.
        Intent intent = new Intent(this, ConnectedQnAActivity.class);
        intent.putExtra("userId", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        createChannel();

        PendingIntent pendingIntent = PendingIntent.getActivity(this, userId, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(message)
                        .setContentText("tap to reply")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(uniqueKey.hashCode(), notificationBuilder.build());
    }

    private void showMainNotification(String uniqueKey, int userId, String message ) {
        Log.e("MqttMessageService", "Notification showing");

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        createChannel();

        // Request code 0 is shared by every comment notification, so they all refer to one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle("You have a new message")
                        .setContentText("CLick to open")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(uniqueKey.hashCode(), notificationBuilder.build());
    }

    private void handleError(Throwable exception) {
        // Called by each publish listener's onFailure; it logs and, with a usable network, calls
        // reconnect.
        Log.e("MqttMessageService", exception.getMessage());
        if(isNetworkAvailable()){
            reconnect();
        }
    }

    /**
     * Acts only on reason codes saying the client is disconnected, disconnecting, not connected,
     * timed out or unable to reach the server; any other code is only logged by the caller.
     */
    private void handleMqttError(MqttException e) {
        // only reconnect if we get one of those errors
        if(e.getReasonCode() == MqttException.REASON_CODE_CLIENT_ALREADY_DISCONNECTED ||
                e.getReasonCode() == MqttException.REASON_CODE_CLIENT_DISCONNECTING ||
                e.getReasonCode() == MqttException.REASON_CODE_CLIENT_NOT_CONNECTED ||
                e.getReasonCode() == MqttException.REASON_CODE_CLIENT_TIMEOUT ||
                e.getReasonCode() == MqttException.REASON_CODE_SERVER_CONNECT_ERROR) {
            if(isNetworkAvailable()){
                reconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quits the looper so the HandlerThread started in onCreate ends with the service.
        handler.getLooper().quit();
    }

    public static final int MQTT_QOS_0 = 0; // QOS Level 0 ( Delivery Once no confirmation )
    public static final int MQTT_QOS_1 = 1; // QOS Level 1 ( Delivery at least Once with confirmation )
    public static final int MQTT_QOS_2 = 2; // QOS Level 2 ( Delivery only once with confirmation with handshake )

    /**
     * Republishes what the stores still hold for this user in six groups: unsent chats, questions
     * and answers go out as new items with status 1, and undelivered ones go out as status 2
     * replies. Each goes through publishMessage, so nothing is sent if the link dropped in the
     * meantime.
     */
    public void sendPendingMessages() {
        final ChatMigration chatMigration = new ChatMigration();
        final QnAMigration qnAMigration = new QnAMigration();

        ArrayList<ChatModel> unreadChats = chatMigration.getUnsentChats(userId);
        ArrayList<ChatModel> undeliveredChats = chatMigration.getUndeliveredChats(userId);
        ArrayList<QnAModel> unreadQnAQuestions = qnAMigration.getUnsentQnAQuestions(userId);
        ArrayList<QnAModel> undeliveredQnAQuestions = qnAMigration.getUndeliveredQnAQuestions(userId);
        ArrayList<QnAModel> unreadQnAAnswers = qnAMigration.getUnsentQnAAnswers(userId);
        ArrayList<QnAModel> undeliveredQnAAnswers = qnAMigration.getUndeliveredQnAAnswers(userId);

        for(int i = 0; i < unreadChats.size(); i++) {
            final ChatModel chatModel = unreadChats.get(i);
            // Sent just as a new message from onStartCommand would be; the receiver's uniqueKey
            // check ignores copies it already has.
            publishMessage(convertArrayToJsonObject(
                    new String[]{"fields", "uniqueKey", "userAId", "userBId", "message", "status"},
                    new Object[]{"message", chatModel.getUniqueKey(), chatModel.getUserAId(), chatModel.getUserBId(), chatModel.getMessage(), 1}));
        }

        for(int i = 0; i < undeliveredChats.size(); i++) {
            final ChatModel chatModel = undeliveredChats.get(i);
            // A delivery reply uses swapped ids, so it goes to the original sender's topic, the
            // model's userAId.
            publishMessage(convertArrayToJsonObject(
                    new String[]{"fields", "uniqueKey", "userAId", "userBId", "status"},
                    new Object[]{"messageStatus", chatModel.getUniqueKey(), chatModel.getUserBId(), chatModel.getUserAId(), 2}));
        }

        for(int i = 0; i < unreadQnAQuestions.size(); i++) {
            final QnAModel qnAModel = unreadQnAQuestions.get(i);
            // questionId goes out as 0 for every republished question.
            publishMessage(convertArrayToJsonObject(
                    new String[]{"fields", "uniqueKey", "userAId", "userBId", "question", "statusQ", "questionId"},
                    new Object[]{"question", qnAModel.getUniqueKey(), qnAModel.getUserAId(), qnAModel.getUserBId(), qnAModel.getQuestion(), 1, 0}));
        }

        for(int i = 0; i < undeliveredQnAQuestions.size(); i++) {
            final QnAModel qnAModel = undeliveredQnAQuestions.get(i);
            publishMessage(convertArrayToJsonObject(
                    new String[]{"fields", "uniqueKey", "userAId", "userBId", "statusQ"},
                    new Object[]{"questionStatus", qnAModel.getUniqueKey(), qnAModel.getUserBId(), qnAModel.getUserAId(), 2}));
        }

        for(int i = 0; i < unreadQnAAnswers.size(); i++) {
            final QnAModel qnAModel = unreadQnAAnswers.get(i);
            // The ids are swapped, so the answer is published to the topic of the model's userAId,
            // the question's author.
            publishMessage(convertArrayToJsonObject(
                    new String[]{"fields", "uniqueKey", "userAId", "userBId", "answer", "statusA"},
                    new Object[]{"answer", qnAModel.getUniqueKey(), qnAModel.getUserBId(), qnAModel.getUserAId(), qnAModel.getAnswer(), 1}));
        }

        for(int i = 0; i < undeliveredQnAAnswers.size(); i++) {
            final QnAModel qnAModel = undeliveredQnAAnswers.get(i);
            // Here the ids keep their order, so the status is published to the topic of the
            // model's userBId.
            publishMessage(convertArrayToJsonObject(
                    new String[]{"fields", "uniqueKey", "userAId", "userBId", "statusA"},
                    new Object[]{"answerStatus", qnAModel.getUniqueKey(), qnAModel.getUserAId(), qnAModel.getUserBId(), 2}));
        }
    }

    public void createChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id "default" matches the channel id given to every NotificationCompat.Builder in
            // this class; default importance plays a sound without a heads-up popup.
            NotificationChannel channel = new NotificationChannel("default", "Koo", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Koo Messages");
            try {
                // Creating a channel whose id already exists adds no second channel, so calling
                // this before each notification leaves a single channel.
                notificationManager.createNotificationChannel(channel);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
