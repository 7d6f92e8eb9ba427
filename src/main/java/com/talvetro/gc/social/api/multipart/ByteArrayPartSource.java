package com.talvetro.gc.social.api.multipart;

/**
 * The content of a file part held in memory, with the file name it is sent under.
 */
public class ByteArrayPartSource {

    private final String mFileName;
    private final byte[] mBytes;

    public ByteArrayPartSource(String fileName, byte[] bytes) {
        mFileName = fileName;
        mBytes = bytes;
    }

    public String getFileName() {
        return mFileName;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
