// Stand-in for the maker's whiteboard server (WBS) and file server (FTP).
package stubserver;

import static stubserver.StandInServer.GBK;
import static stubserver.StandInServer.le;
import static stubserver.StandInServer.packet;
import static stubserver.StandInServer.s32;
import static stubserver.StandInServer.u16;
import static stubserver.StandInServer.withCmd;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StandInServer.Conn;
import stubserver.StandInServer.Document;
import stubserver.StandInServer.User;

final class Wbs {

    static final int WB_VERSION = 0x8801;
    private final StandInServer server;

    Wbs(StandInServer server) {
        this.server = server;
    }

    void serve(Conn c) throws IOException {
        User me = null;
        try {
            for (byte[] p; (p = c.read()) != null; ) {
                int cmd = u16(p, 6);
                synchronized (server) {
                    if (cmd == 0x8108) {            // LoginWBSPacket: conference id, user id, password
                        User u = server.users.get(s32(p, 16));
                        int result = u == null ? 0x8005
                                : u.room.id != s32(p, 12) || u.room.wbsPassword != s32(p, 20) ? 0x100a : 0;
                        if (result == 0) {
                            me = u;
                            me.wbs = c;
                        }
                        c.send(packet(WB_VERSION, 0x8208, result, new byte[0]));
                    } else if (me == null) {
                        continue;
                    } else if (cmd == 0x8509) {     // file list refresh
                        c.send(fileList());
                    } else if (cmd == 0x8101 && me.room.leader == me.id) {
                        // The whole-board packet (WBAllData) has wDataLen = total - 22 at byte 12;
                        // a whiteboard command has its own length, total - 14, there.
                        boolean whole = p.length >= 22 && u16(p, 12) == p.length - 22;
                        byte[] out = withCmd(p, whole ? 0x8213 : 0x8201);
                        for (User u : me.room.users.values()) if (u != me && u.wbs != null) u.wbs.send(out);
                    }                                // 0x8338 heartbeat: accepted
                }
            }
        } finally {
            if (me != null) synchronized (server) {
                if (me.wbs == c) me.wbs = null;
            }
        }
    }

    /**
     * 0x9509 (FileCataModel, FileModel): wDataLen, dwTotalLen, dwPos, then per document: id(16),
     * type, page count, page count, 21 zero bytes, password, name length, address length, name,
     * address. The app reads wDataLen as where the records end in the packet, so it is the
     * packet's whole length here, and so is dwTotalLen (one packet holds the list).
     */
    private byte[] fileList() {
        List<byte[]> records = new ArrayList<>();
        int size = 0;
        for (Document d : server.documents) {
            byte[] name = d.name().getBytes(GBK), addr = server.host.getBytes(StandardCharsets.US_ASCII);
            ByteBuffer r = le(48 + name.length + addr.length).put(d.fileId()).put((byte) 0)
                    .putShort((short) d.pages().size()).putShort((short) d.pages().size()).put(new byte[21])
                    .putInt(d.password()).put((byte) name.length).put((byte) addr.length).put(name).put(addr);
            records.add(r.array());
            size += r.capacity();
        }
        int total = 22 + size;
        ByteBuffer b = le(10 + size).putShort((short) total).putInt(total).putInt(0);
        for (byte[] r : records) b.put(r);
        return packet(WB_VERSION, 0x9509, 0, b.array());
    }

    /**
     * FTP (RequestAcceptFilePacket): length, command, version, conference id, file id(16), 1-based
     * page, position, length, password. Answer: length, 0x2303, version, result, page length, page;
     * then the page in chunks of at most 0x2000 bytes: length, 0x2000, version, data.
     */
    void serveFtp(Conn c) throws IOException {
        for (byte[] p; (p = c.read()) != null; ) {
            if (p.length < 40) continue;
            byte[] fileId = Arrays.copyOfRange(p, 10, 26);
            int page = u16(p, 26), version = u16(p, 4);
            Document doc = server.documents.stream().filter(d -> Arrays.equals(d.fileId(), fileId)).findFirst().orElse(null);
            int result = doc == null || page < 1 || page > doc.pages().size() ? 0x800b
                    : doc.password() != s32(p, 36) ? 0x1010 : 0;
            byte[] data = result == 0 ? doc.pages().get(page - 1) : new byte[0];
            byte[] reply = le(14).putShort((short) 14).putShort((short) 0x2303).putShort((short) version)
                    .putShort((short) result).putInt(data.length).putShort((short) page).array();
            for (int at = 0; at < data.length; at += 0x2000 - 6) {
                // The first chunk goes out with the reply. The app reads the stream in pieces and
                // copes with one chunk start per piece, so each later write stands alone.
                if (at > 0) pause();
                int n = Math.min(0x2000 - 6, data.length - at);
                byte[] chunk = le(6 + n).putShort((short) (6 + n)).putShort((short) 0x2000).putShort((short) version)
                        .put(data, at, n).array();
                c.send(at == 0 ? le(reply.length + chunk.length).put(reply).put(chunk).array() : chunk);
            }
            if (data.length == 0) c.send(reply);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
