/*
 * Hosts the signed-in main screen: a sliding side menu (MenuFragment) and a content frame whose
 * fragment createFragment builds from a menu item id. onCreate sets up the layout, toolbar and
 * theme and reads the account from the auth manager. On a fresh start it calls
 * setupMenuAndContent, which picks a default section from the account's briefcase info. Non-MAIN
 * intent actions, from onCreate or onNewIntent, go through handleIntent to re-authenticate or to
 * jump to the music or backup section. activeMenuItemId and needsContentReload are shared by these
 * paths and survive recreation through the instance state. Sign-out runs through logout, and
 * refreshUi waits in pendingAction until the activity is resumed.
 */
package com.calrizo.rootapp.app;

import ae.ThemeHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrizo.R;
import com.calrizo.authentication.ui.activity.LoginAuthenticatorActivity;
import com.calrizo.briefcase.domain.entity.FileEntity;
import com.calrizo.objects.File;

import ec.BriefcaseInfo;
import ec.FileResolver;
import ec.ThemeConfig;
import ec.UserSession;

import gc.DevicesFragment;
import gc.MobileBackupFragment;
import gc.MusicFragment;
import gc.SharingFragment;

import h6.LazyUtils;

import h8.BriefcaseConfig;
import ic.DialogBuilders;
import auth.AuthManager;
import x8.AccountViewModel;
import k8.FragmentNavigator;
import k8.SearchableFragment;
import j8.AnalyticsManager;
import backupcore.BackupState;
import s5.CastAvailability;
import ga.CastHelper;
import g8.BaseSlidingActivity;
import ba.FragmentFactory;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * Implements MenuFragment.Listener so the menu fragment can call back into the activity; the
 * listener is attached in setupMenuAndContent and again in onCreate after recreation.
 */
public class MainActivity extends BaseSlidingActivity implements MenuFragment.Listener
{
    private static final String TAG = "MainActivity";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String EXTRA_MENU_ITEM = "activeMenuItem";
    private static final String EXTRA_CONTENT_RELOAD = "needsContentReload";

    /**
     * Null until setupMenuAndContent adds a menu or onCreate finds the restored one;
     * setupMenuAndContent uses null to decide whether to add a new fragment.
     */
    public MenuFragment menuFragment;
    /**
     * Supplies the theme names, colours, logo and dark flag; it is fetched in onCreate before any
     * layout is built.
     */
    public BriefcaseConfig themeStore;
    public AuthManager sessionManager;
    public Toolbar toolbar = null;
    /**
     * May be null, as onCreate checks; createFragment and setupMenuAndContent dereference it
     * without a check, so they rely on it being set.
     */
    public UserSession account;
    /**
     * Id of the section now in the content frame; handleIntent compares against it to avoid
     * replacing a section that is already shown.
     */
    public int activeMenuItemId;
    /**
     * The view model is only created when logout first calls getValue.
     */
    public kotlin.Lazy<AccountViewModel> viewModelLazy = LazyUtils.lazyViewModel(AccountViewModel.class);
    /**
     * True from onCreate and onResume until onPause; while it is false, refreshUi defers itself.
     */
    public boolean isResumed;
    public LogoutReceiver logoutReceiver;
    /**
     * When true, setupMenuAndContent replaces the content even if a fragment is already present;
     * it is cleared once that happens.
     */
    public boolean needsContentReload;
    /**
     * Holds at most one deferred action, which onStart or onResume runs and then clears, whichever
     * comes first.
     */
    public Runnable pendingAction;

    // region Fragment Creation

