/*
 * Binds question-and-answer entries between the own user and one connected user to RecyclerView
 * rows. Each row shows the question, then either the answer or an answer box, along with status
 * icons, avatars, a like heart and a nested comment list. The own id, the peer id and the list are
 * static, so ConnectedQnACommentAdapter and any later instance see the values from the latest
 * construction. A click in a row stores the change locally through QnAMigration or
 * CommentMigration, then starts MqttMessageService with an action and extras that describe the
 * change. The lookup methods scan the list from its end and return a row index or -1, which add,
 * addComment and the status checks work with.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.ConnectedQnAActivity;
import com.tormevia.koo.interfaces.MatchServiceInterface;
import com.tormevia.koo.migrations.CommentMigration;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.QnAMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.CommentModel;
import com.tormevia.koo.responses.QnAResponse;
import com.tormevia.koo.services.MatchService;
import com.tormevia.koo.services.MqttMessageService;
import com.tormevia.koo.utils.Config;
import com.like.LikeButton;
import com.like.OnLikeListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Implements MatchServiceInterface so that it can pass itself to MatchService as the callback when
 * an answer is rejected; updateMatchFinished is the only callback with a body.
 */
public class ConnectedQnAAdapter extends RecyclerView.Adapter<ConnectedQnAAdapter.ConnectedQnAViewHolder> implements MatchServiceInterface {
    private final String TAG = ConnectedQnAAdapter.class.getSimpleName();
    private Context context;
    /**
     * Static, so every instance and every lookup shares one list. The constructor stores the
     * caller's list reference, so the adapter's add, remove and set calls change that same list.
     */
    private static ArrayList<QnAResponse> qnAList;
    /**
     * Static so that ConnectedQnACommentAdapter can tell the own comments from the peer's; it is
     * reset from local storage on each construction.
     */
    public static int MY_USER_ID;
    /**
     * Copied from ConnectedQnAActivity.connectQnAUserId at construction, while the comment and
     * like handlers read the activity field itself at click time.
     */
    public static int OTHER_USER_ID;
    private Bitmap myAvatar;
    private Bitmap otherAvatar;
    ConnectedQnAAdapter adapterSelf;

    /**
     * Leaves context and both avatars null; qnAList keeps whatever an earlier construction put
     * there, and getItemCount gives 0 only while that is still null.
     */
    public ConnectedQnAAdapter() {

    }

