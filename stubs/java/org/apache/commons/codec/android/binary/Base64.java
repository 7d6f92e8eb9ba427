// Stand-in for org.apache.commons.codec.android.binary.Base64, a repackaged name that no registry serves;
// it hands on to commons-codec's Base64 with the one member the code calls.
package org.apache.commons.codec.android.binary;

public class Base64 {

    private final org.apache.commons.codec.binary.Base64 codec = new org.apache.commons.codec.binary.Base64();

    public byte[] encode(byte[] data) {
        return codec.encode(data);
    }
}
