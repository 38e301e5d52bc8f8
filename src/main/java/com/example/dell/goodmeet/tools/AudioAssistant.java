/*
 * Connects the camera, the H.264 encoders, the network presenter and the playback views for one
 * meeting. On the send side, configCamera delivers preview frames to a single-thread executor that
 * feeds either the MediaCodec or the X264 path of H264Encoder. sendVideoGOPPacket splits an
 * encoded frame into UDP packets with flag headers, and makeAudioSentPacket prefixes audio with a
 * sequenced header. On the receive side, unpackAudioData strips the 6-byte header and plays audio
 * per sender, and also drives speaker events over EventBus with a once-per-second timer.
 * unpackVideoData reassembles fragments into per-window VideoPacket buffers and hands finished
 * frames to FMVideoView. configCamera must run before startCapture, updatePreviewDisplaySurface or
 * the orientation calls, and setmActivity before any focusing.
 */
package com.example.dell.goodmeet.tools;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.common.Macros;
import com.example.dell.goodmeet.event.AvsEvent;
import com.example.dell.goodmeet.models.core.FMAudioContext;
import com.example.dell.goodmeet.models.core.MediaAudioStreamPacket;
import com.example.dell.goodmeet.models.core.MediaVideoNormalPacket;
import com.example.dell.goodmeet.models.core.MediaVideoStreamPacket;
import com.example.dell.goodmeet.models.core.VideoPacket;
import com.example.dell.goodmeet.models.core.VoiceSignal;
import com.example.dell.goodmeet.presenter.AudioPresenter;
import com.example.dell.goodmeet.utils.BytesTransfer;
import com.example.dell.goodmeet.views.FMVideoView;
import com.facemeeting.sdk.X264Encoder;
import com.qingtiantree.sdk.QTTAudioStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class AudioAssistant {

    private static final String TAG = "AudioAssistant";

    /**
     * Header length skipped on incoming audio and video packets; the payload starts at this index.
     */
    private static final int OFFSET                     = 6;
    /**
     * Written into each outgoing audio header; incoming audio carrying any other codec id is
     * dropped.
     */
    private static final byte AUDIOCODECID              = 27;//音频编码
    /**
     * Passed to configCamera as useFrontCamera by checkOutCameraOritention, so true opens the
     * front camera; it is toggled after each successful switch.
     */
    public static boolean oritention                    = false;
    /**
     * Payload bytes per video UDP packet, so a 2500-byte frame goes out as 1100, 1100 and 300
     * bytes.
     */
    private final static int VIDEO_PACECT_MAXSIZE       = 1100;
    /**
     * Used for the preview size, the picture size, the callback buffer and the width/height
     * written into video headers.
     */
    private final static int m_width                    = 1280;
    private final static int m_height                   = 720;
    /**
     * Chooses MediaCodec (true) or X264 for encoding frames, changing bitrate and stopping on
     * release.
     */
    public static boolean m_supportHardCoding           = true;
    /**
     * Stays 0 when the camera offers neither NV21 nor YV12.
     */
    public static int m_supportColorFormat              = 0;
    /**
     * Static scratch buffer for incoming audio payloads, overwritten by every unpackAudioData
     * call; its 1024 size is also the payload cap.
     */
    private static byte[] audioBuf                      = new byte[1024];
    private H264Encoder mEncoder;// 采集、编码线程
    private Camera mCamera;
    private Camera.PreviewCallback previewCallback;
    private Activity mActivity;
    private SensorController sensorController;
    /**
     * Set when a focus request starts and cleared one second after autofocus reports, so
     * overlapping requests are refused.
     */
    private boolean isFocusing;
    /**
     * One worker thread keeps frames encoded in the order the camera delivered them.
     */
    private ExecutorService videoEncodingExec = Executors.newSingleThreadExecutor();
    /**
     * Tracks the current speaker id and the packet count seen at the last timer tick.
     */
    private VoiceSignal voiceSignal = new VoiceSignal();
    /**
     * Counts audio packets from every sender; the timer compares it with voiceSignal.frameCt to
     * detect silence.
     */
    private int voiceFrameCt = 0;
    private Handler mHandler = new Handler();
    /**
     * Makes listenVoiceChange schedule the timer only once.
     */
    private boolean voiceTag = false;
    private SurfaceHolder currentPreviewSurface;

    /**
     * Static, so the sequence continues across instances; as a short it wraps from 32767 to
     * -32768.
     */
    private static short audioSequeNo = 0;

    /**
     * Frames since the last key frame; reset to 0 on each key frame.
     */
    static byte m_btIndexNum = 0;
    /**
     * Key frame counter; as a byte it wraps after 127.
     */
    static byte m_bKeyNo = 0;
    /**
     * Frame counter kept in 0..63, matching the 0x3F mask the receiving side applies.
     */
    static byte bMainNum = 0;


    /**
     * Waits 1000 ms after each autofocus result before allowing another request and unlocking the
     * sensor, so motion can trigger focus again.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                Log.w(TAG,"自动聚焦成功。");
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFocusing = false;
                    sensorController.unlockFocus();
                }
            }, 1000);
        }

    };

    public H264Encoder getmEncoder() {
        return mEncoder;
    }

    public AudioAssistant() {
        oritention = false; // a meeting starts on the front camera, so its first switch is to the back one
        try {
            // If construction throws, mEncoder stays null.
            mEncoder = new H264Encoder(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a sensor listener that focuses on the screen centre while a camera is open and
     * focus is not locked.
     */
    public void setmActivity(final Activity mActivity) {
        this.mActivity = mActivity;
        sensorController = SensorController.getInstance(mActivity);
        sensorController.setCameraFocusListener(new SensorController.CameraFocusListener() {
            @Override
            public void onFocus() {
                if(mCamera != null){
                    DisplayMetrics dm = mActivity.getApplicationContext().getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    if(!sensorController.isFocusLocked()){
                        // The lock is taken only when a request was issued; autoFocusCallback
                        // releases it.
                        if(newFocus(screenWidth / 2,screenHeight / 2)){
                            sensorController.lockFocus();
                        }
                    }
                }

            }
        });
        sensorController.start();
    }

    /**
     * Returns the serialized header with the first bufLen bytes of buf appended, or null when
     * either length is below 1; bufLen must not exceed buf.length.
     */
    public byte[] makeAudioSentPacket(byte[] buf, int bufLen, int sampleRate, int bitRate, Object sender) {

        byte[] btRes = null;

        if(buf.length < 1 || bufLen < 1) return null;

        MediaAudioStreamPacket audioStreamPacket =
                new MediaAudioStreamPacket(Macros.MEDIA_STREAM_AUDIO_DATA,Global.myselfId,AUDIOCODECID,(byte)0,audioSequeNo++);

        btRes = audioStreamPacket.toBytes();

        byte btAudioBuf[] = new byte[bufLen];
        System.arraycopy(buf, 0, btAudioBuf, 0, bufLen);
        btRes = BytesTransfer.byteMerger(btRes, btAudioBuf);

        return btRes;
    }

    /**
     * Splits one encoded frame into packets of at most 1100 payload bytes and sends each through
     * the presenter in order.
     */
    public void sendVideoGOPPacket(byte[] buf, int bufLen, int bIfKeyNum, AudioPresenter presenter) {
        /**首先构建数据头*/

        int nPacketNum = 0;

        int nBegin = 0;
        int nLenToBeSend = 0;

        // Wrapping before use keeps the header value within 0..63.
        if(bMainNum == 64){
            bMainNum = 0;
        }
        MediaVideoStreamPacket mediaVideoStreamPacket =
                new MediaVideoStreamPacket(Macros.MEDIA_STREAM_VIDEO_DATA, Global.myselfId,(byte)0,(byte)1,(byte)0,bMainNum,(byte)0);
        // Flags share bFEC: bit 0 FEC, bit 1 start, bit 2 end.
        setSendFEC(mediaVideoStreamPacket,(byte)0);
        setSendStart(mediaVideoStreamPacket,(byte)1);
        setSendEnd(mediaVideoStreamPacket,(byte)0);
        bMainNum++;


        MediaVideoNormalPacket mvnp = new MediaVideoNormalPacket();
        // Marks a normal format header, sets bit 6 from bIfKeyNum and writes format version 7.
        setFormatHeadUnnormal(mvnp,(byte) 1,(byte) bIfKeyNum,(byte)7);
        mvnp.wWidth = (short)m_width;
        mvnp.wHeight = (short)m_height;

        // A key frame advances the key number and restarts the index at 0; other frames advance
        // the index under the current key number.
        if(bIfKeyNum > 0){
            mvnp.m_bKeyNo = (byte)(++m_bKeyNo);
            mvnp.m_btIndexNum = m_btIndexNum = 0;
        }else{
            mvnp.m_btIndexNum = (byte)(++m_btIndexNum);
            mvnp.m_bKeyNo = m_bKeyNo;
        }

        //构建完成，应该计算一帧可能需要几个包来传送了
        nPacketNum = bufLen / VIDEO_PACECT_MAXSIZE;
        // For 2500 bytes, nPacketNum is 2 and the remainder 300, so the loop sends i = 0, 1, 2.
        // When bufLen is an exact multiple, e.g. 2200, the last packet carries 0 payload bytes but
        // still holds the end flag.
        nLenToBeSend = bufLen % VIDEO_PACECT_MAXSIZE;

        for(int i = 0 ; i<= nPacketNum ;i++)
        {
            if(i ==0)
                setSendStart(mediaVideoStreamPacket,(byte)1);
            int sendPacketLen = VIDEO_PACECT_MAXSIZE;//一般情况下都发送一个固定大小
            // The last packet clears start and sets end; a frame under 1100 bytes sets both, since
            // it is also the first packet.
            if(i == nPacketNum)//最后一包
            {
                //设置bStart bEnd
                setSendStart(mediaVideoStreamPacket,(byte)0);
                setSendEnd(mediaVideoStreamPacket,(byte)1);
                sendPacketLen = nLenToBeSend;

                if(nPacketNum == 0){
                    setSendStart(mediaVideoStreamPacket,(byte)1);
                }
            }
            // Middle packets clear both flags.
            if((i != nPacketNum) && (i != 0)){
                setSendEnd(mediaVideoStreamPacket,(byte)0);
                setSendStart(mediaVideoStreamPacket,(byte)0);
            }

            byte[] gopBytes = mediaVideoStreamPacket.toBytes();
            // Serialized on every pass but attached only to the first packet.
            byte[] mvnpBytes = mvnp.toUnNormalBytes();//然而只有第一包有这个头

            byte btVideoPacketBuf[] = new byte[sendPacketLen];
            nBegin = i * VIDEO_PACECT_MAXSIZE;
            System.arraycopy(buf, nBegin, btVideoPacketBuf, 0, sendPacketLen);

            //一包的视频数据
            if(i == 0){//这是第一包，要加上前面的头
                // The first packet carries stream header, format header and payload; later ones
                // only the stream header and payload.
                byte[] tempGopVideo = BytesTransfer.byteMerger(gopBytes, mvnpBytes);
                byte[] comVideoData = BytesTransfer.byteMerger(tempGopVideo, btVideoPacketBuf);
                presenter.sendUdpPacket(comVideoData);
            }else{
                byte[] comVideoData = BytesTransfer.byteMerger(gopBytes, btVideoPacketBuf);
                presenter.sendUdpPacket(comVideoData);
            }

            // The sub number rises by one per packet, letting the receiver check fragment order
            // within a main number.
            mediaVideoStreamPacket.bSubNum++;
        }
    }

    /**
     * Plays one incoming audio packet through the stream registered for its media id and updates
     * speaker tracking.
     */
    public void unpackAudioData(byte[] audioData, FMAudioContext audioContext) {

        QTTAudioStream audioStream;
        int uData;
        short mediaID;
        MediaAudioStreamPacket audioStreamPacket = new MediaAudioStreamPacket(audioData);

        if(AUDIOCODECID != audioStreamPacket.getbCodecID()){//音频解码不支持
            return;
        }

        mediaID = audioStreamPacket.getwMediaID();
        // Streams are keyed by sender media id; packets from unknown senders are ignored.
        audioStream = audioContext.audioStreamMap.get(mediaID);

        if(audioStream == null){
            return;
        }

        // Payload length after the 6-byte header, capped at 1024 to fit audioBuf, so a 1030-byte
        // packet plays 1024 bytes.
        uData = audioData.length - OFFSET;
        if(uData >= 1024){
            uData = 1024;
        }

        System.arraycopy(audioData, OFFSET, audioBuf, 0, uData);//去掉音频数据头

        // Speaker tracking runs before the silence check, so indicators still update while
        // playback is muted.
        switchOnUserVoiceAnimation(mediaID);

        if(FMAudioContext.isSilent){
            return;
        }
        audioStream.writePayload(audioBuf,0,uData);//播放语音
    }

    private void switchOnUserVoiceAnimation(short senderID) {
        ++voiceFrameCt;
        listenVoiceChange();
        shouldSendVoiceSignalWith(senderID);
    }

    /**
     * A user id of 0 means no speaker yet. Repeated packets from the same sender post nothing; a
     * new sender first gets a stop event for the previous one, then a start event.
     */
    private void shouldSendVoiceSignalWith(short senderID) {
        //第一次传输
        if(voiceSignal.getUserId() == 0){
            sendNewUserStartSpeakingSignal(senderID);
            voiceSignal.setUserId(senderID);
        }else{
            //说话的人没变
            if(senderID == voiceSignal.getUserId()){
                return;
            }else{
                //调换了说话人 关闭之前的
                voiceSignal.setMuteTag(false);
                voiceSignal.setStatus(false);
                EventBus.getDefault().post(new AvsEvent(Events.JOIN_AUDIO_VOICE_CHANGED,voiceSignal));
                voiceSignal.setUserId(senderID);
                //发送新的语音信息
                sendNewUserStartSpeakingSignal(senderID);
            }
        }
    }

    private void sendNewUserStartSpeakingSignal(short senderID) {
        // A fresh object gives the start event its own state, separate from the shared tracker.
        VoiceSignal newVoiceSignal = new VoiceSignal();
        newVoiceSignal.setUserId(senderID);
        newVoiceSignal.setStatus(true);
        EventBus.getDefault().post(new AvsEvent(Events.JOIN_AUDIO_VOICE_CHANGED,newVoiceSignal));
    }

    /**
     * Once per second on the timer thread, compares the packet count with the count at the
     * previous tick. With 40 then 40, the speaker is posted as muted; with 40 then 55, as active.
     * The count is then stored for the next tick.
     */
    private void listenVoiceChange() {
        if(voiceTag){
            return;
        }
        voiceTag = true;
        voiceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(voiceFrameCt == voiceSignal.frameCt){
                    voiceSignal.setMuteTag(true);
                    voiceSignal.setStatus(false);
                    EventBus.getDefault().post(new AvsEvent(Events.JOIN_AUDIO_VOICE_CHANGED,voiceSignal));
                    // Resetting here also resets frameCt at the next line, so the following
                    // comparison starts from 0 on both sides.
                    if(voiceFrameCt > 100000){
                        voiceFrameCt = 0;
                    }
                }
                if(voiceFrameCt > voiceSignal.frameCt){
                    voiceSignal.setMuteTag(false);
                    voiceSignal.setStatus(true);
                    EventBus.getDefault().post(new AvsEvent(Events.JOIN_AUDIO_VOICE_CHANGED,voiceSignal));
                }
                voiceSignal.frameCt =  voiceFrameCt;
            }
        },0,1000);//1s检查一次


    }

    /**
     * Appends one fragment to the reassembly buffer of the window showing this sender and plays
     * the frame once its end fragment arrives.
     */
    public  void unpackVideoData(byte[] videoData, FMAudioContext audioContext) {

        boolean isBegin;
        boolean isEnd;

        int frameLength;
        int bufLen = videoData.length;
        int nBeginIndex = 0;
        short mediaID;
        Integer windowIndex = 0;
        MediaVideoStreamPacket videoStreamPacket;
        VideoPacket videoPacket;

        // Packets under 13 bytes are ignored.
        if(bufLen < 13)
        {
            return ;
        }

        videoStreamPacket = new MediaVideoStreamPacket(videoData);
        mediaID = videoStreamPacket.wMediaID;

        windowIndex = audioContext.whereToShowMap.get(mediaID);
        // A missing or 0 window index means the sender is not shown, so its video is dropped.
        if(windowIndex == null || windowIndex == 0){
            return;
        }
        videoPacket = audioContext.videoPacketsMap.get(windowIndex);
        if(videoPacket == null){
            return;
        }

        bufLen = videoData.length - OFFSET;

        isBegin = videoStreamPacket.bStart == 1;
        isEnd = videoStreamPacket.bEnd == 1;
        // Keeps only the 6 bits the sender's 0..63 counter uses.
        videoStreamPacket.bMainNum &= 0x3F;

        if(isBegin){
            // A start fragment restarts the buffer for a new frame.
            videoPacket.resetStartWithMainNum(videoStreamPacket.bMainNum,videoStreamPacket.bSubNum);
        }

        // Unexpected fragments, or ones that would overflow the buffer, are discarded and logged.
        if(videoPacket.isUsefulDataWithMainNum(videoStreamPacket.bMainNum,videoStreamPacket.bSubNum)
                && videoPacket.videoData.remaining() >= bufLen){
            videoPacket.videoData.put(videoData,OFFSET,bufLen);
            videoPacket.dealUsefulDataWithSize(bufLen);
        }else{
            Log.w("DATA",">>> 视频接收数据丢包。");
        }
        if(isEnd && (videoPacket.m_nBufPos > 0))
        {
            //拿出来播放
            nBeginIndex = 3;//00 00 01
            byte[] theBuf = videoPacket.videoData.array();
            //起始码为 00 00 00 01 时从第7位开始取数据
            if(theBuf[7] == 0 && theBuf[8] == 0 && theBuf[9] == 0 && theBuf[10] == 1){
                nBeginIndex = 7;
            }
            frameLength = (int)videoPacket.m_nBufPos - nBeginIndex;

            // Skips frames whose length is non-positive or would read past the buffer.
            if(frameLength > 0 && frameLength <= theBuf.length - nBeginIndex){
                byte[] decodeBuf = new byte[frameLength];
                System.arraycopy(theBuf, nBeginIndex, decodeBuf, 0, frameLength);
                playVideoBuffer(decodeBuf,mediaID,audioContext);
            }
            // The buffer is reset after any end fragment, whether or not a frame was played.
            videoPacket.resetEnd();
        }

    }

    private void playVideoBuffer(byte[] videobuf, short senderId,FMAudioContext audioContext){
        Integer pos = audioContext.whereToShowMap.get(senderId);
        if(pos != null && pos != 0){
            // whereToShowMap holds 1-based positions, while videoWindows is 0-based.
            FMVideoView vw = audioContext.videoWindows.get(pos - 1);//坐标转换
            if(vw != null){
                vw.writePayLoadH264(videobuf);
            }
        }
    }

    /**
     * With several cameras, the facing constant is passed as the camera id. With one camera, it
     * opens id 0 whatever is asked; with none, it returns null.
     */
    private Camera safetyOpenCamera(boolean isFront) throws IOException, RuntimeException {
        Camera c= null;
        int i = Camera.getNumberOfCameras();
        if(i > 1){
            c = Camera.open( (isFront) ?  Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK );
        }else if(i == 1){
            c = Camera.open(0);
        }
        return c;
    }

    /**
     * Opens the camera, binds the preview to holder and remembers holder for later reopening; NV21
     * is preferred over YV12.
     */
    public void configCamera(SurfaceHolder holder, boolean useFrontCamera) throws IOException, RuntimeException {
        mCamera = safetyOpenCamera(useFrontCamera);
        mCamera.setPreviewDisplay(holder);
        currentPreviewSurface = holder;

        Camera.Parameters params = mCamera.getParameters();
        List<Integer> srcFormat = params.getSupportedPreviewFormats();
        if(srcFormat.contains(ImageFormat.NV21)){
            params.setPreviewFormat(ImageFormat.NV21);
            m_supportColorFormat = ImageFormat.NV21;
        }else if(srcFormat.contains(ImageFormat.YV12)){
            params.setPreviewFormat(ImageFormat.YV12);
            m_supportColorFormat = ImageFormat.YV12;
        }
        Log.w(TAG,"相机选择的格式是:" + m_supportColorFormat);
        List<String> focusModes = params.getSupportedFocusModes();
        if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        params.setPictureSize(m_width, m_height);
        params.setPreviewSize(m_width, m_height);

        mCamera.setParameters(params);
        // 1280 × 720 × 1.5 = 1382400 bytes, the size of one 12-bit-per-pixel YUV frame. With a
        // single queued buffer, frames arriving while it is being encoded are not delivered.
        mCamera.addCallbackBuffer(new byte[ (int)(m_width * m_height * 1.5)]);
        previewCallback = new Camera.PreviewCallback() {

            @Override
            public void onPreviewFrame(final byte[] data, final Camera camera) {
                videoEncodingExec.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(AudioAssistant.m_supportHardCoding){
                            mEncoder.onFrameMediaCodec(data,data.length);
                        }else{
                            mEncoder.onFrameX264(data,data.length);
                        }
                        // Returning the buffer only after encoding lets the camera deliver the
                        // next frame into it.
                        camera.addCallbackBuffer(data);
                    }
                });
            }
        };
        mCamera.setPreviewCallbackWithBuffer(previewCallback);
    }

    public void configEncoder(SurfaceHolder holder){
        mEncoder.configureMediaCodec(null);
    }

    /**
     * Software path, used when m_supportHardCoding is false; updateVideoBitrate and
     * releaseCameraAndEncoder also reach it.
     */
    public X264Encoder x264Encoder = new X264Encoder();

    public void startX264Encoder(){
        // Settings go in before x_start: 384000 bps, 18 fps, 1280×720.
        x264Encoder.x_init(2);
        x264Encoder.x_setBitrate(384000);
        x264Encoder.x_setFps(18);
        x264Encoder.x_setVideoSize(m_width,m_height);
        x264Encoder.x_setFrameFormat(2);
        x264Encoder.x_setLevel(31);
        x264Encoder.x_start();
    }

    public void stopX264Encoder() {
        x264Encoder.x_stop();
    }

    /**
     * Preview must stop before the surface is swapped; the callback is re-registered so buffered
     * frames keep flowing. The camera must already be open.
     */
    public void updatePreviewDisplaySurface(SurfaceHolder holder) {
        try {
            currentPreviewSurface = holder;
            mCamera.stopPreview();
            mCamera.setPreviewCallbackWithBuffer(previewCallback);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            if(e.getMessage() != null){
                Log.w(TAG,e.getMessage());
            }
        }
    }

    /**
     * Opens the camera selected by oritention and starts preview; the flag toggles only if both
     * steps succeed, so the next call picks the other camera.
     */
    public void checkOutCameraOritention() throws Exception {
        configCamera(currentPreviewSurface, oritention);
        startCapture();
        oritention = !oritention;
    }

    public void resumeCameraProcess(){
        try {
            // Because oritention was toggled after the last switch, its negation reopens the
            // camera opened last; before any switch it opens the front one.
            configCamera(currentPreviewSurface, !oritention);
            startCapture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startCapture() {
        mCamera.startPreview();
    }

    /**
     * Cancelling the Timer ends speaker tracking for this instance, since a cancelled Timer cannot
     * be rescheduled. X264 is stopped only on the software path.
     */
    public void releaseCameraAndEncoder() {
        voiceTimer.cancel();
        if(mCamera != null){
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if(sensorController != null){
            sensorController.stop();
        }
        mEncoder.releaseDecoder();
        if(!m_supportHardCoding){
            stopX264Encoder();
        }

    }

    /**
     * Releases only the camera, leaving the timer, sensor and encoders running.
     */
    public void closeCamera() {
        if(mCamera != null){
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public Camera getmCamera() {
        return mCamera;
    }

    /**手动对焦
     * @param screenX
     * @param screenY
     */
    private boolean newFocus(int screenX, int screenY) {
        // Returns true only when an autofocus request was issued; isFocusing is set first so the
        // sensor listener cannot start a second one.
        if (mCamera == null || isFocusing) {
            return false;
        }
        isFocusing = true;
        setMeteringRect(screenX,screenY);
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        mCamera.cancelAutoFocus();

        try {
            mCamera.setParameters(parameters);
            mCamera.autoFocus(autoFocusCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Maps a 200×200-pixel square around the screen point into camera area coordinates
     * (-1000..1000). On a 1080×1920 screen at (540, 960), integer division gives left -186, top
     * -105, right 185, bottom 104. Edges beyond the range are clamped, and nothing happens unless
     * the device supports metering areas.
     */
    private void setMeteringRect(int x, int y){
        Camera.Parameters parameters = mCamera.getParameters();
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        int y_dis = displayMetrics.heightPixels;
        int x_dis = displayMetrics.widthPixels;

        if (parameters.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> list =new ArrayList<>();
            int areaSize = 100;
            Rect touchRect = new Rect(x-areaSize , y - areaSize ,x + areaSize,y+ areaSize);

            int left = touchRect.left * 2000 / x_dis - 1000;
            int top = touchRect.top * 2000 / y_dis - 1000;
            int right = touchRect.right * 2000 / x_dis - 1000;
            int bottom = touchRect.bottom * 2000 / y_dis - 1000;
            if(left < -1000)left = -1000;
            if(top < -1000)top = -1000;
            if(right > 1000)right =1000;
            if(bottom > 1000)bottom = 1000;

            Rect rect = new Rect(left,top,right,bottom);
            list.add(new Camera.Area(rect,1000));
            parameters.setMeteringAreas(list);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Sends the new bitrate to whichever encoder is active.
     */
    public void updateVideoBitrate(int destBitrate){
        if(AudioAssistant.m_supportHardCoding){
            mEncoder.modifyVideoBitrate(destBitrate);
        }else{
            x264Encoder.x_setBitrate(destBitrate);
        }
    }

    /**
     * Each flag setter clears its bit before OR-ing, so repeated calls overwrite rather than
     * accumulate.
     */
    private void setSendFEC(MediaVideoStreamPacket mediaVideoStreamPacket, byte bFEC){
        mediaVideoStreamPacket.bFEC &= 0xFE;
        mediaVideoStreamPacket.bFEC |= bFEC << 0;
    }

    private void setSendStart(MediaVideoStreamPacket mediaVideoStreamPacket, byte bStart){
        mediaVideoStreamPacket.bFEC &= 0xFD;
        mediaVideoStreamPacket.bFEC |= bStart << 1;
    }

    private void setSendEnd(MediaVideoStreamPacket mediaVideoStreamPacket, byte bEnd){
        mediaVideoStreamPacket.bFEC &= 0xFB;
        mediaVideoStreamPacket.bFEC |= bEnd << 2;
    }

    /**
     * Packs bit 7 normal, bit 6 key frame, bits 3–5 zero and bits 0–2 format version into
     * structNormal.
     */
    private void setFormatHeadUnnormal(MediaVideoNormalPacket mediaVideoNormalPacket, byte bNormal, byte bKeyFrame, byte btFormatVer){
        mediaVideoNormalPacket.structNormal &= 0x7F;
        mediaVideoNormalPacket.structNormal |= bNormal << 7;
        mediaVideoNormalPacket.structNormal &= 0xBF;
        mediaVideoNormalPacket.structNormal |= bKeyFrame << 6;
        mediaVideoNormalPacket.structNormal &= 0xC7;
        mediaVideoNormalPacket.structNormal |= 0 << 3;
        mediaVideoNormalPacket.structNormal &= 0xF8;
        mediaVideoNormalPacket.structNormal |= btFormatVer << 0;
    }

    /**
     * Initialized with the instance before the constructor body runs, so listenVoiceChange can
     * schedule on it.
     */
    private Timer voiceTimer = new Timer();
}
