package com.example.dell.goodmeet;

import android.widget.Spinner;

import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.utils.BytesTransfer;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 5: chat with the others in the room (ChattingDialog, 0x0113/0x0513 sub-command 0x0101). */
public class ChatJobTest extends JobTest {

    @Test
    public void chatGoesBothWaysAndTheUnreadCountClearsOnOpening() throws Exception {
        try (PeerClient bob = new PeerClient(1001, "bob", "bob123")) {
            joinRoom("alice", "alice123", 0);
            short alice = Global.myselfId;
            PeerClient carol = new PeerClient(1001, "carol", "carol123");

            // Two messages while the chat is closed: the menu counts them.
            bob.hcs.send(chat(bob.id(), (short) 0, "hello all"));
            bob.hcs.send(chat(bob.id(), alice, "hello alice"));
            assertTrue(chatText(carol.hcs.await(0x0513)).startsWith("hello all"));
            app.waitFor(800);
            assertEquals("2", app.text("message_corner"));

            app.tap("show_chatting_button");
            assertFalse(app.current().findViewById(R.id.message_corner).isShown());
            app.find("hello all");
            app.find("hello alice");
            app.find("bob → alice  12:34:56");

            // To all: both others get it, with the sender, and the time as 10 characters after the text.
            send("hi all");
            for (PeerClient peer : new PeerClient[]{bob, carol}) {
                byte[] p = peer.hcs.await(0x0513);
                assertEquals(0, BytesTransfer.bytesToShortH(p, 12));
                assertEquals(alice, BytesTransfer.bytesToShortH(p, 14));
                assertEquals(0x0101, BytesTransfer.bytesToShortH(p, 16));
                String sent = chatText(p);
                assertEquals("hi all", sent.substring(0, sent.length() - 10));
                assertTrue(sent, sent.substring(sent.length() - 10).matches("\\d\\d:\\d\\d:\\d\\d  "));
            }

            // To bob alone (the receivers follow who is in the room): carol's next message is the one after it, to all.
            Spinner receivers = (Spinner) app.find("chat_receiver_spinner");
            assertEquals(3, receivers.getCount());
            for (int i = 0; i < receivers.getCount(); i++)
                if ("bob".equals(receivers.getItemAtPosition(i))) receivers.setSelection(i);
            send("just bob");
            byte[] p = bob.hcs.await(0x0513);
            assertEquals(bob.id(), BytesTransfer.bytesToShortH(p, 12));
            assertTrue(chatText(p).startsWith("just bob"));
            app.find("alice → bob  " + chatText(p).substring(8).trim());
            receivers.setSelection(0);
            send("bye");
            assertTrue(chatText(carol.hcs.await(0x0513)).startsWith("bye"));

            // A message while the chat is open is shown there, not counted.
            bob.hcs.send(chat(bob.id(), (short) 0, "seen"));
            app.waitFor(800).find("seen");
            assertFalse(app.current().findViewById(R.id.message_corner).isShown());
            carol.close();
        }
    }

    private void send(String text) throws Exception {
        app.type("chat_input_edit", text).tap("chat_send_button");
        assertEquals("", app.text("chat_input_edit"));
    }

    /** A chat packet as another client sends it: text then the 10-character time, UTF-16LE. */
    private static byte[] chat(short from, short to, String text) {
        byte[] msg = (text + "12:34:56  ").getBytes(StandardCharsets.UTF_16LE);
        return ByteBuffer.allocate(26 + msg.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) (26 + msg.length)).putInt(22).putShort((short) 0x0113).putShort((short) 0)
                .putShort((short) (msg.length + 14)).putShort(to).putShort(from).putShort((short) 0x0101)
                .putShort((short) (msg.length + 6)).putInt(0).put(msg).putShort((short) 0).array();
    }

    /** Text and time of a received chat packet: wSubCmdLen - 6 bytes from 24. */
    private static String chatText(byte[] p) {
        return new String(p, 24, BytesTransfer.bytesToShortH(p, 18) - 6, StandardCharsets.UTF_16LE);
    }
}
