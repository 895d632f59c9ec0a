/*
 * Shows two four-column grids of the user's connected matches, one for Q&A and one for chat, and
 * opens the matching activity when a cell is tapped. onCreateView finds both lists and adjusts the
 * shared LoggedInActivity controls. It then loads the coin count and both match lists through the
 * migration classes, and only after that builds the grids, because initializeForm decides from the
 * lists' sizes. Taps come back through ItemClickListener, whose type selects the list and the
 * activity.
 */
package com.tormevia.koo.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormevia.koo.R;
import com.tormevia.koo.activities.ConnectedChatActivity;
import com.tormevia.koo.activities.ConnectedQnAActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.adapters.AvailableConnectedAdapter;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.MatchModel;

import java.util.ArrayList;

public class AvailableConnectedFragment extends Fragment {
    /**
     * Static so that AvailableConnectedAdapter cells can attach them; each is only set when its
     * list has entries, and both are cleared when the view is destroyed.
     */
    public static View.OnClickListener onClickListenerChat;
    public static View.OnClickListener onClickListenerQnA;
    private RecyclerView qnaList;
    private RecyclerView chatList;
    ArrayList<MatchModel> connectedQnA = new ArrayList<>();
    ArrayList<MatchModel> connectedChat = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_available_connected, container, false);
        qnaList = view.findViewById(R.id.qna);
        chatList = view.findViewById(R.id.chats);
        // Both controls are static fields of LoggedInActivity, so that activity must have set them
        // before this view is created.
        LoggedInActivity.floatingActionButton.setVisibility(View.GONE);
        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);
        initializeData();
        initializeForm();
        return view;
    }
    public void initializeData(){
        MatchMigration matchMigration = new MatchMigration();
        UserMigration userMigration = new UserMigration();
        LoggedInActivity.coinsLeft.setText( String.valueOf(userMigration.getCoinLeft()));
        connectedQnA = matchMigration.getConnectedQnA();
        connectedChat = matchMigration.getConnectedChat();
    }
    public void initializeForm(){
        qnaList.setLayoutManager(new StaggeredGridLayoutManager(4, OrientationHelper.VERTICAL));
        qnaList.setItemAnimator(new DefaultItemAnimator());
        qnaList.setNestedScrollingEnabled(false);
        // An empty list leaves the grid with no adapter, and the static listener keeps whatever
        // value it had until onDestroyView sets it to null.
        if(connectedQnA.size() > 0) {
            onClickListenerQnA = new ItemClickListener(getActivity(), 0 );
            AvailableConnectedAdapter adapter = new AvailableConnectedAdapter(connectedQnA, 0, getActivity());
            qnaList.setAdapter(adapter);
        }

        chatList.setLayoutManager(new StaggeredGridLayoutManager(4, OrientationHelper.VERTICAL));
        chatList.setItemAnimator(new DefaultItemAnimator());
        chatList.setNestedScrollingEnabled(false);
        if(connectedChat.size() > 0) {
            onClickListenerChat = new ItemClickListener( getActivity(), 1 );
            AvailableConnectedAdapter adapter = new AvailableConnectedAdapter(connectedChat, 1, getActivity());
            chatList.setAdapter(adapter);
        }
    }
    /**
     * Maps a tapped cell back to its match. The RecyclerView gives the cell's adapter position,
     * which indexes the same list the adapter was built from, and that match's id goes to the next
     * activity as the "userId" extra. Type 0 uses the Q&A grid and ConnectedQnAActivity, and any
     * other type uses the chat grid and ConnectedChatActivity. For example, tapping the third chat
     * cell gives position 2, so connectedChat.get(2).getId() is sent.
     */
    private class ItemClickListener implements View.OnClickListener{
        private final Context context;
        private final int type;
        private ItemClickListener(Context context, int type){
            this.context = context;
            this.type = type;
        }
        @Override
        public void onClick(View view) {
            int position;
            int id;
            Intent intent;
            switch (type){
                case 0 : position = qnaList.getChildAdapterPosition(view);
                    id = connectedQnA.get(position).getId();
                    intent = new Intent(context, ConnectedQnAActivity.class );
                    intent.putExtra("userId", id );
                    getActivity().startActivity(intent);
                    break;
                default: position = chatList.getChildAdapterPosition(view);
                    id = connectedChat.get(position).getId();
                    intent = new Intent(context, ConnectedChatActivity.class );
                    intent.putExtra("userId", id );
                    getActivity().startActivity(intent);
                    break;
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each ItemClickListener is an inner class that reaches the grids and lists through this
        // fragment, so setting the static fields to null stops them holding the fragment after its
        // view is gone.
        onClickListenerQnA = null;
        onClickListenerChat = null;
        Runtime.getRuntime().freeMemory();
    }
}
