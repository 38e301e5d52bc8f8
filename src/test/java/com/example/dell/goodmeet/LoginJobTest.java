package com.example.dell.goodmeet;

import com.example.dell.goodmeet.activity.MeetingListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginJobTest extends JobTest {

    @Test
    public void accountSignInOpensTheRoomList() throws Exception {
        signIn("alice", "alice123");
        assertEquals("Open Room", app.text("item_meeting_name"));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        app.type("edit_name", "alice").type("edit_pass", "nope").tap("act_login_button").waitFor(1500);
        assertEquals("帐号密码错误或帐号已经改名", app.lastToast());
        assertTrue(!(app.current() instanceof MeetingListActivity));
    }
}
