package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.smssdk.SMSSDK;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.ZoneBean;
import net.evretro.pandapaint.pandapaint.MineActivity;
import net.evretro.pandapaint.receiver.HSJActivityReceiver;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the home menu through the login, register and settings screens to the backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Community.BackendTest {

    private static final String ANN = "13900000011", BOB = "13900000012";

    private MainActivity main;

    /** The app started as a fresh install (nobody logged in), with an account for each phone (Community.signUp). */
    private LoginActivity loginScreen(String... accounts) throws Exception {
        for (String phone : accounts) {
            Community.signUp(phone, "user" + phone);
        }
        main = AppRun.startToMain();
        main.findViewById(R.id.button_login).performClick();
        LoginActivity login = (LoginActivity) AppRun.next(main);
        pickZone(login);
        return login;
    }

    /** ZoneActivity's zone list is hidden (blank), so the test answers the picker as a user's pick would. */
    private static void pickZone(Activity screen) {
        screen.findViewById(R.id.zone_view).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        ZoneBean zone = new ZoneBean();
        zone.setCode("86");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(ZoneActivity.ZONE_EXTRA, zone));
    }

    /** The password that Community.signUp gave the phone's account. */
    private static String password(String phone) {
        return "secret" + phone;
    }

    private static void type(Activity screen, int inputId, String text) {
        ((CompatibalTextInputLayut) screen.findViewById(inputId)).getEditText().setText(text);
    }

    private static void passwordLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.inputLayout_phone, phone);
        type(login, R.id.inputLayout_yanzhengma, password);
        login.findViewById(R.id.button_login).performClick();
    }

    /** Issue 16's end to end job: log in with phone and password, then the home feed loads the followed user's post. */
    @Test
    public void passwordLoginThenHomeFeed() throws Exception {
        int ann = Community.signUp(ANN, "ann").getId();
        Community.post("hello");
        Community.signUp(BOB, "bob");
        Community.follow(ann);
        LoginActivity login = loginScreen();
        passwordLogin(login, BOB, password(BOB));
        Community.await("the login", login::isFinishing);
        assertEquals("bob", AppState.loginUser.getNick());
        assertTrue(AppState.loginUser.hasLogin());

        main.findViewById(R.id.button_login).performClick();
        MineActivity mine = (MineActivity) AppRun.next(main);
        mine.findViewById(R.id.tab_focus).performClick();
        Community.await("the follow feed", () -> feedSize(mine) == 1);
    }

    private static int feedSize(MineActivity mine) {
        Fragment tab = mine.getSupportFragmentManager().findFragmentByTag("tab_focus");
        RecyclerView list = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.recyclerView);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** A wrong password: the backend's error is shown, the screen stays and nobody is logged in. */
    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        LoginActivity login = loginScreen(ANN);
        passwordLogin(login, ANN, "not the password");
        Community.await("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong phone or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AppState.loginUser.hasLogin());
    }

    /** From the login screen's link: phone (privacy accepted), the SMS code checked, then the last form. */
    private static Register3Activity smsChecked(LoginActivity login, int link, String phone) throws Exception {
        login.findViewById(link).performClick();
        RegisterActivity register = (RegisterActivity) AppRun.next(login);
        pickZone(register);
        type(register, R.id.editText_PhoneNum, phone);
        register.findViewById(R.id.cb_privacy).performClick();
        register.findViewById(R.id.button_next).performClick();
        Register2Activity register2 = (Register2Activity) AppRun.next(register);
        type(register2, R.id.inputLayout_yanzhengma, SMSSDK.getLastCode(phone));
        register2.findViewById(R.id.button_register).performClick();
        return (Register3Activity) AppRun.next(register2);
    }

    /**
     * Register: phone, SMS code, then nick and password. NicknameValidator's pattern is hidden (blank), so it refuses
     * every nickname and the job stops at the last form: this covers it up to there.
     */
    @Test
    public void registerUpToTheLastForm() throws Exception {
        LoginActivity login = loginScreen();
        Register3Activity register3 = smsChecked(login, R.id.textView_register, BOB);
        assertTrue(register3.findViewById(R.id.editText_nick).isShown());
    }

    /** SMS mode: the code that the SMS service sent logs the phone in. */
    @Test
    public void smsCodeLogin() throws Exception {
        LoginActivity login = loginScreen(ANN);
        ((TopBar) login.findViewById(R.id.topbar)).getTextView_right().performClick();
        type(login, R.id.inputLayout_phone, ANN);
        login.findViewById(R.id.button_resend).performClick();
        AppRun.idle();
        type(login, R.id.inputLayout_yanzhengma, SMSSDK.getLastCode(ANN));
        login.findViewById(R.id.button_login).performClick();
        Community.await("the login", login::isFinishing);
        assertEquals("user" + ANN, AppState.loginUser.getNick());
        assertTrue(AppState.loginUser.hasLogin());
    }

    /** Forgot the password: phone, SMS code, a new password; back on the login screen the new password logs in. */
    @Test
    public void resetPasswordThenLogIn() throws Exception {
        LoginActivity login = loginScreen(ANN);
        Register3Activity register3 = smsChecked(login, R.id.textView_reset_password, ANN);
        type(register3, R.id.editText_pwd, "new secret");
        register3.findViewById(R.id.button_register).performClick();
        Community.await("the reset", register3::isFinishing);
        passwordLogin(login, ANN, "new secret");
        Community.await("the login", login::isFinishing);
        assertTrue(AppState.loginUser.hasLogin());
    }

    /** Settings -> log out: the session is dropped and the home menu comes back. */
    @Test
    public void logOutFromSettings() throws Exception {
        main = AppRun.startToMain();
        Community.signUp(ANN, "ann");
        main.findViewById(R.id.button_login).performClick();
        Activity mine = AppRun.next(main);
        mine.findViewById(R.id.layout_setting).performClick();
        Activity setting = AppRun.next(mine);
        setting.findViewById(R.id.layout_logout).performClick();
        assertFalse(AppState.loginUser.hasLogin());
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    /** MainActivity refreshes a logged-in user's session; a token the backend no longer knows (status 50) fails it. */
    @Test
    public void sessionRefreshAtStart() throws Exception {
        AppRun.startToMain();
        LoginUser before = Community.signUp(ANN, "ann");
        AppRun.open(main());
        Community.await("the refresh", () -> AppState.loginUser != before);
        assertEquals(1, AppState.loginUser.getStatus());
        assertEquals(before.getTokeninfo().getToken(), AppState.loginUser.getTokeninfo().getToken());

        LoginUser current = AppState.loginUser;
        synchronized (backend.Backend.store()) {
            backend.Backend.store().sessions.clear();
        }
        AppRun.open(main());
        Community.await("the failed refresh", () -> current.getStatus() == -1);
        assertSame(current, AppState.loginUser);
    }

    /** The dictionary loads at start (a guest's has no IM signature), again after a login (with it), and is cached. */
    @Test
    public void dictionaryLoadsAtStartAndAfterLogin() throws Exception {
        LoginActivity login = loginScreen(ANN);
        Community.await("the start's dictionary", () -> PrefsHelper.getString("dictionary_cache", null) != null);
        assertTrue(Dictionary.DictionaryStore.needsLoad());
        passwordLogin(login, ANN, password(ANN));
        Community.await("the dictionary with the IM signature", () -> !Dictionary.DictionaryStore.needsLoad());
        assertTrue(PrefsHelper.getString("dictionary_cache", "").contains(Dictionary.DictionaryStore.getUserSig()));
    }

    /**
     * A reply with status 50 for the current token: the "log in again" dialog, then logged out and on to the login
     * screen. CommonParamsInterceptor's check of the reply's text is hidden (blank) and never lets a reply through to
     * its broadcast, so the test hands that broadcast, as the interceptor builds it, to the receiver that BaseActivity
     * registered, with the activity as its context as Android does; one for an older token is ignored.
     */
    @Test
    public void reLoginWhenTheTokenIsRefused() throws Exception {
        main = AppRun.startToMain();
        String token = Community.signUp(ANN, "ann").getTokeninfo().getToken();
        int dialogs = ShadowDialog.getShownDialogs().size();
        reLogin(main, "old");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        reLogin(main, token);
        ((CommonDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        assertFalse(AppState.loginUser.hasLogin());
        MainActivity restarted = (MainActivity) AppRun.next(main);
        assertEquals(LoginActivity.class, AppRun.next(restarted).getClass());
    }

    private static void reLogin(Activity screen, String token) {
        Intent intent = new Intent(HSJActivityReceiver.ACTION_RE_LOGIN).putExtra(HSJActivityReceiver.EXTRA_TOKEN, token);
        for (ShadowApplication.Wrapper registered : shadowOf(screen.getApplication()).getRegisteredReceivers()) {
            if (registered.context == screen.getBaseContext() && registered.broadcastReceiver instanceof HSJActivityReceiver) {
                registered.broadcastReceiver.onReceive(screen, intent);
            }
        }
        AppRun.idle();
    }

    private static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }
}
