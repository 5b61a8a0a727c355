/*
 * Shows a popup dialog that lists the entries of a PKNotifyData through a PkNotifyAdapter and
 * closes when the confirm text is tapped. The data is kept from the constructor and is only turned
 * into list rows once onCreate builds the views.
 */
package com.netease.hearthstoneapp.notice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.pk.pkDataHelper.PkNotifyAdapter;
import com.netease.hearthstoneapp.pknotify.bean.PKNotifyData;

public class PkNotifyDialog extends Dialog implements View.OnClickListener {
    public PkNotifyDialog(Context context, PKNotifyData data) {
        super(context, R.style.popDialogTheme);
        this.context = context;
        this.data = data;
    }

    private Context context;
    private PKNotifyData data;
    private PkNotifyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pk_notify);
        // Clears the window background so only the pk_notify layout draws the popup.
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        initViews();
    }

    private void initViews() {
        TextView sure = (TextView) findViewById(R.id.pknotify_sure);
        ListView list = (ListView) findViewById(R.id.pknotify_list);
        sure.setOnClickListener(this);
        // data must be non-null by onCreate, because getData() is called on it directly.
        adapter = new PkNotifyAdapter(data.getData(), this.getContext());
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

}
