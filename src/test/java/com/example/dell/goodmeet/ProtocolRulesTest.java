/*
 * Checks that the app reassembles TCP packets cut at arbitrary points. It frees the shared
 * server's port, binds its own HDS socket and lets alice log in. It then sends three meeting-list
 * replies in four uneven writes, asserting that the login screen stays up until the reply with the
 * end flag is complete, and finally that all ten rooms are listed in order.
 */
package com.example.dell.goodmeet;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.dell.goodmeet.activity.LoginActivity;
import com.example.dell.goodmeet.activity.MeetingListActivity;

import org.junit.Test;

import java.io.DataInputStream;
import java.net.BindException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules the jobs rest on that the job tests don't reach: TCP framing over uneven reads. */
public class ProtocolRulesTest extends JobTest {

    /** A meeting list reply 0x0309 with rooms first..last-1, each a 141-byte record. */
    private static byte[] roomList(int first, int last, boolean end) throws Exception {
        // The 17 fixed bytes are a 12-byte header plus a 5-byte body head (a short 10, the count
        // and the end flag). For example, rooms 0..7 give 17 + 8 × 141 = 1145 bytes.
        int len = 17 + (last - first) * 141;
        ByteBuffer b = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian. The last header field is the length after the 12-byte header.
        b.putShort((short) len).putInt(22).putShort((short) 0x0309).putShort((short) 0).putShort((short) (len - 12));
        b.putShort((short) 10).putShort((short) (last - first)).put((byte) (end ? 1 : 0));
        for (int i = first; i < last; i++) {
            // Each record is 4 + 64 + 16 + 2 + 2 + 1 + 52 = 141 bytes. Names and addresses are
            // zero-padded by Arrays.copyOf.
            b.putInt(2000 + i).put(Arrays.copyOf(("Room " + i).getBytes("GBK"), 64))
                    .put(Arrays.copyOf("127.0.0.1".getBytes(), 16)).putShort((short) StandInServer.HCS_PORT)
                    .putShort((short) 8).put((byte) 1).put(new byte[52]);
        }
        return b.array();
    }

    /**
     * Ten rooms in three packets, read as: part of the first; its rest, the whole second and the
     * third's first byte; the next 49; the rest.
     */
    @Test
    public void packetsSplitAndJoinedAcrossReadsComeOutWholeAndTheListEndsAtBEnd() throws Exception {
        // Frees the port the test's own server held, so this test can answer the app on the HDS
        // port itself.
        server.close();
        try (ServerSocket hds = new ServerSocket()) {
            hds.setReuseAddress(true);
            // Retries every 20 ms and rethrows after 101 failed attempts, about 2 s.
            for (int tries = 0; !hds.isBound(); tries++) { // the closed server lets go of the port soon after
                try {
                    hds.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServer.HDS_PORT));
                } catch (BindException e) {
                    if (tries == 100) throw e;
                    app.waitFor(20);
                }
            }
            app.type("edit_name", "alice").type("edit_pass", "alice123").tap("act_login_button");
            try (Socket s = hds.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                // Reads the little-endian length, then discards the rest of the sign-in packet
                // (its length minus the two bytes already read).
                in.readFully(new byte[(in.readUnsignedByte() | in.readUnsignedByte() << 8) - 2]); // the sign-in
                byte[] a = roomList(0, 8, false), b = roomList(8, 9, false), c = roomList(9, 10, true);
                byte[] all = ByteBuffer.allocate(a.length + b.length + c.length).put(a).put(b).put(c).array();
                // With a = 1145 and b = c = 158 (all = 1461), the cuts are 0, 600, 1304, 1353,
                // 1461. The writes are therefore 600 bytes; then 545 + 158 + 1 = 704; then 49;
                // then 108.
                int[] cuts = {0, 600, a.length + b.length + 1, a.length + b.length + 50, all.length};
                OutputStream out = s.getOutputStream();
                for (int i = 0; i < 4; i++) {
                    // The check runs before every write, so even after a and b (end flag 0) are
                    // complete the app has not moved on. Only c carries the end flag.
                    assertTrue(app.current() instanceof LoginActivity);
                    out.write(all, cuts[i], cuts[i + 1] - cuts[i]);
                    out.flush();
                    app.waitFor(300);
                }
            }
        }
        assertTrue(app.waitForActivity(MeetingListActivity.class, 2000));
        RecyclerView list = (RecyclerView) app.find("rv_meeting");
        assertEquals(10, list.getAdapter().getItemCount());
        // Under Robolectric the list has no child views until it is measured and laid out. The
        // loop below needs all ten rows laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1920, 1080);
        for (int i = 0; i < 10; i++)
            assertEquals("Room " + i, ((TextView) list.getChildAt(i).findViewById(R.id.item_meeting_name)).getText().toString());
    }
}
