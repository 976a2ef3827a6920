/*
 * A dialog that lists text choices. addItem appends a title and its callback to two parallel
 * lists. show builds a fresh ListView from them each time it is called.
 */
package com.zenvora.chat.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices; a tap closes it and runs the choice.
 */
public class CustomAlertDialog extends Dialog {

    public interface onSeparateItemClickListener {
        void onClick();
    }

    /**
     * Kept parallel with listeners: the same index in both lists describes one row.
     */
    private final List<String> titles = new ArrayList<>();

    private final List<onSeparateItemClickListener> listeners = new ArrayList<>();

    public CustomAlertDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    public void addItem(String title, onSeparateItemClickListener listener) {
        titles.add(title);
        listeners.add(listener);
    }

    public void clearData() {
        titles.clear();
        listeners.clear();
    }

    @Override
    public void show() {
        ListView listView = new ListView(getContext());
        // The titles are copied into the adapter, so items added while the dialog is open appear
        // only at the next show.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(titles)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The tapped row's position indexes listeners. This works because the rows were
                // built from titles in the same order.
                listeners.get(position).onClick();
            }
        });
        setContentView(listView);
        super.show();
    }
}
