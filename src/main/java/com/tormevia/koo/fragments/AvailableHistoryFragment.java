/*
 * Shows the user's match history as a four-column thumbnail grid and lets a dropdown narrow it by
 * status. initializeData loads the coin count and the history and builds the parallel thumbnail
 * and interest lists that AvailableHistoryAdapter draws. initializeForm then shows the full
 * history. Picking a dialog option calls applyFilter, which builds filtered copies of the three
 * lists and swaps in a new adapter. currentFilter tells HistoryClickListener which list a tapped
 * position indexes.
 */
package com.tormevia.koo.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormevia.koo.R;
import com.tormevia.koo.activities.HistoryMatchActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.adapters.AvailableHistoryAdapter;
import com.tormevia.koo.adapters.DialogueListAdapter;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.MatchModel;

import java.util.ArrayList;

public class AvailableHistoryFragment extends Fragment {
    /**
     * Static so that AvailableHistoryAdapter cells can attach it; only set when the history has
     * entries, and cleared when the view is destroyed.
     */
    public static View.OnClickListener onClickListener;
    private RecyclerView recyclerView;
    /**
     * applyFilter compares the chosen text with these entries by index, so index 0 must stay the
     * unfiltered option.
     */
    String[] filterOptions = {"ALL","LIKED","CONNECTED","PASSED","EXPIRED" };
    View dropdown;
    ArrayList<MatchModel> history = new ArrayList<>();
    ArrayList<MatchModel> filtered = new ArrayList<>();
    AppCompatTextView filterText;
    String currentFilter = "ALL";
    ArrayList<String> thumbnailUrls = new ArrayList<>();
    ArrayList<Integer> interestLevels = new ArrayList<>();
    ArrayList<String> filteredThumbnails = new ArrayList<>();
    ArrayList<Integer> filteredInterests = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_available_history, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        this.dropdown = view.findViewById(R.id.drop);
        this.filterText = view.findViewById(R.id.texter);
        LoggedInActivity.floatingActionButton.setVisibility(View.GONE);
        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);
        initializeData();
        initializeForm();
        final DialogueListAdapter dialogueAdapter = new DialogueListAdapter(getActivity(), filterOptions);
        dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setAdapter(dialogueAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        // applyFilter compares this text with filterOptions, so it has to match
                        // one of them exactly; any other text falls into the last branch.
                        String selected = dialogueAdapter.getItem(item);
                        filterText.setText(selected);
                        applyFilter(selected);
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        return view;
    }
    public void initializeData(){
        MatchMigration matchMigration = new MatchMigration();
        UserMigration userMigration = new UserMigration();
        LoggedInActivity.coinsLeft.setText( String.valueOf(userMigration.getCoinLeft()));
        history = matchMigration.getHistory();
        // The three lists stay parallel: index i of thumbnailUrls and interestLevels describes
        // history.get(i). A recreated view builds them again, so the old entries go first.
        thumbnailUrls.clear();
        interestLevels.clear();
        for(MatchModel element: history){
            thumbnailUrls.add(element.getThumbnailUrl());
            interestLevels.add(element.getIsInterested());
        }
    }
    public void initializeForm(){
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, OrientationHelper.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        // The grid starts on the full history, as the filter label does.
        currentFilter = filterOptions[0];
        // With an empty history neither an adapter nor the click listener is set, so the grid
        // stays empty.
        if(history.size() > 0) {
            onClickListener = new HistoryClickListener(getActivity());
            // The adapter gets only thumbnails and interest levels, not the matches themselves,
            // which is why the listener looks ids up in history or filtered.
            AvailableHistoryAdapter adapter = new AvailableHistoryAdapter(thumbnailUrls, interestLevels, getActivity());
            recyclerView.setAdapter(adapter);
        }
    }
    /**
     * Turns a tap into a match id. The cell's adapter position indexes history while ALL is
     * selected and filtered otherwise, which matches the list the current adapter was built from.
     * For example, take history ids 7, 9 and 12 with getIsInterested values 3, 1 and 3: CONNECTED
     * keeps ids 7 and 12, so tapping the second cell gives position 1 and sends 12 as "userId" to
     * HistoryMatchActivity.
     */
    private class HistoryClickListener implements View.OnClickListener{
        private final Context context;
        private HistoryClickListener(Context context){
            this.context = context;
        }
        @Override
        public void onClick(View view) {
            int position;
            int id;
            Intent intent;
            position = recyclerView.getChildAdapterPosition(view);
            if(currentFilter.compareTo(filterOptions[0]) == 0){
                id = history.get(position).getId();
            }
            else {
                id = filtered.get(position).getId();
            }
            intent = new Intent(context, HistoryMatchActivity.class );
            intent.putExtra("userId", id );
            getActivity().startActivity(intent);
        }
    }
    /**
     * Rebuilds the filtered lists from history and replaces the grid's adapter with one built over
     * them. New lists are made on each call, so lists handed to an earlier adapter are not
     * modified. For ALL, the three fields simply point at the unfiltered lists.
     */
    private void applyFilter(String filter){
        currentFilter = filter;
        filtered = new ArrayList<>();
        filteredThumbnails = new ArrayList<>();
        filteredInterests = new ArrayList<>();
        if(filter.compareTo(filterOptions[0]) == 0){
            filtered = history;
            filteredThumbnails = thumbnailUrls;
            filteredInterests = interestLevels;
        }
        else if(filter.compareTo(filterOptions[1]) == 0){
            for(MatchModel element: history){
                if(element.getIsInterested() == 2 || element.getIsInterested() == 4 || element.getIsInterested() == 5){
                    filtered.add(element);
                    filteredThumbnails.add(element.getThumbnailUrl());
                    filteredInterests.add(element.getIsInterested());
                }
            }
        }
        else if(filter.compareTo(filterOptions[2]) == 0){
            for(MatchModel element: history){
                if(element.getIsInterested() == 3 ){
                    filtered.add(element);
                    filteredThumbnails.add(element.getThumbnailUrl());
                    filteredInterests.add(element.getIsInterested());
                }
            }
        }
        else if(filter.compareTo(filterOptions[3]) == 0){
            for(MatchModel element: history){
                if(element.getIsInterested() == 1 ){
                    filtered.add(element);
                    filteredThumbnails.add(element.getThumbnailUrl());
                    filteredInterests.add(element.getIsInterested());
                }
            }
        }
        else {
            for(MatchModel element: history){
                if(element.getIsInterested() == 0 ){
                    filtered.add(element);
                    filteredThumbnails.add(element.getThumbnailUrl());
                    filteredInterests.add(element.getIsInterested());
                }
            }
        }
        // The adapter is replaced even when nothing matched, so an empty result clears the grid.
        // onClickListener is not touched here; it still holds the value initializeForm gave it.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, OrientationHelper.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        AvailableHistoryAdapter adapter = new AvailableHistoryAdapter(filteredThumbnails, filteredInterests, getActivity());
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static field so the inner-class listener, and through it this fragment, is
        // not held after the view is destroyed.
        onClickListener = null;
        Runtime.getRuntime().freeMemory();
    }
}
