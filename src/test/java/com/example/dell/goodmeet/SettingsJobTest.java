package com.example.dell.goodmeet;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.event.BusinessEvent;
import com.example.dell.goodmeet.models.core.FMAudioContext;
import com.example.dell.goodmeet.models.header.CmdHeader;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.models.request.RequestVideoPacket;
import com.example.dell.goodmeet.utils.BytesTransfer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.net.SocketTimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 7: the settings (SettingDialog) and the broadcast dialog it opens. */
public class SettingsJobTest extends JobTest {

    /** The bitrate the slider hands to the encoder (MediaCodec parameters are not seen under Robolectric). */
    public static class Bitrate {
        int value;

        @Subscribe
        public void on(BusinessEvent event) {
            if (event.id == 26) value = (int) event.bundle;
        }
    }

    @Test
    public void bandwidthPrivacyLeadingAndBroadcastInAFreeRoom() throws Exception {
        try (PeerClient bob = new PeerClient(1001, "bob", "bob123")) {
            joinRoom("alice", "alice123", 0);
            app.tap("setting_button");

            // The slider snaps to its step and sets the video bitrate: the middle is 512 kbit/s.
            Bitrate bitrate = new Bitrate();
            EventBus.getDefault().register(bitrate);
            SeekBar bar = (SeekBar) app.find("seekBar");
            float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
            EventBus.getDefault().unregister(bitrate);
            assertEquals(60, bar.getProgress());
            assertEquals(512 * 1024, bitrate.value);

            app.tap("r_broadcastVideo");
            assertEquals("请先获取主讲权限哦", app.lastToast());

            app.tap("privacyLayout").find("隐私说明");
            app.tap("privacy_close_button");

            app.check("requestLeaderSwitch", true);
            byte[] leading = bob.hcs.await(0x0509);
            assertEquals(Global.myselfId, BytesTransfer.bytesToShortH(leading, 12));
            assertEquals(2, leading[14]);
            app.waitFor(300);
            assertEquals("您已成为主讲", app.lastToast());

            // The leader broadcasts bob's video: everyone is told.
            app.tap("r_broadcastVideo");
            ((View) app.find("bob").getParent()).findViewById(R.id.item_device_switcher).performClick();
            byte[] broadcast = bob.hcs.await(0x0553);
            assertEquals(bob.id(), BytesTransfer.bytesToShortH(broadcast, 12));
            assertEquals(1, broadcast[14]);

            app.tap("setting_button").check("requestLeaderSwitch", false);
            assertEquals(0, bob.hcs.await(0x0509)[14]);

            // Waiting behind bob's lead: opening the settings again keeps the request.
            bob.hcs.send(new PacketHeader(22, (short) 0x0108, (short) 0, (short) 0).getAddedPrefixOffsetBytes());
            app.waitFor(300).check("requestLeaderSwitch", true).waitFor(300);
            assertEquals("您正在申请主讲", app.lastToast());
            app.tap("button_saveset").tap("setting_button").tap("button_saveset").waitFor(300);
            bob.hcs.send(new PacketHeader(22, (short) 0x0109, (short) 0, (short) 0).getAddedPrefixOffsetBytes());
            app.waitFor(500);
            assertEquals("您已成为主讲", app.lastToast());
        }
    }

    @Test
    public void touchToSpeakSwitchChangesThePushToTalkMicrophoneInALeadRoom() throws Exception {
        try (PeerClient bob = new PeerClient(1003, "bob", "bob123").joinMedia()) {
            joinRoom("alice", "alice123", 2);

            // In a lead-mode room the leader is not asked for from here.
            app.tap("setting_button").check("requestLeaderSwitch", true);
            assertEquals("该会议室已存在主讲", app.lastToast());
            assertFalse(((android.widget.Switch) app.find("requestLeaderSwitch")).isChecked());
            app.tap("button_saveset");

            // alice speaks; bob listens to her.
            app.tap("speek_button").waitFor(500);
            assertEquals("按住说话", app.text("textview_touch_speaking"));
            byte[] user;
            do user = bob.hcs.await(0x0506); while (BytesTransfer.bytesToShortH(user, 15) != Global.myselfId);
            bob.avs.send(new RequestVideoPacket(new CmdHeader((short) 0x1122, 22, (short) 0, (short) 6),
                    Global.myselfId, BytesTransfer.bytesToIntH(user, 15 + 75)).toBytes());
            bob.avs.await(0x1220);
            bob.udp.setSoTimeout(1000);
            assertSilent(bob);

            // Touch to speak: audio goes out while the microphone is held, and stops on release.
            View mic = app.find("relative_microPhoneView");
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals("正在说话", app.waitFor(100).text("textview_touch_speaking"));
            assertEquals(Global.myselfId, BytesTransfer.bytesToShortH(bob.receiveDatagram(), 1));
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals("按住说话", app.waitFor(100).text("textview_touch_speaking"));
            assertSilent(bob);

            // Holding a nav bar button is no talk, and a cancelled press ends one.
            View fullScreen = app.find("nav_full_screen_button");
            fullScreen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertFalse(FMAudioContext.whetherSendAudio);
            fullScreen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals("正在说话", app.waitFor(100).text("textview_touch_speaking"));
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
            assertEquals("按住说话", app.waitFor(100).text("textview_touch_speaking"));
            assertSilent(bob);

            // Switched off: the microphone sends all the time.
            app.tap("setting_button").check("touchSpeakingSwitch", false).tap("button_saveset");
            assertEquals("正在说话", app.text("textview_touch_speaking"));
            assertEquals(4, bob.receiveDatagram()[0]);
            // A press sliding off a nav bar button leaves it on.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL})
                fullScreen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_MOVE ? 300 : 10, 10, 0));
            assertTrue(FMAudioContext.whetherSendAudio);
        }
    }

    /** No audio reaches the peer within a second, after what was already on its way. */
    private static void assertSilent(PeerClient peer) throws Exception {
        try {
            for (int i = 0; i < 200; i++) peer.receiveDatagram();
            fail("audio keeps coming");
        } catch (SocketTimeoutException silent) {
        }
    }
}