    /**
     * Create the content fragment for a menu item.
     *
     * @param menuItemId The menu item id
     * @return The fragment associated with the menu item
     */
    public final Fragment createFragment(int menuItemId)
    {
        // Stays null for any id that matches none of the branches below.
        Fragment fragment = null;

        // Briefcase and upload share the same root built from the account and differ only in the
        // fragment created for it.
        if (menuItemId == R.id.briefcase || menuItemId == R.id.upload_files)
        {
            // Briefcase
            File briefcaseFile = FileResolver.resolve(this, this.account);
            // The display name comes from the theme, so it can differ between accounts.
            briefcaseFile.setName(themeStore.theme.getBriefcaseName());
            briefcaseFile.setFromBackup(false);
            // The fragment factories take a FileEntity, so the File is converted through fromFile.
            FileEntity briefcase = new FileEntity();
            briefcase.fromFile(briefcaseFile);

            if (menuItemId == R.id.briefcase)
            {
                fragment = FragmentNavigator.newBriefcaseFragment(briefcase, "");
            }
            else
            {
                // Same factory call as team folders, except that the first flag is true here and
                // false there.
                fragment = FragmentFactory.Companion.newInstance(briefcase, true, true, "");
            }
        }
        else if (menuItemId == R.id.devices)
        {
            // Devices
            File devices = File.newRootFile(this.account.userId, "11111111111111111111111111111111", 2, "Backup");
            // Only this root is marked as a backup; the team folders and music roots are not.
            devices.setBackup(true);
            devices.setName(themeStore.theme.getBackupsName());
            devices.setFromBackup(false);

            // Devices and music receive the File itself as a serialised "FILE" argument, not a
            // FileEntity.
            DevicesFragment devicesFragment = new DevicesFragment();
            Bundle args = new Bundle();
            args.putSerializable("FILE", devices);

            devicesFragment.setArguments(args);
            fragment = devicesFragment;
        }
        else if (menuItemId == R.id.team_folders)
        {
            // Team_Folders
            File teamFolders = File.newRootFile(this.account.userId, "33333333333333333333333333333333", 3, "Team Folders");
            teamFolders.setName(themeStore.theme.getTeamFoldersName());
            teamFolders.setFromBackup(false);
            FileEntity file = new FileEntity();
            file.fromFile(teamFolders);
            fragment = FragmentFactory.Companion.newInstance(file, false, true, "");
        }
        else if (menuItemId == R.id.mobile_backup)
        {
            // Mobile_Backup
            fragment = new MobileBackupFragment();
        }
        else if (menuItemId == R.id.sharing)
        {
            // Sharing
            fragment = new SharingFragment();
        }
        else if (menuItemId == R.id.music)
        {
            // music_Library
            if (this.account.musicPlayerOnly)
            {
                // For player-only accounts the player fragment is the whole music section, with no
                // library root.
                fragment = FragmentNavigator.newMusicPlayerFragment(this);
            }
            else
            {
                // The library root is named from a string resource, unlike the other roots, which
                // take their names from the theme.
                File musicLibrary = File.newRootFile(this.account.userId, "mm_00000000000000000000000000000000", 4, "Music");
                musicLibrary.setName(getString(R.string.music_product));

                MusicFragment musicFragment = new MusicFragment();
                Bundle args = new Bundle();
                args.putSerializable("FILE", musicLibrary);
                musicFragment.setArguments(args);
                fragment = musicFragment;
            }
        }

        return fragment;
    }

    // endregion

    // region Intent Handling

