/*
 * Checks a meeting room's media end to end, with Robolectric shadows in place of the camera, the
 * codecs and audio output, and a PeerClient named bob as the other user. Bob first asks for
 * alice's video or audio over his AVS connection; the tests then read what the app sends to his
 * UDP socket with receive and feed datagrams back with send. The fake encoder and decoder are
 * registered before the room is joined.
 */
package com.example.dell.goodmeet;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.example.dell.goodmeet.activity.MeetingListActivity;
import com.example.dell.goodmeet.activity.MeetingRoomActivity;
import com.example.dell.goodmeet.models.core.UserModel;
import com.example.dell.goodmeet.models.header.CmdHeader;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.models.request.RequestVideoPacket;
import com.example.dell.goodmeet.utils.BytesTransfer;
import com.example.dell.goodmeet.views.FMVideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3's audio and video between the app and a second user over AVS and UDP. */
public class MediaJobTest extends JobTest {

    @Test
    public void ownCameraIsEncodedAndSentAndThePeersVideoIsDecodedInAWindow() throws Exception {
        // an encoder that makes a 2500-byte frame of the camera's first bytes; a decoder that keeps its input
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        // The encoder copies only the first 2500 bytes of each input to its output; 2 << 20 is
        // 2,097,152 bytes per buffer, enough for a whole 1,382,400-byte frame.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(2 << 20, 2 << 20,
                (in, out) -> out.put((java.nio.ByteBuffer) in.limit(in.position() + 2500))));
        // The decoder records each input it gets, so decoded holds exactly the frames the app
        // passes on for decoding.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(2 << 20, 2 << 20,
                (in, out) -> {
                    byte[] frame = new byte[in.remaining()];
                    in.get(frame);
                    decoded.add(frame);
                }));
        joinRoom("alice", "alice123", 0);
        MeetingRoomActivity room = (MeetingRoomActivity) app.current();
        // front is kept to compare with the camera that is open after the switch further down.
        Camera front = room.audioPresenter.getAssistant().getmCamera();
        FMVideoView own = room.videoFragment.getVideoViewA();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isPreviewing());
        assertSame(own.getPreviewSurface().getHolder(), shadowOf(front).getPreviewDisplay());
        assertEquals("alice", app.text("fm_video_username"));

        PeerClient bob = new PeerClient(1001, "bob", "bob123").joinMedia();
        // The user-list packet bob gets on joining holds alice's entry, read from offset 15; it
        // supplies her user id and media password for the request.
        UserModel alice = new UserModel(bob.hcs.await(0x0506), 15);
        // Bob's request and the awaited 0x1210 reply come before any frame; the 300 ms wait lets
        // the app act on them first.
        bob.avs.send(request(0x1112, alice));
        bob.avs.await(0x1210);
        app.waitFor(300);
        // 1280 * 720 * 3 / 2 = 1,382,400 bytes, one 1280x720 frame at 12 bits per pixel; bytes 0
        // to 4 become 00 00 00 01 65 and bytes 5 to 2499 count up, so the encoder's 2500-byte
        // output is recognisable.
        byte[] frame = new byte[1280 * 720 * 3 / 2];
        for (int i = 5; i < 2500; i++) frame[i] = (byte) i;
        frame[3] = 1;
        frame[4] = 0x65;
        shadowOf(front).invokePreviewCallback(frame);
        List<byte[]> sent = receive(bob, 1000);
        // The 2500-byte encoded frame arrives split into three datagrams.
        assertEquals(3, sent.size());
        ByteArrayOutputStream h264 = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            byte[] d = sent.get(i);
            // In each datagram byte 0 is 3, bytes 1-2 are alice's id, byte 3 is 2 on the first, 4
            // on the last and 0 between, byte 4 is the same in all three and byte 5 is the index
            // 0, 1, 2.
            assertEquals(3, d[0]);
            assertEquals(alice.getwUserID(), BytesTransfer.bytesToShortH(d, 1));
            assertEquals(i == 0 ? 2 : i == 2 ? 4 : 0, d[3]);
            assertEquals(sent.get(0)[4], d[4]);
            assertEquals(i, d[5]);
            // The first datagram has a 13-byte header and the others 6, so joining what follows
            // the headers must give back the encoder's 2500 bytes.
            h264.write(d, i == 0 ? 13 : 6, d.length - (i == 0 ? 13 : 6));
        }
        // Only the first datagram's longer header carries 0x87 at byte 6 and the width and height
        // at bytes 9 and 11.
        assertEquals((byte) 0x87, sent.get(0)[6]);
        assertEquals(1280, BytesTransfer.bytesToShortH(sent.get(0), 9));
        assertEquals(720, BytesTransfer.bytesToShortH(sent.get(0), 11));
        assertArrayEquals(Arrays.copyOf(frame, 2500), h264.toByteArray());

        // the app watches bob (participants, his video icon); bob sends that frame as his own
        app.tap("tv_linnerlayout").tap("video_select_button").waitFor(500);
        ((View) app.find("bob").getParent()).findViewById(R.id.image_video).performClick();
        // Bob's video icon was chosen in the participants list; closing the list must put his name
        // in the second window.
        app.waitFor(800).tap("join_complete_button");
        assertEquals("bob", ((android.widget.TextView) room.videoFragment.getVideoViewB().findViewById(R.id.fm_video_username)).getText());
        // Rewriting bytes 1-2 to bob's id makes alice's own datagrams pass as bob's video.
        for (byte[] d : sent) System.arraycopy(BytesTransfer.shortToBytes(bob.id()), 0, d, 1, 2);
        // Sending only the first and last packets leaves index 1 missing, so that frame must not
        // reach the decoder; the full set sent next gives the single decoded frame checked below.
        send(bob, sent.get(0), sent.get(2)); // a frame that lost a packet is dropped
        send(bob, sent.toArray(new byte[0][]));
        app.waitFor(800);
        assertEquals(1, decoded.size());
        assertArrayEquals(h264.toByteArray(), decoded.get(0));

        // After the switch the front camera must be released and a new back camera open and
        // previewing; a frame from it still reaches bob as three datagrams.
        app.tap("tv_linnerlayout").tap("camera_select_button").waitFor(800);
        Camera back = room.audioPresenter.getAssistant().getmCamera();
        assertNotSame(front, back);
        assertTrue(shadowOf(front).isReleased());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isPreviewing());
        shadowOf(back).invokePreviewCallback(frame);
        assertEquals(3, receive(bob, 1000).size());
        bob.close();

        // in the next meeting the camera starts in front again, and a switch turns to the back one
        app.tap("nav_quit_button").tap("quit_confirm_button");
        assertTrue(app.waitForActivity(MeetingListActivity.class, 5000));
        app.item("rv_meeting", 0);
        assertTrue(app.waitForActivity(MeetingRoomActivity.class, 10000));
        // One switch in the new meeting lands on the back camera, which shows the room opened the
        // front one again.
        app.waitFor(500).tap("tv_linnerlayout").tap("camera_select_button").waitFor(800);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void pushToTalkSendsTheMicrophoneAndThePeersSpeechIsPlayed() throws Exception {
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // The listener sees every buffer the app writes to an AudioTrack, so played counts the
        // chunks the app plays.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        joinRoom("alice", "alice123", 0);
        // the audio engine refuses its licence key: the app says so, and its microphone and streams still run
        assertEquals("视频引擎初始化失败,请检查网络", app.lastToast());
        PeerClient bob = new PeerClient(1001, "bob", "bob123").joinMedia();
        UserModel alice = new UserModel(bob.hcs.await(0x0506), 15);
        // Like the video request, but with 0x1122 and the 0x1220 reply; until the talk button is
        // held nothing reaches bob, as the empty receive below checks.
        bob.avs.send(request(0x1122, alice));
        bob.avs.await(0x1220);
        app.tap("speek_button").waitFor(500);
        View mic = app.find("relative_microPhoneView");
        assertEquals("按住说话", app.text("textview_touch_speaking"));
        assertTrue(receive(bob, 300).isEmpty());

        touch(mic, MotionEvent.ACTION_DOWN);
        assertEquals("正在说话", app.text("textview_touch_speaking"));
        // While held, the microphone goes out as datagrams of a 6-byte header plus 320 bytes: byte
        // 0 is 4, bytes 1-2 alice's id, byte 3 is 27, and byte 5 grows by one per datagram,
        // wrapping as a byte.
        List<byte[]> audio = receive(bob, 400);
        assertFalse(audio.isEmpty());
        byte[] first = audio.get(0);
        assertEquals(4, first[0]);
        assertEquals(alice.getwUserID(), BytesTransfer.bytesToShortH(first, 1));
        assertEquals(27, first[3]);
        assertEquals(6 + 320, first.length);
        assertEquals((byte) (first[5] + 1), audio.get(1)[5]);
        touch(mic, MotionEvent.ACTION_UP);
        // The first receive drains datagrams still in flight after release, so the second must be
        // empty.
        receive(bob, 200);
        assertTrue(receive(bob, 300).isEmpty());

        // The first tap turns the microphone off, so holding the button sends nothing; the second
        // tap turns it back on for the rest of the test.
        app.tap("tv_linnerlayout").tap("microphone_enable_button");
        touch(mic, MotionEvent.ACTION_DOWN);
        assertTrue("microphone off", receive(bob, 300).isEmpty());
        touch(mic, MotionEvent.ACTION_UP);
        app.tap("microphone_enable_button");

        // bob speaks: the app asks for his audio and plays it on his stream, unless muted
        bob.hcs.send(new PacketHeader(22, (short) 0x0155, (short) 0, (short) 0).getAddedPrefixOffsetBytes());
        app.waitFor(800);
        byte[] speech = new byte[6 + 320];
        speech[0] = 4;
        System.arraycopy(BytesTransfer.shortToBytes(bob.id()), 0, speech, 1, 2);
        speech[3] = 27;
        for (int i = 6; i < speech.length; i++) speech[i] = (byte) i;
        // A copy with 26 at byte 3 goes between two normal ones; only the two with 27 are played,
        // and what is played is the 320 bytes after the 6-byte header.
        byte[] otherCodec = speech.clone();
        otherCodec[3] = 26;
        send(bob, speech, otherCodec, speech);
        app.waitFor(500);
        assertEquals(2, played.size());
        assertArrayEquals(Arrays.copyOfRange(speech, 6, speech.length), played.get(0));
        // With mute on, another datagram from bob must play nothing; the later tap turns mute off
        // again.
        app.tap("mute_button");
        played.clear();
        send(bob, speech);
        app.waitFor(500);
        assertTrue("muted", played.isEmpty());
        app.tap("mute_button");
        bob.close();
    }

    /**
     * Builds bob's request for the owner's stream: a CmdHeader with the given command and the
     * values 22, 0 and 6, then the owner's user id and media password.
     */
    private static byte[] request(int cmd, UserModel owner) {
        return new RequestVideoPacket(new CmdHeader((short) cmd, 22, (short) 0, (short) 6),
                owner.getwUserID(), owner.getDwMediaPassword()).toBytes();
    }

    /**
     * Sends one touch at (5, 5) inside the view, then waits 50 ms so the app handles it before the
     * next check.
     */
    private void touch(View v, int action) throws Exception {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        app.waitFor(50);
    }

    /** The datagrams the peer receives within ms milliseconds. */
    private static List<byte[]> receive(PeerClient peer, int ms) throws IOException {
        List<byte[]> got = new ArrayList<>();
        long end = System.currentTimeMillis() + ms;
        try {
            // Each pass sets the socket timeout to the time left, so the call lasts about ms in
            // all; the > 0 test also keeps setSoTimeout away from 0, which would wait forever. A
            // timeout ends the loop and returns what arrived so far.
            for (long left; (left = end - System.currentTimeMillis()) > 0; got.add(peer.receiveDatagram()))
                peer.udp.setSoTimeout((int) left);
        } catch (SocketTimeoutException quiet) {
        }
        return got;
    }

    private static void send(PeerClient peer, byte[]... datagrams) throws IOException {
        // Each datagram goes from bob's UDP socket to port 8000 on the loopback address, where
        // these tests deliver peer media to the app.
        for (byte[] d : datagrams) peer.udp.send(new DatagramPacket(d, d.length, InetAddress.getLoopbackAddress(), 8000));
    }
}
