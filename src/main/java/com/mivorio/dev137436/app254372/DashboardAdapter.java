/*
 * List adapter for the dashboard rows: titles and subtitles come from resource arrays indexed by
 * position. Each row's thumbnail comes from the ThumbnailLoader cache or, when it is not cached,
 * from a request queued for the loader's worker thread. getView reuses rows through a
 * DashboardViewHolder stored as the row tag. The owner calls release when the list is done, and
 * refreshResources to hand the loader a new Resources.
 */
package com.mivorio.dev137436.app254372;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DashboardAdapter extends BaseAdapter {
    private final Context context;
    private String[] titles;
    private String[] subtitles;
    private TypedArray iconArray;

    protected final LayoutInflater inflater;
    protected int rowLayoutId;
    protected int thumbnailViewId;
    protected int titleViewId;
    protected int subtitleViewId;

    private ThumbnailLoader thumbnailLoader = null;
    private Bitmap placeholder = null;
    private int accentColor;

    public DashboardAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rowLayoutId = R.layout.mivorio_dashboard_list_row_text_only;
        this.thumbnailViewId = R.id.dashboard_thumbnail;
        this.titleViewId = R.id.dashboard_title;
        this.subtitleViewId = R.id.dashboard_subtitle;

        {
            Resources resources = this.context.getResources();
            if (resources != null) {
                titles = resources.getStringArray(R.array.activity_titles);
                subtitles = resources.getStringArray(R.array.activity_subtitles);
                thumbnailLoader = new ThumbnailLoader(new ImageFetcher(context), context);
                try {
                    // The return inside try skips the fallback below, so only a missing Resources
                    // or a missing secondary_color leaves accentColor at the hard-coded default.
                    accentColor = resources.getColor(R.color.secondary_color);
                    return;
                } catch (Resources.NotFoundException e) {
                    // ignore
                }
            }
        }
        accentColor = 0xFF0084C1;
    }

    /**
     * Recycles the icon TypedArray if one was obtained, and calls release on the thumbnail loader.
     */
    public final void release() {
        if (iconArray != null) {
            iconArray.recycle();
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
        }
    }

    public final void refreshResources(Context context) {
        if (context != null && thumbnailLoader != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                thumbnailLoader.updateResources(resources);
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and the rows come from fixed resource arrays, so an id keeps meaning
        // the same row.
        return true;
    }

    @Override
    public int getCount() {
        // The subtitles array is indexed with the same positions, so it needs at least as many
        // entries as titles.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View view = row;
        if (view == null) {
            //This is the first time the row is displayed
            view = inflater.inflate(rowLayoutId, parent, false);
            if (view != null) {
                DashboardViewHolder viewHolder = new DashboardViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(titleViewId);
                viewHolder.subtitleView = (TextView) view.findViewById(subtitleViewId);
                viewHolder.thumbnailView = (ImageView) view.findViewById(thumbnailViewId);
                view.setTag(viewHolder);
            }
        }

        if (view != null) {
            DashboardViewHolder viewHolder = (DashboardViewHolder) view.getTag();
            if (viewHolder != null) {
                if (viewHolder.thumbnailView != null) {
                    final ImageView targetView = viewHolder.thumbnailView;
                    ThumbnailTarget thumbTarget = new ThumbnailTarget(targetView, position);
                    // The thumbnail view is tagged with the position it waits for, and the tag is
                    // cleared once a cached drawable is set; a recycled row is retagged with its
                    // new position.
                    targetView.setTag(position);
                    Drawable result = null;
                    if (thumbnailLoader.cache.contains(position)) {
                        result = thumbnailLoader.cache.get(position);
                    }
                    // Not cached yet: queue a request and make sure the loader thread runs
                    if (result == null) {
                        ThumbnailRequest request = new ThumbnailRequest(thumbnailLoader, (byte) 0);
                        request.position = position;
                        request.target = thumbTarget;
                        thumbnailLoader.queue.add(request);
                        // A Thread can be started only once, so a NEW worker is started and a
                        // TERMINATED one is replaced by a fresh thread on the same task; a live
                        // worker is left as it is.
                        if (thumbnailLoader.worker.getState() == Thread.State.NEW) {
                            thumbnailLoader.worker.start();
                        } else if (thumbnailLoader.worker.getState() == Thread.State.TERMINATED) {
                            thumbnailLoader.worker = new Thread(thumbnailLoader.workerTask);
                            thumbnailLoader.worker.start();
                        }
                    }
                    if (result != null) {
                        viewHolder.thumbnailView.setImageDrawable(result);
                        viewHolder.thumbnailView.setTag(null);
                    } else {
                        // A null bitmap clears any image left from the row's previous position
                        // while no cached drawable exists.
                        viewHolder.thumbnailView.setImageBitmap(null);
                    }
                }
                if (viewHolder.subtitleView != null) {
                    final String subtitle = subtitles[position];
                    viewHolder.subtitleView.setText(subtitle);
                    // An empty subtitle hides the view with GONE so it takes no space; visibility
                    // is set again each time because the row may be reused.
                    if (subtitle.equals("")) {
                        viewHolder.subtitleView.setVisibility(View.GONE);
                    } else {
                        viewHolder.subtitleView.setVisibility(View.VISIBLE);
                    }
                }
                if (viewHolder.titleView != null) {
                    viewHolder.titleView.setText(titles[position]);
                }
            }
        }
        return view;
    }
}