    /**
     * Handle an intent that {@code this} Activity received.
     *
     * @param intent The intent to handle
     */
    public final void handleIntent(Intent intent)
    {
        String action = intent.getAction();
        // Unknown non-null actions also match no branch below and do nothing.
        if (action == null)
        {
            Log.w(TAG, "Activity intent has null action");
            return;
        }

        // Order matters here: the action is cleared and put back with setIntent before recreate(),
        // because onCreate passes any non-MAIN action on getIntent() to handleIntent, and a kept
        // action would re-authenticate again on every recreation. needsContentReload, kept across
        // the recreation, makes setupMenuAndContent replace the content even when a fragment is
        // present once the sign-in (request 254) succeeds.
        if (action.equals("com.calrizo.action.RE_AUTHENTICATE"))
        {
            popBackStackToRoot();

            this.needsContentReload = true;
            intent.setAction(null);
            setIntent(intent);
            // The result arrives in onActivityResult under request 254: OK reloads the account and
            // the UI, and any other result logs out.
            startActivityForResult(new Intent(this, LoginAuthenticatorActivity.class), 254);
            recreate();
        }
        else if (action.equals("com.calrizo.action.OPEN_MUSIC_PLAYER"))
        {
            Fragment latest = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Nothing happens when the top content fragment is already the player, which is found
            // by its "music-player" tag.
            if (latest == null || "music-player".equals(latest.getTag()) == false)
            {
                // The section is only switched when music is not already active, so an existing
                // library view is kept.
                if (activeMenuItemId != R.id.music)
                {
                    // The back stack is emptied so that replace acts on the root content and not
                    // on a pushed screen.
                    popBackStackToRoot();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                    ft.replace(R.id.content_frame, createFragment(R.id.music));
                    ft.commit();

                    activeMenuItemId = R.id.music;
                }

                // Show player too
                if (!this.account.musicPlayerOnly)
                {
                    // Player-only accounts already got the player as the section fragment from
                    // createFragment, so it is only pushed on top for library accounts.
                    Fragment player = FragmentNavigator.newMusicPlayerFragment(this);
                    FragmentNavigator.showFragment(this, player, "music-player");
                }
            }

            // The sliding menu closes in every case, even when the player was already showing.
            this.closeSlidingMenu();
        }
        else if (action.equals("com.calrizo.action.OPEN_BACKUP_STATUS"))
        {
            // Unlike the music branch, the back stack is always emptied here, even when the backup
            // section is already active.
            popBackStackToRoot();

            if (activeMenuItemId != R.id.mobile_backup)
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.replace(R.id.content_frame, createFragment(R.id.mobile_backup));
                ft.commit();

                activeMenuItemId = R.id.mobile_backup;
            }

            this.closeSlidingMenu();
        }
    }

    // endregion

    // region Activity Lifecycle

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Login request
        if (requestCode == 254)
        {
            // On success the account is re-read from the auth manager, analytics are
            // re-initialised for it, and the UI is rebuilt through refreshUi. Cancel or failure
            // signs out entirely.
            if (resultCode == Activity.RESULT_OK)
            {
                this.account = sessionManager.authState.value;
                AnalyticsManager.INSTANCE.initialise(this, this.account);
                refreshUi();
            }
            else
            {
                logout();
            }
        }
        else
        {
            // All other request codes are left to the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The top back stack entry is popped first; back only acts on the menu when there was
        // nothing to pop.
        boolean hasClearedStack = fragmentManager.popBackStackImmediate();
        if (!hasClearedStack)
        {
            // With the menu hidden, the base class's handleBackNavigation runs. With it showing,
            // the task goes to the background and the activity is not finished.
            if (!this.slidingHelper.slidingMenu.isMenuShowing())
            {
                this.handleBackNavigation();
            }
            else
            {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    public final void onContextMenuClosed(Menu menu)
    {
        super.onContextMenuClosed(menu);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment latestFragment = fragmentManager.findFragmentById(R.id.content_frame);
        Log.e(TAG, "The active fragment is; " + latestFragment);
        // The music player fragment keeps its own open flag and position for the context menu;
        // both are reset when the menu closes.
        if (latestFragment != null && latestFragment instanceof MusicPlayerFragment)
        {
            MusicPlayerFragment frag = (MusicPlayerFragment) latestFragment;
            // Reset the context menu status
            frag.contextMenuOpen = false;
            frag.contextMenuPosition = 0;
            Log.i("MusicPlayerFragment", "calling onContextMenuClosed(Menu menu) in fragment:............................. ");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Obtain an account from the session manager
        sessionManager = AuthManager.getInstance(getApplicationContext());
        // Some names and colours are account dependent
        themeStore = BriefcaseConfig.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);

        this.logoutReceiver = new LogoutReceiver();
        // Registered here and unregistered in onDestroy; a local logout broadcast sends this
        // activity to the login screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.logoutReceiver, new IntentFilter(AuthManager.ACTION_LOGOUT));

        // Any status other than 0 selects the layout without the cast button.
        if (CastAvailability.instance.getStatus(getApplicationContext()) != 0)
        {
            this.setContentView(R.layout.main_content_layout_without_chromecast);
        }
        else
        {
            this.setContentView(R.layout.main_content_layout);
        }
        // The main layout is set as the view behind the sliding content.
        this.setBehindContentView(this.getLayoutInflater().inflate(R.layout.main, null));

        ViewStub toolbarViewStub = findViewById(R.id.toolbarViewStub);
        // The stub is inflated from the dark or light toolbar layout, depending on the theme. This
        // must happen before setSupportActionBar and applyToolbarTheme, which returns early while
        // the toolbar is null.
        toolbarViewStub.setLayoutResource(this.themeStore.theme.isDark() ? R.layout.dark_toolbar : R.layout.light_toolbar);
        this.toolbar = (Toolbar) toolbarViewStub.inflate();
        this.setSupportActionBar(this.toolbar);

        // The home button shows a menu icon, and onOptionsItemSelected handles its press.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setNavigationIcon(R.drawable.ic_menu_24dp);

        this.applyToolbarTheme();
        this.isResumed = true;

        // Obtain the current account
        this.account = sessionManager.authState.value;

        Log.d(TAG, "The handle imntent from initialise has a vlue: " + null + " with an account value of: " + account
                + " with an authenticated value of " + this.sessionManager.isAuthenticated() + " the saveinstance was " + savedInstanceState);

        // Initialise analytics
        if (this.account != null)
        {
            // Analytics are set up only when there is an account; onActivityResult sets them up
            // again after sign-in.
            AnalyticsManager.INSTANCE.initialise(this, this.account);
        }

        // On a fresh start the menu and content are built. On recreation the fragment manager has
        // restored the fragments, so only the listener, the active section and the reload flag are
        // restored.
        if (savedInstanceState == null)
        {
            // No saved state: initialise menu and set content
            this.handleBackNavigation();
            this.setTitle("");
            // Adds the menu fragment and the default content section for the account.
            this.setupMenuAndContent();
        }
        else
        {
            // Activity has been recreated: restore the menu fragment and its current item
            MenuFragment menuFragment = (MenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
            // The fragment manager restores the menu fragment, but a plain field such as listener
            // starts empty on the new instance, so it is reattached here.
            this.menuFragment = menuFragment;
            if (menuFragment != null)
            {
                menuFragment.listener = this;
            }
            // If the key is missing, the field's current value is kept, which is 0 on a new
            // instance.
            this.activeMenuItemId = savedInstanceState.getInt(EXTRA_MENU_ITEM, this.activeMenuItemId);
            // Carries a reload that handleIntent requested across the recreate it triggered;
            // getBoolean defaults to false.
            this.needsContentReload = savedInstanceState.getBoolean(EXTRA_CONTENT_RELOAD);
        }

        Intent receiveIntent = this.getIntent();
        Log.i(TAG, "INTENT ACTION = " + receiveIntent.getAction());
        if (receiveIntent.getAction() != null)
        {
            // Launcher starts carry MAIN and need no handling; any other action is dispatched
            // once.
            if (!receiveIntent.getAction().contentEquals("android.intent.action.MAIN"))
            {
                handleIntent(receiveIntent);
                // Clear the action so it is handled only once
                receiveIntent.setAction(null);
            }
        }
        // Cast setup runs last, once the layout and toolbar exist.
        CastHelper.initialise(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chromecast, menu);
        // The cast menu item is inflated for both layouts, and CastHelper wires it up.
        CastHelper.setUpMenu(this, menu);
        return true;
    }

    @Override
    public final void onDestroy()
    {
        Log.d("Analytics", "Application quitting...");

        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.logoutReceiver);

        MixpanelAPI mixpanel = AnalyticsManager.INSTANCE.mixpanel;

        if (mixpanel != null)
        {
            // Sends any queued analytics events before the activity is destroyed.
            mixpanel.flush();
        }
        this.toolbar = null;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The home icon moves the sliding view to item 0 with animation, instead of navigating
            // up.
            this.slidingHelper.slidingMenu.aboveView.setCurrentItem(0, true, false, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Log.w(TAG, "running on pause ... ... ");
        this.isResumed = false;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        Log.w(TAG, "running on resume ... ... with mRunOnResume: " + this.pendingAction);
        this.isResumed = true;
        // Runs an action that refreshUi deferred and clears it, so it fires once.
        if (this.pendingAction != null)
        {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreate to restore the active section and a pending reload after recreation.
        outState.putInt(EXTRA_MENU_ITEM, this.activeMenuItemId);
        outState.putBoolean(EXTRA_CONTENT_RELOAD, this.needsContentReload);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean onSearchRequested()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment topFragment = fragmentManager.findFragmentById(R.id.content_frame);
        // Only a content fragment that implements SearchableFragment can handle search; otherwise
        // false is returned and no search starts.
        return topFragment instanceof SearchableFragment
                && ((SearchableFragment) topFragment).onSearchRequested();
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        Log.w(TAG, "running on start ... ... ");
        if (this.pendingAction != null)
        {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);
    }

    // endregion

    // region Helper Methods

    public final void applyToolbarTheme()
    {
        // Returns early until onCreate has inflated the toolbar and again after onDestroy has
        // cleared it.
        if (this.toolbar == null)
        {
            return;
        }
        ThemeConfig theme = this.themeStore.theme;
        // Update the logo which is dependent on the theme
        ImageView logo = findViewById(R.id.logo);
        logo.setImageDrawable(theme.getLogo());
        View logoLayout = findViewById(R.id.layout_logo);

        // The logo background is tinted only when the layout has one.
        if (logoLayout != null)
        {
            logoLayout.setBackgroundColor(theme.getPrimaryColor());
        }

        // Update the ActionBar theme stuff
        this.toolbar.setBackgroundColor(theme.getPrimaryColor());

        Window window = getWindow();
        // Drawing system bar backgrounds and clearing translucent status are both required for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(theme.getStatusBarColor());

        // Dark themes clear the light-status-bar flag so the status icons stay light, and light
        // themes set it so they turn dark.
        if (theme.isDark())
        {
            logo.setSystemUiVisibility(0);
            this.toolbar.setSystemUiVisibility(0);
        }
        else
        {
            logo.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            this.toolbar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The recents entry uses the app name and the theme's primary colour.
        ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getString(R.string.app_name), null, themeStore.theme.getPrimaryColor());
        setTaskDescription(taskDesc);
    }

    public final void logout()
    {
        AccountViewModel viewModel = viewModelLazy.getValue();
        // Account data in the view model is cleared first, then the account field.
        viewModel.clear();

        this.account = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each fragment is removed in its own transaction, except the logout confirm dialog, whose
        // button is one way this method gets called.
        for (Fragment fragment : fragmentManager.getFragments())
        {
            if (fragment instanceof LogoutConfirmDialog || fragment == null)
            {
                continue;
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }

        clearLoginState();
        // Bounce back to login screen
        Intent login = new Intent(this, LoginAuthenticatorActivity.class);
        // The login screen starts with the LOGOUT action, and this activity then finishes.
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        login.setAction("com.calrizo.action.LOGOUT");
        startActivity(login);
        finish();
    }

    public final void clearLoginState()
    {
        // Drop the cached backup state
        BackupState.get(this);
        if (BackupState.currentState != null)
        {
            BackupState.currentState = null;
        }

        // Written to the default shared preferences; apply stores it asynchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("MobileBackupInitialized", false).apply();
        MixpanelAPI mixpanel = AnalyticsManager.INSTANCE.mixpanel;
        if (mixpanel != null)
        {
            mixpanel.flush();
        }
    }

    @Override
    public final void finish()
    {
        // Every finish, not only one from logout, drops the cached backup state, resets the
        // preference flag and flushes analytics.
        clearLoginState();
        // Proceed normally
        super.finish();
    }

    /**
     * Pop fragments from the backstack till we get back to the root level
     */
    public final void popBackStackToRoot()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackSize = fragmentManager.getBackStackEntryCount();
        // Popping inclusively from the id of the first entry removes it and everything above it.
        // For example, with three entries all three go and the root content stays. The pop is
        // asynchronous, unlike popBackStackImmediate in onBackPressed, and an empty stack needs no
        // pop.
        if (backStackSize > 0)
        {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public final void refreshUi()
    {
        // While paused, the refresh is stored in pendingAction for onStart or onResume; a later
        // call replaces an earlier pending one.
        if (!this.isResumed)
        {
            // Schedule until next onResume
            this.pendingAction = this::refreshUi;
            return;
        }
        this.setupMenuAndContent();

        // When the mode follows the system and the theme is dark, the activity is recreated so the
        // dark layouts are inflated; otherwise only the toolbar colours are reapplied.
        if (ThemeHelper.check(this.themeStore.settings.mode) == ThemeHelper.FOLLOW_SYSTEM && this.themeStore.theme.isDark())
        {
            recreate();
        }
        else
        {
            this.applyToolbarTheme();
        }
    }

    /**
     * Update the menu and content to reflect the current state of the account
     */
    public final void setupMenuAndContent()
    {
        /*
         * Setup the menu: first instantiate if required
         */
        if (this.menuFragment == null)
        {
            this.menuFragment = new MenuFragment();
            this.menuFragment.listener = this;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE); // Want simple instantiation, not an animation
            ft.add(R.id.menu_fragment, this.menuFragment, null);
            ft.commit();
        }
        else
        {
            // An existing menu, for example one restored after recreation, is rebound and
            // refreshed for the current account.
            this.menuFragment.listener = this;
            this.menuFragment.refresh();
        }

        /*
         * Now set the content: only do this if content is unset, or we are forcing the content
         */
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.content_frame);
        // Existing content is kept unless the frame is empty or a reload was requested, as
        // handleIntent's re-authenticate branch does.
        if (current == null || this.needsContentReload)
        {
            // Pick the default section for the account: devices, briefcase or team folders
            BriefcaseInfo briefcaseInfo = this.account.briefcaseInfo;
            int defaultMenuItemId;
            // Backups come first. The briefcase is used when it exists or when there are no team
            // folders either, and team folders only when they are the sole option. For example,
            // hasBackups=false, hasBriefcase=false, hasTeamFolders=true gives team folders, and
            // all false gives the briefcase.
            if (briefcaseInfo.hasBackups)
            {
                defaultMenuItemId = R.id.devices;
            }
            else if (briefcaseInfo.hasBriefcase || !briefcaseInfo.hasTeamFolders)
            {
                defaultMenuItemId = R.id.briefcase;
            }
            else
            {
                defaultMenuItemId = R.id.team_folders;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Only the briefcase section gets a tag, "briefcase_directory".
            transaction.replace(R.id.content_frame, createFragment(defaultMenuItemId), defaultMenuItemId == R.id.briefcase ? "briefcase_directory" : null);
            transaction.commit();

            this.activeMenuItemId = defaultMenuItemId;
            // Cleared here so that a later call, for example from refreshUi, keeps the current
            // content.
            this.needsContentReload = false;
        }
    }

    // endregion

    public final class LogoutReceiver extends BroadcastReceiver
    {
        /**
         * Handles AuthManager.ACTION_LOGOUT. Unlike logout, it neither clears the view model nor
         * removes fragments, though finish still runs clearLoginState.
         */
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Bounce back to login screen
            Intent login = new Intent(context, LoginAuthenticatorActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            login.setAction("com.calrizo.action.LOGOUT");

            // startActivity and finish belong to the enclosing activity, since this is an inner
            // class.
            startActivity(login);
            finish();
        }
    }

    /**
     * Declared static so the fragment manager can recreate it on its own; it reaches the activity
     * through getActivity.
     */
    public static class LogoutConfirmDialog extends DialogFragment
    {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder dialogBuilder = DialogBuilders.alertBuilder(this.getActivity());
            dialogBuilder.setTitle(R.string.logout);
            dialogBuilder.setMessage(R.string.logout_confirm_message);
            dialogBuilder.setCancelable(true);
            // Confirm casts the host to MainActivity and calls logout; cancel only dismisses the
            // dialog.
            dialogBuilder.setPositiveButton(R.string.logout, (dialog, which) -> ((MainActivity) getActivity()).logout());
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            return dialogBuilder.create();
        }
    }
}
