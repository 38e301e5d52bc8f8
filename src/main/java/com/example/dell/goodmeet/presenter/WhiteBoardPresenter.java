/*
 * Keeps a TCP session with the whiteboard server: it connects, logs in, sends heartbeats, fetches
 * the server's file list, and tracks which whiteboard views exist and which one is active. Bytes
 * arrive on a Handler and go to the inherited parseAvccTcpBuffers. The overridden
 * handleAvccTcpResponse routes each frame by command ID, and whiteboard sync frames are routed
 * again by a sub-command byte to handlers that update whiteBoardMap and currentWhiteId and post
 * WbsEvent objects on EventBus. The sync_ methods build outgoing frames byte by byte: a 2-byte
 * total length, a 10-byte header, a 2-byte inner length, then the payload. These frames are queued
 * through sendTcpPacket. prepareToSignWBS must run first, a login reply starts the heartbeat and
 * the file-list request, and destroyPresenter shuts everything down.
 */
package com.example.dell.goodmeet.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.dell.goodmeet.activity.MeetingRoomActivity;
import com.example.dell.goodmeet.base.BasePresenter;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.WbsEvent;
import com.example.dell.goodmeet.models.core.FileCataModel;
import com.example.dell.goodmeet.models.core.FileModel;
import com.example.dell.goodmeet.models.core.WBAllData;
import com.example.dell.goodmeet.models.core.WBDataPageMove;
import com.example.dell.goodmeet.models.core.WBViewData;
import com.example.dell.goodmeet.models.core.WhiteBoardView;
import com.example.dell.goodmeet.models.core.WhiteBoardViewActive;
import com.example.dell.goodmeet.models.core.WhiteBoardViewPage;
import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.models.header.XEPCKHeader;
import com.example.dell.goodmeet.models.request.LoginWBSPacket;
import com.example.dell.goodmeet.tools.AvccBufferDividingSystem;
import com.example.dell.goodmeet.tools.TCPClient;
import com.example.dell.goodmeet.utils.BytesTransfer;
import com.example.dell.goodmeet.utils.ExceptionUtil;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class WhiteBoardPresenter extends BasePresenter {

    private static final String TAG = "WhiteBoardPresenter";
    /**
     * Static, so every instance shares one handler and the latest constructed presenter replaces
     * it. The connect-failure path in prepareToSignWBS posts to whichever handler is current.
     */
    private static Handler wbs_handler;
    private TCPClient wbsClient = new TCPClient();
    /* 满足扣除版本号和报文头的其余12字节的偏移量 */
    static final int WB_OFFSET = 14;
    /**
     * Server file list shown in the file dialog. It is only ever appended to, with duplicate file
     * IDs dropped, so it grows across refreshes.
     */
    private List<FileModel> serverFileList = new ArrayList<>(32);
    /**
     * Maps a view ID to its file. It is filled by incoming create and transmit frames and by the
     * leader's own create.
     */
    private HashMap<Integer, FileModel> whiteBoardMap = new HashMap<>(16);
    /**
     * View ID placed into every outgoing activate and turn-page packet, so it must be set before
     * those packets are built.
     */
    private int currentWhiteId = 0;
    /**
     * Heartbeat timer. It is kept so stopTimer can cancel it before a new one starts or when the
     * presenter is destroyed.
     */
    private Timer timer;

    public WhiteBoardPresenter(Activity activity) {
        super(activity);

        // No Looper is passed, so the handler binds to the looper of the thread that runs the
        // constructor. The handleMessage callbacks and everything they call run on that thread.
        wbs_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what == -1 is the marker used by prepareToSignWBS for a connection error whose
                // obj is a message string. Any other message is taken to carry raw received bytes.
                if (msg.what == -1) {
                    handleNormalException((String) msg.obj);
                } else {
                    parseAvccTcpBuffers((byte[]) msg.obj);
                }
            }
        };

        /* 设置TCP监听器 */
        wbsClient.setHandler(wbs_handler);
    }

    /**
     * 处理bcuffer对应的异常情况
     * @param e
     */
    @Override
    public void handleAvccResponseException(AvccBufferDividingSystem.AvccException e){
        // Turns the dividing system's error code into display text and routes it through the same
        // path as a connection failure.
        handleNormalException(ExceptionUtil.errorMessageFrom(e.getCode()));
    }


    /**
     * avcc buffer解析白板报文
     * @param buffer
     */
    @Override
    public void handleAvccTcpResponse(byte[] buffer) {
        // Offset 2 skips the 2-byte total-length prefix that starts every frame.
        PacketHeader packetHeader = new PacketHeader(buffer,2);
        // Read as unsigned so that command IDs above 0x7FFF match their Macros values. Commands
        // not listed in the switch are dropped.
        int targetCmd = BytesTransfer.getUnsignedShort(packetHeader.wCmdID);
        switch (targetCmd) {
            /* S->C*/
            case Macros.RESPONSE_WB_REFRESH:
                /* 获取从WBS刷新下来的文件列表 */
                handleWBSRefreshed(buffer);
                break;
            case Macros.NOTIFY_WB_STOC_TRANSMIT:
                /*创建白板实例的通知*/
                /* 被动角色的添加白板 */
                handleWBSFileTransmit(buffer);
                break;
            case Macros.RESPONSE_WB_LOGIN:
                /* 加入WBS成功后, 需要手动拉取下WBS文件列表 */
                handleWBSSucceedLogint(buffer);
                break;
            case Macros.NOTIFY_WB_STOC_SYNC://操作白板命令
                handleWBSFileSync(buffer);
                break;
        }
    }



    /**
     * 跟随主持人的对齐动作处理数据
     * @param buffer
     */
    private void handleWBSFileSync(byte[] buffer) {
        // The sub-command byte sits at index 14, so the buffer must hold at least 15 bytes.
        // Shorter frames are dropped silently, as are unknown sub-commands.
        if (buffer == null || buffer.length <= WB_OFFSET) {
            return;
        }
        byte byCmd = buffer[WB_OFFSET];
        switch (byCmd) {
            case Macros.WB_CMD_CREATEVIEW://创建白板
                wb_createWBView(buffer);
                break;
            case Macros.WB_CMD_DELETEVIEW://删除白板
                wb_deleteWBView(buffer);
                break;
            case Macros.WB_CMD_ACTIVEVIEW://跳转到某一个白板
                wb_activeWBView(buffer);
                break;
            case Macros.WB_CMD_VIEWPAGE://直接将某一页跳转到另一页
                wb_setViewPage(buffer);
                break;
        }
    }

    /**
     * 删除对应的白板，但是没有进行数字键的移动处理
     * @param buffer
     */
    private void wb_deleteWBView(byte[] buffer) {
        // Only the map entry goes away. currentWhiteId is left as it was, and no event is posted.
        WhiteBoardViewActive whiteBoardViewActive = new WhiteBoardViewActive(buffer, WB_OFFSET);
        whiteBoardMap.remove(whiteBoardViewActive.dwViewID);
    }

    /**
     * 指定激活某一个白板服务
     */
    private void wb_activeWBView(byte[] buffer) {
        WhiteBoardViewActive whiteBoardViewActive = new WhiteBoardViewActive(buffer, WB_OFFSET);
        // currentWhiteId is updated even when the ID is not in the map. In that case nothing is
        // posted, but later outgoing packets use the new ID.
        currentWhiteId = whiteBoardViewActive.dwViewID;
        FileModel activedFile = whiteBoardMap.get(whiteBoardViewActive.dwViewID);
        if(activedFile!=null) EventBus.getDefault().post(new WbsEvent(Events.WB_ACTIVE_VIEW,activedFile));
    }

    /**
     * 直接将某一页跳转到同一视图下的另外一页
     */
    private void wb_setViewPage(byte[] buffer) {
        // The page record carries only the view ID. The stored file's 16-byte ID is copied in so
        // subscribers know which document to turn. This assumes szFileID holds at least 16 bytes.
        WhiteBoardViewPage whiteBoardViewPage = new WhiteBoardViewPage(buffer, WB_OFFSET);
        FileModel toPageFile = whiteBoardMap.get(whiteBoardViewPage.dwViewID);
        if (toPageFile != null) {
            /* 填充文件编码 */
            System.arraycopy(toPageFile.szFileID, 0, whiteBoardViewPage.szFileId, 0, 16);
            EventBus.getDefault().post(new WbsEvent(Events.WB_UPDATE_VIEW_PAGE,whiteBoardViewPage));
        }
    }

    /**
     * 创建白板
     * @param buffer
     */
    private void wb_createWBView(byte[] buffer) {
        WhiteBoardView whiteBoardView = new WhiteBoardView(buffer, WB_OFFSET);
        // The current page is read as unsigned, so a wire value of 0xFFFF becomes 65535 rather
        // than -1.
        FileModel file = new FileModel(whiteBoardView.szFileID, whiteBoardView.wFileCount, whiteBoardView.dwFilePwd, BytesTransfer.getUnsignedShort(whiteBoardView.wCurPage));
        // A create for a view ID that already exists replaces that entry.
        whiteBoardMap.put(whiteBoardView.dwViewID, file);
        EventBus.getDefault().post(new WbsEvent(Events.WB_CREATE_VIEW,file));
    }



    /**
     * 同步创建白板信息
     *
     */
    public void sync_openAWhiteFile(FileModel file) {
        // Only the leader drives the shared whiteboard, and other users return at once. If a view
        // for the same file ID already exists, that view is reused and only an activate is sent,
        // so the same document is never opened twice.
        if(!Global.isLeader)return;
        Iterator iterator = whiteBoardMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry next = (Map.Entry) iterator.next();
            FileModel fileModel = (FileModel) next.getValue();
            if (Arrays.equals(fileModel.szFileID, file.szFileID)) {
                // The first matching entry wins. The iteration order of a HashMap is not defined,
                // so with duplicate file IDs the chosen view is arbitrary.
                currentWhiteId = (int) next.getKey();
                sync_activeWhiteView();
                return;
            }

        }
        sync_createWhiteView(file);
    }

    private void sync_createWhiteView(FileModel file) {
        // The view ID comes from buildFromFile and becomes both the map key and the ID that
        // buildActivePacket reads later in this method.
        WhiteBoardView whiteBoardView = WhiteBoardView.buildFromFile(file);
        byte[] viewContentBytes = whiteBoardView.toBytes();
        currentWhiteId = whiteBoardView.dwViewID;
        whiteBoardMap.put(currentWhiteId, file);
        /* 如果有文件名的话, 追加文件名 */
        if (BytesTransfer.byteToInteger(whiteBoardView.bViewNameLen) > 0) {
            try {
                byte[] name = file.fileName.getBytes("gbk");
                viewContentBytes = BytesTransfer.byteMerger(viewContentBytes, name);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (BytesTransfer.byteToInteger(whiteBoardView.bFilePathLen) > 0) {
            try {
                byte[] path = file.szAddress.getBytes("gbk");
                viewContentBytes = BytesTransfer.byteMerger(viewContentBytes, path);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        PacketHeader createWhiteBoardPacketHeader = new PacketHeader();
        createWhiteBoardPacketHeader.nVersion = Macros.FEISHIMEI_XEP_VERSION;
        createWhiteBoardPacketHeader.wCmdID = (short) Macros.CMD_CTOS_WBDATA;
        createWhiteBoardPacketHeader.wResult = 0;
        // 14 = 2 prefix + 10 header + 2 inner length, then the 56-byte record with its name and path.
        short dataLen = (short) (14 + 56 + BytesTransfer.byteToInteger(whiteBoardView.bViewNameLen) + BytesTransfer.byteToInteger(whiteBoardView.bFilePathLen));
        //消息长度
        createWhiteBoardPacketHeader.wDataLen = (short) (dataLen - 12);
        byte[] totoalLen = BytesTransfer.shortToBytes(dataLen);
        byte[] dataLenBytes = BytesTransfer.shortToBytes((short) (dataLen - 14));
        /* 群发创建白板报文 */
        byte[] data1 = BytesTransfer.byteMerger(totoalLen, createWhiteBoardPacketHeader.toBytes());
        byte[] data2 = BytesTransfer.byteMerger(data1, dataLenBytes);
        byte[] data3 = BytesTransfer.byteMerger(data2, viewContentBytes);
        /* 激活对应的白板 */
        byte[] data4 = BytesTransfer.byteMerger(data3, buildActivePacket());
        sendTcpPacket(data4);
    }

    /**
     * 主持人创建完白板后，再激活白板
     */
    private void sync_activeWhiteView() {
        /* 激活白板的报文 */
        sendTcpPacket(buildActivePacket());
    }

    /**
     * This is a fixed-size frame: the total length is 19 = 2 prefix + 10 header + 2 inner length +
     * 5 payload. That gives a header length of 19-12 = 7 and an inner length of 19-14 = 5. The 5
     * bytes are the command byte plus the 4-byte view ID, the same size that handleWBSFileTransmit
     * steps over.
     */
    private byte[] buildActivePacket() {
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.nVersion = Macros.FEISHIMEI_XEP_VERSION;
        packetHeader.wCmdID = (short) Macros.CMD_CTOS_WBDATA;
        packetHeader.wResult = 0;
        packetHeader.wDataLen = (short) 0x0007;
        byte[] totalAvcBytes = BytesTransfer.shortToBytes((short) 19);
        byte[] headerBytes = packetHeader.toBytes();
        byte[] dataLenBytes = BytesTransfer.shortToBytes((short) 5);
        WhiteBoardViewActive whiteBoardViewActive = new WhiteBoardViewActive();
        whiteBoardViewActive.dwViewID = currentWhiteId;
        whiteBoardViewActive.bCommand = Macros.WB_CMD_ACTIVEVIEW;

        byte[] data1 = BytesTransfer.byteMerger(totalAvcBytes, headerBytes);
        data1 = BytesTransfer.byteMerger(data1, dataLenBytes);
        return BytesTransfer.byteMerger(data1, whiteBoardViewActive.toBytes());
    }

    /**
     * 翻转某一页
     */
    public void sync_turnPageOfWhiteView(int turnPages) {
        // Leader only. The page record is 7 bytes, so the frame totals 21 and the lengths become
        // 21-12 = 9 and 21-14 = 7, following the same rule as buildActivePacket.
        if(!Global.isLeader)return;
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.nVersion = Macros.FEISHIMEI_XEP_VERSION;
        packetHeader.wCmdID = (short) Macros.CMD_CTOS_WBDATA;
        packetHeader.wResult = 0;
        packetHeader.wDataLen = (short) 0x0009;
        byte[] totalAvcBytes = BytesTransfer.shortToBytes((short) 21);
        byte[] headerBytes = packetHeader.toBytes();
        byte[] dataLenBytes = BytesTransfer.shortToBytes((short) 7);
        WhiteBoardViewPage whiteBoardViewPage = new WhiteBoardViewPage();
        whiteBoardViewPage.bCommand = Macros.WB_CMD_VIEWPAGE;
        // The argument is narrowed to a short, so values above 32767 wrap to negative. It always
        // targets the view in currentWhiteId.
        whiteBoardViewPage.wPageIndex = (short) turnPages;
        whiteBoardViewPage.dwViewID = currentWhiteId;

        byte[] data1 = BytesTransfer.byteMerger(totalAvcBytes, headerBytes);
        data1 = BytesTransfer.byteMerger(data1, dataLenBytes);
        byte[] data2 = BytesTransfer.byteMerger(data1, whiteBoardViewPage.toBytes());
        sendTcpPacket(data2);
    }

    private void sync_internalSendCreateObjInfo() {

    }

    private void sync_internalSendPageMoveInfo() {

    }

    /**
     * Builds and sends a page-move data frame of 32 bytes in total: a header length of 20 and an
     * inner length of 18 cover the WBViewData and WBDataPageMove records. The frame is logged as
     * hex, and the bytes are also returned to the caller.
     */
    private byte[] sync_appendWhiteBoradInfo(int targetPage) {
        byte[] totalAvcBytes = BytesTransfer.shortToBytes((short) 32);
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.nVersion = Macros.FEISHIMEI_XEP_VERSION;
        packetHeader.wCmdID = (short) Macros.CMD_CTOS_WBDATA;
        packetHeader.wResult = 0;
        packetHeader.wDataLen = 20;
        byte[] headerBytes = packetHeader.toBytes();
        byte[] dataLenBytes = BytesTransfer.shortToBytes((short) 18);

        WBViewData wbViewData = new WBViewData(Macros.WB_CMD_VIEWDATA, currentWhiteId, (short) 11);
        WBDataPageMove.SIZE size = new WBDataPageMove.SIZE();
        // Fixed size values passed through unchanged into the page-move record.
        size.cx = 68747264;
        size.cy = 45875200;
        WBDataPageMove wbDataPageMove = new WBDataPageMove(Macros.WB_DATATYPE_PAGEMOVE, (short) targetPage, size);

        byte[] wbViewDataBytes = wbViewData.toBytes();

        byte[] wbDataPageMoveBytes = wbDataPageMove.toBytes();

        byte[] data2 = BytesTransfer.byteMerger(headerBytes, dataLenBytes);
        byte[] data3 = BytesTransfer.byteMerger(data2, wbViewDataBytes);

        byte[] data4 = BytesTransfer.byteMerger(data3, wbDataPageMoveBytes);
        byte[] data5 = BytesTransfer.byteMerger(totalAvcBytes, data4);

        BytesTransfer.printfHexBytes(data5, data5.length);
        sendTcpPacket(data5);

        return data5;
    }

    /**
     * 传输当前白板信息
     */
    public void sync_transmitWhiteBoardInfo() {
        // Sends a full snapshot of every known view plus the active view. Unlike the other sync_
        // senders, it has no leader check. The placeholder lengths set here are all overwritten
        // further down once the real size is known.
        XEPCKHeader targetHeader = new XEPCKHeader();
        targetHeader.setnVersion(Macros.FEISHIMEI_XEP_VERSION);
        targetHeader.setwResult((short) 0);
        targetHeader.setwCommand((short) Macros.CMD_CTOS_WBDATA);
        targetHeader.setwPacketLen((short) 112);
        WBAllData wbAllData = new WBAllData();
        wbAllData.header = targetHeader;
        wbAllData.wDataLen = 111;
        wbAllData.dwTotalLen = 111;
        wbAllData.dwPos = 0;
        byte[] whiteBoardViewBytes = new byte[0];
        // With no views, nothing is sent at all, not even an activate.
        if(whiteBoardMap.size()==0){
            return;
        }
        // Starts at 22, the bytes taken by the length prefix and the WBAllData block. This is the
        // same offset at which handleWBSFileTransmit starts reading view items.
        int packetTotalLen = 22;
        Iterator iterator = whiteBoardMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry next = (Map.Entry) iterator.next();
            int whiteId = (int) next.getKey();
            FileModel file = (FileModel) next.getValue();
            WhiteBoardView whiteBoardView = WhiteBoardView.buildFromFile(file);
            // The map key replaces whatever ID buildFromFile produced, so the receivers get the
            // IDs this client already uses.
            whiteBoardView.dwViewID = whiteId;
            whiteBoardViewBytes = BytesTransfer.byteMerger(whiteBoardViewBytes, whiteBoardView.toBytes());
            if (BytesTransfer.byteToInteger(whiteBoardView.bViewNameLen) > 0) {
                try {
                    byte[] name = file.fileName.getBytes("gbk");
                    whiteBoardViewBytes = BytesTransfer.byteMerger(whiteBoardViewBytes, name);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (BytesTransfer.byteToInteger(whiteBoardView.bFilePathLen) > 0) {
                try {
                    byte[] path = file.szAddress.getBytes("gbk");
                    whiteBoardViewBytes = BytesTransfer.byteMerger(whiteBoardViewBytes, path);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Example: one view with a 10-byte name and no path adds 66. Adding the 5-byte
            // activate record then gives a total of 22+66+5 = 93.
            packetTotalLen += BytesTransfer.byteToInteger(whiteBoardView.bViewNameLen) + 56 + BytesTransfer.byteToInteger(whiteBoardView.bFilePathLen);
        }
        WhiteBoardViewActive whiteBoardViewActive = new WhiteBoardViewActive();
        whiteBoardViewActive.bCommand = Macros.WB_CMD_ACTIVEVIEW;
        whiteBoardViewActive.dwViewID = currentWhiteId;
        byte[] whiteBoardViewActiveBytes = whiteBoardViewActive.toBytes();


        packetTotalLen += 5;
        byte[] totalLength = BytesTransfer.shortToBytes((short) packetTotalLen);
        // With that total of 93, the header length is 81 and dwTotalLen and wDataLen are both 71,
        // the bytes after the WBAllData block. dwPos stays 0.
        targetHeader.setwPacketLen((short) (packetTotalLen - 12));
        wbAllData.dwTotalLen = packetTotalLen - 22;
        wbAllData.wDataLen = (short) wbAllData.dwTotalLen;
        byte[] packetTotalLenBytes = BytesTransfer.byteMerger(totalLength, wbAllData.toBytes());
        byte[] packetTotalContent = BytesTransfer.byteMerger(packetTotalLenBytes, whiteBoardViewBytes);
        packetTotalContent = BytesTransfer.byteMerger(packetTotalContent, whiteBoardViewActiveBytes);
        BytesTransfer.printfHexBytes(packetTotalContent, packetTotalContent.length);

        sendTcpPacket(packetTotalContent);

    }


    /**
     * 存储page位置到文件中
     */
    public void savePageIndexAtFile(FileModel selectedFileModel) {
        // Copies the page position onto the stored model with the same file ID, so it survives a
        // later switch back to that view. If no stored file matches, nothing happens.
        Iterator iterator = whiteBoardMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry next = (Map.Entry) iterator.next();
            FileModel fileModel = (FileModel) next.getValue();
            if (Arrays.equals(fileModel.szFileID, selectedFileModel.szFileID)) {
                fileModel.fileIndex = selectedFileModel.fileIndex;
                return;
            }
        }

    }

    /**
     * 获取文件中存储的page位置
     */
    public int fetchPageIndexAtFile(FileModel selectedFileModel) {
        // Returns 0 when no stored file has the same ID, which is the same value as a saved first
        // page.
        Iterator iterator = whiteBoardMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry next = (Map.Entry) iterator.next();
            FileModel fileModel = (FileModel) next.getValue();
            if (Arrays.equals(fileModel.szFileID, selectedFileModel.szFileID)) {
                return fileModel.fileIndex;
            }
        }
        return 0;
    }

    /**
     * 被动添加白板数据
     *
     * @param packet
     */
    private void handleWBSFileTransmit(byte[] packet) {
        // Items start at offset 22, matching the layout written by sync_transmitWhiteBoardInfo.
        // Each item begins with a command byte. A create item is 56 bytes plus its name, path and
        // IP-list lengths. An activate item is 5 bytes, and any other byte ends the parse.
        int currentOffset = 22;
        int currentCode = 0;
        while (currentOffset < packet.length) {
            int currentItem = packet[currentOffset];
            /* 解析到文件项 */
            if (currentItem == Macros.WB_CMD_CREATEVIEW) {
                // A truncated create record stops the loop instead of reading past the end of the
                // packet.
                if (packet.length - currentOffset < 56) {
                    break;
                }
                WhiteBoardView whiteBoardView = new WhiteBoardView(packet, currentOffset);
                FileModel file = new FileModel(whiteBoardView.szFileID, whiteBoardView.wFileCount, whiteBoardView.dwFilePwd, BytesTransfer.getUnsignedShort(whiteBoardView.wCurPage));
                int itemLen = 56 + BytesTransfer.byteToInteger(whiteBoardView.bViewNameLen) + BytesTransfer.byteToInteger(whiteBoardView.bFilePathLen) + BytesTransfer.byteToInteger(whiteBoardView.bIpListLen);
                if (itemLen <= 0) {
                    break;
                }
                // The offset moves before the wFileCount check, so an entry with zero files is
                // stepped over rather than reparsed. That entry is not stored.
                currentOffset += itemLen;
                if (file.wFileCount == 0) {
                    continue;
                }
                whiteBoardMap.put(whiteBoardView.dwViewID, file);
            }
            /* 解析到活动项 */
            else if (currentItem == Macros.WB_CMD_ACTIVEVIEW) {
                if (packet.length - currentOffset < 5) {
                    break;
                }
                // The view ID is the four bytes after the command byte. If several activate items
                // appear, the last one wins.
                currentCode = BytesTransfer.bytesToIntH(packet, currentOffset + 1);
                currentOffset += 5;
            } else {
                break;
            }
        }

        // When no activate item was present, currentCode is still 0. An event is then posted only
        // if a view with ID 0 exists, while currentWhiteId becomes 0 either way.
        activeWhiteBoardAt(currentCode);
        currentWhiteId = currentCode;

    }

    private void activeWhiteBoardAt(int activeId){
        FileModel activedFile = whiteBoardMap.get(activeId);
        if(activedFile!=null) EventBus.getDefault().post(new WbsEvent(Events.WB_ACTIVE_VIEW,activedFile));
    }

    /**
     * Static running byte count across the chunks of one file-list refresh. It is shared by all
     * instances and reset only once the announced total is reached.
     */
    private static int currentReceivedLength = 0;

    /**
     * 刷新WBS文件下来的文件
     * 每次收到文件时要检查下是否已经有重复的文件:
     * 检查项是文件ID
     */
    private void handleWBSRefreshed(byte[] packet) {
        FileCataModel fileCataModel = new FileCataModel(packet, 2);
        int dwTotalLen = fileCataModel.getDwTotalLen();
        int dataLen = BytesTransfer.getUnsignedShort(fileCataModel.getwDataLen());

        Logger.w("dwTotalLen:"+dwTotalLen+"  dataLen:"+dataLen+" btLen:"+packet.length);

        // File records begin after the 22-byte header. Each record is 48 fixed bytes plus its name
        // and server-address lengths, masked to unsigned. Parsing stops when fewer than 48 bytes
        // remain before the limit.
        int offset = 22;
        // The limit is the smaller of the announced data length and the real buffer size, so a
        // length that claims more than was received cannot cause a read past the end.
        int limit = Math.min(dataLen, packet.length);
        while (true) {
            if(limit-offset<48){
                break;
            }
            Logger.w(Global.TAG,"offset:"+offset);
            FileModel fileModel = new FileModel(packet,offset);
            addNewFileToFileDataSource(fileModel);
            offset += 48+(fileModel.bFileNameLen & 0xFF)+(fileModel.bServerAddrLen & 0xFF);
        }
        currentReceivedLength += dataLen;
        // Example: with dwTotalLen 300, a first chunk of 200 leaves the dialog untouched, and a
        // second chunk of 100 reaches 300, pushes the list and resets the count. The cast requires
        // mContext to be a MeetingRoomActivity.
        if (currentReceivedLength >= dwTotalLen) {
            ((MeetingRoomActivity) mContext).file_data_dialog.updateDataSource(serverFileList);
            currentReceivedLength = 0;
        }
    }

    private void addNewFileToFileDataSource(FileModel fileModel) {
        // A null model is ignored. A file ID already in the list keeps the earlier entry, and the
        // new one is dropped.
        if(fileModel==null)return;
        for(FileModel existFile:serverFileList){
            if(Arrays.equals(existFile.szFileID,fileModel.szFileID)){
                return;
            }
        }
        serverFileList.add(fileModel);
    }

    /**
     * 加入WBS成功
     */
    private void handleWBSSucceedLogint(byte[] packet) {
        /* 发送在线保持 */
        prepareToSendHeartPacket();
        /* 刷新文件列表 */
        requestRefreshFileCategory();
    }

    /**
     * Connecting is blocking, so it runs on the executor. On failure, a what = -1 message carries
     * the text to the handler thread and the login is never sent.
     */
    public void prepareToSignWBS(int mConferenceID) {
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    wbsClient.connect(Global.WBSIPADDRESS, Global.WBSIPPORT);
                } catch (IOException e) {
                    e.printStackTrace();
                    /* 发送异常信息 */
                    Message netFailedMessage = new Message();
                    netFailedMessage.what = -1;
                    netFailedMessage.obj = "白板服务器连接失败";
                    wbs_handler.sendMessage(netFailedMessage);
                    return;
                }
                /* 基础登录信息 */
                prepareToSendSignPacket(mConferenceID);
                /* 监听Socket接收消息的 */
                exec.execute(wbsClient);
            }
        });
    }

    /**
     * 发送登录数据包
     */
    private void prepareToSendSignPacket(int mConferenceID) {
        // The command ID is given as a signed short, and 12 is the header's data length for the
        // login body.
        PacketHeader packetHeader = new PacketHeader(Macros.FEISHIMEI_XEP_VERSION, (short) -32504, (short) 0, (short) 12);
        // The user ID is read as unsigned so that IDs above 32767 are not sent as negative
        // numbers.
        int myId = BytesTransfer.getUnsignedShort(Global.myselfId);
        LoginWBSPacket loginWBSPacket = new LoginWBSPacket(packetHeader, mConferenceID, myId, Global.WBSPASSWORD);
        byte[] loginPacketBuffer = loginWBSPacket.toBytes();
        sendTcpPacket(loginPacketBuffer);
    }

    /**
     * Each send is queued on the executor, so callers on the handler thread never block on the
     * socket. Failures are only printed, and the caller is never told.
     */
    private void sendTcpPacket(byte[] packetTemp) {
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    wbsClient.send(packetTemp);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 准备发送保持数据包
     */
    @Override
    public void prepareToSendHeartPacket() {
        PacketHeader avtivePacket = new PacketHeader(Macros.FEISHIMEI_XEP_VERSION, (short) -31944, (short) 0, (short) 0);
        // Any earlier timer is cancelled first, so a repeated login reply never leaves two
        // heartbeats running.
        stopTimer();
        timer = new Timer();
        // The first heartbeat goes out at once, then again every AVTIVEDELAYTIME milliseconds. It
        // is sent directly from the Timer thread, not through the executor.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    wbsClient.send(avtivePacket.getAddedPrefixOffsetBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, Macros.AVTIVEDELAYTIME);
    }

    /**
     * 手动请求刷新文件列表
     */
    public void requestRefreshFileCategory() {
        // The request has an empty body. getAddedPrefixOffsetBytes adds the length prefix that
        // every frame needs.
        PacketHeader packetHeader = new PacketHeader(Macros.FEISHIMEI_XEP_VERSION, (short) -31479, (short) 0, (short) 0);
        byte[] refreshAvcBytes = packetHeader.getAddedPrefixOffsetBytes();
        sendTcpPacket(refreshAvcBytes);
    }

    public void destroyPresenter() {
        try {
            // The timer is stopped before the socket is closed so that no heartbeat writes to a
            // closed stream. Pending handler messages are dropped so that nothing is parsed after
            // teardown.
            stopTimer();
            wbs_handler.removeCallbacksAndMessages(null);
            wbsClient.freeInOutStreamAndSocket();
        } catch (IOException e) {
            // A close failure is only logged, and only when it carries a message.
            if (e.getMessage() != null) {
                Log.w(TAG, e.getMessage());
            }
        }
    }

    private void stopTimer() {
        // The null check lets stopTimer be called any number of times, including before a
        // heartbeat has started.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
