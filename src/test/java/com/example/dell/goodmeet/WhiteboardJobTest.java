/*
 * Exercises the app's whiteboard against StandInServer, with a PeerClient named bob in the same
 * room; joinRoom, app and server come from JobTest. In the first test the app leads: it opens and
 * turns documents, and nextOp reads the operations relayed to bob as 0x8201 packets, with the
 * record tag at byte 14, the view id at 15 and the file id or page after it. In the second test
 * bob leads and sends operations to the app, framed by op and packet as 0x8101 packets. Each step
 * is checked by the page counter and by the page bytes the app saved at WbsAssistant.makeFilePath.
 */
package com.example.dell.goodmeet;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.models.core.FileModel;
import com.example.dell.goodmeet.models.core.WhiteBoardView;
import com.example.dell.goodmeet.models.core.WhiteBoardViewActive;
import com.example.dell.goodmeet.models.core.WhiteBoardViewPage;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.tools.WbsAssistant;
import com.example.dell.goodmeet.utils.BytesTransfer;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 8: the whiteboard, its documents from WBS and FTP, and the leader's sync both ways. */
public class WhiteboardJobTest extends JobTest {

    @Test
    public void leaderOpensAndTurnsFilesAndTheOthersAreTold() throws Exception {
        joinRoom("alice", "alice123", 0);
        PeerClient bob = new PeerClient(1001, "bob", "bob123").joinWhiteboard();
        app.tap("setting_button").check("requestLeaderSwitch", true).waitFor(800).tap("button_saveset");
        assertEquals("您已成为主讲", app.lastToast());

        app.tap("show_data_button").tap("tv_linnerlayout").tap("video_select_button").tap("file_refresh_button").waitFor(800);
        assertEquals("a refresh lists each file once", 2, listed().length);
        assertEquals("Roadmap", listed()[0]);
        app.item("file_recycler_view", 0).waitFor(1500);
        assertEquals("1/3", app.text("current_page_count"));
        // Opening a document yields a view record (tag 2) and an activation (tag 4) that name the
        // same view id, which later records are matched against.
        byte[] create = nextOp(bob, 2);
        // After 14 bytes of packet head and record length come the tag and, at 15, the 4-byte view
        // id; a view record goes on with the 16-byte file id (19 to 34) and the page count at 35,
        // here 3 as in "1/3".
        int view = BytesTransfer.bytesToIntH(create, 15);
        byte[] fileId = Arrays.copyOfRange(create, 19, 35);
        // The file id is the name zero-padded to 16 GBK bytes, and trim strips the NUL padding,
        // leaving "Roadmap".
        assertEquals("Roadmap", new String(fileId, "GBK").trim());
        assertEquals(3, BytesTransfer.bytesToShortH(create, 35));
        assertEquals(view, BytesTransfer.bytesToIntH(nextOp(bob, 4), 15));
        // Pages are indexed from 0, so page 0 is the served page1.png.
        assertPageOnDiskAndShown(fileId, 0, "Roadmap/page1.png");

        ((ViewPager) app.find("wb_viewPager")).setCurrentItem(2);
        app.waitFor(1500);
        assertEquals("3/3", app.text("current_page_count"));
        // Moving the pager to index 2 sends a page-turn record (tag 6): view id at 15, zero-based
        // page at 19, here 2 for "3/3".
        byte[] turn = nextOp(bob, 6);
        assertEquals(view, BytesTransfer.bytesToIntH(turn, 15));
        assertEquals(2, BytesTransfer.bytesToShortH(turn, 19));
        assertPageOnDiskAndShown(fileId, 2, "Roadmap/page3.png");

        app.tap("tv_linnerlayout").tap("video_select_button").item("file_recycler_view", 1).waitFor(1500);
        assertEquals("1/2", app.text("current_page_count"));
        // A second document gets its own view, so its create record names "Welcome" and its
        // activation carries the new id, not view.
        byte[] second = nextOp(bob, 2);
        assertEquals("Welcome", new String(second, 19, 16, "GBK").trim());
        assertEquals(BytesTransfer.bytesToIntH(second, 15), BytesTransfer.bytesToIntH(nextOp(bob, 4), 15));
        // reopening a file already on the board activates its view at the page it was left on
        app.tap("tv_linnerlayout").tap("video_select_button").item("file_recycler_view", 0).waitFor(1000);
        assertEquals("3/3", app.text("current_page_count"));
        byte[] activate = nextOp(bob, 4);
        // 19 bytes are 14 of head and record length, the tag and the 4-byte view id.
        assertEquals(19, activate.length);
        assertEquals(view, BytesTransfer.bytesToIntH(activate, 15));

        // With the file server out of reach, a page not yet fetched is reported, not waited for.
        Global.FTPIPPORT = 9;
        ((ViewPager) app.find("wb_viewPager")).setCurrentItem(1);
        app.waitFor(1500);
        // With Global.FTPIPPORT set to 9, none of StandInServer's ports, page index 1 cannot be
        // downloaded; the counter still moves to 2/3 and the failure is only a toast.
        assertEquals("2/3", app.text("current_page_count"));
        assertEquals("服务器连接失败", app.lastToast());
        bob.close();
    }

