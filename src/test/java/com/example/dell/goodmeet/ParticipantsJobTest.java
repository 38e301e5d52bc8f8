/*
 * Drives the participant list as alice while peer sockets play bob and carol, checking which rows
 * appear, how search narrows them, carol's two-camera popup, and that microphone and video taps
 * either reach the server or are refused. Each test signs its peers in before alice joins the room
 * so that they are already listed. The helpers wrap the view lookups made through app, and each
 * one waits after acting so that asynchronous updates land before the asserts.
 */
package com.example.dell.goodmeet;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.models.request.UpdateDevicePacket;
import com.example.dell.goodmeet.utils.BytesTransfer;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: the participant list (JoinSessionAccountDialog) and its multi-video popup (JoinListPopWindow). */
public class ParticipantsJobTest extends JobTest {

    @Test
    public void listShowsUsersAndDevicesSearchNarrowsItAndThePopupOpensADevice() throws Exception {
        // Both peers are closed by try-with-resources, which shuts their sockets. carol also joins
        // media, so her AVS link can later see the video request that alice sends.
        try (PeerClient bob = new PeerClient(1001, "bob", "bob123");
             PeerClient carol = new PeerClient(1001, "carol", "carol123").joinMedia()) {
            // carol has two cameras
            carol.hcs.send(new UpdateDevicePacket(new PacketHeader(22, (short) 0x0104, (short) 0, (short) 8),
                    carol.id(), (byte) 1, (byte) 1, (byte) 2, (byte) 0, (byte) 1, (byte) 0).toBytes());
            joinRoom("alice", "alice123", 0);
            openList();
            // rows() keeps the first row in place and sorts the rest, so this holds whatever order
            // the server lists bob and carol in.
            assertEquals("[alice, bob, carol]", rows());

            search("car");
            assertEquals("[carol]", rows());
            // An empty query brings the full list back.
            search("");
            assertEquals("[alice, bob, carol]", rows());

            // Only the leader may award speaking.
            tapInRow("bob", R.id.image_microphone);
            // alice has not taken the lead in this test, so the tap only shows a toast and nothing
            // is sent.
            assertEquals("请先获取主讲权限哦", app.lastToast());

            // carol's video opens a popup of her two cameras; the first one's video is asked for.
            tapInRow("carol", R.id.image_video);
            // find throws IllegalArgumentException when nothing matches, so this line alone
            // asserts that the popup labels carol with her two devices.
            app.find("carol(2)");
            // tapInRow searches the topmost window that shows the text, so this resolves carol's
            // row in the popup rather than in the list.
            tapInRow("carol", R.id.item_device_video);
            // The requested user's id sits at offset 12 of the 0x1212 packet that carol's AVS
            // connection receives.
            assertEquals(carol.id(), BytesTransfer.bytesToShortH(carol.avs.await(0x1212), 12));
        }
    }

    @Test
    public void leaderTogglesReachTheServerAndVoiceActivityShows() throws Exception {
        try (PeerClient bob = new PeerClient(1001, "bob", "bob123").joinMedia()) {
            joinRoom("alice", "alice123", 0);
            // alice turns on leading. Waiting for bob's 0x0509 makes sure the lead is in place
            // before the settings are saved and the microphone is tapped.
            app.tap("setting_button").check("requestLeaderSwitch", true);
            bob.hcs.await(0x0509);
            app.waitFor(300).tap("button_saveset");
            openList();

            tapInRow("bob", R.id.image_microphone);
            byte[] speak = bob.hcs.await(0x0555);
            assertEquals(bob.id(), BytesTransfer.bytesToShortH(speak, 12));
            // Byte 14 holds the status: it is 2 after this first tap, and the second tap below
            // sets it back to 0.
            assertEquals(2, speak[14]);

            // bob talks: the app, now hearing him, shows his voice in the list.
            byte[] audio = new byte[326];
            // The datagram carries a leading byte 4 (the same first byte the app's own audio
            // datagrams carry), bob's id in bytes 1 and 2, and 27 in byte 3. The other bytes stay
            // zero.
            audio[0] = 4;
            System.arraycopy(BytesTransfer.shortToBytes(bob.id()), 0, audio, 1, 2);
            audio[3] = 27;
            ImageView mic = null;
            // The audio is resent every 100 ms for up to 50 passes, about 5 s, until bob's
            // microphone icon turns into an animation. The row is looked up again on each pass
            // instead of holding on to one view.
            for (int i = 0; i < 50 && !(mic != null && mic.getDrawable() instanceof AnimationDrawable); i++) {
                bob.udp.send(new DatagramPacket(audio, audio.length, InetAddress.getLoopbackAddress(), 8000));
                app.waitFor(100);
                mic = ((View) app.find("bob").getParent()).findViewById(R.id.image_microphone);
            }
            assertTrue(mic.getDrawable() instanceof AnimationDrawable);

            tapInRow("bob", R.id.image_video);
            assertEquals(bob.id(), BytesTransfer.bytesToShortH(bob.avs.await(0x1212), 12));

            tapInRow("bob", R.id.image_microphone);
            assertEquals(0, bob.hcs.await(0x0555)[14]);
        }
    }

    private void openList() throws Exception {
        // Opens the participant list from the navigation bar, then waits 200 ms for it to be
        // shown.
        app.tap("tv_linnerlayout").tap("video_select_button").waitFor(200);
    }

    private void search(String name) throws Exception {
        ((TextView) ((ViewGroup) app.find("join_search_view")).getChildAt(0)).setText(name);
        app.waitFor(200);
    }

    /** Taps the view id in the row that shows text, in the topmost window that shows it. */
    private void tapInRow(String text, int id) throws Exception {
        ((View) app.find(text).getParent()).findViewById(id).performClick();
        // The 300 ms wait lets the click's packets go out and the views update before the caller
        // asserts.
        app.waitFor(300);
    }

    /** The names in the list: the first row, then the others sorted. */
    private String rows() throws Exception {
        RecyclerView list = (RecyclerView) app.find("join_recycler_view");
        List<String> names = new ArrayList<>();
        // Only attached children are read, that is, the rows that are laid out.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_account)).getText().toString());
        // Sorts the tail in place through the subList view. This needs at least one row, because
        // subList(1, 0) throws.
        Collections.sort(names.subList(1, names.size()));
        return names.toString();
    }
}
