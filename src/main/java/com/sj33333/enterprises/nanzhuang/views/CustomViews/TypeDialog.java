/*
 * Fills a list from the given adapter. A tap reads the row's item as a number and passes it to
 * whichever of the two check screens opened the dialog.
 */
package com.sj33333.enterprises.nanzhuang.views.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sj33333.enterprises.nanzhuang.R;
import com.sj33333.enterprises.nanzhuang.activity.ESPCheckActivity;
import com.sj33333.enterprises.nanzhuang.activity.EspCorpCircleActivity;
import com.sj33333.enterprises.nanzhuang.adapters.ESPCheckTypeAdapter;

/**
 * Lists the types of the adapter. A tap hands the row's key, as a number, to the host screen's
 * setTypeID and closes the list.
 */
public class TypeDialog extends Dialog {
    private final Context context;
    private final ESPCheckTypeAdapter adapter;

    public TypeDialog(Context context, ESPCheckTypeAdapter adapter) {
        // The theme is fixed here, while the other dialogs take theirs from the caller.
        super(context, R.style.customdialog);
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_type);
        ListView list = (ListView) findViewById(R.id.lv_type);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item must be a String holding a whole number; anything else throws
                // here, before the dialog closes.
                int key = Integer.parseInt((String) adapter.getItem(position));
                // Any other host gets nothing, but the tap still closes the dialog.
                if (context instanceof ESPCheckActivity) {
                    ((ESPCheckActivity) context).setTypeID(key);
                } else if (context instanceof EspCorpCircleActivity) {
                    ((EspCorpCircleActivity) context).setTypeID(key);
                }
                dismiss();
            }
        });
    }
}
