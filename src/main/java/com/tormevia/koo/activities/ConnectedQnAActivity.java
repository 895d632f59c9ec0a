/*
 * Shows the question-and-answer thread between the signed-in user and one match, and lets the user
 * send new questions picked from category lists or typed freely. onCreate loads the match's QnAs,
 * comments and flags from local storage and wires the chat-payment button and the ask dialog. It
 * then publishes status 3 through MqttMessageService for every unseen question and answer, and
 * onResume registers qnaReceiver. Sending goes through sendQuestion, which checks the block flag,
 * the message check and the free-limit or coin rule, and then publishQuestion, which appends the
 * row, stores it and starts the publish service. Incoming broadcasts patch rows of qnAs in place,
 * and the MatchService and CoinService callbacks write their results back to local storage and the
 * static flags.
 */
package com.tormevia.koo.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.tormevia.koo.R;
import com.tormevia.koo.adapters.ConnectedQnAAdapter;
import com.tormevia.koo.adapters.QuestionConnectedQnAAdapter;
import com.tormevia.koo.interfaces.CoinServiceInterface;
import com.tormevia.koo.interfaces.MatchServiceInterface;
import com.tormevia.koo.migrations.CommentMigration;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.QnAMigration;
import com.tormevia.koo.migrations.QuestionMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.CommentModel;
import com.tormevia.koo.models.QnAModel;
import com.tormevia.koo.models.QuestionModel;
import com.tormevia.koo.responses.CoinResponse;
import com.tormevia.koo.responses.QnAResponse;
import com.tormevia.koo.services.CoinService;
import com.tormevia.koo.services.MatchService;
import com.tormevia.koo.services.MqttMessageService;
import com.tormevia.koo.utils.Config;
import com.nshmura.snappysmoothscroller.LinearLayoutScrollVectorDetector;
import com.nshmura.snappysmoothscroller.SnappySmoothScroller;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * Serves as the callback target for both CoinService and MatchService; the interface methods this
 * screen has no use for are left with empty bodies.
 */
public class ConnectedQnAActivity extends AppCompatActivity implements CoinServiceInterface, MatchServiceInterface {

    /**
     * Static, so it can be reached without a reference to this activity; it is replaced with a
     * fresh QuestionSelectListener each time the ask dialog opens, and cleared at destroy.
     */
    public static View.OnClickListener questionClickListener;
    public ConnectedQnAAdapter mAdapter;
    public RecyclerView mRecyclerView;
    /**
     * qAdapter and recyclerView belong to the ask dialog, not to the thread list, and are rebuilt
     * on every dialog open; QuestionSelectListener reads click positions from recyclerView.
     */
    public QuestionConnectedQnAAdapter qAdapter;
    public RecyclerView recyclerView;
    /**
     * isBlocked and isChatInitiated hold 0 or 1 and are static, so every instance shares them;
     * they are loaded from the match in onCreate and changed again in updateMatchFinished.
     */
    public static int isBlocked;
    public static int isChatInitiated;
    /**
     * Holds the match whose thread is in the foreground: it is set to matchUserId in onCreate and
     * onResume and reset to 0 in onPause, so it reads 0 whenever this screen is not resumed.
     */
    public static int connectQnAUserId=0;
    /**
     * The same list object is handed to ConnectedQnAAdapter, so the receiver's in-place edits to
     * qnAs are what the thread shows after notifyDataSetChanged.
     */
    ArrayList<QnAResponse> qnAs;
    /**
     * Replaced on every loadSectionQuestions call and must stay in step with the dialog's list,
     * because QuestionSelectListener looks up the tapped row by its adapter position here.
     */
    ArrayList<QuestionModel> unsentQuestions=new ArrayList<>();
    ArrayList<QuestionModel> sectionQuestions=new ArrayList<>();
    ArrayList<CommentModel> comments;
    View topPaymentView;

    int myUserId;
    int matchUserId;

