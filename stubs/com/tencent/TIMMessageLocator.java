// Stand-in for the Tencent IM SDK's TIMMessageLocator: names a message (by its unique id), e.g.
// one that was revoked.
package com.tencent;

public class TIMMessageLocator {
    private final long msgUniqueId;

    public TIMMessageLocator(TIMMessage msg) {
        msgUniqueId = msg.getMsgUniqueId();
    }

    public long getMsgUniqueId() {
        return msgUniqueId;
    }
}
