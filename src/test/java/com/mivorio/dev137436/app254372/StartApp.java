/*
 * Prints each row's dashboard_title text in list order and asserts nothing, so it fails only if
 * building the launcher or a row throws.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: opens the launcher and prints the screens it lists.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        DashboardActivity launcher = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = launcher.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for every index.
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dashboard_title);
            System.out.println(title.getText());
        }
    }
}
