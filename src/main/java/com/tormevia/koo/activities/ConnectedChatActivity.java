/*
 * Shows a one-to-one chat with the user whose id arrives as the "userId" extra, loading stored
 * messages through ChatMigration into a RecyclerView backed by ConnectedChatAdapter. Outgoing
 * messages are added to the list, saved locally and handed to MqttMessageService as start-service
 * intents. Incoming messages and status changes come back as local broadcasts on
 * MqttMessageService.BROADCAST_CHAT and are merged by their unique key. The static field
 * connectChatUserId records which conversation is open between onResume and onPause. When the
 * screen opens, every unseen message of the conversation is reported to the service with status 3.
 */
package com.tormevia.koo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tormevia.koo.R;
import com.tormevia.koo.adapters.ConnectedChatAdapter;
import com.tormevia.koo.migrations.ChatMigration;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.ChatModel;
import com.tormevia.koo.services.MqttMessageService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class ConnectedChatActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView sendButton;
    EditText messageInput;
    /**
     * The list view and its adapter, set in onCreate.
     */
    public RecyclerView mRecyclerView;
    public ConnectedChatAdapter mAdapter;
    /**
     * Messages of this conversation in display order; the receiver indexes into it with positions
     * returned by ConnectedChatAdapter.
     */
    ArrayList<ChatModel> chats;
    int userAId;
    int userBId;
    AppCompatImageView cancelButton;
    View contentRootView;
    CircleImageView userImage;
    TextView exchangeContactsText;
    /**
     * Id of the partner whose chat is in the foreground, or -2 when no chat screen is resumed; set
     * in onCreate and onResume, reset in onPause.
     */
    public static int connectChatUserId = -2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_chat);

        cancelButton = findViewById(R.id.cancel);
        userImage  = findViewById(R.id.user_image);
        exchangeContactsText = findViewById(R.id.exchangeContacts);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        contentRootView = findViewById(R.id.contentRoot);
        sendButton = findViewById(R.id.buttonMessage);
        messageInput = findViewById(R.id.editTextMessage);
        sendButton.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The launching intent must carry extras; a missing "userId" gives -2, and 0 selects the
        // fixed greeting branch below instead of a match profile.
        userBId = getIntent().getExtras().getInt("userId", -2);
        connectChatUserId = userBId;
        ChatMigration chatMigration = new ChatMigration();
        chats = chatMigration.getChats(userBId);
        MatchMigration matchMigration =  new MatchMigration();
        // For a match, the thumbnail from MatchMigration is decoded into a 100 by 100 target,
        // center-cropped, cached on disk in all forms, and replaced by R.drawable.add on error;
        // tapping it opens HistoryMatchActivity for the same user.
        if(userBId != 0) {
            Glide.with(this)
                    .asBitmap()
                    .load(matchMigration.getMatch(userBId).getThumbnailUrl())
                    .apply(RequestOptions.centerCropTransform().error(R.drawable.add).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(new SimpleTarget(100, 100) {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            showBitmap((Bitmap) resource, transition);
                        }

                        public void showBitmap(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            userImage.setImageBitmap(bitmap);
                        }
                    });
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConnectedChatActivity.this, HistoryMatchActivity.class);
                    intent.putExtra("userId", userBId);
                    startActivity(intent);
                }
            });
            exchangeContactsText.setText("It's a WhatsApp like chat without any restriction. You can freely exchange contact details :). Restart the app, if your messages don't get delivered for the longer period.");
        }
        else{
            exchangeContactsText.setText("Hello, I am Asha. If you have any queries/complaints, feel free to drop me a message. Restart the app, if your messages don't get delivered for the longer period.");
        }
        // The local user's id is the sender of every outgoing message and the userAId of every
        // status report.
        userAId = new UserMigration().getId();

        mAdapter = new ConnectedChatAdapter(this, chats);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        // Opens at the newest message, which is the last row.
        mRecyclerView.scrollToPosition(chats.size()-1);

        // Report every unseen message of this chat as seen (status 3)
        ArrayList<ChatModel> chatStatusUnseen = chatMigration.getUnseenChats(userBId);
        // One Intent is reused; its extras are overwritten before each startService call, so each
        // call carries exactly one message's uniqueKey with status 3.
        Intent mqttIntent = new Intent(this, MqttMessageService.class);
        for(int i = 0; i<chatStatusUnseen.size(); i++)
        {
            ChatModel chatModel = chatStatusUnseen.get(i);
            mqttIntent.setAction("ACTION_CHAT_STATUS_PUBLISH");
            mqttIntent.putExtra("fields", "messageStatus");
            mqttIntent.putExtra("uniqueKey", chatModel.getUniqueKey());
            mqttIntent.putExtra("userAId", userAId);
            mqttIntent.putExtra("userBId", userBId);
            mqttIntent.putExtra("status", 3);
            startService(mqttIntent);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonMessage) {
            // Only an empty string is rejected; whitespace-only text is sent as it is.
            String messageContent = messageInput.getText().toString();

            if (!TextUtils.isEmpty(messageContent)) {
                // A random UUID names the message so later status broadcasts and incoming copies
                // can be matched to this row.
                String uniqueKey = UUID.randomUUID().toString();
                // Timestamp is the device's local time in the pattern yyyy-MM-dd HH:mm:ss.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(Calendar.getInstance().getTime());
                ChatModel chatModel = new ChatModel(uniqueKey, userAId, userBId, messageContent ,0, date);
                // The row is shown and stored before the service is asked to publish it, so it
                // appears at once with status 0 whatever happens to delivery.
                mAdapter.add(chatModel);
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                new ChatMigration().addChat(chatModel);
                Intent inputIntent = new Intent(this, MqttMessageService.class);
                inputIntent.setAction("ACTION_CHAT_PUBLISH");
                inputIntent.putExtra("fields", "message");
                inputIntent.putExtra("uniqueKey", uniqueKey);
                inputIntent.putExtra("userAId", userAId);
                inputIntent.putExtra("userBId", userBId);
                inputIntent.putExtra("message", messageContent);
                inputIntent.putExtra("status", 0);
                startService(inputIntent);
                // The input is cleared only when a message was actually sent.
                messageInput.setText(null);
            }
        }
    }

    /**
     * Handles two kinds of broadcast, told apart by the "fields" extra: "messageStatus" updates
     * one existing row, "message" appends a new row unless its key is already listed.
     */
    private BroadcastReceiver chatBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fields = intent.getStringExtra("fields");
            if(fields.compareTo("messageStatus") == 0)
            {
                String uniqueKey = intent.getStringExtra("uniqueKey");
                int status = intent.getIntExtra("status", 1);
                // A position of -1 means no row needs a change; otherwise the position indexes
                // chats, so the adapter and chats must list the same rows in the same order.
                int positionToUpdate = new ConnectedChatAdapter().isChangeInStatus(uniqueKey, status);
                if(positionToUpdate != -1)
                {
                    ChatModel chatModel = chats.get(positionToUpdate);
                    chatModel.setStatus(status);
                    // Removing and reinserting at the same index keeps the row in place;
                    // notifyDataSetChanged then redraws the whole list.
                    chats.remove(positionToUpdate);
                    chats.add(positionToUpdate, chatModel);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(fields.compareTo("message") == 0) {
                String uniqueKey = intent.getStringExtra("uniqueKey");
                int fromServerUserAId = intent.getIntExtra("userAId", 0);
                int fromServerUserBId = intent.getIntExtra("userBId", 0);
                String message = intent.getStringExtra("message");
                // A missing status defaults to 1, and missing sender and receiver ids default to
                // 0.
                int status = intent.getIntExtra("status", 1);
                String date = intent.getStringExtra("date");
                ChatModel model = new ChatModel(uniqueKey, fromServerUserAId, fromServerUserBId, message, status, date);
                // Deduplicates by uniqueKey, so a broadcast carrying the key of a row already
                // added in onClick is ignored.
                boolean presentStatus = new ConnectedChatAdapter().isMessagePresent(uniqueKey) != -1;
                if(!presentStatus) {
                    mAdapter.add(model);
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                }
            }
        }
    };


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        // Marks this chat as the open one again after a pause and resumes listening for
        // broadcasts.
        connectChatUserId = userBId;
        LocalBroadcastManager.getInstance(this).registerReceiver(chatBroadcastReceiver, new IntentFilter(MqttMessageService.BROADCAST_CHAT));
        super.onResume();
    }

    @Override
    protected void onPause() {
        // While paused, no chat broadcasts reach this screen and connectChatUserId reads -2.
        connectChatUserId = -2;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it always opens LoggedInActivity with defaultTab 1, over the screens
        // it clears, and closes this screen. The cancel button takes the same path.
        Intent intent = new Intent(this, LoggedInActivity.class);
        intent.putExtra("defaultTab", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
