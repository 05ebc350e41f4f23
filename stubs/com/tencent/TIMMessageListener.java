// Stand-in for the Tencent IM SDK's TIMMessageListener: told of new messages; returning true
// keeps them from the listeners added after it.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
