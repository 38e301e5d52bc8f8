/*
 * Drives the sign-in screen the way a user does and checks what survives a restart: the remembered
 * name and password digest, the privacy tip and the server address. restart closes the driver and
 * launches a new one, and the app keeps its shared preferences across it, so each check after a
 * restart reads what the previous launch stored. Lookups of views that may be absent go through
 * shows, which turns the driver's IllegalArgumentException into false.
 */
package com.example.dell.goodmeet;

import com.example.dell.goodmeet.activity.LoginActivity;
import com.example.dell.goodmeet.activity.MeetingListActivity;
import com.example.dell.goodmeet.utils.EncryptUtil;
import com.example.dell.goodmeet.utils.SharedPreferenceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginJobTest extends JobTest {

    /** Starts the app again, as the user does after leaving it. */
    private void restart() throws Exception {
        app.close();
        app = new AppDriver().launch("127.0.0.1");
    }

    /**
     * Returns whether find locates the key; find reports a missing view by throwing
     * IllegalArgumentException, which becomes false here instead of failing the test.
     */
    private boolean shows(String key) throws Exception {
        try {
            app.find(key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Test
    public void accountSignInOpensTheRoomList() throws Exception {
        app.check("rememberpass_check", true);
        signIn("alice", "alice123");
        assertEquals("Open Room", app.text("item_meeting_name"));

        restart();
        assertEquals("alice", app.text("edit_name"));
        // Only the digest that the sign-ins send is stored, and the field gets it back.
        String digest = EncryptUtil.md5Encrypt("alice123");
        assertEquals(digest, SharedPreferenceUtil.get(app.app, "cachedPassword", ""));
        // The field is filled with the MD5 digest itself, and the tap below must still open the
        // room list, so the sign-in accepts the stored digest as it is.
        assertEquals(digest, app.text("edit_pass"));
        app.tap("act_login_button");
        assertTrue(app.waitForActivity(MeetingListActivity.class, 10000));

        restart();
        // The box is unticked on a fresh launch; after the next launch the name stays but the
        // password field must be empty.
        app.check("rememberpass_check", false);
        restart();
        assertEquals("alice", app.text("edit_name"));
        assertEquals("", app.text("edit_pass"));
    }

    @Test
    public void anonymousSignInOpensTheRoomList() throws Exception {
        // The password is typed before the anonymous box is ticked, so the next two lines prove
        // that ticking clears the field and disables it.
        app.type("edit_pass", "alice123").check("noneedpass_check", true);
        assertEquals("", app.text("edit_pass"));
        assertFalse(app.find("edit_pass").isEnabled());
        app.type("edit_name", "guest").tap("act_login_button");
        assertTrue(app.waitForActivity(MeetingListActivity.class, 10000));
    }

    @Test
    public void inputMistakesAndWrongPasswordShowTheirMessages() throws Exception {
        app.type("edit_name", "").type("edit_pass", "x").tap("act_login_button");
        assertEquals("用户名还没填哦", app.lastToast());
        // A 65-character name must give the too-long toast.
        app.type("edit_name", "a".repeat(65)).tap("act_login_button");
        assertEquals("用户名太长了哦", app.lastToast());
        app.type("edit_name", "alice").type("edit_pass", "").tap("act_login_button");
        assertEquals("密码还没填哦", app.lastToast());

        // Of these cases only the wrong password needs the server's answer, so it waits 1500 ms
        // for the toast, and the app must stay on the login screen.
        app.type("edit_pass", "nope").tap("act_login_button").waitFor(1500);
        assertEquals("帐号密码错误或帐号已经改名", app.lastToast());
        assertTrue(app.current() instanceof LoginActivity);
    }

    @Test
    public void privacyTipShowsOnFirstStartOnlyAndOpensThePrivacyText() throws Exception {
        // The setup in JobTest already tapped privacy_tip_ok, so a plain restart must not show the
        // tip again.
        restart();
        assertFalse(shows("privacy_tip_text"));

        app.app.getSharedPreferences("goodmeet_preferences", 0).edit().clear().commit(); // a fresh install
        restart();
        app.tap("privacy_tip_text");
        assertTrue(shows("privacy_close_button"));
    }

    @Test
    public void serverAddressSettingIsKeptAndUsed() throws Exception {
        app.tap("text_main_set");
        assertEquals("127.0.0.1", app.text("ip_address_edit"));
        app.type("ip_address_edit", "127.0.0.2").tap("ip_save_button");
        assertEquals("127.0.0.2", SharedPreferenceUtil.get(app.app, "HDSIPADDRESS", ""));
        app.type("edit_name", "alice").type("edit_pass", "alice123").tap("act_login_button").waitFor(1500);
        assertEquals("服务器连接失败", app.lastToast());
        assertTrue(app.current() instanceof LoginActivity);

        app.tap("text_main_set");
        assertEquals("127.0.0.2", app.text("ip_address_edit"));
        app.type("ip_address_edit", "127.0.0.1").tap("ip_save_button");
        signIn("alice", "alice123");
    }
}
