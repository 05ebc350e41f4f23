// Stand-in for the Tencent IM SDK's TIMVideoElem: a video element (video file, duration,
// snapshot image).
package com.tencent;

public class TIMVideoElem extends TIMElem {
    private String videoPath;
    private long duration;
    private String snapshotPath;

    public TIMVideoElem() {
        type = TIMElemType.Video;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }
}
