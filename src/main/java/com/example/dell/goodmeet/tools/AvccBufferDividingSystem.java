/*
 * Cuts a stream of byte arrays into complete packets and hands each one to
 * AvccDividingCallback.avcc_handleSingleBuffer. Each packet starts with a two-byte unsigned length
 * that counts the whole packet, those two bytes included. dequeueInputBuffer is the entry point:
 * it prepends a held length byte, continues an unfinished packet, or checks the wResult of a
 * PacketHeader read at offset 2 before parsing. parseResponseRecursively and
 * handleExtraSingleBuffers pass leftover bytes to each other and share extraTag, willReceiveLen
 * and circleBuffer as the state of one unfinished packet. Chunks must therefore be fed in arrival
 * order.
 */
package com.example.dell.goodmeet.tools;

import android.util.Log;

import com.example.dell.goodmeet.models.header.PacketHeader;
import com.example.dell.goodmeet.utils.BytesTransfer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Description :
 * 将输入的字节数组进行拆包 提取完整包的类
 *
 * 输入流：输入数据长度可大于或小于数据预定长度
 * ----->
 * 输出流：能够只回调完整数据
 */

@SuppressWarnings("all")
public class AvccBufferDividingSystem{

    private static final String TAG = "AvccDividingSystem";

    /**
     * 缓冲区的容量
     */
    private int capcity;

    /**
     * 默认的缓冲区大小
     */
    private final int BUFFER_DEFAULT_SIZE = 32*1024;

    /**
     * 标记是不是有缓冲包
     */
    private boolean extraTag = false;

    /**
     * 定义的开辟内存空间
     */
    private ByteBuffer circleBuffer;

    /**
     * 剩余未接收到的字节长度
     */
    private int willReceiveLen = 0;

    /**
     * 被拆开的长度头: 只收到了它的第一个字节, 等下次数据拼上
     */
    private byte[] splitHeader = null;

    /**
     * 回调接口
     */
    private AvccDividingCallback avccDividingCallback;

    /**
     * 无参构造
     */
    public AvccBufferDividingSystem() {
        //默认分配32k
        this.capcity = BUFFER_DEFAULT_SIZE;
        this.circleBuffer = ByteBuffer.allocate(BUFFER_DEFAULT_SIZE);
    }

    /**
     * 有参构造
     * @param capcity
     * 创建此类时要指定需要缓存的字节数组长度
     * 此长度决定缓冲区的最大存储空间
     */
    public AvccBufferDividingSystem(int capcity) {
        // This is only the starting size: ensureBufferCapacity may later swap in a larger buffer,
        // while capcity and getCapcity keep this value.
        this.capcity = capcity;

        //先初始化这个为0
        this.willReceiveLen = 0;

        //申请capcity个字节的空间
        this.circleBuffer = ByteBuffer.allocate(capcity);
    }

    /**
     * 处理分包的方法
     *
     * @param inputBuffer
     * 解码器进入的字节缓冲区
     */
    public void dequeueInputBuffer(byte[] inputBuffer) {
        // A length prefix split across two calls left its first byte in splitHeader, and
        // prepending it here restores a whole prefix before any other step reads the input.
        if (splitHeader != null) {
            inputBuffer = BytesTransfer.byteMerger(splitHeader, inputBuffer);
            splitHeader = null;
        }
        //  如果标记有包没有收完
        if (extraTag) {
            // While a packet is unfinished the new bytes continue it, so they carry no header to
            // check.
            handleExtraSingleBuffers(inputBuffer);
            return;
        }

        //否则先校验是不是正确的数据
        short wResult = new PacketHeader(inputBuffer, 2).wResult;
        int error_code = BytesTransfer.getUnsignedShort(wResult);
        if (error_code != 0) {
            AvccException avccException = new AvccException(error_code);
            if (avccDividingCallback != null) {
                avccDividingCallback.avcc_handleException(avccException);
            }
            return;
        }

        parseResponseRecursively(inputBuffer);
    }