    /**
     * Kept as fields so that each dialog's own button handlers, which are created before the
     * dialog exists, can dismiss it; the handlers only run after create() has assigned the field.
     */
    AlertDialog chatDialog;
    AlertDialog limitDialog;

    FloatingActionButton askButton;
    AppCompatEditText questionInput;
    AppCompatButton sendButton;

    AppCompatImageView cancelButton;
    CircleImageView userImage;

    AppCompatTextView rapidfireOption;
    AppCompatTextView loveOption;
    AppCompatTextView interestsOption;
    AppCompatTextView desireOption;
    AppCompatTextView secretsOption;
    AppCompatTextView philosophyOption;
    AppCompatTextView seductionOption;
    AppCompatTextView childhoodOption;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connected_qna);

        cancelButton=findViewById(R.id.cancel);
        userImage=findViewById(R.id.user_image);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        topPaymentView=findViewById(R.id.topayment);
        askButton=findViewById(R.id.ask);

        // getExtras() must be non-null, so the starting intent has to carry at least one extra; a
        // missing "userId" extra yields 0.
        matchUserId=getIntent().getExtras().getInt("userId",0);
        connectQnAUserId=matchUserId;

        QnAMigration qnAMigration=new QnAMigration();
        qnAs=qnAMigration.getQnAs(matchUserId);

        MatchMigration matchMigration=new MatchMigration();
        // The match is read from storage three times with the same id, and a stored match must
        // exist for matchUserId or these chained calls fail.
        isChatInitiated=matchMigration.getMatch(matchUserId).getIsChatInitiated();
        isBlocked=matchMigration.getMatch(matchUserId).getIsBlocked();

        // Loads the match thumbnail as a 100 by 100 bitmap, center-cropped and disk-cached with
        // both source and transformed data, and shows the add drawable if loading fails.
        Glide.with(this)
                .asBitmap()
                .load(matchMigration.getMatch(matchUserId).getThumbnailUrl())
                .apply(RequestOptions
                        .centerCropTransform()
                        .error(R.drawable.add)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(new SimpleTarget<Bitmap>(100,100) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        userImage.setImageBitmap(resource);
                    }
                });

        // When a chat has already been started, both the pay-to-chat strip and the ask button are
        // removed, so no further questions can be opened from this screen.
        if(isChatInitiated==1){
            askButton.hide();
            topPaymentView.setVisibility(View.GONE);
        }

        // Tapping the avatar opens the match history screen for the same user id.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ConnectedQnAActivity.this, HistoryMatchActivity.class);
                intent.putExtra("userId",matchUserId);
                startActivity(intent);
            }
        });

        CommentMigration commentMigration=new CommentMigration();
        comments=commentMigration.getComments(matchUserId);
        // Each stored comment goes under the question it was made on.
        for(CommentModel comment:comments){
            for(QnAResponse qnA:qnAs){
                if(qnA.getUniqueKey().equals(comment.getConversationUniqueKey())){
                    qnA.getCommentList().add(comment);
                }
            }
        }

        UserMigration userMigration=new UserMigration();
        myUserId=userMigration.getId();

        mRecyclerView=findViewById(R.id.recyclerView);
        mAdapter= new ConnectedQnAAdapter(this,qnAs);

        // Only animated scrolls go through this override, which snaps to the target row with a
        // decelerating interpolator; the scrollToPosition calls in this class still jump without
        // animation.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false) {
            @Override
            public void smoothScrollToPosition(
                    RecyclerView recyclerView, RecyclerView.State state, int position) {
                SnappySmoothScroller scroller = new SnappySmoothScroller.Builder()
                        .setPosition(position)
                        .setScrollVectorDetector(new LinearLayoutScrollVectorDetector(this))
                        .setSnapInterpolator(new DecelerateInterpolator())
                        .build(recyclerView.getContext());
                startSmoothScroll(scroller);
            }
        };

        // Stable-id mode has to be set before setAdapter, because RecyclerView.Adapter refuses a
        // change once observers are registered.
        mAdapter.setHasStableIds(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Opens the thread at its newest row, which is the last element of qnAs.
        mRecyclerView.scrollToPosition(qnAs.size()-1);

        topPaymentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The balance is read when the strip is tapped, not when Yes is pressed, so the
                // 200-coin check uses that snapshot; with 150 coins, Yes only shows the
                // out-of-coins toast and the dialog stays open.
                final int coinLeft=userMigration.getCoinLeft();

                AlertDialog.Builder builder1 = new AlertDialog.Builder(ConnectedQnAActivity.this);
                builder1.setMessage("Start a WhatsApp like chat. After this, you are allowed to exchange contact details. It requires 200 coins. Only 1 person has to pay 200 coins. Would you like to continue?");
                builder1.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // No coins are deducted here; the new balance and flags are
                                // written back in updateMatchFinished once MatchService reports
                                // the isChatInitiated update.
                                if(coinLeft>=200){
                                    chatDialog.dismiss();
                                    MatchService matchService=new MatchService(ConnectedQnAActivity.this);
                                    matchService.updateIsChatInitiated(ConnectedQnAActivity.this,connectQnAUserId);
                                    Config.toastShortMessage(ConnectedQnAActivity.this,"Initiating the chat!");
                                }
                                else{
                                    Config.toastLongMessage(ConnectedQnAActivity.this,"You are running out of coins. Get more coin by clicking the coin icon :). You can earn coin by watching the ads as well.");
                                }
                            }
                        });

                builder1.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                chatDialog.dismiss();
                            }
                        });

                chatDialog = builder1.create();
                chatDialog.show();

            }
        });

        // Builds a new picker on every tap: eight category tabs, a list of that category's
        // questions not yet sent to this match, a text field and a send button.
        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ConnectedQnAActivity.this);
                View dialogView = getLayoutInflater().inflate(R.layout.adapter_dialogue_questions_list, null);
                builder.setView(dialogView);

                recyclerView=dialogView.findViewById(R.id.recyclerView);
                StaggeredGridLayoutManager mlayoutmanager = new StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mlayoutmanager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setNestedScrollingEnabled(false);

                ArrayList<QuestionModel> questions=new ArrayList<>();
                // The adapter starts empty and must be attached before loadSectionQuestions runs,
                // since that method fills it through qAdapter.setQuestion.
                qAdapter = new QuestionConnectedQnAAdapter(questions,ConnectedQnAActivity.this);
                recyclerView.setAdapter(qAdapter);

                questionClickListener = new QuestionSelectListener(ConnectedQnAActivity.this);
                questionInput=dialogView.findViewById(R.id.inputquestion);
                sendButton=dialogView.findViewById(R.id.button);

                rapidfireOption=dialogView.findViewById(R.id.rapidfire);
                loveOption=dialogView.findViewById(R.id.love);
                interestsOption=dialogView.findViewById(R.id.interests);
                desireOption=dialogView.findViewById(R.id.desire);
                secretsOption=dialogView.findViewById(R.id.secrets);
                philosophyOption=dialogView.findViewById(R.id.philosophy);
                seductionOption=dialogView.findViewById(R.id.seduction);
                childhoodOption=dialogView.findViewById(R.id.childhood);

                final AlertDialog dialog = builder.create();

                // Every tab repeats one pattern: clear all tab highlights, mark this tab with the
                // most_used background and white text, then reload the list for its section name,
                // which must match the section stored in QuestionMigration exactly.
                rapidfireOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionHighlights();
                        rapidfireOption.setBackgroundColor(getResources().getColor(R.color.most_used));
                        rapidfireOption.setTextColor(getResources().getColor(R.color.white));
                        loadSectionQuestions("Rapidfire");
                    }
                });

                loveOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionHighlights();
                        loveOption.setBackgroundColor(getResources().getColor(R.color.most_used));
                        loveOption.setTextColor(getResources().getColor(R.color.white));
                        loadSectionQuestions("Love & Friendship");
                    }
                });

                interestsOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionHighlights();
                        interestsOption.setBackgroundColor(getResources().getColor(R.color.most_used));
                        interestsOption.setTextColor(getResources().getColor(R.color.white));
                        loadSectionQuestions("Interests");
                    }
                });

                desireOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionHighlights();
                        desireOption.setBackgroundColor(getResources().getColor(R.color.most_used));
                        desireOption.setTextColor(getResources().getColor(R.color.white));
                        loadSectionQuestions("Desire");
                    }
                });

                secretsOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionHighlights();
                        secretsOption.setBackgroundColor(getResources().getColor(R.color.most_used));
                        secretsOption.setTextColor(getResources().getColor(R.color.white));
                        loadSectionQuestions("Secrets");
                    }
                });

                philosophyOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionHighlights();
                        philosophyOption.setBackgroundColor(getResources().getColor(R.color.most_used));
                        philosophyOption.setTextColor(getResources().getColor(R.color.white));
                        loadSectionQuestions("Philosophy");
                    }
                });

                seductionOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionHighlights();
                        seductionOption.setBackgroundColor(getResources().getColor(R.color.most_used));
                        seductionOption.setTextColor(getResources().getColor(R.color.white));
                        loadSectionQuestions("Seduction");
                    }
                });

                childhoodOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionHighlights();
                        childhoodOption.setBackgroundColor(getResources().getColor(R.color.most_used));
                        childhoodOption.setTextColor(getResources().getColor(R.color.white));
                        loadSectionQuestions("Childhood");
                    }
                });

                // Rapidfire is selected and loaded by default each time the dialog opens.
                rapidfireOption.setBackgroundColor(getResources().getColor(R.color.most_used));
                rapidfireOption.setTextColor(getResources().getColor(R.color.white));
                loadSectionQuestions("Rapidfire");

                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the id of a stored question whose text equals the input
                        // exactly; if several match, the last one wins, and free text that matches
                        // none is sent with id 0.
                        String question=questionInput.getText().toString();
                        QuestionMigration questionMigration=new QuestionMigration();
                        ArrayList<QuestionModel> questions=questionMigration.getQuestions();
                        int questionId=0;
                        for(int i=0;i<questions.size();i++){
                            if(questions.get(i).getQuestion().compareTo(question)==0){
                                questionId=questions.get(i).getId();
                            }
                        }
                        // Empty input leaves the dialog open with a toast; any non-empty text is
                        // passed to sendQuestion and the dialog closes even if sendQuestion then
                        // refuses it.
                        if(!(question.isEmpty())){
                            sendQuestion(question,questionId);
                            questionInput.setText("");
                            dialog.dismiss();
                        }
                        else{
                            Config.toastShortMessage(ConnectedQnAActivity.this,"Please select one question :)");
                        }
                    }
                });

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_black)));
                dialog.show();
            }
        });

        // Publishes status 3 for each question from this match that getUnseenQnAQuestions returns;
        // one Intent is reused and its extras are overwritten before each startService call, so
        // every call carries the current row's key.
        ArrayList<QnAModel> unseenQuestions=qnAMigration.getUnseenQnAQuestions(matchUserId);
        Intent qnaPublishIntent=new Intent(this,MqttMessageService.class);
        for(int i=0;i<unseenQuestions.size();i++){
            QnAModel qnA=unseenQuestions.get(i);
            qnaPublishIntent.setAction("ACTION_QUESTION_STATUS_PUBLISH");
            qnaPublishIntent.putExtra("fields","questionStatus");
            qnaPublishIntent.putExtra("uniqueKey",qnA.getUniqueKey());
            qnaPublishIntent.putExtra("userAId",myUserId);
            qnaPublishIntent.putExtra("userBId",matchUserId);
            qnaPublishIntent.putExtra("statusQ", 3);
            startService(qnaPublishIntent);
        }

        // Does the same for answers returned by getUnseenQnAAnswers, with the answer action and
        // the statusA extra on the same reused Intent.
        ArrayList<QnAModel> unseenAnswers=qnAMigration.getUnseenQnAAnswers(matchUserId);
        for(int i=0;i<unseenAnswers.size();i++){
            QnAModel qnA=unseenAnswers.get(i);
            qnaPublishIntent.setAction("ACTION_ANSWER_STATUS_PUBLISH");
            qnaPublishIntent.putExtra("fields","answerStatus");
            qnaPublishIntent.putExtra("uniqueKey",qnA.getUniqueKey());
            qnaPublishIntent.putExtra("userAId",myUserId);
            qnaPublishIntent.putExtra("userBId",matchUserId);
            qnaPublishIntent.putExtra("statusA", 3);
            startService(qnaPublishIntent);
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        // Restoring the foreground match here keeps connectQnAUserId correct after the screen
        // returns from onPause, which had set it to 0. QnA broadcasts from MqttMessageService
        // are heard from here until onPause unregisters the receiver.
        connectQnAUserId=matchUserId;
        LocalBroadcastManager.getInstance(this).registerReceiver(qnaReceiver,new IntentFilter(MqttMessageService.BROADCAST_QNA));
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clearing the id before pausing marks that no thread is in the foreground while this
        // screen is hidden.
        connectQnAUserId=0;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(qnaReceiver);
        super.onPause();
    }

    /**
     * Copies the tapped suggestion into the text field instead of sending it. The position taken
     * from recyclerView indexes unsentQuestions, so both must come from the same
     * loadSectionQuestions call.
     */
    private class QuestionSelectListener implements View.OnClickListener {
        private final Context context;
        private QuestionSelectListener(Context context){
            this.context=context;
        }
        @Override
        public void onClick(View v) {
            int itemPosition = recyclerView.getChildAdapterPosition(v);
            String question=unsentQuestions.get(itemPosition).getQuestion();
            questionInput.setText(question);
        }
    }

    /**
     * Decides whether a question may go out. A blocked match only gets a toast. Text that
     * Config.isInvalidMessage rejects is passed to MatchService with the text and dropped, and the
     * block is recorded when updateMatchFinished sees the isBlocked reply. Otherwise the question
     * is free if the user's gender is "Female" or the match has at most 10 QnAs: with 10 stored it
     * is sent directly, with 11 the 5-coin dialog appears.
     */
    private void sendQuestion(final String question, final int questionId){
        if(isBlocked==1){
            Config.toastShortMessage(this,"Either you or the other tried to exchange contact details. You are blocked. Kindly initiate chat to send message :)");
        }
        else{
            if(!(Config.isInvalidMessage(question))){
                final QnAMigration qnAMigration=new QnAMigration();
                final UserMigration userMigration=new UserMigration();
                if(userMigration.getGender().equals("Female")||qnAMigration.getTotalQnAs(connectQnAUserId)<=10){
                    publishQuestion(question,questionId);
                }
                else{
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ConnectedQnAActivity.this);
                    builder1.setMessage("You have exhausted free limit of QnAs. It requires 5 coins. Would you like to continue?");
                    builder1.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Coins are read from storage when Yes is pressed. The 5 coins
                                    // go to CoinService as a -5 change, and the stored balance is
                                    // updated only in updateCoinFinished, while the question is
                                    // published right away without waiting for that callback.
                                    if(userMigration.getCoinLeft()>=5){
                                        limitDialog.dismiss();
                                        CoinService coinService=new CoinService(ConnectedQnAActivity.this);
                                        coinService.updateCoinLeft(ConnectedQnAActivity.this,-5);
                                        Config.toastShortMessage(ConnectedQnAActivity.this,"Sending your question!");
                                        publishQuestion(question,questionId);
                                    }
                                    else{
                                        Config.toastLongMessage(ConnectedQnAActivity.this,"You are running out of coins. Get more coin by clicking the coin icon :). You can earn coin by watching the ads as well.");
                                    }
                                }
                            });

                    builder1.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    limitDialog.dismiss();
                                }
                            });

                    limitDialog = builder1.create();
                    limitDialog.show();
                }
            }
            else{
                MatchService matchService=new MatchService(this);
                matchService.updateIsBlocked(this,connectQnAUserId,question);
                Config.toastShortMessage(this,"Either you or the other tried to exchange contact details. You are blocked. Kindly initiate chat to send message :)");
            }
        }
    }

    /**
     * Builds a new row under a random UUID. The same key is used for the local row, the stored
     * record and the published message, so later status, answer, like and comment broadcasts can
     * find the row.
     */
    private void publishQuestion(String question,int questionId){
        QnAMigration qnAMigration=new QnAMigration();
        String uniqueKey= UUID.randomUUID().toString();
        String answer="";
        int userAId=myUserId;
        int userBId=matchUserId;
        // Locally the row starts with statusQ 0 and statusA -1 and an empty answer, while the
        // published intent carries statusQ 1.
        int statusQ=0;
        int statusA=-1;
        int isLike=0;
        // Stamps the question time as yyyy-MM-dd HH:mm:ss, using the device's default locale and
        // time zone because no locale is passed.
        String dateQ=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        String dateA="";
        ArrayList<CommentModel> comments=new ArrayList<CommentModel>();
        QnAResponse qnA=new QnAResponse(uniqueKey,userAId,userBId,question,answer,statusQ,statusA,isLike,dateQ,dateA,comments);
        // The row is shown and scrolled to before it is stored and published, so the UI updates
        // even before the service runs.
        mAdapter.add(qnA);
        mRecyclerView.scrollToPosition(mAdapter.getItemCount()-1);
        qnAMigration.addQnA(qnA.getQnA());
        Intent intent=new Intent(this,MqttMessageService.class);
        intent.setAction("ACTION_QUESTION_PUBLISH");
        intent.putExtra("fields","question");
        intent.putExtra("uniqueKey",uniqueKey);
        intent.putExtra("userAId",userAId);
        intent.putExtra("userBId",userBId);
        intent.putExtra("question",question);
        intent.putExtra("questionId",questionId);
        intent.putExtra("statusQ", 1);
        startService(intent);
    }

    /**
     * Returns all eight tabs to the highlightchatoption drawable with most_used text, so only the
     * tab styled right afterwards looks selected. It must only run after the ask dialog has bound
     * the option views.
     */
    private void resetOptionHighlights(){
        rapidfireOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.highlightchatoption));
        loveOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.highlightchatoption));
        interestsOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.highlightchatoption));
        desireOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.highlightchatoption));
        secretsOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.highlightchatoption));
        philosophyOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.highlightchatoption));
        seductionOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.highlightchatoption));
        childhoodOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.highlightchatoption));

        childhoodOption.setTextColor(getResources().getColor(R.color.most_used));
        seductionOption.setTextColor(getResources().getColor(R.color.most_used));
        philosophyOption.setTextColor(getResources().getColor(R.color.most_used));
        secretsOption.setTextColor(getResources().getColor(R.color.most_used));
        desireOption.setTextColor(getResources().getColor(R.color.most_used));
        interestsOption.setTextColor(getResources().getColor(R.color.most_used));
        loveOption.setTextColor(getResources().getColor(R.color.most_used));
        rapidfireOption.setTextColor(getResources().getColor(R.color.most_used));
    }

    /**
     * Fills the dialog with the section's questions that have not yet been sent to this match. For
     * example, if the section holds A, B and C and A was already sent, the list shows B and C. The
     * match is exact, case-sensitive text through ArrayList.contains, and the method relies on
     * connectQnAUserId, which equals matchUserId while the screen is resumed.
     */
    private void loadSectionQuestions(String section){
        QuestionMigration questionMigration=new QuestionMigration();
        sectionQuestions=questionMigration.getQuestionsOfSection(section);

        QnAMigration qnAMigration=new QnAMigration();
        ArrayList<String> questionsSent=qnAMigration.getQnAsSent(connectQnAUserId);

        unsentQuestions=new ArrayList<>();
        for(int i=0;i<sectionQuestions.size();i++){
            if(!(questionsSent.contains(sectionQuestions.get(i).getQuestion()))){
                unsentQuestions.add(sectionQuestions.get(i));
            }
        }
        qAdapter.setQuestion(unsentQuestions);
    }

    @Override
    public void nextMatchTime(JsonObject jsonObject) {

    }

    /**
     * Branches on the "fields" value of the request this result answers; any other value is
     * ignored.
     */
    @Override
    public void updateMatchFinished(JsonObject request, JsonObject response) {

        MatchMigration matchMigration=new MatchMigration();
        UserMigration userMigration=new UserMigration();

        if(request.get("fields").getAsString().equals("isChatInitiated")){
            // Stores the started chat and the coin balance from the response, then clears the
            // block flag, because starting a chat lifts it, before opening the chat screen for the
            // user id taken from the request.
            matchMigration.updateIsChatInitiated(request);
            userMigration.updateCoinLeft(response);
            isBlocked=0;
            isChatInitiated=1;
            Intent intent=new Intent(this, ConnectedChatActivity.class);
            intent.putExtra("userId",request.get("userId").getAsInt());
            startActivity(intent);
        }
        else if(request.get("fields").getAsString().equals("isBlocked")){
            // Records the block locally and in the static flag, so later sendQuestion calls stop
            // at the blocked toast.
            matchMigration.updateIsBlocked(request);
            isBlocked=1;
            isChatInitiated=0;
            Config.toastShortMessage(this,"Either you or the other tried to exchange contact details. You are blocked. Kindly initiate chat to send message :)");

        }
    }

    @Override
    public void getSampleMatchesFinished() {

    }

    /**
     * Wraps the returned balance in a JsonObject with the key coinLeft, the form updateCoinLeft
     * reads, and then shows the stored value in LoggedInActivity's static coin counter, which must
     * already exist.
     */
    @Override
    public void updateCoinFinished(JsonObject request, CoinResponse response) {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("coinLeft",response.coinLeft);
        UserMigration userMigration = new UserMigration();
        userMigration.updateCoinLeft(jsonObject);
        LoggedInActivity.coinsLeft.setText(String.valueOf(userMigration.getCoinLeft()));
    }

    @Override
    public void getMatchesFinished(String heading, String description, String imageUrl, int isPush) {

    }

    @Override
    public void getAndStoreProfileOfMatchFinished(String heading, String description, String imageUrl, int isPush, int userId) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        questionClickListener = null;
        Runtime.getRuntime().freeMemory();

    }

    /**
     * Both Back and the cancel button always start LoggedInActivity with defaultTab 1, over the
     * screens it clears, instead of returning to the previous screen on the stack, and close this
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this, LoggedInActivity.class);
        intent.putExtra("defaultTab",1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Dispatches on the "fields" extra, which every broadcast it receives must carry. Each branch
     * finds the target row through a fresh ConnectedQnAAdapter lookup and uses the returned
     * position as an index into qnAs, so that lookup must follow the order of qnAs; -1 means there
     * is nothing to change.
     */
    private BroadcastReceiver qnaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String fields = intent.getStringExtra("fields");
            if (fields.compareTo("questionStatus")==0){
                String uniqueKey=intent.getStringExtra("uniqueKey");
                int statusQ=intent.getIntExtra("statusQ",1);
                ConnectedQnAAdapter adapter=new ConnectedQnAAdapter();
                int isQnAPresent=adapter.isChangeInStatusQ(uniqueKey,statusQ);
                if(isQnAPresent!=-1){
                    // Removing the row and adding the same object back at the same index keeps the
                    // list order unchanged; notifyDataSetChanged then redraws the edited status.
                    QnAResponse qnAResponse=qnAs.get(isQnAPresent);
                    qnAResponse.setStatusQ(statusQ);
                    qnAs.remove(isQnAPresent);
                    qnAs.add(isQnAPresent,qnAResponse);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if (fields.compareTo("answerStatus")==0){
                String uniqueKey=intent.getStringExtra("uniqueKey");
                int statusA=intent.getIntExtra("statusA",1);
                ConnectedQnAAdapter adapter=new ConnectedQnAAdapter();
                int isQnAPresent=adapter.isChangeInStatusA(uniqueKey,statusA);
                if(isQnAPresent!=-1){
                    QnAResponse qnAResponse=qnAs.get(isQnAPresent);
                    qnAResponse.setStatusA(statusA);
                    qnAs.remove(isQnAPresent);
                    qnAs.add(isQnAPresent,qnAResponse);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(fields.compareTo("question")==0){
                String uniqueKey=intent.getStringExtra("uniqueKey");
                int userAId=intent.getIntExtra("userAId",0);
                int userBId=intent.getIntExtra("userBId",0);
                String question=intent.getStringExtra("question");
                String answer=intent.getStringExtra("answer");
                int statusQ=intent.getIntExtra("statusQ",1);
                int statusA=intent.getIntExtra("statusA",-1);
                int isLike=intent.getIntExtra("isLike",0);
                String dateQ=intent.getStringExtra("dateQ");
                String dateA=intent.getStringExtra("dateA");
                ArrayList<CommentModel> comments=new ArrayList<>();
                QnAResponse qnAResponse=new QnAResponse(uniqueKey,userAId,userBId,question,answer,statusQ,statusA,isLike,dateQ,dateA,comments);
                ConnectedQnAAdapter adapter=new ConnectedQnAAdapter();
                int isQnAPresent=adapter.isQnAPresentQ(uniqueKey);
                if(isQnAPresent==-1){
                    mAdapter.add(qnAResponse);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount()-1);
                }
            }
            else if(fields.compareTo("answer")==0){
                String uniqueKey=intent.getStringExtra("uniqueKey");
                String answer=intent.getStringExtra("answer");
                int statusA=intent.getIntExtra("statusA",1);
                String dateA=intent.getStringExtra("dateA");

                ConnectedQnAAdapter adapter=new ConnectedQnAAdapter();
                int isQnAPresent=adapter.isQnAPresentA(uniqueKey);
                if(isQnAPresent!=-1){
                    QnAResponse qnAResponse=qnAs.get(isQnAPresent);
                    qnAResponse.setAnswer(answer);
                    qnAResponse.setStatusA(statusA);
                    qnAResponse.setDateA(dateA);
                    qnAs.remove(isQnAPresent);
                    qnAs.add(isQnAPresent,qnAResponse);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(fields.compareTo("isLike")==0){
                String uniqueKey=intent.getStringExtra("uniqueKey");
                int isLike=intent.getIntExtra("isLike",0);
                ConnectedQnAAdapter adapter=new ConnectedQnAAdapter();
                int isQnAPresent=adapter.isQnAPresentQ(uniqueKey);
                if(isQnAPresent!=-1){
                    QnAResponse qnAResponse=qnAs.get(isQnAPresent);
                    qnAResponse.setIsLike(isLike);
                    qnAs.remove(isQnAPresent);
                    qnAs.add(isQnAPresent,qnAResponse);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(fields.compareTo("comment")==0){
                String uniqueKey=intent.getStringExtra("uniqueKey");
                int userAId=intent.getIntExtra("userAId",0);
                int userBId=intent.getIntExtra("userBId",0);
                String comment=intent.getStringExtra("comment");
                int status=intent.getIntExtra("status",1);
                String conversationUniqueKey=intent.getStringExtra("conversationUniqueKey");
                String date=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                ConnectedQnAAdapter adapter=new ConnectedQnAAdapter();
                int isQnAPresent=adapter.isQnAPresentComment(uniqueKey,conversationUniqueKey);
                if(isQnAPresent!=-1){
                    Log.e("mqtti",""+isQnAPresent);
                    CommentModel commentResponse=new CommentModel(uniqueKey,userAId,userBId,comment,status,conversationUniqueKey,date);
                    mAdapter.addComment(isQnAPresent,commentResponse);
                }
            }
        }
    };
}
