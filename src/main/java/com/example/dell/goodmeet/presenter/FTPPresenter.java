/*
 * Fetches one white-board file page from the file server over a fresh TCP connection and
 * reassembles it from length-prefixed chunks. requestWhiteBoardFile reconnects and sends the
 * request on a single-thread executor, so the send follows the connect attempt. Incoming buffers
 * arrive on ftp_handler, which routes them by the command id in bytes 2 and 3. The result reply
 * sizes fileBuffer and may carry the first chunk; each later buffer either starts a new chunk or
 * continues the current one, while ftpLength and throughFileLen track the position within the
 * chunk. Once fileBuffer holds the full length, the bytes are posted on the event bus with their
 * page index.
 */
package com.example.dell.goodmeet.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.dell.goodmeet.base.BasePresenter;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.WbsEvent;
import com.example.dell.goodmeet.models.core.FileDataDTO;
import com.example.dell.goodmeet.models.core.FileModel;
import com.example.dell.goodmeet.models.request.RequestAcceptFilePacket;
import com.example.dell.goodmeet.models.response.ResponseFileResult;
import com.example.dell.goodmeet.tools.TCPClient;
import com.example.dell.goodmeet.utils.BytesTransfer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * WBS文件管理服务器的相关业务
 */

public class FTPPresenter extends BasePresenter {

    private final static String TAG = "FTPPresenter";
    /**
     * This is the header length on each data chunk: a 2-byte chunk length, a 2-byte mark (8192
     * expected) and two more bytes.
     */
    private final static int OFFSET = 0x0006;
    private TCPClient ftpClient = new TCPClient();
    /**
     * Total file length from the result reply; the completion check compares the buffer position
     * with it.
     */
    private int currentFileLen = 0;
    /**
     * Zero-based page index: the reply's index minus one.
     */
    private int currentFileIndex = 0;
    /**
     * Declared length of the chunk being read, including its 6-byte header; it is set from each
     * chunk header, or to 8192 when the expected header is missing.
     */
    private int ftpLength = 0;
    /**
     * Bytes of the current chunk consumed so far, header included, measured against ftpLength.
     */
    private int throughFileLen = 0;
    /**
     * Null until a result reply allocates it, and null again if that allocation fails; in both
     * cases incoming data is discarded.
     */
    private ByteBuffer fileBuffer;
    /**
     * Connect and send tasks run here one at a time in submission order; the client's own run()
     * goes to the inherited executor instead.
     */
    private ExecutorService singleExec = Executors.newSingleThreadExecutor();

    public FTPPresenter(Activity activity) {
        super(activity);
        ftpClient.setBufferCapcity(8192);
        ftpClient.setHandler(ftp_handler);
    }

