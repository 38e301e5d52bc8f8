package com.example.dell.goodmeet.models.core;

/**
 * One chat message. Sent: receiver id (0 for all), text and a 10-character time. Received:
 * sender and receiver names, text and time.
 */
public class ChattingModel {

    public short receiveUserId;
    public String srcUserName;
    public String desUserName;
    public String content;
    public String time;

    public ChattingModel(short receiveUserId, String content, String time) {
        this.receiveUserId = receiveUserId;
        this.content = content;
        this.time = time;
    }

    public ChattingModel(String srcUserName, String desUserName, String content, String time) {
        this.srcUserName = srcUserName;
        this.desUserName = desUserName;
        this.content = content;
        this.time = time;
    }
}
