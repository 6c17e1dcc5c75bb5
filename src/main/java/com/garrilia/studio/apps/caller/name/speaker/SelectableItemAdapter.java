package com.garrilia.studio.apps.caller.name.speaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garrilia.studio.apps.caller.name.speaker.contacts.CallerInfo;

import java.util.ArrayList;

/**
 * Shows GetContacts' entries, each with a check box bound to CallerInfo.isAnnounced. The list is
 * also kept in the static items field, which the Next button reads.
 */
public class SelectableItemAdapter extends ArrayAdapter<CallerInfo> {
    /**
     * The list of the most recently created adapter, empty until one is made. Check box taps
     * change its entries directly.
     */
    public static ArrayList<CallerInfo> items = new ArrayList<>();

    public SelectableItemAdapter(Context context, ArrayList<CallerInfo> list) {
        super(context, R.layout.item_selectable_contact, list);
        items = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_selectable_contact, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.item_name);
            holder.numberView = convertView.findViewById(R.id.item_number);
            holder.checkBox = convertView.findViewById(R.id.item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CallerInfo item = getItem(position);
        // Entries without a contact name show the number in the name line.
        holder.nameView.setText(item.getName() != null ? item.getName() : item.getNumber());
        holder.numberView.setText(item.getNumber());

        // A recycled row still has the listener of its previous entry, so it is removed before
        // setChecked; otherwise that entry would be changed too.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isAnnounced());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setAnnounced(isChecked);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView numberView;
        CheckBox checkBox;
    }
}
