/*
 * Runs alice against bob, a socket peer, in two rooms. In the led room, bob's packets award and
 * revoke speaking, broadcast his video, set the layout and change his icons, and the test checks
 * what alice's screen shows. In the open room, alice takes the lead and each of her layout actions
 * must reach bob as a 0x0513 packet with the expected screen type, full-screen flag, video users
 * and main display. The helpers build bob's packets, filter his queue, and read the view state and
 * icon resources.
 */
package com.example.dell.goodmeet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.models.request.AwardBroadcastPacket;
import com.example.dell.goodmeet.models.request.AwardSpeakingPacket;
import com.example.dell.goodmeet.models.request.RequestLayoutPacket;
import com.example.dell.goodmeet.models.request.TransmitDataPacket;
import com.example.dell.goodmeet.models.request.UpdateDevicePacket;
import com.example.dell.goodmeet.models.response.NotifyLayoutPacket;
import com.example.dell.goodmeet.models.response.NotifySpeekStatusPacket;
import com.example.dell.goodmeet.utils.BytesTransfer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: speaking and leading, with bob as a second user over plain sockets. */
public class SpeakingLeadingJobTest extends JobTest {

    /** Lecture Hall (lead mode) led by bob: a request waits for his award; his notices change the screen. */
    @Test
    public void inALedRoomTheLeadersActionsReachTheScreen() throws Exception {
        PeerClient bob = new PeerClient(1003, "bob", "bob123").joinMedia();
        // bob takes the lead first and waits for 0x0509, so the room is already led when alice
        // joins.
        bob.hcs.send(header(0x0108));
        bob.hcs.await(0x0509);
        joinRoom("alice", "alice123", 2);
        short me = Global.myselfId;

        // Each tap of the speak button toggles a request, and bob sees it as a 0x0555 status: 1 is
        // requested, 0 is given up.
        app.tap("speek_button").waitFor(300);
        assertSpeak(bob, me, 1);
        assertEquals("放弃申请", app.text("speaking_text"));
        app.tap("speek_button").waitFor(300); // gives the request up
        assertSpeak(bob, me, 0);
        assertEquals("请求发言", app.text("speaking_text"));
        app.tap("speek_button").waitFor(300);
        assertSpeak(bob, me, 1);
        // bob awards speaking with status 2, which shows the microphone view. The award with
        // status 0 below hides it again.
        bob.hcs.send(award(me, 2));
        app.waitFor(300);
        assertEquals("放弃发言", app.text("speaking_text"));
        assertTrue(shown("relative_microPhoneView"));
        bob.hcs.send(award(me, 0));
        app.waitFor(300);
        assertEquals("请求发言", app.text("speaking_text"));
        assertFalse(shown("relative_microPhoneView"));

        // bob broadcasts his video, then sends his layout: picture-in-picture on the whiteboard
        bob.hcs.send(new AwardBroadcastPacket(new PacketHeader(22, (short) 0x0153, (short) 0, (short) 3), bob.id(), (byte) 1).toBytes());
        app.waitFor(500);
        // After the broadcast, alice's app asks AVS for bob's video, so 0x1212 reaches bob's AVS
        // link.
        bob.avs.await(0x1212);
        // Sets screen type 14 and main display 4, with bob then alice as video users. The
        // whiteboard pager then shows without window a.
        bob.hcs.send(layoutPacket(bob.id(), (byte) 14, (byte) 4, bob.id(), me));
        app.waitFor(500);
        assertTrue(shown("wb_viewPager") && !shown("video_window_a"));
        app.tap("show_video_button");
        assertEquals("bob", ((TextView) app.find("video_window_b").findViewById(R.id.fm_video_username)).getText().toString());
        assertFalse(shown("video_window_c"));

        // bob reports two cameras, gives up leading and speaks: the participants list follows
        bob.hcs.send(new UpdateDevicePacket(new PacketHeader(22, (short) 0x0104, (short) 0, (short) 8), bob.id(),
                (byte) 1, (byte) 1, (byte) 2, (byte) 0, (byte) 1, (byte) 0).toBytes());
        // The 500 ms wait lets the device update land before the participant list is opened.
        app.waitFor(500).tap("tv_linnerlayout").tap("video_select_button");
        // Compares the resource id each icon was loaded from, as Robolectric's shadow reports it.
        assertEquals(R.mipmap.join_session_leader, icon("bob", R.id.image_user));
        assertEquals(R.mipmap.join_multi_video_down, icon("bob", R.id.image_video));
        // 0x0109 ends bob's lead, so his icon goes back to the account icon. The 0x0155 that
        // follows turns his microphone icon on.
        bob.hcs.send(header(0x0109));
        app.waitFor(500);
        assertEquals(R.mipmap.join_session_account, icon("bob", R.id.image_user));
        bob.hcs.send(header(0x0155));
        app.waitFor(500);
        assertEquals(R.mipmap.join_microphone_on, icon("bob", R.id.image_microphone));
    }

