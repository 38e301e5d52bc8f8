/*
 * Connects a TCP socket and turns incoming bytes into Android Handler messages, while send writes
 * raw bytes to the same socket. The usual order is setHandler, connect, then run on a background
 * thread. run reads chunks until the stream ends, the socket closes or recvLife goes false, and
 * freeInOutStreamAndSocket ends that loop and releases the streams and socket. The handler, socket
 * and stream fields are shared between the caller's thread and the reading thread. Data chunks are
 * posted with what = 100, and connection errors with what = -1 and a text in obj.
 */
package com.example.dell.goodmeet.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

public class TCPClient implements Runnable {

    /**
     * Filled lazily by getInstance; the constructor is public, so separate instances can still be
     * created.
     */
    private static TCPClient mTcpClientConnector;
    private Handler handler;
    private Socket mSocket;

    /**
     * Loop flag for readResponsePacket. It is reset to true when reading starts, so clearing it
     * only stops a loop that is already running.
     */
    private boolean recvLife = true;
    /**
     * Largest chunk one read can deliver; a change through setBufferCapcity applies from the next
     * loop pass.
     */
    private int bufferCapcity = 4096;
    InputStream inputStream;
    OutputStream outputStream;
    private BufferedReader reader;

    public TCPClient() {
    }

    /**
     * 建立一个TCPclient单例
     */
    public static TCPClient getInstance() {
        // Creates the shared instance on the first call and returns that same object afterwards.
        if (mTcpClientConnector == null) {
            mTcpClientConnector = new TCPClient();
        }
        return mTcpClientConnector;
    }

    /**
     * 结束线程
     */
    public void setRecvLife(boolean life) {
        this.recvLife = life;
    }

    /**
     * 设置handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 根据IP地址与端口建立连接
     */
    public void connect(String serverIp, int serverPort) throws IOException {
        try {
            // Only unknown-host and refused-connection failures become handler messages; any other
            // IOException propagates to the caller. Both catch branches use the handler, so it
            // must be set before connect.
            mSocket = new Socket(serverIp, serverPort);
        } catch (UnknownHostException e) {
            Message msg = new Message();
            msg.obj = "服务器地址解析失败";
            msg.what = -1;
            handler.sendMessage(msg);

        } catch (ConnectException e) {
            Message msg = new Message();
            msg.obj = "服务器连接失败";
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }

    /**
     * 发送数据
     */
    public void send(final byte[] buffer) throws IOException {
        // Without a connected socket nothing is written and no error is raised. Keeping the stream
        // in the field lets freeInOutStreamAndSocket close it.
        if (mSocket != null && mSocket.isConnected()) {
            outputStream = mSocket.getOutputStream();
            outputStream.write(buffer);
        }
    }

    /* 读取服务器响应数据包 */
    @Override
    public void run() {
        // readResponsePacket already catches and logs its own IOException; this catch only fits
        // Runnable's signature.
        try {
            readResponsePacket();
        } catch (IOException e) {
        }
    }

    private void readResponsePacket() throws IOException {
        int readCount;
        recvLife = true;
        byte[] msgRcvInByte = null;
        try {
            if (mSocket==null){
                return;
            }
            // Read through a local: freeInOutStreamAndSocket may clear the field from another thread.
            InputStream in = inputStream = mSocket.getInputStream();
            while (recvLife) {
                // A fresh array is needed on each pass, because a full-size array is handed to the
                // handler as is and must not be overwritten by the next read.
                msgRcvInByte = new byte[bufferCapcity];
                if (mSocket==null||mSocket.isClosed()) {
                    return;
                }
                // Example with capacity 4096: a 100-byte read is copied into a 100-byte array,
                // while a full 4096-byte read is posted without copying.
                if ((readCount = in.read(msgRcvInByte)) > 0) {
                    if (readCount < bufferCapcity) {
                        byte[] received = new byte[readCount];
                        System.arraycopy(msgRcvInByte, 0, received, 0, readCount);
                        sendMessageSerially(received);
                    } else {
                        sendMessageSerially(msgRcvInByte);
                    }
                } else if (readCount < 0) {
                    // 对端已关闭连接
                    return;
                }
            }
        }catch(IOException e)
        {
            // Closing the socket from another thread makes the blocked read throw; the exception
            // lands here and ends the reader.
            if(e.getMessage()!=null)
            {
                Log.w("TCPClient", "exception:"+e.getMessage());
            }
        }
    }

    private void sendMessageSerially(byte[] content) {
        Message message = new Message();
        message.what = 100;
        message.obj = content;
        handler.sendMessage(message);
    }


    public void setBufferCapcity(int bufferCapcity) {
        this.bufferCapcity = bufferCapcity;
    }


    public void freeInOutStreamAndSocket() throws IOException {
        // Cleared first, so the reader exits at its next check instead of starting another read.
        recvLife = false;
        if(inputStream!=null)
        {
            inputStream.close();
            inputStream=null;
        }
        if(outputStream!=null)
        {
            outputStream.close();
            outputStream=null;
        }
        if(mSocket!=null)
        {
            mSocket.close();
            mSocket = null;
        }
        if(reader!=null)
        {
            reader.close();
        }
    }

    public Socket getmSocket() {
        return mSocket;
    }

}