    /**
     * @param inputBuffer
     * 进行递归
     * 1.获取ACS返回的包头
     * 2.根据剩余的数据长度进行判断
     */
    private void parseResponseRecursively(final byte[] inputBuffer) {
        //检验，数据长度如果为0 重置一切
        int inputLen = inputBuffer.length;
        // Also reached after handleExtraSingleBuffers finishes a packet on the last input byte
        // (200 bytes wanted, 200 received); the reset then just zeroes willReceiveLen.
        if (inputLen == 0) {
            Log.w(TAG,">>> 输入数据长度为0");
            reset();
            return;
        }

        //如果有额外包数据，处理额外缓冲区的数据
        if (extraTag){
            handleExtraSingleBuffers(inputBuffer);
            return;
        }

        //长度头不完整: 先存起来
        if (inputLen < 2) {
            // A single byte cannot hold the length, so it waits in splitHeader for
            // dequeueInputBuffer to prepend it to the next chunk.
            splitHeader = inputBuffer;
            return;
        }

        //获取网络的长度然后进行设置标记值
        short loadSize = BytesTransfer.bytesToShortH(inputBuffer, 0);
        // Read as unsigned, the length ranges from 0 to 65535, so one packet can exceed the 32 KB
        // default buffer.
        int realWillLen = BytesTransfer.getUnsignedShort(loadSize);

        //将获取的长度进行赋值
        this.willReceiveLen = realWillLen;

        //如果抽取出来的头部长度为0
        if (this.willReceiveLen <= 0) {
            // A zero length gives no way to step past the packet, so the rest of this input is
            // dropped without a callback.
            extraTag = false;
            //清空缓冲区
            ((Buffer) this.circleBuffer).clear();
        } else if (this.willReceiveLen == inputLen) {
            //如果抽取的头等于实际的数据长度
            parseSinglePacket(inputBuffer);
        } else if (this.willReceiveLen < inputLen) {
            //声明一个新的数组来存储完整的包结构
            final byte[] oldInputBuffer = new byte[this.willReceiveLen];
            //将inputBuffer的这个数组 从第0位开始复制 到新的数组中，从第0位开始放，共复制willReceivedLen个字节长度
            System.arraycopy(inputBuffer, 0, oldInputBuffer, 0, this.willReceiveLen);
            // Example: a 10-byte input whose length field says 4 delivers bytes 0 to 3 here and
            // recurses on the other 6.
            parseSinglePacket(oldInputBuffer);
            //声明一个新数组来存储多余的字节数
            final byte[] newInputBuffer = new byte[inputLen - this.willReceiveLen];
            System.arraycopy(inputBuffer, this.willReceiveLen, newInputBuffer, 0, inputLen - this.willReceiveLen);
            //递归调用自己
            parseResponseRecursively(newInputBuffer);
        } else if (this.willReceiveLen > inputLen) {
            //包不完整，先存入缓冲区等待后续数据
            extraTag = true;
            //确保缓冲区能容纳整个包
            ensureBufferCapacity(this.willReceiveLen);
            //一下子添加一组
            this.circleBuffer.put(inputBuffer, 0, inputLen);
            // This now holds the count still missing: a 300-byte packet with 100 bytes received
            // leaves willReceiveLen at 200.
            this.willReceiveLen -= inputLen;
        }
    }

