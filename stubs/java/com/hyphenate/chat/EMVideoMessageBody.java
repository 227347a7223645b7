// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): a video body.
package com.hyphenate.chat;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {

    private final String localThumb;
    private final int duration;
    private final long videoFileLength;
    private EMDownloadStatus thumbnailDownloadStatus = EMDownloadStatus.SUCCESSED;

    /** @param duration the length in seconds */
    public EMVideoMessageBody(String videoFilePath, String thumbPath, int duration, long videoFileLength) {
        super(new File(videoFilePath));
        this.localThumb = thumbPath;
        this.duration = duration;
        this.videoFileLength = videoFileLength;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    /** There is no file server, so a thumbnail has no remote address. */
    public String getThumbnailUrl() {
        return null;
    }

    public int getDuration() {
        return duration;
    }

    public long getVideoFileLength() {
        return videoFileLength;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailDownloadStatus;
    }

    void setThumbnailDownloadStatus(EMDownloadStatus thumbnailDownloadStatus) {
        this.thumbnailDownloadStatus = thumbnailDownloadStatus;
    }
}
