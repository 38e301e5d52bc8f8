/*
 * Covers the room list after sign-in: going back to login, the grid of rooms, joining an open
 * room, and the password dialog an anonymous user gets for a room that is not public.
 * entersTheRoom waits until the room's audio set-up has posted its toast, so the checks that
 * follow do not race that work. passwordField reaches the EditText inside the latest alert dialog.
 */
package com.example.dell.goodmeet;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.dell.goodmeet.activity.LoginActivity;
import com.example.dell.goodmeet.activity.MeetingListActivity;
import com.example.dell.goodmeet.activity.MeetingRoomActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MeetingListJobTest extends JobTest {

    @Test
    public void roomsShowInAGridAndAClickJoins() throws Exception {
        signIn("alice", "alice123");
        // back_meeting must lead back to the login screen within 2 s.
        app.tap("back_meeting");
        assertTrue(app.waitForActivity(LoginActivity.class, 2000));

        signIn("alice", "alice123");
        RecyclerView list = (RecyclerView) app.find("rv_meeting");
        app.item("rv_meeting", 0);
        entersTheRoom();
        // Four columns and three rooms put all cells in one row: each must have the first cell's
        // top and at most a quarter of the list's width.
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        String[][] cells = {{"Open Room", "公开"}, {"Board Room", "需密码"}, {"Lecture Hall", "公开"}};
        assertEquals(cells.length, list.getChildCount());
        for (int i = 0; i < cells.length; i++) {
            View cell = list.getChildAt(i);
            assertEquals(cells[i][0], ((TextView) cell.findViewById(R.id.item_meeting_name)).getText().toString());
            assertEquals(cells[i][1], ((TextView) cell.findViewById(R.id.item_meeting_public)).getText().toString());
            assertEquals(list.getChildAt(0).getTop(), cell.getTop());
            assertTrue(cell.getWidth() <= list.getWidth() / 4);
        }
        try (PeerClient bob = new PeerClient(1001, "bob", "bob123")) {
            // Bob's user-list packet, read as GBK text, must name alice, showing her join reached
            // the server.
            assertTrue(new String(bob.hcs.await(0x0506), "GBK").contains("alice"));
        }
    }

    @Test
    public void anonymousUserGivesThePasswordOfANonPublicRoom() throws Exception {
        app.check("noneedpass_check", true).type("edit_name", "guest").tap("act_login_button");
        assertTrue(app.waitForActivity(MeetingListActivity.class, 10000));

        // Position 1 is Board Room, marked as needing a password; cancelling must close the dialog
        // and stay on the list.
        app.item("rv_meeting", 1).tap("取消");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(app.current() instanceof MeetingListActivity);

        app.item("rv_meeting", 1);
        passwordField().setText("nope");
        // The room password is judged by the server, hence the 1500 ms wait before the
        // wrong-password toast is read.
        app.tap("确定").waitFor(1500);
        assertEquals("会议密码不正确", app.lastToast());
        assertTrue(app.current() instanceof MeetingListActivity);

        app.item("rv_meeting", 1);
        passwordField().setText("board");
        app.tap("确定");
        entersTheRoom();
    }

    /** The meeting room opens; waits until its audio set-up has run, which posts to the room when done. */
    private void entersTheRoom() throws Exception {
        assertTrue(app.waitForActivity(MeetingRoomActivity.class, 10000));
        // Polls up to 100 times at 50 ms, about 5 s, for the audio toast; if it never appears the
        // loop just ends and the test goes on.
        for (int i = 0; i < 100 && !"视频引擎初始化失败,请检查网络".equals(app.lastToast()); i++) app.waitFor(50);
        app.waitFor(300);
    }

    private static EditText passwordField() {
        // The password EditText is the first child of the dialog's custom view.
        return (EditText) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }
}