    /**
     * 处理额外包中的数据
     * 向缓冲区中添加所需要长度的数据
     */
    private void handleExtraSingleBuffers(byte[] inputBuffer){
        // This runs only while extraTag is set, with circleBuffer holding the packet's first bytes
        // from position 0, because the buffer is cleared whenever a packet completes.
        int inputLen = inputBuffer.length;
        //检验 确保待接收字节长度大于0
        if (this.willReceiveLen <= 0) {
            //以防万一，如果数据接收有问题，reset
            reset();
            Log.w(TAG, "接收到返回数据的长度出错，已重置。");
            return;
        }

        //如果要等待接收的长度小于等于当前接收到的包 可以录入
        if (this.willReceiveLen <= inputLen) {
            // Only the missing tail is taken, so the buffer position then equals the full packet
            // length; for example, 100 + 200 = 300 bytes are copied out below.
            this.circleBuffer.put(inputBuffer, 0, this.willReceiveLen);
            final byte[] oldInputBuffer = new byte[this.circleBuffer.position()];

            System.arraycopy(this.circleBuffer.array(), 0, oldInputBuffer, 0, this.circleBuffer.position());

            parseSinglePacket(oldInputBuffer);
            extraTag = false;
            ((Buffer) this.circleBuffer).clear();
            // Bytes past the packet begin the next one and are parsed from scratch; an empty
            // remainder ends in the reset inside parseResponseRecursively.
            final byte[] newInputBuffer = new byte[inputLen - this.willReceiveLen];
            System.arraycopy(inputBuffer, this.willReceiveLen, newInputBuffer, 0, inputLen - this.willReceiveLen);
            parseResponseRecursively(newInputBuffer);
        } else if (this.willReceiveLen > inputLen) {
            // The chunk is shorter than what is missing, so all of it is stored and the count
            // shrinks; ensureBufferCapacity already sized the buffer for the whole packet.
            this.circleBuffer.put(inputBuffer, 0, inputLen);
            extraTag = true;
            this.willReceiveLen -= inputLen;
        }

    }

    /**
     * 缓冲区容量不足时扩容，保留已有数据
     * @param required 需要的总字节数
     */
    private void ensureBufferCapacity(int required) {
        // Growth happens only when a packet begins; flip makes put copy exactly the bytes written
        // so far, leaving the new buffer's position right after them.
        if (this.circleBuffer.capacity() < required) {
            ByteBuffer larger = ByteBuffer.allocate(required);
            ((Buffer) this.circleBuffer).flip();
            larger.put(this.circleBuffer);
            this.circleBuffer = larger;
        }
    }

    /**
     * 负责处理单个完整缓冲包的回调
     * @param buffer
     */
    private void parseSinglePacket(final byte[] buffer) {
        // Without a callback, complete packets are discarded.
        if (avccDividingCallback != null)
            avccDividingCallback.avcc_handleSingleBuffer(buffer);
    }

    /**
     * reset清零Buffer
     */
    public void reset() {
        // splitHeader is not cleared here, so a held length byte still joins the next chunk.
        this.extraTag = false;
        this.willReceiveLen = 0;
        ((Buffer) this.circleBuffer).clear();
    }

    /**
     * @return 获取缓冲区的容量
     */
    public int getCapcity() {
        return this.capcity;
    }

    /**
     * 定义 回调的方法
     */
    public interface AvccDividingCallback {
        /**
         * Receives the unsigned wResult as the code; message and buffer stay null.
         */
        void avcc_handleException(AvccException exception);
        /**
         * Called once per complete packet, in stream order, with an array holding exactly that
         * packet, starting at its length field.
         */
        void avcc_handleSingleBuffer(final byte[] buffer);
    }

    /**
     * @param avccDividingCallback 设置监听
     */
    public void setAvccDividingCallback(AvccDividingCallback avccDividingCallback) {
        this.avccDividingCallback = avccDividingCallback;
    }

    /**
     * 自定义异常类，代表分包过程中的
     * 错误或异常，导致返回的数据不完整。
     */
    public static class AvccException {
        /**
         * 错误码
         */
        private int code;
        /**
         * 错误信息
         */
        private String message;
        /**
         * 有问题的原始字节数据
         */
        private byte[] buffer;

        /**
         * This is the only constructor this class uses, so getMessage and getBuffer return null
         * unless they are set later.
         */
        public AvccException(int code) {
            this.code = code;
        }

        public AvccException(String message) {
            this.message = message;
        }

        public AvccException(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public byte[] getBuffer() {
            return buffer;
        }

        public void setCode(final int code) {
            this.code = code;
        }

        public void setMessage(final String message) {
            this.message = message;
        }

        public void setBuffer(final byte[] buffer) {
            this.buffer = buffer;
        }
    }
}
