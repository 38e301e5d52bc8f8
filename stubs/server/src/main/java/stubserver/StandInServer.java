// Stand-in for the maker's conference servers (HDS, HCS, AVS, WBS, FTP), not their code: a small local replacement written from the app's own packet classes.
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Serves HDS (sign-in and room list), HCS (conference), AVS (media control, UDP media relay), WBS
 * (whiteboard) and FTP (document pages) on 127.0.0.1, from the plain files of a data folder:
 * accounts.txt, rooms.txt and documents/NAME/pageN.png.
 * Run: java stubserver.StandInServer DATA_DIR [ADDRESS_HANDED_OUT]; tests: start(dir) ... close().
 */
public final class StandInServer implements AutoCloseable {

    public static final int HDS_PORT = 8875, HCS_PORT = 8876, AVS_PORT = 8877, WBS_PORT = 8878,
            FTP_PORT = 8879, UDP_PORT = 8000;
    static final int CMD_VERSION = 22;
    static final Charset GBK = Charset.forName("GBK");

    /** The address put in the room list and conference info. */
    final String host;
    final Map<String, String> accounts = new LinkedHashMap<>();
    final List<Room> rooms = new ArrayList<>();
    final List<Document> documents = new ArrayList<>();
    /** Every signed-in conference user by id (ids are unique over all rooms). */
    final Map<Integer, User> users = new HashMap<>();
    final Random random = new Random();
    private int nextUserId = 101;

    private final List<ServerSocket> listeners = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    final DatagramSocket udp;
    private volatile boolean closed;
    private final Thread relay;

