/*
 * List adapter over a Playlist that setPlaylist can swap; each row is reused or inflated from the
 * given layout, then filled from the track at its position.
 */
package com.mivorio.dev137436.app254372;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A screen's track list: one row (the screen's row layout) a track, showing its title in
 * R.id.playlist_row_title and its description in R.id.playlist_row_description, the latter
 * hidden when empty.
 */
final class PlaylistAdapter extends BaseAdapter {

    private final Activity screen;
    private final int rowLayoutRes;
    private Playlist playlist;

    PlaylistAdapter(Activity screen, Playlist playlist, int rowLayoutRes) {
        this.screen = screen;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Makes the attached list view ask for its rows again with the new tracks.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no playlist the list shows no rows.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        // Delegates to Playlist.getItem, which returns null for a position outside the list.
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so a row's id changes when the tracks change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one; a new row is inflated without being
        // attached to parent, since the list attaches it.
        View row = convertView != null ? convertView : screen.getLayoutInflater().inflate(rowLayoutRes, parent, false);
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(R.id.playlist_row_title)).setText(item.getTitle());
        TextView description = (TextView) row.findViewById(R.id.playlist_row_description);
        description.setText(item.getDescription());
        // GONE rather than INVISIBLE, so a track without a description takes no space for it.
        description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
