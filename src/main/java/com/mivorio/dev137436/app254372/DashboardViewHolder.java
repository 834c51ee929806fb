/*
 * Child views of one dashboard row, looked up once and stored as the row tag.
 */
package com.mivorio.dev137436.app254372;

import android.widget.ImageView;
import android.widget.TextView;

final class DashboardViewHolder {
    TextView titleView = null;
    TextView subtitleView = null;
    ImageView thumbnailView = null;
    int position = 0;
}
