/*
 * Java face of a native key/value packet: typed put and get calls by string key, plus encrypt,
 * decrypt and packet helpers, all implemented in native code. The Java code shown never touches
 * the int field mNativePacket, so only native code reads or sets it.
 */
package com.pribelio.common.protocol;

public class KVPacketWrapper {

    private int mNativePacket;

    static {
        // Runs once when the class loads, before any constructor can call init.
        nativeClassInit();
    }

    public KVPacketWrapper() {
        // Passes null for both random values.
        init(null, null);
    }

    public KVPacketWrapper(byte clientRand[], byte serverRand[]) {
        init(clientRand, serverRand);
    }

    private static native void nativeClassInit();

    public native void clear();

    public native byte[] decrypt(byte[] cipherText, byte privateKey[]);

    public native byte[] encrypt(byte[] originalText, byte privateKey[]);

    public native byte[] getBytes(String key);

    public native char getChar(String key);

    public native double getDouble(String key);

    public native float getFloat(String key);

    public native int getInt(String key);

    public native long getLong(String key);

    public native KVSetWrapper getSet(String key);

    public native String getString(String key);

    public native boolean hasKey(String key);

    native void init(byte clientRand[], byte serverRand[]);

    public native byte[] packet(byte[] cipherText);

    public native void putBytes(String key, byte value[]);

    public native void putChar(String key, char value);

    public native void putDouble(String key, double value);

    public native void putFloat(String key, float value);

    public native void putInt(String key, int value);

    public native void putLong(String key, long value);

    public native void putSet(String key, int setId);

    public void putSet(String key, KVSetWrapper set) {
        // Hands the set's mNativeSet value to native code through the int overload.
        putSet(key, set.mNativeSet);
    }

    public void putString(String key, String value) {
        // A null value stores nothing. Otherwise the text is encoded with the platform default
        // charset before it goes to the byte-array overload.
        if (value != null) {
            putString(key, value.getBytes());
        }
    }

    public native void putString(String key, byte value[]);

}
