/*
 * A single callback that receives a ChattingModel to send.
 */
package com.example.dell.goodmeet.contract;

import com.example.dell.goodmeet.models.core.ChattingModel;

public interface IChattingMessageListener {

    void sendMeassage(ChattingModel chattingModel);
}
