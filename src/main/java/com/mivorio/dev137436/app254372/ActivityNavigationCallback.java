/*
 * Routes picks from the action bar's navigation list for one screen. Until the list reports this
 * screen's own index, any other pick is pushed back to that index. After that, a pick of another
 * item starts the activity whose class name is at that position in activity_classes, and then this
 * screen's item is selected again.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Opens the screen picked in the action bar's navigation list. The selections made while the
 * list is installed, and a pick of the current screen, open nothing.
 */
final class ActivityNavigationCallback implements ActionBar.OnNavigationListener {
    private final Context context;
    /**
     * This index is used both as the list position and as an index into R.array.activity_classes,
     * so the list and the array must keep screens in the same order.
     */
    private final int toActivate;
    private final ActionBar actionBar;
    private boolean settled = false;

    ActivityNavigationCallback(Context context, int toActivate, ActionBar actionBar) {
        this.context = context;
        this.toActivate = toActivate;
        this.actionBar = actionBar;
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        if (position == toActivate) {
            settled = true;
        } else if (!settled) {
            // Installing the list selects item 0 before onStart selects this screen.
            actionBar.setSelectedNavigationItem(toActivate);
        } else {
            String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
            // Array entries are class names relative to the app package; the package name and a
            // dot are put in front.
            Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + activityClasses[position]);
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // The reselect comes back as position == toActivate, so it opens nothing.
            actionBar.setSelectedNavigationItem(toActivate);
        }
        return true;
    }
}
