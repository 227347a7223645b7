/*
 * Exposes one native key-value row, identified by the int handle mNativeRow, as a ProtocolEntity
 * by forwarding each supported getter and put to a JNI method keyed by string. Nested arrays
 * travel as native set handles: getEntityArray wraps the handle from nativeGetSet in a
 * KVSetWrapper, and putEntityArray passes a KVSetWrapper's handle to nativePutSet. Char access,
 * putLong, creatEmptyEntityArray and writeTo throw UnsupportedOperationException, so a row cannot
 * be serialized by itself.
 */
package com.pribelio.common.protocol;

import java.io.OutputStream;

public class KVRowWrapper implements ProtocolEntity {
    /**
     * Native handle of the row; every JNI call on this object acts on it, and KVSetWrapper.put
     * reads it to append the row to a set.
     */
    final int mNativeRow;

    KVRowWrapper(int nativeRow) {
        this.mNativeRow = nativeRow;
    }

public ProtocolEntityArray creatEmptyEntityArray() {
        throw new UnsupportedOperationException();
    }

    public byte[] getBytes(String key) {
        return nativeGetBytes(key);
    }

    public char getChar(String key) {
        throw new UnsupportedOperationException();
    }

    public double getDouble(String key) {
        return nativeGetDouble(key);
    }

    public ProtocolEntityArray getEntityArray(String key) {
        // If the returned handle is 0, the KVSetWrapper constructor allocates a new empty set
        // instead of wrapping 0, so this never yields a wrapper around handle 0.
        int nativeSet = this.nativeGetSet(key);
        return new KVSetWrapper(nativeSet);
    }

    public float getFloat(String key) {
        return nativeGetFloat(key);
    }

    public int getInt(String key) {
        return nativeGetInt(key);
    }

    public long getLong(String key) {
        return nativeGetLong(key);
    }

    public String getString(String key) {
        return nativeGetString(key);
    }

    public boolean hasKey(String key) {
        return nativeHasKey(key);
    }

    
    public ProtocolEntity putBytes(String key, byte[] bytes) {
        nativePutBytes(key, bytes);
        return this;
    }

    
    public ProtocolEntity putChar(String key, char value) {
        throw new UnsupportedOperationException();
    }

    
    public ProtocolEntity putDouble(String key, double value) {
        nativePutDouble(key, value);
        return this;
    }

    public ProtocolEntity putEntityArray(String key, ProtocolEntityArray array) {
        // Only a KVSetWrapper carries the native set handle that nativePutSet needs; any other
        // array, and null, fail this check and are rejected.
        if (!(array instanceof KVSetWrapper)) {
            throw new IllegalArgumentException("array must be KVSetWrapper instancse!! ");
        }

        KVSetWrapper wrapper = (KVSetWrapper) array;
        this.nativePutSet(key, wrapper.mNativeSet);
        return this;
    }
    
    public ProtocolEntity putFloat(String key, float value) {
        nativePutFloat(key, value);
        return this;
    }

    public ProtocolEntity putInt(String key, int value) {
        nativePutInt(key, value);
        return this;
    }

    public ProtocolEntity putLong(String key, long value) {
        throw new UnsupportedOperationException();
    }

    public ProtocolEntity putString(String key, String str) {
        nativePutString(key, str);
        return this;
    }

    public int writeTo(OutputStream outStream) {
        throw new UnsupportedOperationException();
    }

    public native String nativeGetString(String key);

    public native boolean nativeHasKey(String key);

    public native int nativeGetInt(String key);

    public native float nativeGetFloat(String key);

    public native double nativeGetDouble(String key);

    public native byte[] nativeGetBytes(String key);

    public native int nativeGetSet(String key);

    public native long nativeGetLong(String key);

    native void nativePutInt(String key, int value);

    native void nativePutFloat(String key, float value);

    native void nativePutDouble(String key, double value);

    public native void nativePutBytes(String key, byte[] value);

    native void nativePutSet(String key, int nativeSet);
    
    public void nativePutString(String key, String str) {
        // A null string is skipped, so nothing is written for the key; otherwise the string is
        // encoded with the platform default charset before the native put.
        if (str != null) {
            this.nativePutString(key, str.getBytes());
        }
    }

    native void nativePutString(String key, byte[] value);

    static {
        // Runs once when the class is initialized; the native library must already be loaded, or
        // this call fails with UnsatisfiedLinkError.
        KVRowWrapper.nativeClassInit();
    }

    private static native void nativeClassInit();

}
