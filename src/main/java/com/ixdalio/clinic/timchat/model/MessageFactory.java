/*
 * Picks the Message subclass for a TIMMessage by the type of its first element; text and face
 * elements both become TextMessage.
 */
package com.ixdalio.clinic.timchat.model;

import com.tencent.TIMMessage;

/**
 * 消息工厂: wraps a TIMMessage by the type of its first element.
 */
public class MessageFactory {

    private MessageFactory() {
    }

    public static Message getMessage(TIMMessage message) {
        switch (message.getElement(0).getType()) {
            case Text:
            case Face:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case Video:
                return new VideoMessage(message);
            case File:
                return new FileMessage(message);
            case Custom:
                return new CustomMessage(message);
            // Any other element type gives null, and callers must handle that; the conversation
            // list turns it into an empty summary.
            default:
                return null;
        }
    }
}
