/*
 * Maps the running activity to a slot in the activity_classes and activity_titles resource arrays
 * and drives the ActionBarSherlock bar from that slot. indexOfCurrentActivity finds the slot,
 * titleAt and selectNavigationItem consume it, and setupNavigationList builds a list-mode spinner
 * over the titles. Both arrays must list the activities in the same order, since one index
 * addresses both. handleOptionsItem routes the About item and the home button, the latter through
 * a launcher intent built by reflection.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class ActionBarHelper {

    /**
     * Compares the context's class name with each entry prefixed by the package name: with package
     * a.b and entries {Main, List}, an activity of class a.b.List gives 1, and a class not in the
     * array gives -1.
     */
    static int indexOfCurrentActivity(Context context) {
        String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
        String test = context.getClass().getName();
        String prefix = context.getPackageName() + ".";
        int index = 0;
        for (String clazz : activityClasses) {
            String className = prefix + clazz;
            if (test.equals(className)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    static String titleAt(Context context, int index) {
        String[] activityTitles = context.getResources().getStringArray(R.array.activity_titles);
        // Out-of-range indexes, including the -1 from indexOfCurrentActivity, yield an empty title
        // instead of throwing.
        if (activityTitles != null && index >= 0 && index < activityTitles.length) {
            return activityTitles[index];
        }
        return "";
    }

    static String classNameFor(Context context, String activityName) {
        String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
        String className = "";
        String prefix = context.getPackageName() + ".";
        for (String clazz : activityClasses) {
            // Matching ignores case and the loop does not stop at a hit, so the last matching
            // entry wins; no match returns an empty string.
            if (activityName.equalsIgnoreCase(clazz)) {
                className = prefix + clazz;
            }
        }
        return className;
    }

    static void selectNavigationItem(ActionBar actionBar, int currentActivityIndex) {
        if (actionBar != null) actionBar.setSelectedNavigationItem(currentActivityIndex);
    }

    static void setBarTitle(ActionBar actionBar, String title) {
        if (actionBar != null) actionBar.setTitle(title);
    }

    static void configureHomeButton(ActionBar actionBar, boolean titleEnabled) {
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The last setDisplayHomeAsUpEnabled call decides, so the Up indicator ends up off
            // while the home icon stays clickable.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(titleEnabled);
        }
    }

    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.about:
            activity.showDialog(0);
            break;
        case android.R.id.home:
            // android.R.id.home is the Up arrow; it goes to the launcher activity unless that is the current one,
            // otherwise the item is left unhandled
            Intent launcher = launcherIntent(activity);
            if (launcher != null) {
                activity.startActivity(launcher);
                break;
            }
        default:
            handled = false;
        }
        return handled;
    }

    private static Intent launcherIntent(Context context) {
        Intent launcher = null;
        String packageName = context.getPackageName();
        String callerClassName = context.getClass().getName();
        String launcherClassName = context.getResources().getString(R.string.activity_launcher_name);
        // An empty activity_launcher_name turns the home route off, and null is returned.
        if (!launcherClassName.equals("")) {
            String launcherActivityName = packageName + "." + launcherClassName;

            try {
                Class<?> launcherClass = Class.forName(launcherActivityName);
                // The reflected class must be an Activity and must differ from the caller, so
                // pressing home on the launcher itself gets null and the item stays unhandled.
                if (Activity.class.isAssignableFrom(launcherClass)) {
                    if (!callerClassName.equals(launcherClass.getName())) {
                        launcher = new Intent(context, launcherClass);
                        // CLEAR_TOP brings an existing launcher instance in the task forward and
                        // finishes the activities above it, instead of stacking a new copy.
                        launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return launcher;
    }

    static void setupNavigationList(ActionBar actionBar, int toActivate) {
        // junit's Assert throws AssertionFailedError on a negative index, so callers must not pass
        // the -1 that indexOfCurrentActivity returns for an unknown activity.
        Assert.assertTrue(toActivate >= 0);
        if (actionBar != null) {
            Context context = actionBar.getThemedContext();
            ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(context,
                                                                              R.array.activity_titles,
                                                                              R.layout.sherlock_spinner_dropdown_item);

            list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(list, new ActivityNavigationCallback(context, toActivate, actionBar));
        }
    }
}
