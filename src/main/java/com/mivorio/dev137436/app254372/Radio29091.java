/*
 * Runs a list screen for one bundled playlist: it builds the playlist from resources or asks a
 * playlist manager service to load or expand it, shows it in a ListView, and sends play, pause,
 * stop, skip, shuffle and repeat requests to a bound AudioService as start intents. onStart binds
 * the audio and cache services and registers three receivers that write back into this activity's
 * package-visible fields, and onStop unbinds and unregisters them, so service-driven UI updates
 * happen only between those two calls. Results from the playlist manager arrive by broadcast, and
 * meanwhile the action-bar refresh item shows progress. A context menu sets sounds, shares, loads
 * track info into a dialog and manages cached downloads. Scroll position, player state and dialog
 * contents survive restarts through preferences and the saved-instance bundle.
 */
package com.mivorio.dev137436.app254372;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio29091 extends SherlockListActivity implements View.OnClickListener
{

   /**
    * Dialog ids for showDialog: onCreateDialog builds the dialog for each id and onPrepareDialog
    * fills it or starts its loading work.
    */
   private static final int DLG_ABOUT = 0;
   private static final int DLG_TRACKINFO = 2;
   private static final int DLG_GETTING_TRACKINFO = 3;

   /**
    * -1 means not yet resolved. onCreate fills it from ActionBarHelper, and it then drives the
    * navigation selection and the fallback share title.
    */
   int themeId = -1;
   /**
    * The playlist this screen shows. Controls act on the service only when matches() says the
    * service holds an equal playlist.
    */
   Playlist playlist;
   private PlaybackMode playerMode = PlaybackMode.STREAM;
   private Toast toast = null;
   /**
    * Cleared in onStop, together with unbinding both services. While it is false, playTrackAt
    * binds again instead of refreshing the UI.
    */
   boolean serviceBound = false;
   /**
    * Blocks onStart from issuing a second bind while one is in flight. onStop resets it only when
    * serviceBound is true.
    */
   private boolean bindingPending = false;
   /**
    * The ringtone, notification and alarm context items start disabled, and onCreateContextMenu
    * adds each one only when its flag is set.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   /**
    * When false, onCreateOptionsMenu removes the share action from the action bar.
    */
   private boolean shareVisible = false;
   boolean ready = false;

   private final Handler handler = new Handler();

   /**
    * The track-info dialog's contents and state, written to the saved-instance bundle and read
    * back in onCreate, so an open dialog survives recreation.
    */
   boolean showingTrackInfo;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   int trackInfoScrollY;
   AudioItem trackInfoItem;
   /**
    * The running track-info load. onDestroy cancels it, and the IOException path in
    * onPrepareDialog clears it.
    */
   Cancelable loadTask;

   private ServiceConnection audioServiceConnection = new RadioServiceConnectionAlt(this);
   private ServiceConnection playlistServiceConnection = new Radio29091CacheServiceConnection(this);

   AudioService audioService;
   private TextView trackTitleView;
   private ImageView albumArtView;
   /**
    * Added to adapter positions to get playlist indices. It is never assigned in this class, so it
    * stays 0 and the two numberings are equal.
    */
   private int listOffset;
   private boolean playlistExpandable;
   /**
    * Set in onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean configChanging;
   /**
    * The list scroll state restored from the bundle, applied once in onResume and then cleared.
    */
   private Parcelable listState;

   /**
    * The action-bar refresh item. It is null until onCreateOptionsMenu runs, or when the refresh
    * action is not needed.
    */
   private MenuItem refreshItem;
   /**
    * A spinner request made while refreshItem was null, applied later by onCreateOptionsMenu.
    */
   private boolean refreshInProgress;
   private boolean needRefreshAction;
   /**
    * The last text passed to setTrackTitle. The receivers compare it with no_track, and it is
    * saved so the title returns after recreation.
    */
   String statusText;
   private View trackInfoView;

   /**
    * Looked up lazily and cleared in onStop, so each user must null-check it or, as the Stopped
    * handler does, look it up again.
    */
   SeekBar seekBar;
   TextView timeCurrentView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   private Radio29091$AudioServiceReceiver audioServiceReceiver;
   private Radio29091$SetRingtoneReceiver ringtoneReceiver;
   private Radio29091$PlaylistManagerReceiver playlistManagerReceiver;

   private Radio29091CacheSyncTask expandTask;
   boolean cacheAvailable;
   /**
    * Null while the cache service is not bound. The download and delete context actions then fall
    * back to start intents to AudioCacheService.
    */
   AudioCacheService audioCache;

   TrackInfoTask trackInfoTask;

   /**
    * Runs only while playback is paused: the Paused paths start it and the other state handlers
    * stop it.
    */
   RepeatingTask progressTimer = new RepeatingTask(new ToggleIndicatorRunnableAlt(this));
   /**
    * Posted by refreshPlaybackUi 1000 ms ahead while the service is playing.
    */
   Runnable progressRunnable = new ProgressUpdateRunnableAlt(this);

   /**
    * Builds the share text for one item as "title (artist, album, year)", skipping empty parts,
    * then appends the item's URI when it is shareable. For example, title "Song", no artist, album
    * "A" and year "1999" give "Song (A, 1999)". An item with no title falls back to its URI alone.
    */
   private String describeTrack(AudioItem audioItem)
   {
      String describedTrack = "";
      if (audioItem != null)
      {
         String trackTitle = audioItem.getTitle();
         if (trackTitle != null && trackTitle.length() > 0)
         {
            String artist = audioItem.getArtist();
            String album = audioItem.getAlbum();
            String year = audioItem.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // The parenthesis is added only when at least one of the three parts is present, so a
            // bare title gets no empty "()".
            if (hasArtist || hasAlbum || hasYear)
            {
               trackTitle += " (";
               if (hasArtist)
               {
                  trackTitle += artist;
                  if (hasAlbum)
                  {
                     trackTitle += ", " + album;
                  }
                  if (hasYear)
                  {
                     trackTitle += ", " + year;
                  }
               }
               else if (hasAlbum)
               {
                  trackTitle += album;
                  if (hasYear)
                  {
                     trackTitle += ", " + year;
                  }
               }
               else if (hasYear)
               {
                  trackTitle += year;
               }
               trackTitle += ")";
            }
            describedTrack = trackTitle;
            // The URI is appended only in the titled branch, and the untitled branch already uses
            // the URI alone.
            if (audioItem.hasShareableUri())
            {
               if (describedTrack.length() > 0)
               {
                  describedTrack += " ";
               }
               describedTrack += audioItem.getUri();
            }
         }
         else
         {
            String uri = audioItem.getUri();
            if (uri != null && uri.length() > 0)
            {
               describedTrack = audioItem.getUri();
            }
         }
      }

      // A null item, or one with neither title nor URI, still yields the formatted string with an
      // empty argument rather than an empty result.
      return getString(R.string.listening_to, describedTrack);
   }

   /**
    * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
    * item is not a live stream, and, for the ringtone type only, that the device has telephony. It
    * then hands the item, its folder and the sound type to SetRingtoneService. Each failed check
    * shows its own toast.
    */
   private void setAsSound(int index, int soundType)
   {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         if (playlist != null)
         {
            AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
            if (audioItem != null)
            {
               if (audioItem.getStreamType().isLiveStream())
               {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, Radio29091.this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
               }
               else
               {
                  TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                  // A missing TelephonyManager counts as having telephony. Only a device whose
                  // phone type is NONE is refused, and only for ringtones.
                  boolean hasTelephony = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                  if (hasTelephony || soundType != RingtoneManager.TYPE_RINGTONE)
                  {
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM", audioItem);
                     intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     intent.putExtra("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE", soundType);
                     startService(intent);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, Radio29091.this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds.
    * The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
    */
   private void loadPlaylistWithMaxAge(long maxAge)
   {
      Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.action.LOAD", null, this, Radio29091_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29091_playlist.json");
      intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(intent);
   }

   void updateListAdapter(ListView listView)
   {
      if (listView != null)
      {
         // The adapter is created on the first call and only given the new playlist afterwards, so
         // the list keeps its adapter across reloads. The cast assumes the adapter was set here.
         if (getListAdapter() == null)
         {
            final ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio29091);
            setListAdapter(adapter);
         }
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null)
            {
               adapter.setPlaylist(playlist);
            }
         }

         final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null)
         {
            // Restores the scroll position that savePlaylistState stored, which is how the list
            // returns to the same row after a refresh or reload.
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }
      }
   }

   /**
    * Applies the order to the local playlist and to the service's playlist, which may be the same
    * object, then persists its name under PLAYLIST_MODE. A null or empty message skips the toast,
    * as the options-menu shuffle items use.
    */
   private void applyShuffleMode(PlaybackOrder playbackOrder, String message)
   {
      if (playlist != null)
      {
         playlist.setPlaybackOrder(playbackOrder);
      }
      Playlist serviceListPlaylist = audioService != null ? audioService.getPlaylist() : null;
      if (serviceListPlaylist != null)
      {
         serviceListPlaylist.setPlaybackOrder(playbackOrder);
      }
      final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString("PLAYLIST_MODE", playbackOrder.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }

   /**
    * Sets the repeat mode on the service and the local playlist, then persists it under
    * REPEAT_MODE in the same preferences file as the shuffle order.
    */
   private void applyRepeatMode(RepeatMode repeatMode, String message)
   {
      if (audioService != null)
      {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null)
      {
         playlist.setRepeatMode(repeatMode);
      }
      final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app254372.AudioActivity", MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }

   /**
    * One Toast is reused, so a rapid series of shuffle or repeat taps replaces the visible text
    * instead of queueing a toast per tap.
    */
   private void showToast(String message)
   {
      if (message != null && message.length() > 0)
      {
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null)
         {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * The pause button shows only when the caller reports media activity and the service holds this
    * screen's playlist. Otherwise the play button shows, so controls for another playlist never
    * show as playing.
    */
   void updatePlayPauseButtons(boolean media)
   {
      boolean visible = media && isPlayingPlaylist();
      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null)
      {
         playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
      }
      if (pauseButton == null)
      {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
   }

   // True when the cache service has a local file for the given uri.
   boolean isTrackCached(String uri)
   {
      // Also false while the cache service is unbound or the URI is null or empty, so no file path
      // is built in those cases.
      return audioCache != null && uri != null && uri.length() > 0 && new File(audioCache.getFilePath(uri)).exists();
   }

   /**
    * Starts playback of one row. It moves the playlist's current index, gives the service the
    * playlist, turns auto-resume off and sends the play action with TRACK_INDEX.
    */
   private void playTrackAt(int position)
   {
      if (playlist != null)
      {
         playlist.setCurrentIndex(position);
      }
      // The adapter and the playlist are indexed alike, so this requires an adapter to be set. A
      // null item means the play request is skipped.
      AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
      if (audioItem != null && audioService != null)
      {
         audioService.setPlaylist(playlist);
         audioService.updatePlaylist();
         audioService.setAutoResume(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", position);
         startService(intent);
         // Dropping the cached title view makes refreshPlaybackUi, which sets the title only when
         // this reference is null, load the new track's title.
         trackTitleView = null;
         // Binding here also sets bindingPending, so onStart does not bind a second time before
         // the connection arrives.
         if (!serviceBound)
         {
            bindingPending = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
         }
         else
         {
            refreshPlaybackUi();
         }
      }
   }

   // Hands a reloaded playlist to the service, keeping the service's current track where possible.
   void syncServicePlaylist(Playlist newPlaylist)
   {
      if (audioService != null && newPlaylist != null)
      {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null)
         {
            Playlist.prepareComparison();
            // When the service holds this screen's own playlist object, the new list keeps the
            // current index it was given; only a different service playlist needs the index
            // recovery below.
            if (servicePlaylist != playlist)
            {
               // A service playlist that does not match the new one belongs to other content, and
               // it is left untouched.
               if (!servicePlaylist.matches(newPlaylist))
               {
                  return;
               }
               int index = servicePlaylist.getCurrentIndex();
               // Re-finds the playing track when the service's index no longer points at it: first
               // by item, then by URI. For example, if the track moved from position 3 to 5 in the
               // reloaded list, indexOf returns 5.
               if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem()))
               {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null)
                  {
                     index = newPlaylist.indexOf(currentItem);
                     if (index == -1)
                     {
                        index = newPlaylist.indexOfUri(currentItem.getUri());
                     }
                  }
                  else
                  {
                     index = -1;
                  }
               }
               // Only a valid index is applied. Otherwise the new playlist keeps its own current
               // index.
               if (newPlaylist.isValidIndex(index))
               {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // Copies the service's playback state so the rows of the new list show the same
            // playing or paused marker.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.updatePlaylist();
      }
   }

   void setCurrentTimeText(String text)
   {
      if (timeCurrentView == null)
      {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }
      if (timeCurrentView != null)
      {
         timeCurrentView.setText(text);
      }
   }

   /**
    * Returns the display name used in the set-sound toasts. Any value other than the three
    * RingtoneManager types throws IllegalArgumentException.
    */
   private String getSoundTypeName(int soundType)
   {
      String soundTypeName = null;
      switch (soundType)
      {
         case RingtoneManager.TYPE_ALARM:
            soundTypeName = getString(R.string.alarm_sound);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            soundTypeName = getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_RINGTONE:
            soundTypeName = getString(R.string.ringtone);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
      }
      return soundTypeName;
   }

   void setTrackTitle(String trackTitle)
   {
      // statusText is updated even when the view cannot be found, so the saved-instance state
      // still keeps the latest title.
      statusText = trackTitle;
      if (trackTitleView == null)
      {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null)
      {
         trackTitleView.setText(trackTitle);
      }
   }

   /**
    * Asks the playlist manager to rebuild the playlist from the resource arrays, using this
    * template for path, repeat off, current shuffle order and owner. It also asks the manager to
    * save after expanding. The result arrives as PLAYLIST_EXPANDED or ERROR, and the refresh
    * spinner shows meanwhile.
    */
   final void expandPlaylist()
   {
      final Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.action.EXPAND", null, this, Radio29091_PlaylistManager.class);
      Playlist playlist = new PlaylistBuilder(this)
              .setPath("Radio29091/radio_playlist_254372_137436_29091")
              .setExpandMode(ExpandMode.AUTOMATIC)
              .setPlaybackOrder(getShuffleMode())
              .setRepeatMode(RepeatMode.OFF)
              .setOwnerClassName(this.getClass().getName())
              .build();
      if (playlist != null)
      {
         intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
         intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILES_RES_ID", R.array.Radio29091_track_files);
         intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio29091_track_titles);
         intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio29091_track_descriptions);
         intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio29091_track_types);
         intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29091_playlist.json");
         intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showRefreshProgress();
      }
      else
      {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.updateListAdapter(getListView());
      }
   }

   /**
    * Resolves the shuffle order by priority: the local playlist first, then the service, then
    * SEQUENTIAL when neither exists.
    */
   final PlaybackOrder getShuffleMode()
   {
      PlaybackOrder shuffleMode = null;
      if (shuffleMode == null)
      {
         if (playlist != null)
         {
            shuffleMode = playlist.getPlaybackOrder();
         }
         else if (audioService != null)
         {
            shuffleMode = audioService.getPlaybackOrder();
         }
         else
         {
            shuffleMode = PlaybackOrder.SEQUENTIAL;
         }
      }
      return shuffleMode;
   }

   private void savePlaylistState()
   {
      // Saves the first visible row and its pixel offset. For example, row 12 scrolled up by 30 px
      // stores listIndex 12 and listTop -30, which updateListAdapter later passes to
      // setSelectionFromTop.
      int strIndex = getListView().getFirstVisiblePosition();
      View childView = getListView().getChildAt(0);
      int top = childView == null ? 0 : childView.getTop();
      final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putInt("listIndex", strIndex);
            editor.putInt("listTop", top);
            if (playlist != null)
            {
               // Player state and current track are written only when a playlist exists, and the
               // earlier values are kept otherwise.
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * The gate used by the receivers and the skip controls: true only when both the service and the
    * playlist exist and the service's playlist matches this one.
    */
   final boolean isPlayingPlaylist()
   {
      return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
   }

   /**
    * Prefers the service's now-playing text, leaving out the no_track placeholder, plus the
    * playing item's shareable URI. Without a current service track it describes the playlist's
    * current item. If both give nothing, it shares the screen's navigation title.
    */
   private Intent createShareIntent()
   {
      String describedTrack = "";
      if (audioService != null && audioService.hasCurrentTrack())
      {
         String trackTitle = audioService.getNowPlayingText();
         if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
         {
            describedTrack = getString(R.string.listening_to, trackTitle);
         }
         AudioItem audioItem = audioService.getCurrentItem();
         if (audioItem != null && audioItem.hasShareableUri())
         {
            if (describedTrack.length() > 0)
            {
               describedTrack += " ";
            }
            describedTrack += audioItem.getUri();
         }
      }
      else
      {
         if (playlist != null && playlist.getCurrentIndex() != -1)
         {
            AudioItem audioItem = playlist.getCurrentItem();
            describedTrack = describeTrack(audioItem);
         }
      }
      if (describedTrack.length() == 0)
      {
         describedTrack = getString(R.string.listening_to, ActionBarHelper.titleAt(this, themeId));
      }

      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, describedTrack);
      return shareIntent;
   }

   /**
    * If the menu item exists, its action view becomes an indeterminate progress bar. Otherwise the
    * request is remembered in refreshInProgress, and onCreateOptionsMenu applies it when the item
    * is created.
    */
   private void showRefreshProgress()
   {
      if (refreshItem != null)
      {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgress = false;
      }
      else
      {
         refreshInProgress = true;
      }
   }

   final void hideRefreshProgress()
   {
      if (refreshItem != null)
      {
         refreshItem.setActionView(null);
      }
      // The pending flag is cleared even without a menu item, so a spinner requested before the
      // menu existed is not shown once the work is done.
      refreshInProgress = false;
   }

   /**
    * Does nothing unless the service holds this screen's playlist. It resets the title if the view
    * was dropped, shows the service position or 0:00, schedules the next progress tick while
    * playing, and updates the buttons.
    */
   final void refreshPlaybackUi()
   {
      if (audioService != null && isPlayingPlaylist())
      {
         if (audioService.hasCurrentTrack())
         {
            if (trackTitleView == null)
            {
               setTrackTitle(audioService.getNowPlayingText());
            }
            int currentTimeMillis = audioService.getPosition();
            // A position of -1 is shown as 0:00 rather than being formatted.
            if (currentTimeMillis != -1)
            {
               setCurrentTimeText(TimeFormatter.format(currentTimeMillis));
            }
            else
            {
               setCurrentTimeText("0:00");
            }
            if (audioService.isPlaying())
            {
               if (timeCurrentView != null)
               {
                  timeCurrentView.postDelayed(progressRunnable, 1000);
               }
            }
         }
         else
         {
            setCurrentTimeText("0:00");
         }
         updatePlayPauseButtons(audioService.isPlaying());
      }
   }

   /**
    * Sends the current playlist to the manager to write to the JSON file. The playlist may be null
    * if it has not been loaded yet.
    */
   final void savePlaylistFile()
   {
      Intent intent = new Intent("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.action.SAVE", null, this, Radio29091_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.FILENAME", "Radio29091_playlist.json");
      intent.putExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST", playlist);
      startService(intent);
   }

   /**
    * Called by the service connection and the position updater before they update the views.
    * There is nothing to prepare.
    */
   static void initPlaybackView()
   {
   }

   /**
    * Drops the cache reference, so the context download and delete actions go through start
    * intents until a cache is set again.
    */
   static void clearCacheState(Radio29091 radio)
   {
      radio.audioCache = null;
   }

   /**
    * The track-info helpers clear the running load and the pending item once a result or a cancel
    * arrives. A new info dialog opens scrolled to the top.
    */
   static void clearTrackInfoTask(Radio29091 radio)
   {
      radio.loadTask = null;
   }

   static void resetTrackInfoState(Radio29091 radio)
   {
      radio.trackInfoItem = null;
   }

   static void prepareTrackInfoDisplay(Radio29091 radio)
   {
      radio.trackInfoScrollY = 0;
   }

   @Override
   protected void onActivityResult(int resultCode, int responseCode, Intent intent)
   {
      super.onActivityResult(resultCode, responseCode, intent);
   }

   @Override
   public void onBackPressed()
   {
      // The tracker is told before the superclass finishes the activity.
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View view)
   {
      if (view != null)
      {
         int viewId = view.getId();
         if (viewId == R.id.play)
         {
            // The service gets this playlist before the play action, so the play request uses this
            // screen's list. TRACK_INDEX is the current index, or 0 when there is no playlist.
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.updatePlaylist();
               Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               intent.putExtra("com.mivorio.dev137436.app254372.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
               startService(intent);
            }
         }
         else if (viewId == R.id.pause)
         {
            if (audioService != null)
            {
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         }
         else if (viewId == R.id.stop)
         {
            if (audioService != null)
            {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         }
         else if (viewId == R.id.prev)
         {
            // When the service plays this playlist, skipping goes through it. Otherwise only the
            // local current index moves and the rows redraw, so a later play starts from the new
            // track.
            if (isPlayingPlaylist())
            {
               startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
               playlist.moveToPrevious();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (viewId == R.id.next)
         {
            if (isPlayingPlaylist())
            {
               startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
               playlist.moveToNext(AdvanceMode.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (viewId == R.id.indicator_shuffle_box)
         {
            // Any order other than SEQUENTIAL counts as on, so one tap switches between the two
            // orders.
            if (getShuffleMode() == PlaybackOrder.SEQUENTIAL)
            {
               applyShuffleMode(PlaybackOrder.SHUFFLE, "Shuffle is on.");
            }
            else
            {
               applyShuffleMode(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
            }
         }
         else if (viewId == R.id.indicator_repeat_box)
         {
            // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
            // mode counts as OFF, so the first tap selects ONE_TRACK.
            RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch (repeatMode)
            {
               case OFF:
                  applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;
               case ONE_TRACK:
                  applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;
               case ALL_TRACKS:
                  applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;
               default:
                  break;
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      boolean consumed = true;

      // onCreateContextMenu stores the row's adapter position as the item id and the action as the
      // group id. An id of -1 is left to the superclass.
      int index = item.getItemId();
      if (index != -1)
      {
         int position = index + listOffset;
         switch (item.getGroupId())
         {
            case 1:
               // The feature flags are checked again here as well as when the menu is built.
               if (ringtoneEnabled)
               {
                  setAsSound(position, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case 2:
               if (notificationEnabled)
               {
                  setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3:
               if (alarmEnabled)
               {
                  setAsSound(position, RingtoneManager.TYPE_ALARM);
               }
               break;
            case 4:
               if (shareEnabled)
               {
                  Intent shareIntent = null;
                  if (playlist != null)
                  {
                     AudioItem audioItem = playlist.getItem(position);
                     if (audioItem != null)
                     {
                        String describedTrack = describeTrack(audioItem);
                        // The fallback covers an item whose description came back empty, using the
                        // screen title the same way createShareIntent does.
                        if (describedTrack.length() == 0)
                        {
                           describedTrack = getString(R.string.listening_to, ActionBarHelper.titleAt(this, themeId));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, describedTrack);
                     }
                     else
                     {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  }
                  else
                  {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (shareIntent != null)
                  {
                     startActivity(shareIntent);
                  }
               }
               break;
            case 6:
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(position);
                  if (audioItem != null)
                  {
                     if (!audioItem.getStreamType().isLiveStream())
                     {
                        // Both stream types store the item and open the progress dialog, and
                        // onPrepareDialog then picks the loader by stream type.
                        trackInfoItem = audioItem;
                        showDialog(DLG_GETTING_TRACKINFO);
                     }
                     else
                     {
                        trackInfoItem = audioItem;
                        showDialog(DLG_GETTING_TRACKINFO);
                     }
                  }
               }
               break;
            case 11:
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(position);
                  // Only cacheable, non-live items are downloaded. With the cache bound the call
                  // is direct, and the last argument matches the AUTOPLAY extra of the intent
                  // path: true for group 11, false for group 12.
                  if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream())
                  {
                     if (audioCache != null)
                     {
                        audioCache.download(audioItem.getUri(), false, true);
                     }
                     else
                     {
                        Intent intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
               break;
            case 12:
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(position);
                  if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream())
                  {
                     if (audioCache != null)
                     {
                        audioCache.download(audioItem.getUri(), false, false);
                     }
                     else
                     {
                        Intent intent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;
            case 13:
               // Cancelling needs the bound cache, and without it the item is ignored.
               if (playlist != null && audioCache != null)
               {
                  AudioItem audioItem = playlist.getItem(position);
                  if (audioItem != null)
                  {
                     audioCache.cancelDownload(audioItem.getUri());
                  }
               }
               break;
            case 14:
               this.playTrackAt(position);
               break;
            case 15:
               this.playTrackAt(position);
               break;
            case 16:
               if (audioService != null && playlist != null)
               {
                  // Pause, and stop in group 17, act only when the row is the current track of the
                  // playlist the service holds, so a menu on another row cannot pause the playing
                  // track.
                  boolean pauseable = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                  if (pauseable)
                  {
                     audioService.updatePlaylist();
                     audioService.setAutoResume(false);
                     Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                     startService(pauseIntent);
                  }
               }
               break;
            case 17:
               if (audioService != null && playlist != null)
               {
                  boolean stoppable = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                  if (stoppable)
                  {
                     audioService.updatePlaylist();
                     audioService.setAutoResume(false);
                     Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                     startService(stopIntent);
                  }
               }
               break;
            case 18:
               if (audioService != null && playlist != null)
               {
                  boolean changedPlaylist = false;
                  // Resetting the current track releases the service's player and zeroes its
                  // stored progress. For any other row only the stored progress is zeroed, and
                  // only when the cache is bound. The rows are redrawn when either path changed
                  // something.
                  boolean reset = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                  if (reset)
                  {
                     audioService.updatePlaylist();
                     audioService.setAutoResume(false);
                     audioService.releasePlayer();
                     changedPlaylist = true;
                     if (audioCache != null)
                     {
                        audioCache.setItemProgress(playlist.getUriAt(position), 0);
                     }
                  }
                  else
                  {
                     if (audioCache != null)
                     {
                        audioCache.setItemProgress(playlist.getUriAt(position), 0);
                        changedPlaylist = true;
                     }
                  }
                  if (changedPlaylist)
                  {
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null)
                     {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            case 19:
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(position);
                  if (audioItem != null)
                  {
                     if (audioCache != null)
                     {
                        audioCache.deleteItem(audioItem.getUri());
                     }
                     else
                     {
                        Intent deleteIntent = new Intent("com.mivorio.dev137436.app254372.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", audioItem.getUri());
                        startService(deleteIntent);
                     }
                  }
               }
               break;
            default:
               // Unknown groups go to the superclass, and its result becomes the return value.
               consumed = super.onContextItemSelected(item);
         }
      }
      else
      {
         consumed = super.onContextItemSelected(item);
      }

      return consumed;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The controls stub is inflated with radio_controls. An inflated id of -1 lets the inflated
      // layout keep its own root id, and the stub is hidden if inflation yields nothing.
      setContentView(R.layout.audio_list);
      int buttonLayoutId = R.id.music_controls;
      ViewStub controlsView = (ViewStub) findViewById(buttonLayoutId);
      if (controlsView != null)
      {
         controlsView.setLayoutResource(R.layout.radio_controls);
         controlsView.setInflatedId(-1);
         View view = controlsView.inflate();
         if (view == null)
         {
            controlsView.setVisibility(View.GONE);
         }
      }
      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }
      if (pauseButton == null)
      {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }
      if (stopButton == null)
      {
         stopButton = (ImageButton) findViewById(R.id.stop);
      }
      if (stopButton != null)
      {
         stopButton.setOnClickListener(this);
      }
      // Resolved only once, because themeId starts at -1 and is not reset.
      if (themeId == -1)
      {
         themeId = ActionBarHelper.indexOfCurrentActivity(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         ActionBarHelper.configureHomeButton(actionBar, false);
         ActionBarHelper.setupNavigationList(actionBar, themeId);
      }
      ListView listView = getListView();
      registerForContextMenu(listView);
      View backgroundFrosting = findViewById(R.id.background_frosting);
      if (backgroundFrosting != null)
      {
         backgroundFrosting.setBackgroundColor(2134061875);
      }
      boolean taskScheduled = false;
      if (savedInstanceState != null)
      {
         // Restores the dialog state. taskScheduled becomes true when the info dialog was showing
         // or a track-info item was still being fetched.
         taskScheduled = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         if (trackInfoItem != null)
         {
            taskScheduled = true;
         }
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null)
         {
            setTrackTitle(statusText);
         }
         // Restoring these flags lets onCreateOptionsMenu rebuild the refresh item and its spinner
         // after recreation.
         refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      // If the manager is idle, an expandable playlist is loaded from its saved file, and a fixed
      // playlist is built from the resource arrays and shown at once. Otherwise a load or
      // expansion is already running and will report back by broadcast.
      if (!Radio29091_PlaylistManager.isLoadingOrExpanding(this))
      {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio29091_track_types, R.array.Radio29091_track_files);
         if (playlistExpandable)
         {
            needRefreshAction = true;
            // A fresh start passes DateUtils.DAY_IN_MILLIS (86,400,000 ms) as the maximum age.
            // When a track-info dialog or fetch is being restored, it passes 0 instead.
            loadPlaylistWithMaxAge((!showingTrackInfo && !taskScheduled) ? DateUtils.DAY_IN_MILLIS : 0);
         }
         else
         {
            playlist = new PlaylistBuilder(this)
                    .setPath("Radio29091/radio_playlist_254372_137436_29091")
                    .setTrackResources(this, R.array.Radio29091_track_files, R.array.Radio29091_track_titles, R.array.Radio29091_track_descriptions, R.array.Radio29091_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaybackOrder(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClassName(this.getClass().getName())
                    .build();
            updateListAdapter(listView);
         }
      }
      else
      {
         if (savedInstanceState == null)
         {
            // On a fresh create while the manager is busy, the expandable flag is computed here,
            // because it cannot come from a bundle.
            needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio29091_track_types, R.array.Radio29091_track_files);
         }
         if (Radio29091_PlaylistManager.isExpanding(this))
         {
            showRefreshProgress();
         }
      }
      // The hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(this);
      ActivityTracker.onCreate(this);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo adaptMenu = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // The menu is built only for a valid playlist index. Item ids carry the raw adapter
      // position, and onContextItemSelected adds listOffset back.
      final int position = adaptMenu.position + listOffset;
      if (playlist != null && playlist.isValidIndex(position))
      {
         AudioItem audioItem = playlist.getItem(position);
         if (audioItem != null)
         {
            menu.setHeaderTitle(audioItem.getTitle());
            // The track-info entry is added only when the row has an item, and a missing item just
            // gets a generic header.
            menu.add(6, adaptMenu.position, 0, R.string.audio_context_menu_track_info);
         }
         else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if (ringtoneEnabled)
         {
            menu.add(1, adaptMenu.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled)
         {
            menu.add(2, adaptMenu.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled)
         {
            menu.add(3, adaptMenu.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled)
         {
            menu.add(4, adaptMenu.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;
      switch (id)
      {
         case DLG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
         // This dialog is only a spinner. The load starts in onPrepareDialog each time the dialog
         // is shown, and the listener attached here handles cancelling it.
         case DLG_GETTING_TRACKINFO:
            {
               final ProgressDialog progressDialog = new ProgressDialog(this);
               dialog = progressDialog;
               progressDialog.setMessage(getString(R.string.getting_track_info));
               progressDialog.setIndeterminate(true);
               progressDialog.setOnCancelListener(new Radio29091CancelTaskListener(this));
            }
            break;
         case DLG_TRACKINFO:
            {
               LayoutInflater layoutInflater = LayoutInflater.from(this);
               // The inflated view is kept in trackInfoView, because onPrepareDialog fills it and
               // onSaveInstanceState reads its scroll position.
               trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
               AlertDialog.Builder builder = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new Radio29091ClickListener(this))
                  .setOnCancelListener(new Radio29091CancelListener(this));
               dialog = builder.create();
            }
            break;
         default:
            dialog = super.onCreateDialog(id);
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      // shareVisible starts false, so by default the share action is removed and sharing stays in
      // the overflow and context menus.
      if (shareVisible)
      {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
            actionProvider.setShareHistoryFileName("share_history.xml");
            actionProvider.setShareIntent(createShareIntent());
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }
      // The default menu is inflated after the screen's own menu, so its items follow them.
      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is kept only for expandable playlists. A spinner requested before the
      // menu existed is applied here.
      if (needRefreshAction)
      {
         refreshItem = menu.findItem(R.id.refresh);
         if (refreshInProgress)
         {
            showRefreshProgress();
         }
      }
      else
      {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy()
   {
      ActivityTracker.onDestroy(this);
      super.onDestroy();

      AudioService serviceToStop = audioService;
      // The track-info load is cancelled and the service reference dropped, so late callbacks find
      // no pending item or service.
      if (loadTask != null)
      {
         loadTask.cancel(true);
         loadTask = null;
      }
      trackInfoItem = null;

      audioService = null;
      // Clearing both drawables releases the album art images along with the view.
      if (albumArtView != null)
      {
         albumArtView.setImageDrawable(null);
         albumArtView.setBackgroundDrawable(null);
         albumArtView = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id)
   {
      // playTrackAt is skipped for a negative index.
      final int index = position + listOffset;
      if (index >= 0)
      {
         playTrackAt(index);
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean consumed = false;
      int id = item.getItemId();
      if (id == R.id.stop)
      {
         if (audioService != null)
         {
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
         }
         consumed = true;
      }
      else if (id == R.id.refresh)
      {
         // Saving the scroll position first lets updateListAdapter restore the same rows once the
         // expanded playlist arrives.
         savePlaylistState();
         expandPlaylist();
         consumed = true;
      }
      else if (id == R.id.share)
      {
         startActivity(createShareIntent());
         consumed = true;
      }
      else if (id == R.id.shuffle_mode_on)
      {
         // The shuffle items leave consumed false, so they are also passed to
         // ActionBarHelper.handleOptionsItem and the superclass.
         applyShuffleMode(PlaybackOrder.SHUFFLE, null);
      }
      else if (id == R.id.shuffle_mode_off)
      {
         applyShuffleMode(PlaybackOrder.SEQUENTIAL, null);
      }
      else if (id == R.id.repeat_mode_off)
      {
         // The repeat items count as handled only when a playlist exists. Otherwise they fall
         // through to ActionBarHelper and the superclass.
         if (playlist != null)
         {
            applyRepeatMode(RepeatMode.OFF, null);
            consumed = true;
         }
      }
      else if (id == R.id.repeat_mode_single)
      {
         if (playlist != null)
         {
            applyRepeatMode(RepeatMode.ONE_TRACK, null);
            consumed = true;
         }
      }
      else if (id == R.id.repeat_mode_all)
      {
         if (playlist != null)
         {
            applyRepeatMode(RepeatMode.ALL_TRACKS, null);
            consumed = true;
         }
      }
      else if (id == R.id.goto_current_track)
      {
         if (playlist != null)
         {
            AudioService currentService = audioService;
            // The list jumps to the current track only when the service has one in a playlist that
            // matches this one. Otherwise the no_current_track toast shows.
            if (currentService != null && currentService.hasCurrentTrack() && playlist.matches(currentService.getPlaylist()))
            {
               getListView().setSelection(playlist.getCurrentIndex());
               return true;
            }
         }
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         consumed = true;
      }

      if (consumed)
      {
         return true;
      }

      // Items not handled above go to ActionBarHelper first and then to the superclass.
      if (ActionBarHelper.handleOptionsItem(this, item))
      {
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause()
   {
      ActivityTracker.pause();
      ActivityTracker.onPause(this);
      super.onPause();
      // Saving on every pause means the scroll position and player state are current before the
      // activity can be stopped or killed.
      savePlaylistState();
      configChanging = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      if (id == DLG_TRACKINFO)
      {
         // The dialog is filled only once fetched info exists (showingTrackInfo) and the view has
         // been inflated.
         if (showingTrackInfo && trackInfoView != null)
         {
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null)
            {
               // An empty title is replaced by the track_has_no_title text, so the dialog never
               // shows a blank title.
               if (trackInfoTitle != null && trackInfoTitle.length() > 0)
               {
                  titleText.setText(trackInfoTitle);
               }
               else
               {
                  titleText.setText(getString(R.string.track_has_no_title));
               }
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            // Each of the artist, album, year, shoutcast and description fields follows the same
            // rule: its heading, separator line and text are visible only when the value is
            // non-empty, and all three are GONE otherwise.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artistText != null)
               {
                  artistText.setText(trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.GONE);
               }
               if (artistText != null)
               {
                  artistText.setVisibility(View.GONE);
               }
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            {
               if (albumHeading != null)
               {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (albumText != null)
               {
                  albumText.setText(trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (albumHeading != null)
               {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.GONE);
               }
               if (albumText != null)
               {
                  albumText.setVisibility(View.GONE);
               }
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0)
            {
               if (yearHeading != null)
               {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (yearText != null)
               {
                  yearText.setText(trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (yearHeading != null)
               {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.GONE);
               }
               if (yearText != null)
               {
                  yearText.setVisibility(View.GONE);
               }
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            {
               if (shoutcastHeading != null)
               {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (shoutcastText != null)
               {
                  shoutcastText.setText(trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (shoutcastHeading != null)
               {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (shoutcastText != null)
               {
                  shoutcastText.setVisibility(View.GONE);
               }
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0)
            {
               if (descriptionHeading != null)
               {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (descriptionText != null)
               {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null)
                  {
                     // Posted to the view's queue instead of run now, so it runs after the dialog
                     // has been laid out. It is posted only when a description is shown.
                     scrollView.post(new Radio29091ScrollRunnable(this, scrollView));
                  }
               }
            }
            else
            {
               if (descriptionHeading != null)
               {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (descriptionText != null)
               {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == DLG_GETTING_TRACKINFO)
      {
         AudioItem audioItem = trackInfoItem;
         if (audioItem != null)
         {
            // Live streams are loaded through PodcastLoadTask from their URI. Other items are
            // loaded from the APK assets or through RemoteTrackInfoTask, and both report to the
            // same callback.
            if (audioItem.getStreamType().isLiveStream())
            {
               MetadataLoadedListenerAlt callback = new MetadataLoadedListenerAlt(this, audioItem);
               PodcastLoadTask task = new PodcastLoadTask(callback);
               loadTask = task;
               String podcastUrl = audioItem.getUri();
               task.execute(podcastUrl);
            }
            else
            {
               Radio29091TrackInfoCallback trackInfoCallback = new Radio29091TrackInfoCallback(this, audioItem);
               if (audioItem.isAsset())
               {
                  AssetLoadTask assetTask = new AssetLoadTask(trackInfoCallback);
                  loadTask = assetTask;
                  try
                  {
                     String trackUri = audioItem.getUri();
                     String playlistFolder = playlist != null ? playlist.getFolder() : null;
                     // The playlist folder is prefixed when set. For example, folder "music" and
                     // URI "song.mp3" open "music/song.mp3" from the assets.
                     if (playlistFolder != null && !"".equals(playlistFolder))
                     {
                        trackUri = playlistFolder + "/" + trackUri;
                     }
                     AssetFileDescriptor afd = getAssets().openFd(trackUri);
                     assetTask.execute(afd);
                  }
                  catch (IOException e)
                  {
                     // If the asset cannot be opened, the pending task and item are cleared and
                     // the track updater is posted to the handler instead of running a load.
                     e.printStackTrace();
                     loadTask = null;
                     trackInfoItem = null;
                     if (handler != null)
                     {
                        handler.post(new Radio29091TrackUpdater(this, audioItem));
                     }
                  }
               }
               else
               {
                  RemoteTrackInfoTask task = new RemoteTrackInfoTask(trackInfoCallback);
                  loadTask = task;
                  task.execute(audioItem.getUri());
               }
            }
         }
         else if (handler != null)
         {
            // The dialog was shown with no pending item, for example after onDestroy cleared it,
            // so an error toast is posted instead.
            handler.post(new Radio29091TrackErrorToast(this));
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();
      // Only expandable playlists are reloaded on restart. An EXPANDED status triggers a new
      // expansion, a SAVED status loads the file with a one-day maximum age, and any other status
      // does nothing.
      if (playlistExpandable)
      {
         ActivityTracker.onRestart();
         PlaylistStatus playlistStatus = Radio29091_PlaylistManager.readStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (playlistStatus == PlaylistStatus.SAVED)
         {
            loadPlaylistWithMaxAge(DateUtils.DAY_IN_MILLIS);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
      // Kept until onResume, which applies it to the list once and then clears it.
      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      if (listState != null)
      {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ActivityTracker.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance()
   {
      // Marks that the activity is being recreated for a configuration change. onPause clears the
      // flag.
      configChanging = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // The keys written below must match the ones onCreate and onRestoreInstanceState read back.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      // The pending track-info item is saved only when present, and onCreate treats its presence
      // as a fetch that was under way.
      if (trackInfoItem != null)
      {
         outState.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is read from the live dialog only while it shows. Otherwise the last
      // stored value is written.
      if (showingTrackInfo && trackInfoView != null)
      {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null)
         {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart()
   {
      super.onStart();
      ActivityTracker.onStart(this);
      ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeId);
      // The playback mode preference is read again on every start.
      playerMode = PodcastPreferences.getPlaybackMode(this);
      // Both services are bound together, and only when no connection exists or is pending. onStop
      // unbinds both together.
      if (!serviceBound && !bindingPending)
      {
         bindingPending = true;
         Intent intent = new Intent("com.mivorio.dev137436.app254372.audio.action.START", null, this, AudioService.class);
         // Uses the same PLAYER_TYPE value as the play intent in onClick.
         intent.putExtra("com.mivorio.dev137436.app254372.extra.PLAYER_TYPE", 3);
         bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
         bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, Context.BIND_AUTO_CREATE);
      }
      // Each receiver is registered only when its field is null, and onStop unregisters it and
      // nulls the field, so a start never registers a receiver twice.
      if (audioServiceReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev137436.app254372.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev137436.app254372.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev137436.app254372.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev137436.app254372.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio29091$AudioServiceReceiver(this);
         if (audioServiceReceiver != null)
         {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      if (ringtoneReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Radio29091$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null)
         {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      if (playlistManagerReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev137436.app254372.Radio29091.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Radio29091$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null)
         {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      // While the service connection has not arrived, audioService is null and this call changes
      // nothing.
      refreshPlaybackUi();
   }

   @Override
   protected void onStop()
   {
      super.onStop();
      // The playlist file is saved unless the manager is already saving or expanding, because an
      // expansion started by expandPlaylist saves its own result.
      if (playlistExpandable && !Radio29091_PlaylistManager.isSavingOrExpanding(this))
      {
         savePlaylistFile();
      }
      if (expandTask != null)
      {
         expandTask.cancel(true);
         expandTask = null;
      }
      // Unbinding happens only after a connection was recorded, and it resets the flags so the
      // next onStart binds again.
      if (serviceBound)
      {
         unbindService(audioServiceConnection);
         unbindService(playlistServiceConnection);
         serviceBound = false;
         bindingPending = false;
      }
      if (audioServiceReceiver != null)
      {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (ringtoneReceiver != null)
      {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      if (playlistManagerReceiver != null)
      {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      // The cached views are dropped, so the next lookups find them again in the current layout.
      trackTitleView = null;
      seekBar = null;
      // Also clears a pending spinner request, so a restart does not show progress for work this
      // screen no longer tracks.
      hideRefreshProgress();
      ActivityTracker.stop();
   }

   @Override
   protected void onUserLeaveHint()
   {
      AudioService serviceToStop = audioService;
   }
}
