// Stand-in for the maker's media server (AVS): TCP control and the UDP audio/video relay.
package stubserver;

import static stubserver.StandInServer.CMD_VERSION;
import static stubserver.StandInServer.le;
import static stubserver.StandInServer.packet;
import static stubserver.StandInServer.s16;
import static stubserver.StandInServer.s32;
import static stubserver.StandInServer.u16;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer.Conn;
import stubserver.StandInServer.User;

final class Avs {

    private final StandInServer server;

    Avs(StandInServer server) {
        this.server = server;
    }

    /** Requests (LoginAVSPacket, RequestVideoPacket, RequestStopVideoPacket): media id, password. */
    void serve(Conn c) throws IOException {
        User me = null;
        try {
            for (byte[] p; (p = c.read()) != null; ) {
                int cmd = u16(p, 6);
                synchronized (server) {
                    if (cmd == 0x1101) {                            // sign-in: user id, media password
                        User u = server.users.get((int) s16(p, 12));
                        int result = u == null ? 0x8005 : u.mediaPassword != s32(p, 14) ? 0x8007 : 0;
                        if (result == 0) {
                            me = u;
                            me.avs = c;
                        }
                        c.send(packet(CMD_VERSION, 0x1201, result, new byte[0]));
                        continue;
                    }
                    if (me == null || p.length < 14) continue;     // heartbeats carry no body
                    int id = s16(p, 12);
                    User owner = server.users.get(id);
                    switch (cmd) {
                        case 0x1112, 0x1122 -> {                   // start receiving video / audio
                            boolean video = cmd == 0x1112;
                            int result = owner == null ? 0x100c               // RESULT_VIDEOSRC_NOTEXIST
                                    : owner.mediaPassword != s32(p, 14) ? 0x1010 : 0; // RESULT_VIDEO_NORIGHT
                            byte[] body = le(2).putShort((short) id).array();
                            if (result == 0) {
                                (video ? me.watching : me.hearing).add(id);
                                if (video && owner.avs != null) owner.avs.send(packet(CMD_VERSION, 0x1212, 0, body));
                            }
                            c.send(packet(CMD_VERSION, video ? 0x1210 : 0x1220, result, body));
                        }
                        case 0x1113 -> me.watching.remove(id);
                        case 0x1123 -> me.hearing.remove(id);
                        case 0x1102 -> forget(me);
                        default -> { }                              // 0x1114 size change, 0x1125 heartbeat
                    }
                }
            }
        } finally {
            if (me != null) synchronized (server) {
                if (me.avs == c) forget(me);
            }
        }
    }

    /** Drops a user's media session and everyone's requests for its media. */
    void forget(User me) {
        me.avs = null;
        me.udp = null;
        me.watching.clear();
        me.hearing.clear();
        for (User u : server.users.values()) {
            u.watching.remove(me.id);
            u.hearing.remove(me.id);
        }
    }

    /**
     * UDP 8000: type(1), media id(2), ... A receive-stream packet (type 1) names the sender's
     * address; video (3) and audio (4) go to every user who asked for that media id.
     */
    void relayUdp() {
        byte[] buf = new byte[65536];
        while (!server.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                server.udp.receive(in);
            } catch (IOException e) {
                continue;
            }
            if (in.getLength() < 3) continue;
            int type = buf[0], id = s16(buf, 1);
            List<InetSocketAddress> to = new ArrayList<>();
            synchronized (server) {
                User sender = server.users.get(id);
                if (type == 1 && sender != null) sender.udp = (InetSocketAddress) in.getSocketAddress();
                if (type == 3 || type == 4) {
                    for (User u : server.users.values())
                        if (u.udp != null && (type == 3 ? u.watching : u.hearing).contains(id)) to.add(u.udp);
                }
            }
            for (InetSocketAddress a : to) {
                try {
                    server.udp.send(new DatagramPacket(buf, in.getLength(), a));
                } catch (IOException ignored) {
                }
            }
        }
    }
}