    /**
     * Both avatars start as the bundled placeholder so rows bound before Glide returns still show
     * an image. The Glide targets swap the adapter fields and rebind the rows, so rows already
     * bound show the loaded bitmap too.
     */
    public ConnectedQnAAdapter(Context context, ArrayList<QnAResponse> qnAList) {
        this.context = context;
        ConnectedQnAAdapter.qnAList = qnAList;
        adapterSelf = this;
        UserMigration userMigration = new UserMigration();
        MatchMigration matchMigration = new MatchMigration();
        // Every row branches on this id, so it has to be set before the first bind.
        MY_USER_ID = userMigration.getId();
        myAvatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.fb_user);
        otherAvatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.fb_user);
        // Read before the peer's thumbnail lookup below, which depends on it.
        OTHER_USER_ID = ConnectedQnAActivity.connectQnAUserId;
        // Asks Glide for a 50 by 50 pixel, center-cropped bitmap with DiskCacheStrategy.ALL, which
        // caches both the source and the transformed data on disk.
        Glide.with(context).asBitmap().load(userMigration.getThumbnailUrl()).apply(RequestOptions.centerCropTransform().error(R.drawable.add).diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>(50, 50) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                myAvatar = resource;
                notifyDataSetChanged();
            }
        });
        // getMatch must return a stored match for the peer, since its thumbnail URL is read at
        // once.
        Glide.with(context).asBitmap().load(matchMigration.getMatch(OTHER_USER_ID).getThumbnailUrl()).apply(RequestOptions.centerCropTransform().error(R.drawable.add).diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>(50, 50) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                otherAvatar = resource;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero while no list has been given.
        return qnAList == null ? 0 : qnAList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 when the row's userAId equals the own id, otherwise 0.
        return qnAList.get(position).getUserAId() == ConnectedQnAAdapter.MY_USER_ID ? 1 : 0;
    }

    @Override
    public ConnectedQnAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, and onBindViewHolder sets the visibilities for
        // each row.
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_connected_qna, parent, false);
        return new ConnectedQnAViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ConnectedQnAViewHolder holder, int position) {
        // Stored dates are yyyy-MM-dd HH:mm:ss text, which formatDate turns into display text.
        holder.timeText.setText(formatDate(qnAList.get(position).getDateQ()));
        holder.answerText.setText(qnAList.get(position).getAnswer());
        holder.messageText.setText(qnAList.get(position).getQuestion());
        // Unanswered: the answer input shows and the answer area hides. The answer avatar shows
        // the own picture only when userAId is not the own id.
        if (qnAList.get(position).getAnswer().isEmpty()) {
            if (qnAList.get(position).getUserAId() != ConnectedQnAAdapter.MY_USER_ID) {
                holder.answerAvatarImage.setVisibility(View.VISIBLE);
                holder.answerAvatarImage.setImageBitmap(myAvatar);
            } else {
                holder.answerAvatarImage.setVisibility(View.GONE);
            }
            holder.addAnswerView.setVisibility(View.VISIBLE);
            holder.hideButtonsView.setVisibility(View.GONE);
            holder.answerStuffView.setVisibility(View.GONE);
            holder.answerText.setVisibility(View.GONE);
        } else {
            // Answered: the answer avatar is the peer's when userAId is the own id, and the own
            // one otherwise, which is the opposite of the question avatar set below.
            holder.answerAvatarImage.setVisibility(View.VISIBLE);
            if (qnAList.get(position).getUserAId() == ConnectedQnAAdapter.MY_USER_ID) {
                holder.answerAvatarImage.setImageBitmap(otherAvatar);
            } else {
                holder.answerAvatarImage.setImageBitmap(myAvatar);
            }
            holder.hideAnswerText.setVisibility(View.VISIBLE);
            holder.answerStuffView.setVisibility(View.VISIBLE);
            holder.answerText.setVisibility(View.VISIBLE);
            if (qnAList.get(position).getUserAId() != ConnectedQnAAdapter.MY_USER_ID) {
                holder.hideButtonsView.setVisibility(View.GONE);
            } else {
                holder.hideButtonsView.setVisibility(View.GONE);
            }
            holder.addAnswerView.setVisibility(View.GONE);
            // statusA values 0, 1, 2 and 3 map to the pending, sent, delivered and read drawables.
            // Any other value leaves the background that this view already had.
            if (qnAList.get(position).getStatusA() == 0) {
                holder.answerStatusIcon.setBackgroundResource(R.drawable.pending);
            } else if (qnAList.get(position).getStatusA() == 1) {
                holder.answerStatusIcon.setBackgroundResource(R.drawable.sent);
            } else if (qnAList.get(position).getStatusA() == 2) {
                holder.answerStatusIcon.setBackgroundResource(R.drawable.delivered);
            } else if (qnAList.get(position).getStatusA() == 3) {
                holder.answerStatusIcon.setBackgroundResource(R.drawable.read);
            }
        }

        // Second pass, keyed on userAId, that runs after the block above and overrides it. When
        // userAId is the own id, the answer input is hidden and so is the answer status icon.
        if(qnAList.get(position).getUserAId() == MY_USER_ID){
            if(qnAList.get(position).getAnswer().isEmpty()){
                holder.hideAnswerText.setVisibility(View.GONE);
            }
            holder.addAnswerView.setVisibility(View.GONE);
            // An empty dateA leaves the answer time text as it was.
            String dateA = qnAList.get(position).getDateA();
            if(!dateA.isEmpty()){
                holder.answerTimeText.setText(formatDate(dateA));
            }
            // Same 0 to 3 mapping as for statusA, applied to the question's own status.
            if (qnAList.get(position).getStatusQ() == 0) {
                holder.statusIcon.setBackgroundResource(R.drawable.pending);
            } else if (qnAList.get(position).getStatusQ() == 1) {
                holder.statusIcon.setBackgroundResource(R.drawable.sent);
            } else if (qnAList.get(position).getStatusQ() == 2) {
                holder.statusIcon.setBackgroundResource(R.drawable.delivered);
            } else if (qnAList.get(position).getStatusQ() == 3) {
                holder.statusIcon.setBackgroundResource(R.drawable.read);
            }
            holder.answerStatusIcon.setVisibility(View.GONE);
            holder.myAvatarImage.setImageBitmap(myAvatar);
        }else{
            // getDateA is dereferenced without a null check here and above, so it must not return
            // null.
            if(!qnAList.get(position).getDateA().isEmpty()){
                holder.answerTimeText.setText(formatDate(qnAList.get(position).getDateA()));
            }
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.myAvatarImage.setImageBitmap(otherAvatar);
        }

        // A fresh comment adapter is built on each bind with the current avatar bitmaps. A Glide
        // callback's notifyDataSetChanged therefore also refreshes the avatars in the comment
        // lists. A row without comments gets an adapter over a new empty list.
        if(qnAList.get(position).getCommentList().size()>0){
            ConnectedQnACommentAdapter commentAdapter = new ConnectedQnACommentAdapter(context, qnAList.get(position).getCommentList(), myAvatar, otherAvatar);
            holder.commentsList.setAdapter(commentAdapter);
        }else{
            holder.commentsList.setAdapter(new ConnectedQnACommentAdapter(context, new ArrayList<CommentModel>(), myAvatar, otherAvatar));
        }

        // Listeners are replaced on each bind, so each one closes over the current holder.
        holder.publishAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = holder.answerInput.getText().toString();
                if(answer.isEmpty()){
                    Config.toastShortMessage(context, "Please write answer :)");
                } else {
                    // The adapter position is read at click time, not from the bound position,
                    // because rows may have moved since binding. A row being rebound has none.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // isBlocked is a static flag on ConnectedQnAActivity; a value of 1 refuses the
                    // answer before anything is stored or published.
                    if (ConnectedQnAActivity.isBlocked == 1) {
                        Config.toastShortMessage(context, "Either you or the other tried to exchange contact details. You are blocked. Kindly initiate chat to send message :)");
                        notifyDataSetChanged();
                    } else {
                        // Accepted answer: store it locally with status 0 and the current time,
                        // update the in-memory row, then publish through MqttMessageService.
                        if (!Config.isInvalidMessage(answer)) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dateA = dateFormat.format(Calendar.getInstance().getTime());
                            QnAMigration qnAMigration = new QnAMigration();
                            qnAMigration.updateQnAAnswer(qnAList.get(pos).getUniqueKey(), answer, 0, dateA);
                            // isQnAPresentA returns an index only while the row's statusA is -1 or
                            // 0, so an answer already at status 1 or higher leaves the list as it
                            // is. Example: a row with statusA -1 is found, gets the answer,
                            // statusA 1 and dateA, and the list rebinds.
                            int answerIndex = isQnAPresentA(qnAList.get(pos).getUniqueKey());
                            if(answerIndex != -1){
                                QnAResponse qnAResponse = qnAList.get(answerIndex);
                                qnAResponse.setAnswer(answer);
                                qnAResponse.setStatusA(1);
                                qnAResponse.setDateA(dateA);
                                // Removing and re-inserting at the same index keeps the row in its
                                // place in the list.
                                qnAList.remove(answerIndex);
                                qnAList.add(answerIndex, qnAResponse);
                                notifyDataSetChanged();
                            }
                            Intent intent = new Intent(context, MqttMessageService.class);
                            intent.setAction("ACTION_ANSWER_PUBLISH");
                            intent.putExtra("fields", "answer");
                            intent.putExtra("answer", answer);
                            // The ids go out swapped relative to the row: the row's userBId is
                            // sent as userAId, and its userAId as userBId.
                            intent.putExtra("userAId", qnAList.get(pos).getUserBId());
                            intent.putExtra("userBId", qnAList.get(pos).getUserAId());
                            intent.putExtra("statusA", 1);
                            intent.putExtra("uniqueKey", qnAList.get(pos).getUniqueKey());
                            context.startService(intent);
                        } else {
                            // An answer that Config.isInvalidMessage flags goes to MatchService
                            // with this adapter as the callback, and the result returns through
                            // updateMatchFinished. The toast and the rebind here happen at once,
                            // without waiting for that result.
                            MatchService matchService = new MatchService(ConnectedQnAAdapter.this);
                            matchService.updateIsBlocked(context, OTHER_USER_ID, answer);
                            Config.toastShortMessage(context, "Either you or the other tried to exchange contact details. You are blocked. Kindly initiate chat to send message :)");
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        holder.publishCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = holder.commentInput.getText().toString();
                // An empty comment is ignored with no message, while an empty answer gets a toast.
                if(!comment.isEmpty()){
                    Intent intent = new Intent(context, MqttMessageService.class);
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = dateFormat.format(Calendar.getInstance().getTime());
                    // Each comment gets a random UUID key; isQnAPresentComment compares against
                    // these keys to skip a comment that a row already holds.
                    String uniqueKey = UUID.randomUUID().toString();
                    CommentMigration commentMigration = new CommentMigration();
                    // The comment is stored with status 0 and the peer id from
                    // ConnectedQnAActivity, linked to its row by the row's unique key, and
                    // published with status 1.
                    CommentModel commentModel = new CommentModel(uniqueKey, MY_USER_ID, ConnectedQnAActivity.connectQnAUserId, comment, 0, qnAList.get(pos).getUniqueKey(), date);
                    commentMigration.addComment(commentModel);

                    intent.setAction("ACTION_COMMENT_PUBLISH");
                    intent.putExtra("fields", "comment");
                    intent.putExtra("comment", comment);
                    intent.putExtra("userAId", MY_USER_ID);
                    intent.putExtra("userBId", ConnectedQnAActivity.connectQnAUserId);
                    intent.putExtra("uniqueKey", uniqueKey);
                    intent.putExtra("conversationUniqueKey", qnAList.get(pos).getUniqueKey());
                    intent.putExtra("status", 1);
                    context.startService(intent);
                    // The input is cleared only after the publish request has been started.
                    holder.commentInput.setText("");

                }
            }
        });

        // Sets the liked state both ways, so a recycled or updated row does not stay liked for an
        // item whose isLike is 0.
        if(qnAList.get(position).getIsLike() == 1) {
            holder.heartButton.setLiked(true);
        } else {
            holder.heartButton.setLiked(false);
        }
        // Both callbacks store the new isLike value through QnAMigration before they publish it,
        // using the same extras except for isLike.
        holder.heartButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                Intent intent = new Intent(context, MqttMessageService.class);
                QnAMigration qnAMigration = new QnAMigration();
                int pos = holder.getAdapterPosition();
                // A row with no position returns here after the heart has already toggled on
                // screen, so nothing is stored or sent.
                if (pos == RecyclerView.NO_POSITION) return;
                qnAMigration.updateQnAIsLike(qnAList.get(pos).getUniqueKey(), 1);
                intent.setAction("ACTION_IS_LIKE_PUBLISH");
                intent.putExtra("fields", "isLike");
                intent.putExtra("isLike", 1);
                intent.putExtra("userAId", MY_USER_ID);
                intent.putExtra("userBId", ConnectedQnAActivity.connectQnAUserId);
                intent.putExtra("uniqueKey", qnAList.get(pos).getUniqueKey());
                context.startService(intent);
            }
            @Override
            public void unLiked(LikeButton likeButton) {
                Intent intent = new Intent(context, MqttMessageService.class);
                QnAMigration qnAMigration = new QnAMigration();
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                qnAMigration.updateQnAIsLike(qnAList.get(pos).getUniqueKey(), 0);
                intent.setAction("ACTION_IS_LIKE_PUBLISH");
                intent.putExtra("fields", "isLike");
                intent.putExtra("isLike", 0);
                intent.putExtra("userAId", MY_USER_ID);
                intent.putExtra("userBId", ConnectedQnAActivity.connectQnAUserId);
                intent.putExtra("uniqueKey", qnAList.get(pos).getUniqueKey());
                context.startService(intent);
            }
        });

        // The comment LikeButton works as a toggle: liked shows the comment input and unliked
        // hides it.
        holder.commentButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                holder.addCommentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                holder.addCommentView.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Looks up each child view once, when the row is created, so binding needs no findViewById
     * calls.
     */
    class ConnectedQnAViewHolder extends RecyclerView.ViewHolder {
        LikeButton likeButton;
        LikeButton commentButton;
        LikeButton heartButton;
        TextView messageText;
        TextView answerText;
        TextView timeText;
        TextView answerTimeText;
        TextView hideAnswerText;
        ImageView publishAnswerButton;
        ImageView publishCommentButton;
        ImageView statusIcon;
        ImageView answerStatusIcon;
        EditText commentInput;
        EditText answerInput;
        View hideButtonsView;
        View answerStuffView;
        View addAnswerView;
        View addCommentView;
        /**
         * Receives a ConnectedQnACommentAdapter on each bind.
         */
        NestedListAdapter commentsList;
        CircleImageView myAvatarImage;
        CircleImageView answerAvatarImage;

        ConnectedQnAViewHolder(View itemView) {
            super(itemView);
            addCommentView = itemView.findViewById(R.id.addcommmentview);
            commentInput = itemView.findViewById(R.id.addcomment);
            publishCommentButton = itemView.findViewById(R.id.publishcomment);
            messageText = itemView.findViewById(R.id.tv_message);
            timeText = itemView.findViewById(R.id.tv_time);
            statusIcon = itemView.findViewById(R.id.status);
            commentButton = itemView.findViewById(R.id.comment);
            likeButton = itemView.findViewById(R.id.like);
            heartButton = itemView.findViewById(R.id.heart);
            answerText = itemView.findViewById(R.id.answer);
            answerInput = itemView.findViewById(R.id.addanswer);
            hideButtonsView = itemView.findViewById(R.id.hidebuttons);
            answerStuffView = itemView.findViewById(R.id.ansstuff);
            addAnswerView = itemView.findViewById(R.id.addanswerview);
            publishAnswerButton = itemView.findViewById(R.id.publishanswer);
            commentsList = itemView.findViewById(R.id.comments);
            answerTimeText = itemView.findViewById(R.id.ans_time);
            hideAnswerText = itemView.findViewById(R.id.hideanswer);
            answerStatusIcon = itemView.findViewById(R.id.ansstatus);
            myAvatarImage = itemView.findViewById(R.id.img);
            answerAvatarImage = itemView.findViewById(R.id.imganswer);
        }
    }

    /**
     * Turns a stored timestamp into the day, the short month name, 12-hour time and an AM/PM
     * marker. Text that does not parse is returned as given. Both formats use the device's default
     * locale and time zone, so month names and the AM/PM marker follow the device language.
     */
    private String formatDate(String dateS){
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("dd MMM, hh:mm a");
        try {
            Date date = input.parse(dateS);
            return output.format(date);
        } catch (ParseException e) {
            return dateS;
        }

    }

    /**
     * Returns the index of the last row with this key, or -1. The scan runs from the end, so if
     * keys repeat the highest index wins.
     */
    public int isQnAPresentQ(String uniqueId){
        for(int n=qnAList.size()-1; n>=0; n--){
            QnAResponse qnAResponse = qnAList.get(n);
            if(qnAResponse.getUniqueKey().compareTo(uniqueId)==0){
                return n;
            }
        }
        return -1;
    }

    /**
     * Works like isQnAPresentQ, but the last row with the key counts only while its statusA is -1
     * or 0. A match with a higher statusA returns -1 at once, without checking earlier rows.
     */
    public int isQnAPresentA(String uniqueId){
        for(int n=qnAList.size()-1; n>=0; n--){
            QnAResponse qnAResponse = qnAList.get(n);
            if(qnAResponse.getUniqueKey().compareTo(uniqueId)==0){
                if(qnAResponse.getStatusA() == -1 || qnAResponse.getStatusA() == 0){
                    return n;
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Finds the last row whose key equals conversationUniqueKey. It returns that row's index
     * unless the row already holds a comment with uniqueKey. It returns -1 in that case or when no
     * row matches, so a non-negative result means the comment is new to that row.
     */
    public int isQnAPresentComment(String uniqueKey, String conversationUniqueKey){
        for(int n=qnAList.size()-1; n>=0; n--){
            QnAResponse qnAResponse = qnAList.get(n);
            if(qnAResponse.getUniqueKey().compareTo(conversationUniqueKey)==0){
                ArrayList<CommentModel> commentList = qnAResponse.getCommentList();
                for(int i=commentList.size()-1; i>=0; i--){
                    CommentModel commentModel = commentList.get(i);
                    if(commentModel.getUniqueKey().compareTo(uniqueKey)==0){
                        return -1;
                    }
                }
                return n;
            }
        }
        return -1;
    }

    /**
     * Appends the entry and notifies only the new last position, so existing rows are not rebound.
     */
    public void add(QnAResponse qnAResponse) {
        qnAList.add(qnAResponse);
        notifyItemInserted(qnAList.size() - 1);
    }

    /**
     * pos must be a valid index, such as one from isQnAPresentComment. The comment is appended to
     * the row's list, which is stored back, and notifyItemChanged rebinds the row with a new
     * comment adapter.
     */
    public void addComment(int pos, CommentModel commentModel){
        QnAResponse qnAResponse = qnAList.get(pos);
        ArrayList<CommentModel> commentList = qnAResponse.getCommentList();
        commentList.add(commentModel);
        qnAResponse.setCommentList(commentList);
        qnAList.set(pos, qnAResponse);
        notifyItemChanged(pos);
    }

    /**
     * Returns the last row's index only when the incoming statusQ is higher than the stored one,
     * so a status can only move forward. Example: stored 1 and incoming 3 gives the index; stored
     * 3 and incoming 2 gives -1.
     */
    public int isChangeInStatusQ(String uniqueId, int statusQ){
        for(int n=qnAList.size()-1; n>=0; n--){
            QnAResponse qnAResponse = qnAList.get(n);
            if(qnAResponse.getUniqueKey().compareTo(uniqueId)==0){
                if(qnAResponse.getStatusQ() < statusQ){
                    return n;
                }else{
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Same rule for statusA; since -1 is below 0 to 3, any of those values moves a row that is at
     * -1.
     */
    public int isChangeInStatusA(String uniqueId, int statusA){
        for(int n=qnAList.size()-1; n>=0; n--){
            QnAResponse qnAResponse = qnAList.get(n);
            if(qnAResponse.getUniqueKey().compareTo(uniqueId)==0){
                if(qnAResponse.getStatusA() < statusA){
                    return n;
                }else{
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * This callback and the other empty ones below take no action.
     */
    @Override
    public void nextMatchTime(JsonObject result) {

    }

    @Override
    public void updateMatchFinished(JsonObject input, JsonObject result) {
        // Acts only when the request's fields value is isBlocked. It stores the blocked state,
        // sets the activity's isBlocked to 1 and isChatInitiated to 0, which makes later answer
        // clicks be refused, and shows the blocked toast.
        MatchMigration matchMigration = new MatchMigration();
        if(input.get("fields").getAsString().equals("isBlocked")){
            matchMigration.updateIsBlocked(input);
            ConnectedQnAActivity.isBlocked = 1;
            ConnectedQnAActivity.isChatInitiated = 0;
            Config.toastShortMessage(context, "Either you or the other tried to exchange contact details. You are blocked. Kindly initiate chat to send message :)");
        }
    }

    @Override
    public void getSampleMatchesFinished() {

    }

    @Override
    public void getMatchesFinished(String heading, String description, String imageUrl, int isPush) {

    }

    @Override
    public void getAndStoreProfileOfMatchFinished(String heading, String description, String imageUrl, int isPush, int userId) {

    }
}
