/*
 * Checks the meeting room screen while other PeerClients join and leave: the online count, the
 * quit dialog and the logout notice others receive, the layout menu, full screen and the switch
 * between video and whiteboard. layoutMenu waits 600 ms before each tap on the content frame,
 * since two taps within 500 ms leave full screen. shown maps the driver's IllegalArgumentException
 * for a missing view to false.
 */
package com.example.dell.goodmeet;

import com.example.dell.goodmeet.activity.MeetingListActivity;
import com.example.dell.goodmeet.activity.MeetingRoomActivity;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.models.response.NotifyUserLogoutPacket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3, the room's screen: people count, quit, layouts, full screen, video/whiteboard switch. */
public class MeetingRoomJobTest extends JobTest {

    @Test
    public void peopleCountFollowsUsersAndQuitAsksFirst() throws Exception {
        joinRoom("alice", "alice123", 0);
        // The count reads people online over 16; bob joining and then closing moves it to 2 and
        // back to 1.
        assertEquals("在线人数1/16人", app.text("nav_people_text"));
        PeerClient bob = new PeerClient(1001, "bob", "bob123");
        app.waitFor(300);
        assertEquals("在线人数2/16人", app.text("nav_people_text"));
        bob.close();
        app.waitFor(300);
        assertEquals("在线人数1/16人", app.text("nav_people_text"));

        try (PeerClient carol = new PeerClient(1001, "carol", "carol123")) {
            app.tap("nav_quit_button");
            // Quitting asks first: cancel closes the dialog and leaves the room as it was.
            assertTrue(shown("quit_confirm_button"));
            app.tap("quit_cancel_button");
            assertFalse(shown("quit_confirm_button"));
            assertTrue(app.current() instanceof MeetingRoomActivity);
            short me = Global.myselfId;
            // The back key opens the same dialog; confirming returns to the list, and carol gets a
            // 0x0515 notice whose user id, read from offset 2, is alice's.
            app.back().tap("quit_confirm_button");
            assertTrue(app.waitForActivity(MeetingListActivity.class, 5000));
            assertEquals(me, new NotifyUserLogoutPacket(carol.hcs.await(0x0515), 2).getwUserID());
        }
    }

    @Test
    public void layoutMenuFullScreenAndWhiteboardSwitch() throws Exception {
        joinRoom("alice", "alice123", 0);
        assertFalse(shown("screen_layout_menu"));
        // Choosing a layout closes the menu; the three-way layout shows windows a, b and c.
        layoutMenu("layout_three_button");
        assertFalse(shown("screen_layout_menu"));
        assertTrue(shown("video_window_a") && shown("video_window_b") && shown("video_window_c"));
        layoutMenu("layout_pip_button");
        assertTrue(shown("video_window_b") && !shown("video_window_c"));
        // In picture-in-picture the second window is at most a quarter of the first's width.
        assertTrue(app.find("video_window_b").getWidth() <= app.find("video_window_a").getWidth() / 4);
        layoutMenu("layout_one_button");
        assertTrue(shown("video_window_a") && !shown("video_window_b"));
        layoutMenu("layout_three_button");
        layoutMenu("layout_auto_button"); // one video (the own preview): one window
        assertTrue(shown("video_window_a") && !shown("video_window_b"));
        assertTrue(app.current().findViewById(R.id.layout_auto_button).isSelected());

        app.tap("nav_full_screen_button");
        // Full screen hides both the title and the menu bar.
        assertFalse(shown("fragment_meeting_title") || shown("fragment_meeting_menu"));
        app.waitFor(600).tap("tv_linnerlayout"); // a single tap keeps full screen
        assertFalse(shown("fragment_meeting_title") || shown("screen_layout_menu"));
        app.tap("tv_linnerlayout"); // the second tap within 500 ms goes back
        assertTrue(shown("fragment_meeting_title") && shown("fragment_meeting_menu"));

        layoutMenu("video_select_button"); // on the video it opens the participants
        assertTrue(shown("join_recycler_view"));
        app.tap("join_complete_button").tap("show_data_button");
        // Showing the data hides the video windows for the whiteboard pager, and show_video_button
        // below reverses it.
        assertTrue(shown("wb_viewPager") && !shown("video_window_a"));
        layoutMenu("video_select_button"); // on the whiteboard it opens the file list
        assertTrue(shown("file_refresh_button"));
        ((MeetingRoomActivity) app.current()).file_data_dialog.dismiss();
        app.tap("show_video_button");
        assertTrue(shown("video_window_a") && !shown("wb_viewPager"));
    }

    /** A tap on the content frame shows the layout menu, then a tap on its button. */
    private void layoutMenu(String button) throws Exception {
        // The 600 ms wait keeps this tap from pairing with an earlier one as a double tap.
        app.waitFor(600).tap("tv_linnerlayout").tap(button).waitFor(100);
    }

    /**
     * Returns false instead of failing when find throws for an absent key.
     */
    private boolean shown(String key) throws Exception {
        try {
            return app.find(key) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
