// Stand-in for the Tencent IM demo's ChatView: what the chat screen does for ChatPresenter and
// ChatInput.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageLocator;

import java.util.List;

public interface ChatView {
    void showMessage(TIMMessage message);

    /** Newest first. */
    void showMessage(List<TIMMessage> messages);

    void showRevokeMessage(TIMMessageLocator locator);

    void clearAllMessage();

    void onSendMessageSuccess(TIMMessage message);

    void onSendMessageFail(int code, String desc, TIMMessage message);

    void sendImage();

    void sendPhoto();

    void sendText();

    void sendFile();

    void startSendVoice();

    void endSendVoice();

    void sendVideo(String fileName);

    void cancelSendVoice();

    /** The user is typing. */
    void sending();

    void showDraft(TIMMessageDraft draft);

    void startVideoChat();

    /** Releasing now would cancel the voice message. */
    void releaseCancel();

    /** Releasing now would send the voice message. */
    void recordNormal();

    void showToast(String info);
}