    final Hcs hcs = new Hcs(this);
    final Avs avs = new Avs(this);
    final Wbs wbs = new Wbs(this);

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs/server/data");
        StandInServer server = start(dir, args.length > 1 ? args[1] : "127.0.0.1");
        System.out.println("Stand-in server on 127.0.0.1: HDS " + HDS_PORT + ", HCS " + HCS_PORT + ", AVS "
                + AVS_PORT + " (UDP " + UDP_PORT + "), WBS " + WBS_PORT + ", FTP " + FTP_PORT
                + "; rooms " + server.rooms.size() + ", documents " + server.documents.size());
        Thread.currentThread().join();
    }

    public static StandInServer start(Path dataDir) throws IOException {
        return start(dataDir, "127.0.0.1");
    }

    public static StandInServer start(Path dataDir, String host) throws IOException {
        return new StandInServer(dataDir, host);
    }

    private StandInServer(Path dataDir, String host) throws IOException {
        this.host = host;
        load(dataDir);
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), UDP_PORT));
        try {
            listen(HDS_PORT, this::serveHds);
            listen(HCS_PORT, hcs::serve);
            listen(AVS_PORT, avs::serve);
            listen(WBS_PORT, wbs::serve);
            listen(FTP_PORT, wbs::serveFtp);
        } catch (IOException e) {
            close();
            throw e;
        }
        relay = daemon(avs::relayUdp);
    }

    @Override
    public void close() {
        closed = true;
        for (ServerSocket s : listeners) closeQuietly(s);
        for (Socket s : sockets) closeQuietly(s);
        udp.close();
        try { // the ports are free once the relay and the accepting threads have left their calls
            if (relay != null) relay.join(2000);
            for (Thread t : acceptors) t.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    boolean isClosed() {
        return closed;
    }

    // ---------------------------------------------------------------- data files

    private void load(Path dir) throws IOException {
        for (String line : lines(dir.resolve("accounts.txt"))) {
            String[] f = line.split("\\s+", 2);
            accounts.put(f[0], f.length > 1 ? f[1] : "");
        }
        for (String line : lines(dir.resolve("rooms.txt"))) {
            String[] f = line.split("\\|", -1);
            rooms.add(new Room(Integer.parseInt(f[0].trim()), f[1].trim(), "1".equals(f[2].trim()), f[3].trim(),
                    Integer.parseInt(f[4].trim()), f.length > 5 ? Integer.parseInt(f[5].trim()) : 0,
                    random.nextInt(Integer.MAX_VALUE)));
        }
        Path docs = dir.resolve("documents");
        if (Files.isDirectory(docs)) {
            try (Stream<Path> names = Files.list(docs)) {
                for (Path d : names.filter(Files::isDirectory).sorted().toList()) {
                    try (Stream<Path> pages = Files.list(d)) {
                        List<byte[]> data = new ArrayList<>();
                        for (Path p : pages.filter(p -> p.toString().endsWith(".png")).sorted().toList())
                            data.add(Files.readAllBytes(p));
                        String name = d.getFileName().toString();
                        documents.add(new Document(name, data, name.hashCode() & 0x7fffffff));
                    }
                }
            }
        }
    }

    private static List<String> lines(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) out.add(line);
        }
        return out;
    }

    /** A room from rooms.txt and its live state. */
    static final class Room {
        final int id, maxUsers, wbsPassword;
        final String name, password;
        final boolean isPublic;
        final int mode;
        final Map<Integer, User> users = new LinkedHashMap<>();
        int leader;

        Room(int id, String name, boolean isPublic, String password, int maxUsers, int mode, int wbsPassword) {
            this.id = id;
            this.name = name;
            this.isPublic = isPublic;
            this.password = password;
            this.maxUsers = maxUsers;
            this.mode = mode;
            this.wbsPassword = wbsPassword;
        }
    }

    /** A signed-in conference user, with its connections and media state. */
    static final class User {
        final int id, mediaPassword;
        final String name;
        final Room room;
        final Conn hcs;
        Conn avs, wbs;
        InetSocketAddress udp;
        byte speak, leading, broadcast;
        /** hasAudio, hasVideo, video devices, video index, audio devices, audio index */
        byte[] devices = {1, 1, 1, 0, 1, 0};
        final Set<Integer> watching = ConcurrentHashMap.newKeySet(), hearing = ConcurrentHashMap.newKeySet();

        User(int id, String name, Room room, Conn hcs, int mediaPassword) {
            this.id = id;
            this.name = name;
            this.room = room;
            this.hcs = hcs;
            this.mediaPassword = mediaPassword;
        }
    }

    /** A document of documents/NAME: its PNG pages in file-name order. */
    record Document(String name, List<byte[]> pages, int password) {
        byte[] fileId() {
            return fixed(name, 16, GBK);
        }
    }

    synchronized int newUserId() {
        return nextUserId++;
    }

    // ---------------------------------------------------------------- HDS

    private void serveHds(Conn c) throws IOException {
        for (byte[] p; (p = c.read()) != null; ) {
            int cmd = u16(p, 6);
            if (cmd == 0x0186) {            // account sign-in: account(64), MD5 password(33), address(16)
                String name = text(p, 12, 64, StandardCharsets.UTF_8);
                String md5 = text(p, 76, 33, StandardCharsets.US_ASCII);
                String password = accounts.get(name);
                if (password == null) password = accounts.get(text(p, 12, 64, GBK));
                int result = password == null ? 0x8005 /* DBERR_USER_NOT_EXISTED */
                        : md5(password).equalsIgnoreCase(md5) ? 0 : 0x8007 /* DBERR_USER_PWD_ERR */;
                if (result != 0) c.send(packet(CMD_VERSION, 0x0309, result, new byte[0]));
                else sendRoomList(c);
            } else if (cmd == 0x0118) {     // anonymous sign-in: address(16), 4 zero bytes
                sendRoomList(c);
            }
        }
    }

    /**
     * 0x0309 (ResponseMeetingPacket, MeetingRoom): total room count, rooms in this packet, bEnd
     * (set on the last packet), then 141-byte rooms: id, name(64), HCS address(16), HCS port,
     * maximum users, public flag, 52 reserved bytes.
     */
    private void sendRoomList(Conn c) {
        int perPacket = 8;
        for (int i = 0; i == 0 || i < rooms.size(); i += perPacket) {
            List<Room> part = rooms.subList(Math.min(i, rooms.size()), Math.min(i + perPacket, rooms.size()));
            ByteBuffer b = le(5 + part.size() * 141);
            b.putShort((short) rooms.size()).putShort((short) part.size()).put((byte) (i + perPacket >= rooms.size() ? 1 : 0));
            for (Room r : part) {
                b.putInt(r.id).put(fixed(r.name, 64, GBK)).put(fixed(host, 16, StandardCharsets.US_ASCII))
                        .putShort((short) HCS_PORT).putShort((short) r.maxUsers).put((byte) (r.isPublic ? 1 : 0))
                        .put(new byte[52]);
            }
            c.send(packet(CMD_VERSION, 0x0309, 0, b.array()));
        }
    }

    // ---------------------------------------------------------------- connections and bytes

    interface Service {
        void serve(Conn c) throws IOException;
    }

    private void listen(int port, Service service) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        listeners.add(ss);
        acceptors.add(daemon(() -> {
            while (!closed) {
                try {
                    Socket s = ss.accept();
                    sockets.add(s);
                    daemon(() -> {
                        try (Conn c = new Conn(s)) {
                            service.serve(c);
                        } catch (IOException | RuntimeException e) {
                            if (!closed) System.err.println("port " + port + ": " + e);
                        } finally {
                            sockets.remove(s);
                        }
                    });
                } catch (IOException e) {
                    if (!closed) System.err.println("accept " + port + ": " + e);
                }
            }
        }));
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    /** One TCP connection: packets framed by their 2-byte little-endian total length. */
    static final class Conn implements AutoCloseable {
        final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        /** The next whole packet, its length prefix included; null at the end of the stream. */
        byte[] read() throws IOException {
            int lo = in.read(), hi = in.read();
            if (hi < 0) return null;
            int len = lo | hi << 8;
            if (len < 4) throw new IOException("bad packet length " + len);
            byte[] p = new byte[len];
            p[0] = (byte) lo;
            p[1] = (byte) hi;
            in.readFully(p, 2, len - 2);
            return p;
        }

        /** Writes in one call, so a packet reaches the app in one read; a dead peer is dropped. */
        synchronized void send(byte[] data) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        @Override
        public void close() {
            closeQuietly(socket);
        }
    }

    /** A packet: total length, header (nVersion, wCmdID, wResult, wDataLen), body. */
    static byte[] packet(int version, int cmd, int result, byte[] body) {
        return le(12 + body.length).putShort((short) (12 + body.length)).putInt(version).putShort((short) cmd)
                .putShort((short) result).putShort((short) body.length).put(body).array();
    }

    /** The same packet under another command id (byte 6 of a framed packet). */
    static byte[] withCmd(byte[] p, int cmd) {
        byte[] copy = p.clone();
        copy[6] = (byte) cmd;
        copy[7] = (byte) (cmd >> 8);
        return copy;
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static int u16(byte[] p, int at) {
        return (p[at] & 0xff) | (p[at + 1] & 0xff) << 8;
    }

    static short s16(byte[] p, int at) {
        return (short) u16(p, at);
    }

    static int s32(byte[] p, int at) {
        return u16(p, at) | u16(p, at + 2) << 16;
    }

    /** A zero-padded fixed field. */
    static byte[] fixed(String s, int len, Charset cs) {
        byte[] out = new byte[len];
        byte[] b = s.getBytes(cs);
        System.arraycopy(b, 0, out, 0, Math.min(b.length, len - 1));
        return out;
    }

    static String text(byte[] p, int at, int len, Charset cs) {
        int end = at;
        while (end < at + len && end < p.length && p[end] != 0) end++;
        return new String(p, at, end - at, cs);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
