// Stand-in for the Tencent IM SDK's TIMElemType: the kinds of message element.
package com.tencent;

public enum TIMElemType {
    /**
     * The SDK's enum has more kinds than this stub, such as Location and GroupTips.
     */
    Text, Face, Image, Sound, Video, File, Custom, Invalid
}
