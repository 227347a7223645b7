// Stand-in for the Easemob IM SDK 2.x (not served here): the base of the bodies that carry a file.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {

    private final String localUrl;

    FileMessageBody(File file) {
        this.localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
