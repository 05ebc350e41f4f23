// Stand-in for the Tencent IM SDK's TIMElem: one element of a message; subclasses set the type.
package com.tencent;

public class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}
