/*
 * Robolectric tests of the settings screen and the screens it opens, each starting from one
 * account signed up in the @Before method. openSettings reaches SettingActivity through the Me
 * screen's setting row, and Community.next returns the activity that was started. Tests click rows
 * and then wait with Community.await on a toast, a fragment, a colour or a stored value. Some
 * tests change the backend store under its lock to set up a case: they clear the sessions or blank
 * an account's intro. find walks a view tree to reach a RecyclerView inside a dialog.
 */
package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.SignedIn;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.ClearImCacheFragment;
import net.evretro.pandapaint.theme.UiMode;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.utils.SettingsStore;
import net.evretro.pandapaint.view.TopBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends Community.BackendTest {

    /**
     * Signing up leaves a signed-in user, whose id logoutResetsTheUsersFeedFilter reads through
     * AppState.loginUser.
     */
    @Before
    public void signUp() throws Exception {
        Community.signUp("13800000001", "ann");
    }

    private static SettingActivity openSettings() {
        net.evretro.pandapaint.pandapaint.MineActivity mine = Community.openMine();
        mine.findViewById(R.id.layout_setting).performClick();
        return Community.next(mine, SettingActivity.class);
    }

    /** The account screen's info that the server refuses (a token it no longer knows) takes the spinner away. */
    @Test
    public void refusedSecurityInfoEndsTheLoading() {
        SettingActivity settings = openSettings();
        // Clearing every session makes the server no longer know the app's token. The store's lock
        // keeps the backend from reading the map while it changes.
        synchronized (backend.Backend.store()) {
            backend.Backend.store().sessions.clear();
        }
        settings.findViewById(R.id.layout_account).performClick();
        Community.next(settings, SecurityActivity.class);
        // The test waits for the refusal toast, then checks that the loading dialog shown for the
        // account screen has been dismissed.
        Community.await("the refusal", () -> "please log in again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The night theme repaints the TopBar with the night theme's colour; a VIP colour theme needs VIP. */
    @Test
    public void themeSwitchRepaintsTheTopBar() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.nav_themeSetting).performClick();
        ThemeSettingActivity themes = Community.next(settings, ThemeSettingActivity.class);
        TopBar topBar = themes.findViewById(R.id.rl_top_content);
        // The TopBar's colour is captured before any theme click, as the baseline the night colour
        // must differ from.
        int dayColor = ((ColorDrawable) topBar.getBackground()).getColor();

        themes.findViewById(R.id.rl_pink).performClick();
        // The stored mode stays DEFAULT after the pink tap, which shows this account's choice of
        // that theme was not applied.
        assertEquals(UiMode.DEFAULT.ordinal(), PrefsHelper.getUiMode());

        themes.findViewById(R.id.rl_night).performClick();
        // The repaint is polled rather than asserted at once, because the night theme reaches the
        // TopBar only after the switch has been processed.
        Community.await("the night theme", () -> ((ColorDrawable) topBar.getBackground()).getColor() != dayColor);
        assertEquals(UiMode.NIGHT.ordinal(), PrefsHelper.getUiMode());
        TypedValue night = new TypedValue();
        // The current theme's top_bar_color attribute is resolved with references followed, so
        // night.data holds the colour value to compare with the TopBar.
        assertTrue(themes.getTheme().resolveAttribute(R.attr.top_bar_color, night, true));
        assertEquals(night.data, ((ColorDrawable) topBar.getBackground()).getColor());
        assertNotEquals(dayColor, night.data);
    }

    /** Storage space opens the IM cache screen, whose pages are ClearImCacheFragments. */
    @Test
    public void clearImCacheOpensFromStorageSpace() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.clear_cacheParent).performClick();
        StorageSpaceActivity storage = Community.next(settings, StorageSpaceActivity.class);
        storage.findViewById(R.id.clear_im_relativelayout).performClick();
        ClearImCacheActivity cache = Community.next(storage, ClearImCacheActivity.class);
        Community.await("a cache page", () -> cache.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ClearImCacheFragment && f.isResumed() && f.getView() != null));
    }

    /** A new user, with no intro yet (none sent), opens the profile from the settings and writes an intro. */
    @Test
    public void aNewUserWritesTheIntro() {
        synchronized (backend.Backend.store()) {
            // Blanking the intro in the store and signing in again makes the app load this account
            // with no intro, which the empty dialog field then shows.
            SignedIn.account("13800000001").instruction = null;
        }
        Community.signIn("13800000001");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.layout_profile).performClick();
        ProfileActivity profile = Community.next(settings, ProfileActivity.class);
        profile.findViewById(R.id.layout_sig).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText intro = ((CompatibalTextInputLayut) dialog.findViewById(R.id.layout_text)).getEditText();
        assertEquals("", intro.getText().toString());
        intro.setText("I draw cats");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The profile's label is checked right after the positive button, with no wait, so the
        // text must be set during that click.
        assertEquals("I draw cats", ((TextView) profile.findViewById(R.id.textView_sig)).getText().toString());
    }

    /** Share to friends: the share panel offers the platforms, and a share ends as the share service answers. */
    @Test
    public void shareToFriendsEndsAsTheServiceAnswers() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.sharetofriend).performClick();
        // The share panel's decor view is measured and laid out at a phone size so the platform
        // list inside it creates its rows.
        ViewGroup panel = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        panel.measure(0, 0);
        panel.layout(0, 0, 1080, 1920);
        RecyclerView platforms = find(panel);
        platforms.getChildAt(0).performClick();
        String cancelled = settings.getString(R.string.ssdk_oks_share_canceled);
        // Clicking the first platform ends with the toast for a cancelled share; the test waits
        // until the latest toast reads exactly that string resource.
        Community.await("the share's end", () -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The language chosen in the settings dialog is stored under SettingsStore's key and becomes the app's locale. */
    @Test
    public void chosenLanguageIsStoredAndApplied() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.language_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lan_zh).performClick();
        // Choosing the zh row stores 1 in SettingsStore and sets the application locales to the
        // tag "zh".
        assertEquals(1, SettingsStore.getInstance(settings).getStoredInt());
        assertEquals("zh", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }

    /** Logging out resets the user's own feed filter (read by FocusAndSubFragment under the user's id). */
    @Test
    public void logoutResetsTheUsersFeedFilter() {
        // The feed filter key is the user's id followed by a decoded suffix, so each user has a
        // separate value.
        String key = AppState.loginUser.getId() + StringDecoder.decode("");
        PrefsHelper.setInt(key, 1);
        openSettings().findViewById(R.id.layout_logout).performClick();
        // The value is first set to 1, and the fallback passed here is 0. Reading -1 after logout
        // therefore shows that logout wrote -1, rather than the key simply being absent.
        assertEquals(-1, PrefsHelper.getInt(key, 0));
    }

    /**
     * Depth-first search for the first RecyclerView under a view, or null if none. The loop
     * re-checks instanceof ViewGroup on each pass, so a leaf view ends the search at once.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** About shows the app's version, as the manifest gives it. */
    @Test
    public void aboutShowsTheVersion() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.about).performClick();
        AboutActivity about = Community.next(settings, AboutActivity.class);
        // The version text must equal "1.0" exactly, the version name the app's manifest gives.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.textView_version)).getText().toString());
    }
}
