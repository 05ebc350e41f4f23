// Stand-in for the Tencent IM SDK's TIMImageElem: an image element (local path, level 0 original,
// 1 compressed).
package com.tencent;

public class TIMImageElem extends TIMElem {
    private String path;
    private int level;

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
