/*
 * Acts as a second room member that speaks the app's wire protocol over plain sockets. The
 * constructor must run first: it signs in to HCS and keeps the conference info, whose ports and
 * passwords joinMedia and joinWhiteboard then use to open AVS (plus a UDP socket) and WBS. Each
 * TCP link is a Conn whose daemon thread splits the stream into length-framed packets and queues
 * them. The test thread takes packets out of the queue by command id. close() shuts every socket
 * that was opened, which ends the reader threads.
 */
package com.example.dell.goodmeet;

import com.example.dell.goodmeet.models.header.CmdHeader;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.models.request.LoginAVSPacket;
import com.example.dell.goodmeet.models.request.LoginHCSPacket;
import com.example.dell.goodmeet.models.request.LoginWBSPacket;
import com.example.dell.goodmeet.models.response.ResponseConferenceInfo;
import com.example.dell.goodmeet.utils.BytesTransfer;
import com.example.dell.goodmeet.utils.EncryptUtil;

import stubserver.StandInServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second user in the room, built from the app's own packet classes over plain sockets: the app
 * keeps its connections in process-wide singletons, so one JVM runs one app.
 */
public class PeerClient implements AutoCloseable {

    /**
     * hcs is always set. avs, wbs and udp stay null until their join method is called, which is
     * why close() checks them.
     */
    public final Conn hcs;
    public Conn avs, wbs;
    public DatagramSocket udp;
    /**
     * Filled from the 0x0304 reply. It supplies the user id and the media and whiteboard ports and
     * passwords.
     */
    public ResponseConferenceInfo info;

    /** Signs in to room confId on HCS as an account (type 0) and waits for the conference info. */
    public PeerClient(int confId, String name, String password) throws Exception {
        hcs = new Conn(StandInServer.HCS_PORT);
        // The fields are zero-padded and fixed in size: 64 bytes for the GBK name, 33 for the MD5
        // text and 16 for the address. A name longer than 64 bytes makes arraycopy throw
        // IndexOutOfBoundsException.
        byte[] user = new byte[64], pass = new byte[33], ip = new byte[16];
        byte[] nameBytes = name.getBytes("GBK"), md5 = EncryptUtil.md5Encrypt(password).getBytes();
        System.arraycopy(nameBytes, 0, user, 0, nameBytes.length);
        System.arraycopy(md5, 0, pass, 0, md5.length);
        System.arraycopy("127.0.0.1".getBytes(), 0, ip, 0, 9);
        hcs.send(new LoginHCSPacket(new PacketHeader(22, (short) 0x0119, (short) 0, (short) 119),
                (byte) 0, confId, (byte) 3, user, pass, ip).toBytes());
        // Offset 2 skips the length prefix that Conn keeps at the front of each packet. Any
        // packets that arrive before 0x0304 are dropped.
        info = new ResponseConferenceInfo(hcs.await(0x0304), 2);
    }

    public short id() {
        return info.wUserID;
    }

    /** Signs in to AVS and registers this user's UDP port for the media it will receive. */
    public PeerClient joinMedia() throws Exception {
        // The port is stored as a signed short, so it is widened as unsigned: for example, (short)
        // -25536 becomes 40000.
        avs = new Conn(BytesTransfer.getUnsignedShort(info.wAVSPort));
        avs.send(new LoginAVSPacket(new CmdHeader((short) 0x1101, 22, (short) 0, (short) 6), id(), info.dwAVSPassword).toBytes());
        avs.await(0x1201);
        udp = new DatagramSocket();
        // With this timeout, receiveDatagram throws SocketTimeoutException after 5 s instead of
        // blocking forever. Callers can lower it.
        udp.setSoTimeout(5000);
        // The 3-byte registration is byte 1 followed by the user id, sent from the socket that
        // will receive media, so the server learns its port.
        byte[] register = BytesTransfer.byteMerger(new byte[]{1}, BytesTransfer.shortToBytes(id()));
        udp.send(new DatagramPacket(register, register.length, InetAddress.getLoopbackAddress(), 8000));
        return this;
    }

    /** Signs in to WBS. */
    public PeerClient joinWhiteboard() throws Exception {
        wbs = new Conn(BytesTransfer.getUnsignedShort(info.wWBSPort));
        wbs.send(new LoginWBSPacket(new PacketHeader(34817, (short) -32504, (short) 0, (short) 12),
                info.dwConfID, BytesTransfer.getUnsignedShort(id()), info.dwWBSPassword).toBytes());
        wbs.await(0x8208);
        return this;
    }

    /** The next UDP datagram, or a timeout. */
    public byte[] receiveDatagram() throws IOException {
        // A 2048-byte buffer: a longer datagram is cut off at 2048 bytes.
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        udp.receive(p);
        byte[] data = new byte[p.getLength()];
        System.arraycopy(p.getData(), 0, data, 0, data.length);
        return data;
    }

    @Override
    public void close() throws IOException {
        // Closing a socket makes the blocked readFully in its reader thread throw, and that thread
        // then exits.
        hcs.socket.close();
        if (avs != null) avs.socket.close();
        if (wbs != null) wbs.socket.close();
        if (udp != null) udp.close();
    }

    /** One TCP connection: packets framed by their 2-byte length, read into a queue. */
    public static class Conn {
        final Socket socket;
        /**
         * Unbounded. The reader thread fills it and await on the test thread empties it.
         */
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

        Conn(int port) throws IOException {
            socket = new Socket("127.0.0.1", port);
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        byte[] len = new byte[2];
                        in.readFully(len);
                        // The prefix counts the whole packet including its own two bytes: for
                        // example, a length of 17 means 15 more bytes are read. The prefix is
                        // kept, so PacketHeader is parsed at offset 2.
                        byte[] packet = new byte[BytesTransfer.getUnsignedShort(BytesTransfer.bytesToShortH(len, 0))];
                        System.arraycopy(len, 0, packet, 0, 2);
                        in.readFully(packet, 2, packet.length - 2);
                        received.add(packet);
                    }
                } catch (IOException closed) {
                }
            });
            // As a daemon, a reader that is still blocked does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        public void send(byte[] packet) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(packet);
            out.flush();
        }

        /** The next packet with command cmd (others before it are dropped), within 10 s. */
        public byte[] await(int cmd) throws InterruptedException {
            // The deadline is fixed once, so the total wait is 10 s however many unrelated packets
            // arrive in between. Once the time is spent, poll gets a non-positive timeout and
            // returns null straight away.
            long end = System.currentTimeMillis() + 10000;
            for (byte[] p; (p = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
                if (BytesTransfer.getUnsignedShort(new PacketHeader(p, 2).wCmdID) == cmd) return p;
            throw new AssertionError("no packet 0x" + Integer.toHexString(cmd));
        }
    }
}
