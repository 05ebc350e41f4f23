// Stand-in for the Tencent IM SDK's TIMLogLevel: how much the IM logs (the app stores the
// ordinal; the stand-in logs the same at every level).
package com.tencent;

public enum TIMLogLevel {
    /**
     * This stub has only DEBUG, so a stored ordinal is always 0. The SDK's enum also has quieter
     * levels.
     */
    DEBUG
}
