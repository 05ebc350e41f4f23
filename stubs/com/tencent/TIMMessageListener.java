// Stand-in for the Tencent IM SDK's TIMMessageListener: told of new messages (every listener is
// told; the answer is not used here).
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
