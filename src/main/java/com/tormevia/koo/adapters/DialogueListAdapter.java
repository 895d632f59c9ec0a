/*
 * Shows an array of strings as a dialogue list, one row per string, with the text placed in
 * data_text.
 */
package com.tormevia.koo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevia.koo.R;

public class DialogueListAdapter extends ArrayAdapter<String> {
    private final Activity activity;
    private final String[] items;
    public DialogueListAdapter(Activity activity, String[] items) {
        super(activity, R.layout.adapter_dialogue_list, items);
        this.activity = activity;
        this.items = items;
    }
    @Override
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent and with convertView unused, so each call builds a new row.
        View rowView=inflater.inflate(R.layout.adapter_dialogue_list, null,true);
        TextView textField = rowView.findViewById(R.id.data_text);
        textField.setText(items[position]);
        return rowView;
    }
}
