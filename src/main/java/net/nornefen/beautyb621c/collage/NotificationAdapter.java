/*
 * List adapter that shows each notification map as a two-line row, its text over its CreatedOn
 * value. The list is kept by reference, so changes to it appear once the adapter is told that the
 * data changed.
 */
package net.nornefen.beautyb621c.collage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the notification list: the message text, with its date underneath. Each item is a map
 * with the keys Id, text and CreatedOn.
 */
public class NotificationAdapter extends BaseAdapter {
    private final Get_Notification activity;
    private final ArrayList<HashMap<String, String>> messages;

    public NotificationAdapter(Get_Notification activity, ArrayList<HashMap<String, String>> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an ID does not stay with its message when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses a recycled row when the list offers one; only otherwise is a new row inflated
        // from the platform's two-line layout.
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HashMap<String, String> message = messages.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(message.get("text"));
        ((TextView) row.findViewById(android.R.id.text2)).setText(message.get("CreatedOn"));
        return row;
    }
}
