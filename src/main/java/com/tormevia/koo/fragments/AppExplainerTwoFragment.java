/*
 * Shows the second app explainer page, a fragment that inflates fragment_app_explainer_two and
 * adds nothing to it.
 */
package com.tormevia.koo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormevia.koo.R;

public class AppExplainerTwoFragment extends Fragment {
    private static AppExplainerTwoFragment instance = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_explainer_two, container, false);
        return view;
    }
    /**
     * Lazily creates a single shared fragment. The msg of the first call is saved as the "msg"
     * argument, and every later call returns that fragment unchanged, whatever msg it passes.
     */
    public static AppExplainerTwoFragment newInstance(String msg){
        if( instance == null ){
            instance = new AppExplainerTwoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg );
            instance.setArguments(bundle);
            return instance;
        }
        else {
            return instance;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Runtime.getRuntime().freeMemory();
    }
}