    private Handler ftp_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Error messages (what == -1) are shown: the requested page will not come.
            if(msg.what==-1){
                handleNormalException((String) msg.obj);
                return;
            }
            byte [] data = (byte[])msg.obj;
            parseFTPResponsePacket(data);
        }
    };

    private void parseFTPResponsePacket(byte [] data) {
        // The command id is compared as an unsigned value.
        short cmdID = (BytesTransfer.bytesToShortH(data, 2));
        switch (BytesTransfer.getUnsignedShort(cmdID)){
            case Macros.CMD_FILE_TRANS_DATAPACKET:
                //FTP服务器发回的文件数据缓冲
                handleFileTransmitPacket(data);
                break;
            // Send-status replies are received but ignored.
            case Macros.CMD_FILE_STOC_SENDSTATU:
                break;
            case Macros.CMD_FILE_STOC_REQRECEIVE_RESULT:
                handleFileReceivedResult(data);
                break;
            default:
                //文件数据传输过程中,FTP服务器,应用层没有报文头,里面都是文件信息
                appendExtBuffers(data,0);
                break;
        }
    }

    /**
     * Only currentFileLen bytes are copied out, so the 1024 bytes of headroom never reach the
     * event. Example: a 20000-byte file in a 21024-byte buffer is posted once at least 20000 bytes
     * are in.
     */
    private void whetherFileDataHasCompleted() {
        if(fileBuffer.position()>=this.currentFileLen){ //文件数据已全部收取完毕
            byte [] files = new byte[this.currentFileLen];
            System.arraycopy(fileBuffer.array(),0,files,0,this.currentFileLen);
            FileDataDTO file = new FileDataDTO(currentFileIndex,files);
            EventBus.getDefault().post(new WbsEvent(Events.HAS_RECEIVED_NEW_FILE,file));
        }
    }

    private void handleFileReceivedResult(byte[] data) {
        ResponseFileResult result = new ResponseFileResult(data, 2);
        // Counters are reset and the old buffer cleared before the result is checked, so a failed
        // request keeps no stale partial file.
        clearCacheData();
        //0：成功
        if(result.wResult!=0){
            handleNormalException("数据请求失败");
            return;
        }

        int fileLen = result.dwFileLen;
        // The upper bound keeps fileLen + 1024 from overflowing int in the allocation below.
        if(fileLen<0 || fileLen>Integer.MAX_VALUE-1024){
            handleNormalException("数据请求失败");
            return;
        }
        // Dropping the old buffer before allocating lets it be reclaimed. If allocation fails,
        // fileBuffer stays null and putFileData and appendExtBuffers discard later chunks.
        fileBuffer = null;
        try {
            fileBuffer = ByteBuffer.allocate(fileLen+1024);
        } catch (OutOfMemoryError e) {
            handleNormalException("数据请求失败");
            return;
        }
        this.currentFileLen = fileLen;
        // The request sends index + 1, so subtracting one restores the caller's zero-based index.
        this.currentFileIndex = BytesTransfer.getUnsignedShort(result.wFileIndex)-1;
        // A first chunk may follow the 14-byte result body, with its length at byte 14, its mark
        // at byte 16 and its payload from byte 20.
        if(data.length>(OFFSET+14)){
            short fileFlags = BytesTransfer.bytesToShortH(data,OFFSET+8);
            if(BytesTransfer.bytesToShortH(data, OFFSET+10)==Macros.CMD_FILE_TRANS_DATAPACKET){
                ftpLength = BytesTransfer.getUnsignedShort(fileFlags);
                if(!putFileData(data,OFFSET+14,data.length-(OFFSET+14))) return;
                // The 6 header bytes count as consumed because ftpLength includes them. Example: a
                // 520-byte reply stores 500 payload bytes and sets throughFileLen to 506.
                throughFileLen = (data.length-(OFFSET+14))+OFFSET;
                // A small file may arrive whole inside the reply.
                whetherFileDataHasCompleted();
            }
        }
    }

    /**
     * Copies only when the range lies inside data and fits the buffer's remaining room; comparing
     * offset with data.length - length avoids overflowing offset + length. On false, callers stop
     * processing that buffer.
     */
    private boolean putFileData(byte [] data,int offset,int length){
        if(fileBuffer==null || offset<0 || length<0 || offset>data.length-length
                || length>fileBuffer.remaining()){
            return false;
        }
        fileBuffer.put(data,offset,length);
        return true;
    }

    /**
     * If the whole buffer fits in the current chunk, it is stored from offset on. Otherwise
     * validFileLen, counted from the buffer start, is where this chunk ends and the next 6-byte
     * header begins. Example: ftpLength 8192, throughFileLen 8000 and a 500-byte raw buffer give
     * validFileLen 192. The method stores 192 bytes, reads the next length at 192 and the mark at
     * 194, stores 302 payload bytes from 198, and sets throughFileLen to 308.
     */
    private void appendExtBuffers(byte [] data,int offset){
        if(fileBuffer==null) return;
        int currentRevLen = data.length;
        if((throughFileLen+currentRevLen)<=ftpLength){
            if(!putFileData(data,offset,currentRevLen-(offset))) return;
            throughFileLen += currentRevLen;
        }else {
            int validFileLen = (ftpLength-throughFileLen);
            if(validFileLen<0) return;
            if(!putFileData(data,offset,validFileLen-offset)) return;
            // At least 4 bytes must follow the chunk end to read the next length and mark;
            // otherwise the method stops without reading a header.
            if(validFileLen>currentRevLen-4) return;
            short standardMark = BytesTransfer.bytesToShortH(data,validFileLen+2);
            // Without the expected mark, the remainder is stored as plain data with no header
            // stripped, and the next chunk is assumed to be 8192 bytes.
            if(standardMark!=Macros.CMD_FILE_TRANS_DATAPACKET){
                Log.w(TAG,"对不起,未找到0x00200020的位置:"+BytesTransfer.getUnsignedShort(standardMark));
                ftpLength = 8192;
                if(!putFileData(data,validFileLen,currentRevLen-validFileLen)) return;
                throughFileLen = (currentRevLen-validFileLen);
                whetherFileDataHasCompleted();
                return;
            }
            ftpLength = BytesTransfer.getUnsignedShort(
                    BytesTransfer.bytesToShortH(data,validFileLen));
            if(!putFileData(data,validFileLen+OFFSET,
                    currentRevLen-validFileLen-OFFSET)) return;
            // Counted from the new chunk's start, so its 6 header bytes are included, as ftpLength
            // expects.
            throughFileLen = currentRevLen-validFileLen;
        }
        whetherFileDataHasCompleted();
    }

    /**
     * A data-packet buffer starts a new chunk, with its length at byte 0 and its payload after the
     * 6-byte header. With throughFileLen 0 and offset 6, a buffer that fits stores its length
     * minus 6 bytes.
     */
    private void handleFileTransmitPacket(byte[] data) {
        ftpLength = BytesTransfer.getUnsignedShort(
                BytesTransfer.bytesToShortH(data,0));
        throughFileLen = 0;
        appendExtBuffers(data,OFFSET);
    }
    private void clearCacheData(){
        throughFileLen = 0;
        currentFileLen = 0;
        currentFileIndex = 0;
        ftpLength = 0;
        // clear resets position and limit without zeroing the contents.
        if(fileBuffer!=null) fileBuffer.clear();
    }

    /**
     * Send failures are only printed.
     */
    private void sendTcpPacket(final byte [] packet){
        singleExec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ftpClient.send(packet);
                } catch (IOException e) {e.printStackTrace();}
            }
        });
    }

    public void requestWhiteBoardFile(FileModel fileModel,int currentFileIndex){
        //发送命令报文申请文件数据
        singleExec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any earlier connection is closed first, so each page request uses a new
                    // socket.
                    ftpClient.freeInOutStreamAndSocket();
                    ftpClient.connect(Global.FTPIPADDRESS,Global.FTPIPPORT);
                } catch (IOException e) {
                    if(e.getMessage()!=null){
                        Log.w(TAG,e.getMessage());
                    }
                    // The failure goes through ftp_handler, which shows it.
                    ftpClient.getHandler().obtainMessage(-1, "服务器连接失败").sendToTarget();
                    return;
                }
                // A refused connection does not throw: the client has posted it to the handler
                // itself, and run() then ends at once.
                exec.execute(ftpClient);
            }
        });
        // Built on the caller's thread and queued behind the connect task, so it is sent only
        // after the connect attempt; the page index is sent one-based.
        RequestAcceptFilePacket packet = new RequestAcceptFilePacket((short)4867,
                (short)-26367,Global.conferenceId,
                fileModel.szFileID,(short)(currentFileIndex+1),
                fileModel.dwFilePos,fileModel.dwFileLen,fileModel.dwFilePwd);
        sendTcpPacket(packet.getAddedPrefixOffsetBytes());
    }

    public void destroyPresenter(){
        try {
            ftp_handler.removeCallbacksAndMessages(null);
            ftpClient.freeInOutStreamAndSocket();
            // The field is nulled only after the close succeeds; an IOException leaves it set.
            ftp_handler = null;
        } catch (IOException e) {
            if(e.getMessage()!=null){
                Log.w(TAG,e.getMessage());
            }
        }
    }
}
