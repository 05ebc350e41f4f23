// Stand-in for the Tencent IM SDK's TIMLogLevel: how much the IM logs (stored by its ordinal).
package com.tencent;

public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
