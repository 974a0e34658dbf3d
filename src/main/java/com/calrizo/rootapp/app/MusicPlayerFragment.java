/*
 * Shows the playlist with play, previous, next, shuffle and repeat controls, and moves playback
 * between a locally bound MusicService (target 1) and the manager's remote player (target 2).
 * onCreate builds the theme, player manager and PlaybackListener, onActivityCreated wires the
 * views and restores saved state, and onStart registers the broadcast receiver, player listener
 * and playlist observer and then picks a playback target. onStop undoes each of those
 * registrations. The player field is the shared state: switchPlaybackTarget replaces it, and the
 * click handlers, the receiver and updatePlaybackControls read it.
 */
package com.calrizo.rootapp.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrizo.R;
import com.calrizo.app.MusicService;
import com.calrizo.widget.CheckableImageButton;

import ga.PlaybackHelper;
import ga.PlayerListener;
import ga.PlayerManager;
import ga.PlayerType;
import ga.RemotePlayer;
import gc.BaseFragment;
import gc.CheckChange;
import gc.ErrorDialogs;
import gc.HoldTouch;
import gc.PlayButtonClick;
import gc.PlaybackConnection;
import gc.TrackAdapter;
import gc.TransportClick;
import h8.BriefcaseConfig;
import i8.ClearPlaylistListener;
import ic.DialogBuilders;
import j8.Analytics;
import j8.Events;
import rc.ListenerSet;
import rc.Tints;
import sc.BaseActionModeCallback;
import ub.Player;
import ub.Playlist;
import ec.Track;
import a4.Utils;

import java.util.ArrayList;

public class MusicPlayerFragment extends BaseFragment {
  private static final String TAG = "MusicPlayerFragment";

  /**
   * Assigned in onActivityCreated; the menu callbacks, updateEmptyView and the item handlers read
   * playlist.items without a null check, so they rely on that having run.
   */
  public Playlist playlist;
  public BriefcaseConfig theme;
  public PlayerManager playerManager;
  public PlaybackListener playbackListener;
  /**
   * Current playback target. It is null before a target is chosen and after onStop releases it.
   * switchPlaybackTarget assigns the remote player directly, while the local case is handed to a
   * PlaybackConnection.
   */
  public Player player;

  public ListView listView;
  public TrackAdapter adapter;
  
  public CheckableImageButton shuffleButton;
  public CheckableImageButton repeatButton;
  public ImageButton playButton;
  /**
   * Notifier that calls onItemsChanged on each registered listener; it is registered on
   * playlist.items in onStart and unregistered in onStop.
   */
  public ListenerSet playlistObserver = new ListenerSet<>(
      new ListenerSet.Notifier<Playlist.OnItemsChangeListener>() {
        @Override public void notify(Playlist.OnItemsChangeListener listener) {
          listener.onItemsChanged();  
        }
      });

  /**
   * A new receiver is created on each onStart, and the same instance is unregistered in onStop.
   */
  public StateChangeReceiver stateReceiver;
  /**
   * Both context-menu fields are written to the saved state and read back in onActivityCreated.
   * The position also serves as the fallback when a context item arrives without menu info.
   */
  public boolean contextMenuOpen;
  public int contextMenuPosition;
  /**
   * Non-null only while bound to MusicService; both unbind sites null it right after
   * unbindService, so the same connection is never unbound twice.
   */
  public ServiceConnection serviceConnection;

  /**
   * Holds the last "specific_action" extra from a state broadcast; it is only logged.
   */
  public String stateAction = null;