    @Test
    public void followsTheLeadersOpenTurnAndActivate() throws Exception {
        // documents of random bytes, one page over several FTP chunks, served from a copy of the data
        Path data = Files.createTempDirectory("wbs");
        // Only these two files are copied because load reads both without a check, while the
        // documents folder is optional and is filled below.
        for (String f : new String[]{"accounts.txt", "rooms.txt"}) Files.copy(Path.of("stubs/server/data", f), data.resolve(f));
        byte[][] pages = {random(30000), random(9000), random(100)};
        Files.createDirectories(data.resolve("documents/Big"));
        Files.createDirectories(data.resolve("documents/Small"));
        Files.write(data.resolve("documents/Big/page1.png"), pages[0]);
        Files.write(data.resolve("documents/Big/page2.png"), pages[1]);
        Files.write(data.resolve("documents/Small/page1.png"), pages[2]);
        // The server is restarted on the new folder because load reads documents only in the
        // constructor; close waits for its threads so the new one can bind the same fixed ports.
        server.close();
        server = StandInServer.start(data);

        joinRoom("alice", "alice123", 0);
        app.tap("show_data_button");
        PeerClient bob = new PeerClient(1001, "bob", "bob123").joinWhiteboard();
        // Nobody leads yet, so Hcs answers 0x0108 by making bob leader and telling the room with
        // 0x0509, which is awaited before bob acts as leader.
        bob.hcs.send(new PacketHeader(22, (short) 0x0108, (short) 0, (short) 0).getAddedPrefixOffsetBytes());
        bob.hcs.await(0x0509);
        bob.wbs.send(new PacketHeader(0x8801, (short) 0x8509, (short) 0, (short) 0).getAddedPrefixOffsetBytes());
        byte[] list = bob.wbs.await(0x9509);
        // Big is read at offset 22 and Small 60 bytes later (48 + 3 + 9); load sorts folder names,
        // so Big comes first.
        FileModel big = new FileModel(list, 22), small = new FileModel(list, 22 + 48 + 3 + 9);

        // fileIndex 1 opens the view at the second page, so the counter reads 2/2 and the saved
        // page must equal pages[1].
        big.fileIndex = 1;
        WhiteBoardView bigView = view(big, 0x00660001);
        WhiteBoardViewActive activateBig = new WhiteBoardViewActive();
        activateBig.dwViewID = bigView.dwViewID;
        // The view and its activation go in one write as two op packets back to back, so the app
        // must split them by their length prefixes.
        bob.wbs.send(BytesTransfer.byteMerger(op(bigView.toBytes()), op(activateBig.toBytes())));
        app.waitFor(1500);
        assertEquals("2/2", app.text("current_page_count"));
        assertArrayEquals(pages[1], Files.readAllBytes(Path.of(WbsAssistant.makeFilePath(big.szFileID, 1))));

        // Left at its default page, the turn takes the big view back to the first page, 1/2,
        // fetching the 30000-byte pages[0].
        WhiteBoardViewPage turn = new WhiteBoardViewPage();
        turn.dwViewID = bigView.dwViewID;
        bob.wbs.send(op(turn.toBytes()));
        app.waitFor(1500);
        assertEquals("1/2", app.text("current_page_count"));
        assertArrayEquals(pages[0], Files.readAllBytes(Path.of(WbsAssistant.makeFilePath(big.szFileID, 0))));

        // the whole board at once: a view of the small file, activated
        WhiteBoardView smallView = view(small, 0x00660002);
        WhiteBoardViewActive activateSmall = new WhiteBoardViewActive();
        activateSmall.dwViewID = smallView.dwViewID;
        byte[] records = BytesTransfer.byteMerger(smallView.toBytes(), activateSmall.toBytes());
        // Unlike op, this body has no per-record length: a 2-byte and a 4-byte copy of the
        // records' total length, four zero bytes, then the records, so the first record starts at
        // packet offset 22 (12 of head plus 10).
        byte[] lengths = BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) records.length), BytesTransfer.intToBytes(records.length));
        bob.wbs.send(packet(0x8101, BytesTransfer.byteMerger(BytesTransfer.byteMerger(lengths, new byte[4]), records)));
        app.waitFor(1000);
        assertEquals("1/1", app.text("current_page_count"));
        assertArrayEquals(pages[2], Files.readAllBytes(Path.of(WbsAssistant.makeFilePath(small.szFileID, 0))));

        // a page turn of a view not on screen changes nothing; activating the big file's view shows it
        bob.wbs.send(op(turn.toBytes()));
        app.waitFor(500);
        assertEquals("1/1", app.text("current_page_count"));
        bob.wbs.send(op(activateBig.toBytes()));
        app.waitFor(800);
        assertEquals("1/2", app.text("current_page_count"));

        // bob gives up leading; the app, now leader, sends the whole board with the big view active
        bob.hcs.send(new PacketHeader(22, (short) 0x0109, (short) 0, (short) 0).getAddedPrefixOffsetBytes());
        // After bob's 0x0109, Hcs clears room.leader and promotes only a user already waiting
        // (leading 1), so the seat is free when the app asks through the settings.
        app.waitFor(500).tap("setting_button").check("requestLeaderSwitch", true).waitFor(800).tap("button_saveset");
        // Read with the layout built above, offset 22 holds the first record's tag, a view (2),
        // and the last 5 bytes are an activation record: tag 4, then the big view's id.
        byte[] whole = bob.wbs.await(0x8213);
        assertEquals(2, whole[22]);
        assertEquals(4, whole[whole.length - 5]);
        assertEquals(bigView.dwViewID, BytesTransfer.bytesToIntH(whole, whole.length - 4));
        bob.close();
    }

    private String[] listed() throws Exception {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) app.find("file_recycler_view");
        String[] names = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((android.widget.TextView) list.getChildAt(i)).getText().toString();
        return names;
    }

    /** The page is on disk as the server has it, and the pager shows it (160 pixels wide). */
    private void assertPageOnDiskAndShown(byte[] fileId, int page, String served) throws Exception {
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/data/documents", served)),
                Files.readAllBytes(Path.of(WbsAssistant.makeFilePath(fileId, page))));
        ViewPager pager = (ViewPager) app.find("wb_viewPager");
        // The width kept is that of the last pager child with a drawable; if none has one it stays
        // 0 and the check fails.
        int width = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((ImageView) child).getDrawable() != null) width = ((ImageView) child).getDrawable().getIntrinsicWidth();
        }
        assertEquals(160, width);
    }

    /** The next whiteboard operation relayed to the peer with record tag. */
    private static byte[] nextOp(PeerClient peer, int tag) throws Exception {
        byte[] p;
        // Packets with other tags are read and dropped, so asking for tag 4 before tag 2 would
        // lose the create record.
        do p = peer.wbs.await(0x8201); while (p[14] != tag);
        return p;
    }

    private static WhiteBoardView view(FileModel file, int id) {
        WhiteBoardView view = WhiteBoardView.buildFromFile(file);
        view.dwViewID = id;
        view.bViewNameLen = view.bFilePathLen = 0;
        return view;
    }

    private static byte[] op(byte[] record) {
        // A 5-byte record (tag and view id) becomes 12 + 2 + 5 = 19 bytes, the length checked for
        // an activation.
        return packet(0x8101, BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) record.length), record));
    }

    private static byte[] packet(int cmd, byte[] body) {
        // The leading short counts the whole packet, its own 2 bytes and the header included, as
        // Conn.read expects when it frames packets on the server.
        byte[] head = BytesTransfer.byteMerger(BytesTransfer.shortToBytes((short) (12 + body.length)),
                new PacketHeader(0x8801, (short) cmd, (short) 0, (short) body.length).toBytes());
        return BytesTransfer.byteMerger(head, body);
    }

    private static byte[] random(int size) {
        byte[] b = new byte[size];
        // Seeding with the size gives each page the same bytes on every run, while pages of
        // different sizes still differ.
        new Random(size).nextBytes(b);
        return b;
    }
}
