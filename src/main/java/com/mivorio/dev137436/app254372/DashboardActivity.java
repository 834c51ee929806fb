/*
 * An ActionBarSherlock list screen. A DashboardAdapter fills the rows, and a tap launches the
 * class named at the same index of activity_classes inside this app's package. Menu handling is
 * delegated to ActionBarHelper, and dialog 0 comes from AboutDialogFactory. The adapter is
 * released in onDestroy, before the superclass tears the activity down.
 */
package com.mivorio.dev137436.app254372;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The start screen: lists every screen of activity_classes and opens the one tapped.
 */
public class DashboardActivity extends SherlockListActivity {
    private DashboardAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DashboardAdapter(this);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The tapped position indexes activity_classes directly, so the list rows and the array
        // entries must stay in the same order.
        String[] activityClasses = getResources().getStringArray(R.array.activity_classes);
        // For example, an entry "Radio29086" starts getPackageName() + ".Radio29086", resolved
        // inside this app.
        startActivity(new Intent().setClassName(this, getPackageName() + "." + activityClasses[position]));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActionBarHelper gets the first chance at the item; only when it returns false does the
        // Sherlock default handle it.
        return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return id == 0 ? AboutDialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        adapter.release();
        super.onDestroy();
    }
}
