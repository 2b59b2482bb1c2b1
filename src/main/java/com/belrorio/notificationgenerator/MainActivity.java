/*
 * Shows every stored template in a ListView built in code, through an adapter that shares this
 * activity's TemplateDAO, and rereads the whole table whenever the app broadcasts a scheduling
 * status change. The DAO opened in onCreate serves the first load and every reload, and is closed
 * only in onDestroy, after the receiver that uses it is unregistered.
 */
package com.belrorio.notificationgenerator;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.belrorio.notificationgenerator.adapter.ListTemplatesAdapter;
import com.belrorio.notificationgenerator.dao.TemplateDAO;

/**
 * Lists the stored templates, and reloads them when a row's scheduling button changes one.
 */
public class MainActivity extends Activity {

    private TemplateDAO mTemplateDao;
    private ListTemplatesAdapter mAdapter;

    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads every row from the database rather than patching one item, so a changed
            // status also shows in the new row order.
            mAdapter.setItems(mTemplateDao.getAllTemplates());
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTemplateDao = new TemplateDAO(this);
        mAdapter = new ListTemplatesAdapter(this, mTemplateDao.getAllTemplates(), mTemplateDao);
        ListView listView = new ListView(this);
        listView.setAdapter(mAdapter);
        setContentView(listView);

        // Not exported, so only broadcasts sent from within the app reach it.
        ContextCompat.registerReceiver(this, mStatusReceiver,
                new IntentFilter("com.belrorio.notificationgenerator.SERVICE_STATUS_CHANGED"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // From Android 13 the alarms' notifications are shown only once the user allows them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first, so no broadcast can query the DAO after it is closed.
        unregisterReceiver(mStatusReceiver);
        mTemplateDao.close();
        super.onDestroy();
    }
}
