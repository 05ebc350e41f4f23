// Stand-in for the Tencent IM SDK's TIMConversationType: the kinds of conversation.
package com.tencent;

public enum TIMConversationType {
    /**
     * The SDK's enum also has System, which this stub does not have.
     */
    C2C, Group
}
