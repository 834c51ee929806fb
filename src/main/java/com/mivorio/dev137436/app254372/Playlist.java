/*
 * Holds one screen's ordered tracks with the current position, playback order, repeat mode and
 * player state, and moves the position for Next, Previous and track end. moveToNext and
 * moveToPrevious both walk the list given by playingOrder, which is plain index order or a cached
 * shuffled order; RANDOM skips that list and picks directly. The object is written to a Parcel by
 * writeToParcel and rebuilt by the Parcel constructor, which must read the fields in the same
 * order.
 */
package com.mivorio.dev137436.app254372;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The track list of one screen, shared with AudioService and the screen's PlaylistManager. The id
 * is also the asset folder of the ASSET tracks. A current index of -1 means no track.
 */
public final class Playlist implements Parcelable {

    /**
     * Parcelable needs a public static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final PlaylistCreator CREATOR = new PlaylistCreator();

    final String id;
    final String activityClassName;
    final List<AudioItem> items;
    /**
     * -1, or any value outside the list, means no current track; getItem, getCurrentItem and
     * getUriAt then give null.
     */
    int currentIndex = -1;
    PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playerState = PlaybackState.Stopped;
    // Track indexes in shuffled order, made when first needed under SHUFFLE.
    private List<Integer> shuffleOrder;
    /**
     * One generator serves both shuffles and RANDOM picks.
     */
    private final Random random = new Random();

    Playlist(String id, String activityClassName, List<AudioItem> items) {
        this.id = id;
        this.activityClassName = activityClassName;
        this.items = items;
    }

    // Reads the fields in the order writeToParcel writes them.
    Playlist(Parcel source) {
        this(source.readString(), source.readString(), source.createTypedArrayList(AudioItem.CREATOR));
        currentIndex = source.readInt();
        // valueOf throws IllegalArgumentException if a stored name is not a constant of its enum.
        playbackOrder = PlaybackOrder.valueOf(source.readString());
        repeatMode = RepeatMode.valueOf(source.readString());
        playerState = PlaybackState.valueOf(source.readString());
    }

    /**
     * True when a track type in the arrays is a remote PLAYLIST with a file, that is, when the
     * list must be expanded off the main thread by the PlaylistManager.
     */
    static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        String[] files = resources.getStringArray(filesRes);
        // Stops at the shorter array, so extra entries in either one are ignored.
        for (int i = 0; i < types.length && i < files.length; i++) {
            // An empty file string does not count as a remote playlist.
            if (TrackType.parse(types[i]) == TrackType.PLAYLIST && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same playlist means same id and same owner screen; the tracks may differ after a refresh.
     */
    boolean matches(Playlist other) {
        // TextUtils.equals counts two nulls as equal, so two playlists without an id match when
        // their owners match.
        return other != null && TextUtils.equals(id, other.id)
                && TextUtils.equals(activityClassName, other.activityClassName);
    }

    /**
     * The screens call this before comparing playlists; there is nothing to prepare.
     */
    static void prepareComparison() {
    }

    String getId() {
        return id;
    }

    String getActivityClassName() {
        return activityClassName;
    }

    /**
     * The asset folder is the playlist id (e.g. "Radio29083/radio_playlist_254372_137436_29083").
     */
    String getFolder() {
        return id;
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    boolean isCurrentIndex(int index) {
        // The range check means -1 is never current, even while currentIndex holds -1.
        return index == currentIndex && isValidIndex(index);
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    String getUriAt(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Compares with AudioItem.isSameTrack, not by reference; the first match wins.
            if (AudioItem.isSameTrack(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // The first track with exactly this URI wins; -1 when none has it.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    PlaybackOrder getPlaybackOrder() {
        return playbackOrder;
    }

    void setPlaybackOrder(PlaybackOrder order) {
        playbackOrder = order;
        // Drops the cached shuffle, so the next SHUFFLE walk builds a fresh order that starts at
        // the current track.
        shuffleOrder = null;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlaybackState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlaybackState state) {
        playerState = state;
    }

    /**
     * ONE_TRACK holds the current track when it ends (AUTOMATIC) but not on the Next button.
     * Past the last track (in playing order) the index wraps under ALL_TRACKS, else becomes -1.
     * RANDOM picks any track and has no end.
     */
    void moveToNext(AdvanceMode mode) {
        // An empty list can have no current track, whatever the mode.
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            // Same track again.
        } else if (playbackOrder == PlaybackOrder.RANDOM) {
            // May pick the same track again, and never runs out.
            currentIndex = random.nextInt(items.size());
        } else {
            List<Integer> order = playingOrder();
            // indexOf gives -1 when there is no current track, so position 0 starts at the first
            // track in playing order. Example: order [0,1,2] with current 1 gives position 2, so
            // track 2 is next.
            int position = order.indexOf(currentIndex) + 1;
            if (position < order.size()) {
                currentIndex = order.get(position);
            } else if (repeatMode == RepeatMode.ALL_TRACKS) {
                // A new round, under SHUFFLE in a new order.
                shuffleOrder = null;
                // Cleared before playingOrder runs so a new shuffle does not put the finished
                // track first again; in sequence with three tracks and current 2, the next track
                // is 0.
                currentIndex = -1;
                currentIndex = playingOrder().get(0);
            } else {
                currentIndex = -1;
            }
        }
    }

    /**
     * Before the first track (in playing order) the index wraps to the last under ALL_TRACKS, else
     * stays on the first. With no current track it goes to the last.
     */
    void moveToPrevious() {
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (playbackOrder == PlaybackOrder.RANDOM) {
            currentIndex = random.nextInt(items.size());
        } else {
            List<Integer> order = playingOrder();
            // -1 means the current index is not in the order, for example when it is -1; at
            // position 0 without ALL_TRACKS nothing changes.
            int position = order.indexOf(currentIndex);
            if (position > 0) {
                currentIndex = order.get(position - 1);
            } else if (position == -1 || repeatMode == RepeatMode.ALL_TRACKS) {
                // Example: under SHUFFLE with order [2,0,1] and current 2, position is 0, so
                // ALL_TRACKS goes to track 1.
                currentIndex = order.get(order.size() - 1);
            }
        }
    }

    private List<Integer> playingOrder() {
        // The cache is reused only while its length still matches the list; after tracks are added
        // or removed a new shuffle is made.
        if (playbackOrder == PlaybackOrder.SHUFFLE && shuffleOrder != null && shuffleOrder.size() == items.size()) {
            return shuffleOrder;
        }
        // Plain order 0 to n-1 for SEQUENTIAL and RANDOM, and the starting point of a shuffle.
        List<Integer> order = new ArrayList<Integer>(items.size());
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        if (playbackOrder == PlaybackOrder.SHUFFLE) {
            Collections.shuffle(order, random);
            // The track playing when shuffle starts comes first, so every other track follows it.
            if (isValidIndex(currentIndex)) {
                Collections.swap(order, 0, order.indexOf(currentIndex));
            }
            // Only a shuffled order is cached; plain order is rebuilt on every call.
            shuffleOrder = order;
        }
        return order;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these in exactly this order; a change here needs the same
        // change there.
        dest.writeString(id);
        dest.writeString(activityClassName);
        dest.writeTypedList(items);
        dest.writeInt(currentIndex);
        // Enums are written by name() and read back with valueOf, so renaming a constant breaks
        // older parcels.
        dest.writeString(playbackOrder.name());
        dest.writeString(repeatMode.name());
        dest.writeString(playerState.name());
    }
}
