/*
 * Supplies the rows of one entry's comment list, each with the comment text and an avatar. The own
 * bitmap is used when the comment's userAId equals ConnectedQnAAdapter.MY_USER_ID, and the peer's
 * bitmap otherwise.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tormevia.koo.R;
import com.tormevia.koo.models.CommentModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ConnectedQnACommentAdapter extends ArrayAdapter<CommentModel> {
    private final Context context;
    private final ArrayList<CommentModel> comments;
    private final Bitmap myAvatar;
    private final Bitmap otherAvatar;

    public ConnectedQnACommentAdapter(Context context, ArrayList<CommentModel> comments, Bitmap myAvatar, Bitmap otherAvatar) {
        // A resource id of -1 is passed because getView inflates its own layout and never uses one
        // from the superclass.
        super(context, -1, comments);
        this.context = context;
        this.comments = comments;
        this.myAvatar = myAvatar;
        this.otherAvatar = otherAvatar;
    }


    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on each call and convertView is ignored, so no view state carries
        // over from one comment to the next.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.adapter_connected_qna_comment, parent, false);
        final CircleImageView avatarImage = rowView.findViewById(R.id.img);
        AppCompatTextView message = rowView.findViewById(R.id.message);
        if(comments.get(position).getUserAId() == ConnectedQnAAdapter.MY_USER_ID){
            avatarImage.setImageBitmap(myAvatar);
        } else {
            avatarImage.setImageBitmap(otherAvatar);
        }
        message.setText(comments.get(position).getComment());
        return rowView;
    }
}
