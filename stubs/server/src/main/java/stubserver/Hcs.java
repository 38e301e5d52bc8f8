// Stand-in for the maker's conference server (HCS): sign-in to a room and the room's live state.
package stubserver;

import static stubserver.StandInServer.CMD_VERSION;
import static stubserver.StandInServer.GBK;
import static stubserver.StandInServer.le;
import static stubserver.StandInServer.md5;
import static stubserver.StandInServer.packet;
import static stubserver.StandInServer.s16;
import static stubserver.StandInServer.text;
import static stubserver.StandInServer.u16;
import static stubserver.StandInServer.withCmd;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StandInServer.Conn;
import stubserver.StandInServer.Room;
import stubserver.StandInServer.User;

final class Hcs {

    private final StandInServer server;

    Hcs(StandInServer server) {
        this.server = server;
    }

    void serve(Conn c) throws IOException {
        User me = null;
        try {
            for (byte[] p; (p = c.read()) != null; ) {
                int cmd = u16(p, 6);
                if (me == null) {
                    if (cmd != 0x0119) continue;
                    if ((me = signIn(c, p)) == null) return;
                    continue;
                }
                synchronized (server) {
                    handle(me, cmd, p);
                }
            }
        } finally {
            if (me != null) synchronized (server) {
                leave(me);
            }
        }
    }

    /**
     * 0x0119 (LoginHCSPacket): sign type(1), conference id(4), terminal type(1), user name(64, GBK),
     * password(33: the account's MD5, or the MD5 of the room password), address(16).
     */
    private User signIn(Conn c, byte[] p) {
        int type = p[12];
        int confId = StandInServer.s32(p, 13);
        String name = text(p, 18, 64, GBK);
        String password = text(p, 82, 33, StandardCharsets.US_ASCII);
        synchronized (server) {
            Room room = server.rooms.stream().filter(r -> r.id == confId).findFirst().orElse(null);
            int result = 0;
            if (room == null) result = 0x800b;                                 // DBERR_CONF_NOT_EXISTED
            else if (room.users.size() >= room.maxUsers) result = 0x1004;      // RESULT_MEETINGFULL
            else if (type == 0) {                                              // account
                String own = server.accounts.get(name);
                if (own == null) result = 0x8005;                              // DBERR_USER_NOT_EXISTED
                else if (!md5(own).equalsIgnoreCase(password)) result = 0x8007; // DBERR_USER_PWD_ERR
            } else if (!room.isPublic && !md5(room.password).equalsIgnoreCase(password)) {
                result = 0x100a;                                               // RESULT_CONFPWDERROR
            }
            if (result != 0) {
                c.send(packet(CMD_VERSION, 0x0304, result, new byte[0]));
                return null;
            }
            User me = new User(server.newUserId(), name, room, c, server.random.nextInt(Integer.MAX_VALUE));
            room.users.put(me.id, me);
            server.users.put(me.id, me);
            c.send(conferenceInfo(me));
            c.send(userList(List.copyOf(room.users.values())));
            others(me, userList(List.of(me)));
            return me;
        }
    }

    private void handle(User me, int cmd, byte[] p) {
        Room room = me.room;
        switch (cmd) {
            case 0x0155 -> speak(me, room.mode == 0 || room.leader == 0 || room.leader == me.id ? 2 : 1);
            case 0x0156 -> speak(me, 0);
            case 0x0157 -> {                        // award (2) or take (0) speaking: user id, status
                User target = room.users.get((int) s16(p, 12));
                if (target != null && (room.leader == me.id || target == me)) speak(target, p[14]);
            }
            case 0x0108 -> {                        // leader request: granted, or waiting for the leader
                if (room.leader == 0) {
                    room.leader = me.id;
                    leading(me, 2);
                } else if (room.leader != me.id) leading(me, 1);
            }
            case 0x0109 -> giveUpLeading(me);
            case 0x0153 -> {                        // broadcast a user's video: user id, flag
                User target = room.users.get((int) s16(p, 12));
                if (target != null && room.leader == me.id) {
                    target.broadcast = p[14];
                    all(room, packet(CMD_VERSION, 0x0553, 0, le(3).putShort((short) target.id).put(p[14]).array()));
                }
            }
            case 0x0104 -> {                        // device update: user id, six device bytes
                if (s16(p, 12) == me.id) System.arraycopy(p, 14, me.devices, 0, 6);
                others(me, withCmd(p, 0x0504));
            }
            case 0x0113 -> {                        // transmit: receiver id (0 for all), sender id, ...
                int to = s16(p, 12);
                if (to == 0) others(me, withCmd(p, 0x0513));
                else {
                    User target = room.users.get(to);
                    if (target != null) target.hcs.send(withCmd(p, 0x0513));
                }
            }
            default -> { }                          // 0x0116 heartbeat, 0x0166 private data: accepted
        }
    }