  /**
   * Needed so the host calls onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
   */
  public MusicPlayerFragment() {
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.music_player, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before any view exists; the listener is built here because it needs playerManager, and
    // onStart registers it.
    theme = BriefcaseConfig.getInstance(getContext());
    playerManager = PlayerManager.get(getContext());
    playbackListener = new PlaybackListener(this, playerManager);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    playlist = Playlist.get(getContext());

    View contentView = getView();
    playButton = contentView.findViewById(R.id.playButton);
    // The layout may have no play button, so a listener is attached only when it is found.
    if (playButton != null) playButton.setOnClickListener(new PlayButtonClick(this));

    ImageButton prevButton = contentView.findViewById(R.id.prevButton);
    // Previous and next share the click and hold-touch classes; the numeric argument is what tells
    // them apart.
    prevButton.setOnClickListener(new TransportClick(this, 2));
    prevButton.setOnTouchListener(new HoldTouch(this, prevButton));

    ImageButton nextButton = contentView.findViewById(R.id.nextButton);
    nextButton.setOnClickListener(new TransportClick(this, 1));
    nextButton.setOnTouchListener(new HoldTouch(this, nextButton));


    shuffleButton = contentView.findViewById(R.id.shuffleButton);
    shuffleButton.setOnCheckedChangeListener(new CheckChange(this, 3));
    // Tints each toggle to match its checked state at inflation, before the saved preferences
    // below change it through setChecked.
    tintToggleButton(shuffleButton, shuffleButton.isChecked());
    
    repeatButton = contentView.findViewById(R.id.repeatButton);
    repeatButton.setOnCheckedChangeListener(new CheckChange(this, 4));
    tintToggleButton(repeatButton, repeatButton.isChecked());
    

    adapter = new TrackAdapter(this);

    listView = getView().findViewById(android.R.id.list);
    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In action mode the list is multiple-choice, so a click toggles an item's check. The
            // menu and title are refreshed instead of starting playback.
            if (actionMode != null) {
              actionMode.invalidate();
              updateSelectionTitle(actionMode);
              updateEmptyView();
            } else {
              playTrack(position);
            }
          }
        });
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the row and returns false so the long press goes on to open the context menu
        // registered below.
        contextMenuPosition = position;
        return false;
      }
    });
    listView.setAdapter(adapter);
    registerForContextMenu(listView);

    Log.d(TAG, "The savedInstansce from on activity created is: " + savedInstanceState + " The repeat is: " + repeatButton.isChecked() + " the shuffle is; " + shuffleButton.isChecked() );
    if (savedInstanceState != null) {
      // The flag and the index list are written together in onSaveInstanceState, so the list is
      // present whenever the flag is true.
      if (savedInstanceState.getBoolean("actionMode")) {
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
            new ActionModeCallback(getActivity(), theme));

        for (Integer position : savedInstanceState.getIntegerArrayList("selectedIndexes")) {
          listView.setItemChecked(position, true);
        }

        updateSelectionTitle(actionMode);
        updateEmptyView();
      }

      contextMenuOpen = savedInstanceState.getBoolean("context_open", false);
      contextMenuPosition = savedInstanceState.getInt("context_open_selection");
    }
    // Shuffle and repeat are read from the "MusicService" preferences each time, replacing
    // whatever state the buttons were restored with.
    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MusicService", Context.MODE_PRIVATE);
    shuffleButton.setChecked(sharedPreferences.getBoolean("shuffle", false));
    repeatButton.setChecked(sharedPreferences.getBoolean("repeat", false));


  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo menuInfo =
        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

    // Menu info is null when the item comes from outside a list context menu, so the position
    // saved by the long-click listener is used instead.
    int position = menuInfo != null ? menuInfo.position : contextMenuPosition;

    boolean result = true;

    switch (item.getItemId()) {
      case R.id.play:
        playTrack(position);
        break;

      case R.id.remove:
        // Removes by index from the live list; updateEmptyView then refreshes the adapter and the
        // placeholder.
        playlist.items.remove(position);
        updateEmptyView();
        break;

      default:
        result = super.onContextItemSelected(item);
    }

    // Reset after every item, handled or not, so a later save does not record a menu that has
    // closed.
    contextMenuOpen = false;
    contextMenuPosition = 0;

    return result;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    MenuInflater inflater = getActivity().getMenuInflater();
    inflater.inflate(R.menu.playlist_item, menu);

    contextMenuOpen = true;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.playlist, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    MenuItem selectTracks = menu.findItem(R.id.select_items);
    // Selecting and clearing are disabled when the playlist is empty, for example after the last
    // track is removed.
    selectTracks.setEnabled(!playlist.items.isEmpty());

    MenuItem clearItem = menu.findItem(R.id.clear_playlist);
    clearItem.setEnabled(!playlist.items.isEmpty());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;

    switch (item.getItemId()) {
      case R.id.select_items:
        actionMode = ((AppCompatActivity) getActivity())
            .startSupportActionMode(new ActionModeCallback(getActivity(), theme));
        break;

      case R.id.clear_playlist:
        DialogFragment clearDialog = new ClearPlaylistDialog();
        // Makes this fragment the dialog's target fragment so the dialog can refer back to it.
        clearDialog.setTargetFragment(this, 0);
        clearDialog.show(getFragmentManager(), "clearPlaylistDialog");
        break;

        default:
          result = super.onOptionsItemSelected(item);
      }

    return result;
  }
  
  /**
   * Declared static so the fragment manager can recreate the dialog without an outer instance.
   */
  public static class ClearPlaylistDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = DialogBuilders.alertBuilder(getActivity());
      builder.setTitle(R.string.clear_playlist);
      builder.setMessage(R.string.clear_playlist_message);
      builder.setCancelable(true);
      builder.setPositiveButton(
          R.string.clear, new ClearPlaylistListener(this));
      builder.setNegativeButton(R.string.cancel, null);
      return builder.create();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The selection is saved only while action mode is active; onActivityCreated restarts the mode
    // and re-checks these indexes.
    if (actionMode != null) {
      outState.putBoolean("actionMode", true);
      outState.putIntegerArrayList("selectedIndexes", getSelectedPositions());
    }

    outState.putBoolean("context_open", contextMenuOpen);
    outState.putInt("context_open_selection", contextMenuPosition);
  }

  /**
   * Notifies the adapter first, then rebuilds the empty placeholder. getView can be null when a
   * broadcast or menu action arrives after the view is torn down, so only the adapter refresh
   * happens in that case.
   */
  public final void updateEmptyView() {
    adapter.notifyDataSetChanged();

    if (getView() != null) {
      ViewGroup emptyView = getView().findViewById(android.R.id.empty);
      emptyView.removeAllViews();

      // The placeholder's children are always cleared above, so the empty layout is inflated again
      // only while the list has no items.
      if (playlist.items.size() <= 0) {
        getActivity().getLayoutInflater().inflate(
            R.layout.music_player_empty, emptyView, true);
      }
    }
  }
  

  @Override
  public void onStart() {
    super.onStart();
    getActivity().setTitle(R.string.music_player);
    
    stateReceiver = new StateChangeReceiver();
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stateReceiver,
        new IntentFilter("com.calrizo.media.ACTION_STATE_CHANGE"));
    
    
    playerManager.addListener(playbackListener);
    // The playback helper is bound only when the music player is the manager's current type.
    if (playerManager.currentType == PlayerType.MusicPlayer) PlaybackHelper.bind(this);
    // Chooses the initial target from the manager's state; switchPlaybackTarget returns early if
    // the current player already matches it.
    switchPlaybackTarget(Utils.targetOf(playerManager));
    playlist.items.register(playlistObserver);
  }
  
  public final void updateSelectionTitle(ActionMode actionMode) {
    // With nothing checked the generic title is shown. Otherwise the count selects the plural form
    // and fills it, so 3 checked rows give the "3 tracks" form.
    if (listView.getCheckedItemCount() == 0) {
      actionMode.setTitle(R.string.select_tracks);
    } else {
      actionMode.setTitle(
          String.format(getResources().getQuantityString(R.plurals.n_tracks_selected,
              listView.getCheckedItemCount()), listView.getCheckedItemCount()));
    }
  }

  @Override
  public void onStop() {
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stateReceiver);
    
    // Unbinding here pairs with the bind in switchPlaybackTarget, and the field is cleared so a
    // later switch does not unbind again.
    if (serviceConnection != null) {
      getActivity().unbindService(serviceConnection);
      serviceConnection = null;
    }
    
    playerManager.removeListener(playbackListener);

    // Resets the mini controller's height to wrap content if that fragment is present.
    Fragment controllerFragment = getFragmentManager().findFragmentById(R.id.mini_controller_container);
    if (controllerFragment != null) {
      ViewGroup.LayoutParams params = controllerFragment.getView().getLayoutParams();
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      controllerFragment.getView().setLayoutParams(params);
    }

    if (player != null) {
      player.release();
      // Cleared so onStart binds a player again.
      player = null;
    }

    playlist.items.unregister(playlistObserver);
    super.onStop();
  }


  @Override
  public void onResume() {
    super.onResume();
    // Refreshed on resume because the player state may have changed while the fragment was not
    // visible.
    updatePlaybackControls();
  }

  /**
   * Assumes player is non-null. In shuffle mode the track is enqueued rather than played
   * immediately, and the current type is set to MusicPlayer first.
   */
  public final void playTrack(int position) {
    Track track = playlist.items.get(position);

    playerManager.setCurrentType(PlayerType.MusicPlayer);
    if (player.isShuffle()) {
      player.enqueue(track);
    } else {
      player.play(track);
    }

    // 2 = remote player, 1 = local music service
    int targetCode = player instanceof RemotePlayer ? 2 : 1;
    Analytics.log(Events.create(playlist.items.size(), targetCode, 0));
  }
  
  /**
   * Returns early when the requested target is already active. Otherwise it captures the current
   * track, position and pause state, stops and releases the old player, and hands that state to
   * the new target so playback resumes where it was.
   */
  public final void switchPlaybackTarget(final int target) {
    if ((player instanceof RemotePlayer) && target == 2) return;
    if ((player instanceof MusicService) && target == 1) return;

    Track track = null;
    long position = 0L;
    boolean wasPaused = false;
    int prevTarget = 0;

    if (player != null) {
      track = player.getCurrentTrack();
      position = player.getPosition();
      wasPaused = !player.isPlaying();
      // prevTarget stays 0 when there was no player; otherwise it is the opposite code, so
      // switching to 1 records 2.
      prevTarget = target == 1 ? 2 : 1;

      player.stop();
      player.release();
      player = null;
    }

    // bindService completes asynchronously, so the toggle states and the resume data go to the
    // PlaybackConnection rather than being applied here.
    if (target == 1) {
      boolean wasRepeat = repeatButton.isChecked();
      boolean wasShuffle = shuffleButton.isChecked();
      serviceConnection = new PlaybackConnection(this, wasShuffle, wasRepeat, track, position,
            wasPaused);
      getActivity().bindService(new Intent(getActivity(), MusicService.class), serviceConnection,
            Context.BIND_AUTO_CREATE);
    } else {
      // Any local service binding is dropped before the remote player takes over.
      if (serviceConnection != null) {
        getActivity().unbindService(serviceConnection);
        serviceConnection = null;
      }

      player = playerManager.remotePlayer;
      // The remote player receives the button states directly, so the toggles carry over across
      // the switch.
      player.setShuffle(shuffleButton.isChecked());
      player.setRepeat(repeatButton.isChecked());
      
      if (track != null) {
        player.restore(track, position, wasPaused);
      }  
    }

    // The switch is logged only when a track was captured from the previous player.
    if (track != null) {
      Analytics.log(Events.create(playlist.items.size(), target, prevTarget));
    }

    updatePlaybackControls();
  }

  /**
   * The play button is drawn in one of three states: disabled when the player is not ready, pause
   * while playing, and play otherwise. The toggles are then synced from the player. Without a
   * player only the list and placeholder are refreshed.
   */
  public final void updatePlaybackControls() {
    Resources resources = getResources();
    
    Log.d(TAG, "The current action is from playstate changed is: " + stateAction);

    if (player != null) {
      if (playButton == null) {
        // The layout may have no play button; shuffle and repeat are still updated below.
      } else if (! player.isReady()) {
        // Tint disabled state
        DialogBuilders.applyColor(R.color.musicplayer_play_pause_disabled, resources, playButton.getDrawable());
      } else if (player.isPlaying()) {
        // The pause icon is tinted with the theme accent.
        Drawable playDrawable = resources.getDrawable(R.drawable.btn_music_player_pause_normal);
        int accentColor = theme.accent.getColor();
        Tints.tint(playDrawable, accentColor);

        playButton.setImageResource(R.drawable.btn_music_player_pause_normal);
        playButton.setContentDescription(getActivity().getText(R.string.stop));
      } else {
        // Tint inactive play icon
        DialogBuilders.applyColor(R.color.musicplayer_foreground_inactive, resources,
            resources.getDrawable(R.drawable.btn_music_player_play_normal));
        playButton.setImageResource(R.drawable.btn_music_player_play_normal);
        playButton.setContentDescription(getActivity().getText(R.string.play));
      }

      // Shuffle and repeat state is remembered in the player
      shuffleButton.setChecked(player.isShuffle());
      repeatButton.setChecked(player.isRepeat());
    }

    updateEmptyView();
  }
  
  /**
   * A checked toggle gets the accent color; an unchecked one gets the disabled toggle color.
   */
  public final void tintToggleButton(CheckableImageButton button, boolean isEnabled) {
    Drawable drawable = button.getDrawable();
    int color = isEnabled ? theme.accent.getColor() : 
        getResources().getColor(R.color.musicplayer_toggle_disbled, null);
    
    Tints.tint(drawable, color);
  }
  
  /**
   * Uses the same rule for transport buttons, with the plain button color when inactive.
   */
  public final void tintButton(ImageButton button, boolean active) {
    int color = active ? theme.accent.getColor() :
        getResources().getColor(R.color.musicplayer_button, null);
    Drawable transportDrawable = button.getDrawable();
    Tints.tint(transportDrawable, color);
  }

  public final ArrayList<Integer> getSelectedPositions() {
    // Returns null outside multiple-choice mode, so an empty list is returned then.
    SparseBooleanArray selectedPositions = listView.getCheckedItemPositions();
    ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
    if (selectedPositions == null) return selectedIndexes;

    for (int i = 0; i < selectedPositions.size(); i++) {
      int key = selectedPositions.keyAt(i);
      // Unchecked rows can remain in the array with a false value, so only true entries are added.
      // For example, {1:true, 4:false} yields [1].
      if (selectedPositions.get(key)) {
        selectedIndexes.add(key);
      }
    }

    return selectedIndexes;
  }

  public final class ActionModeCallback extends BaseActionModeCallback {
    public ActionModeCallback(Activity activity, BriefcaseConfig theme) {
      super(activity, theme);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      super.onCreateActionMode(mode, menu);

      MenuInflater inflater = mode.getMenuInflater();
      inflater.inflate(R.menu.playlist_item, menu);

      // Play is hidden because it acts on a single row, and this menu works on a selection.
      menu.findItem(R.id.play).setEnabled(false).setVisible(false);

      // Multiple choice makes item clicks toggle checks, and long-click is turned off so a long
      // press does not open the single-item context menu during selection.
      listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

      listView.setLongClickable(false);

      updateSelectionTitle(mode);

      MenuItem remove = menu.findItem(R.id.remove);
      remove.setEnabled(true);
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // Remove is enabled only while at least one row is checked; the item-click handler
      // invalidates the mode so this reruns.
      boolean hasSelection = listView.getCheckedItemCount() > 0;

      MenuItem remove = menu.findItem(R.id.remove);
      remove.setEnabled(hasSelection);

      return true;

    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      boolean result = true;

      switch (item.getItemId()) {
        case R.id.remove:
          // Tracks are collected before any removal because removing by index shifts later rows.
          // With indexes 1 and 3 selected, removing row 1 first would move the old row 3 to index
          // 2.
          ArrayList<Track> tracksToRemove = new ArrayList<>();

          for (Integer itemIndex :getSelectedPositions()) {
            tracksToRemove.add(playlist.items.get(itemIndex));
          }

          for(Track track : tracksToRemove) {
            playlist.items.remove(track);
          }

          // Finishing the mode triggers onDestroyActionMode, which clears the choices and nulls
          // actionMode.
          actionMode.finish();
          updateEmptyView();
          break;

        default:
          result = false;
      }

      return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      super.onDestroyActionMode(mode);

      // Restores single-item behavior: checks cleared, long-click back on for the context menu,
      // and choice mode off.
      listView.clearChoices();
      listView.setLongClickable(true);

      listView.setChoiceMode(ListView.CHOICE_MODE_NONE);


      actionMode = null;
      // Redraws rows so no item keeps a checked look.
      adapter.notifyDataSetChanged();


    }
  }
  
  /**
   * Before handling the action, it updates the playlist holder's current track from the player, or
   * clears it when there is no player.
   */
  public final class StateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Track currentTrack = null;
      if(player != null) {
        currentTrack = player.getCurrentTrack();
        playlist.holder.currentTrack = currentTrack;
      } else {
        playlist.holder.currentTrack = null;
      }
      
      // Only the state-change action refreshes the controls; it is also the only action the
      // receiver is registered for.
      if(intent.getAction().equals("com.calrizo.media.ACTION_STATE_CHANGE")) {
        stateAction = intent.getStringExtra("specific_action");
        updatePlaybackControls();
      }

      // Any broadcast carrying an "error" extra shows the no-internet dialog.
      if (intent.getStringExtra("error") != null) {
        ErrorDialogs.createErrorDialog(R.string.no_internet, R.string.no_internet_generic)
            .show(getFragmentManager(), null);
      }
    }
  }
  
  /**
   * Static, holding an explicit fragment reference, and registered only between onStart and
   * onStop.
   */
  public static final class PlaybackListener implements PlayerListener {
    public final MusicPlayerFragment fragment;
    public final PlayerManager playerManager;
    
    public PlaybackListener(MusicPlayerFragment fragment, PlayerManager playerManager) {
      this.fragment = fragment;
      this.playerManager = playerManager;
    }
    
    @Override
    public void onPlayerDetached() {
      // On detach, it moves to the remote target only if the music player is the current type,
      // then rebinds the playback helper.
      if (playerManager.currentType == PlayerType.MusicPlayer) {
        fragment.switchPlaybackTarget(2);
        PlaybackHelper.bind(fragment);
      }
    }

    @Override
    public void onPlayerAttached() {
      fragment.switchPlaybackTarget(1);
    }

    @Override
    public void onPlayerStateChanged(PlayerType prevType, PlayerType currentType) {
      // Acts only while the manager is active. Leaving the music player moves playback to the
      // local service, and entering it moves playback to the remote target and binds the helper.
      if (playerManager.isActive()) {
        if (prevType == PlayerType.MusicPlayer) {
          fragment.switchPlaybackTarget(1);
        } else if (currentType == PlayerType.MusicPlayer) {
          fragment.switchPlaybackTarget(2);
          PlaybackHelper.bind(fragment);
        }
      }
    }
    
    @Override
    public void onPlayerIdle() {}
  } 
}