    /** Open Room: alice takes the lead; her layout, full screen, shown videos and main display reach bob. */
    @Test
    public void theLeadersLayoutIsSentToTheOthers() throws Exception {
        PeerClient bob = new PeerClient(1001, "bob", "bob123").joinMedia();
        joinRoom("alice", "alice123", 0);
        short me = Global.myselfId;

        app.tap("setting_button").check("requestLeaderSwitch", true);
        // Skips earlier layout steps until screen type 0 arrives.
        byte[] layout = layout(bob, 0); // sent as soon as the app leads
        // Offset 16 holds the sub-command, the same 0x0102 that layoutPacket builds.
        assertEquals(0x0102, BytesTransfer.bytesToShortH(layout, 16));
        assertEquals(2, layout[21]); // the video is the main display
        assertEquals(me, new NotifyLayoutPacket(layout, 20).getwVideoUserID()[0]);
        // The three-window layout sends screen type 1. The full-screen button sets byte 27 to 1,
        // and two taps on the navigation bar set it back to 0.
        app.tap("button_saveset").waitFor(600).tap("tv_linnerlayout").tap("layout_three_button");
        layout(bob, 1);
        app.tap("nav_full_screen_button");
        assertEquals(1, layout(bob, 1)[27]);
        app.waitFor(600).tap("tv_linnerlayout").tap("tv_linnerlayout");
        assertEquals(0, layout(bob, 1)[27]);

        app.waitFor(600).tap("tv_linnerlayout").tap("video_select_button");
        tapInRow("bob", R.id.image_video);
        // Adding bob's video gives two videos, which makes screen type 11 with alice then bob.
        // Removing it returns screen type 0 with the second slot zero.
        short[] shownUsers = new NotifyLayoutPacket(layout(bob, 11), 20).getwVideoUserID(); // two videos: two windows
        assertEquals(me, shownUsers[0]);
        assertEquals(bob.id(), shownUsers[1]);
        tapInRow("bob", R.id.image_video);
        assertEquals(0, new NotifyLayoutPacket(layout(bob, 0), 20).getwVideoUserID()[1]);
        app.tap("join_complete_button").tap("show_data_button");
        assertEquals(4, layout(bob, 0)[21]); // the whiteboard is the main display
    }

    private static byte[] header(int cmd) {
        // A bare header with a length prefix and no body.
        return new PacketHeader(22, (short) cmd, (short) 0, (short) 0).getAddedPrefixOffsetBytes();
    }

    private static byte[] award(short user, int status) {
        return new AwardSpeakingPacket(new PacketHeader(22, (short) 0x0157, (short) 0, (short) 3), user, (byte) status).toBytes();
    }

    /** 0x0113 sub-command 0x0102 to all, as the app's HcsPresenter.requestTransmitLayout builds it. */
    private static byte[] layoutPacket(short from, byte screenType, byte mainDisplay, short... users) {
        // 37 zero-filled user slots. Passing more than 37 users makes arraycopy throw.
        short[] ids = new short[37];
        System.arraycopy(users, 0, ids, 0, users.length);
        byte[] body = BytesTransfer.byteMerger(
                new TransmitDataPacket(new PacketHeader(22, (short) 0x0113, (short) 0, (short) 104), (short) 0, from, (short) 0x0102, (short) 0x60).toBytes(),
                new RequestLayoutPacket(screenType, mainDisplay, (byte) 0, 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 0,
                        ids, (short) 0, (short) 1280, (short) 720, (short) 0).toBytes());
        // The prefix counts itself, as Conn's framing expects: the body length plus 2.
        return BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (body.length + 2)), body);
    }

    private void assertSpeak(PeerClient peer, short user, int status) throws Exception {
        app.waitFor(300);
        // Offset 2 skips the length prefix.
        NotifySpeekStatusPacket p = new NotifySpeekStatusPacket(peer.hcs.await(0x0555), 2);
        assertEquals(user, p.getwUserID());
        assertEquals(status, p.getbSpeekStatus());
    }

    /** The next layout the peer receives with the given screen type (a change may send an earlier step first). */
    private byte[] layout(PeerClient peer, int screenType) throws Exception {
        app.waitFor(300);
        // Keeps taking 0x0513 packets until the screen type byte at offset 20 matches, dropping
        // the earlier ones. If none comes, await's 10 s limit ends the loop with an
        // AssertionError.
        for (byte[] p; ; ) if ((p = peer.hcs.await(0x0513))[20] == (byte) screenType) return p;
    }

    private void tapInRow(String name, int id) throws Exception {
        ((View) app.find(name).getParent()).findViewById(id).performClick();
        app.waitFor(300);
    }

    private int icon(String name, int id) throws Exception {
        ImageView v = ((View) app.find(name).getParent()).findViewById(id);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private boolean shown(String key) throws Exception {
        try {
            // find throws IllegalArgumentException when nothing matches, and that is read as not
            // shown.
            return app.find(key) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