    private void leave(User me) {
        Room room = me.room;
        room.users.remove(me.id);
        server.users.remove(me.id);
        server.avs.forget(me);
        if (room.leader == me.id) room.leader = 0;
        all(room, packet(CMD_VERSION, 0x0515, 0, le(2).putShort((short) me.id).array()));
        if (room.leader == 0) promoteWaiting(room);
    }

    private void giveUpLeading(User me) {
        Room room = me.room;
        if (me.leading == 0) return;
        if (room.leader == me.id) room.leader = 0;
        leading(me, 0);
        if (room.leader == 0) promoteWaiting(room);
    }

    private void promoteWaiting(Room room) {
        for (User u : room.users.values()) {
            if (u.leading == 1) {
                room.leader = u.id;
                leading(u, 2);
                return;
            }
        }
    }

    /** 0x0555 (NotifySpeekStatusPacket): user id, new status, old status, media password. */
    private void speak(User u, int status) {
        byte old = u.speak;
        u.speak = (byte) status;
        all(u.room, packet(CMD_VERSION, 0x0555, 0,
                le(8).putShort((short) u.id).put(u.speak).put(old).putInt(u.mediaPassword).array()));
    }

    /** 0x0509 (NotifyLeaderStatusPacket): user id, new status, old status. */
    private void leading(User u, int status) {
        byte old = u.leading;
        u.leading = (byte) status;
        all(u.room, packet(CMD_VERSION, 0x0509, 0, le(4).putShort((short) u.id).put(u.leading).put(old).array()));
    }

    /**
     * 0x0304 (ResponseConferenceInfo): user id, conference id, mode, then AVS address(16), port,
     * password; WBS address(16), port, password; FTP address(16), port.
     */
    private byte[] conferenceInfo(User me) {
        byte[] host = StandInServer.fixed(server.host, 16, StandardCharsets.US_ASCII);
        ByteBuffer b = le(69).putShort((short) me.id).putInt(me.room.id).put((byte) me.room.mode)
                .put(host).putShort((short) StandInServer.AVS_PORT).putInt(me.mediaPassword)
                .put(host).putShort((short) StandInServer.WBS_PORT).putInt(me.room.wbsPassword)
                .put(host).putShort((short) StandInServer.FTP_PORT);
        return packet(CMD_VERSION, 0x0304, 0, b.array());
    }

    /**
     * 0x0506 (ResponseUsersPacket, UserModel): user count, bEnd, then 125-byte users: id,
     * name(64, GBK), speak, leading, broadcast, the six device bytes, media password, 46 zero bytes.
     */
    private byte[] userList(List<User> list) {
        ByteBuffer b = le(3 + list.size() * 125).putShort((short) list.size()).put((byte) 1);
        for (User u : list) {
            b.putShort((short) u.id).put(StandInServer.fixed(u.name, 64, GBK)).put(u.speak).put(u.leading)
                    .put(u.broadcast).put(u.devices).putInt(u.mediaPassword).put(new byte[46]);
        }
        return packet(CMD_VERSION, 0x0506, 0, b.array());
    }

    private void all(Room room, byte[] p) {
        for (User u : room.users.values()) u.hcs.send(p);
    }

    private void others(User me, byte[] p) {
        for (User u : me.room.users.values()) if (u != me) u.hcs.send(p);
    }
}
