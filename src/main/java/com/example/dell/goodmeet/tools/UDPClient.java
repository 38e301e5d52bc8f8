/*
 * Sends datagrams to a preset or given host and port, and forwards received datagrams to an
 * Android Handler. run is meant for a background thread: it blocks on receive, drops packets
 * shorter than two bytes and posts a copy of every other payload as the message obj. Only the
 * two-argument constructor opens the socket; the default one leaves it null. closeSocket clears
 * udpLife and closes the socket, which wakes the blocked receive so the loop can see the flag.
 */
package com.example.dell.goodmeet.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPClient implements Runnable {

    private DatagramSocket socket; //UDP 通话
    private int udpPort = 5555; //端口号
    private Handler handler;
    private DatagramPacket packetRcv;
    private DatagramPacket packetSend;
    /**
     * volatile, so a change made by closeSocket or setUdpLife on another thread is seen by the
     * loop in run.
     */
    private volatile boolean udpLife = true;
    private String hostIp = "192.168.1.4";
    /**
     * Reused for every receive; a datagram longer than 4096 bytes is cut to this size.
     */
    private byte[] msgRcv = new byte[4096];

    public UDPClient() {
        socket = null;
    }

    public UDPClient(String host,int port) {
        udpPort = port;
        hostIp = host;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束线程
     */
    public void setUdpLife(boolean life) {
        this.udpLife = life;
    }

    /* 读取服务器响应数据包 */
    @Override
    public void run() {
        while (udpLife) {
            try {
                // The packet is rebuilt on each pass so its length starts again at the full buffer
                // size, since receive shrinks it to the size of the last datagram.
                packetRcv = new DatagramPacket(msgRcv, msgRcv.length);
                socket.receive(packetRcv);
                int len = packetRcv.getLength();
                if (len < 2)//空UDP包
                    continue;
                else {
                    byte[] rcv = new byte[len];
                    // Copying out of the shared buffer keeps the posted bytes intact when the next
                    // datagram overwrites it. The message keeps the default what of 0.
                    System.arraycopy(packetRcv.getData(), packetRcv.getOffset(), rcv, 0, len); //获取数据
                    Message msg = new Message();
                    msg.obj = rcv;
                    handler.sendMessage(msg);
                }
            }
            catch (IOException e) {
                // This also catches the exception raised when closeSocket closes the socket during
                // receive; the loop then ends because udpLife is false.
                if(e.getMessage()!=null)
                {
                    Log.w("UDPClient", "exception:"+e.getMessage());
                }
            }
        }
    }

    /**
     * 发送一个UDP包出去
     */
    public void sendPacket(final byte[] buffer) {
        try {
            // The host name is resolved again on every send.
            InetAddress address = InetAddress.getByName(hostIp);
            packetSend = new DatagramPacket(buffer, 0, buffer.length, address, udpPort);
            socket.send(packetSend);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 发送一个UDP包出去
     * 描述 : 传入主机地址和端口
     */
    public void sendPacket(final byte[] buffer,String host,int port) {
        try {
            InetAddress address = InetAddress.getByName(host);
            packetSend = new DatagramPacket(buffer, 0, buffer.length, address, port);
            socket.send(packetSend);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 设置handler
     */

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 关闭通道
     */

    public void closeSocket() {
        udpLife = false;
        socket.close();
    }
}
