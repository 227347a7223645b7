/*
 * Builds or reads one protocol packet as a key-value entity by delegating every get and put to the
 * KVPacketWrapper held in mBuff. The no-arg constructor starts an empty packet to be filled and
 * serialized, while the (body, key) constructor wraps a received body and its key for reading.
 * Serialization needs a fixed order: the puts, then setEncryKey, then writeTo, which packs mBuff
 * with the stored key, writes the bytes and returns their count; recycle releases mBuff
 * afterwards.
 */
package com.pribelio.common.protocol;

import java.io.IOException;
import java.io.OutputStream;

public class PacketBuff implements ProtocolEntity {
    public static final int DEFAULT_BUFFER_SIZE = 2048;
    /**
     * Key passed to mBuff.packet by writeTo; it stays null until setEncryKey is called.
     */
    byte[] mEncryKey;
    KVPacketWrapper mBuff;

    public PacketBuff() {
        this.mBuff = new KVPacketWrapper();
    }

    public PacketBuff(byte[] body, byte[] key) {
        this.mBuff = new KVPacketWrapper(body, key);
    }

    public ProtocolEntityArray creatEmptyEntityArray() {
        // A fresh KVSetWrapper allocates an empty native set, which can be filled with rows and
        // stored with putEntityArray.
        return new KVSetWrapper();
    }

    public byte[] getBytes(String key) {
        return this.mBuff.getBytes(key);
    }

    public char getChar(String key) {
        return this.mBuff.getChar(key);
    }

    public double getDouble(String key) {
        return this.mBuff.getDouble(key);
    }

    public ProtocolEntityArray getEntityArray(String key) {
        return this.mBuff.getSet(key);
    }

    public float getFloat(String key) {
        return this.mBuff.getFloat(key);
    }

    public int getInt(String key) {
        return this.mBuff.getInt(key);
    }

    public long getLong(String key) {
        return this.mBuff.getLong(key);
    }

    public String getString(String key) {
        return this.mBuff.getString(key);
    }

    public boolean hasKey(String key) {
        return this.mBuff.hasKey(key);
    }

    
    public ProtocolEntity putBytes(String key, byte[] bytes) {
        this.mBuff.putBytes(key, bytes);
        return this;
    }

    public ProtocolEntity putChar(String key, char value) {
        this.mBuff.putChar(key, value);
        return this;
    }

    
    public ProtocolEntity putDouble(String key, double value) {
        this.mBuff.putDouble(key, value);
        return this;
    }

    
    public ProtocolEntity putEntityArray(String key, ProtocolEntityArray array) {
        if (!(array instanceof KVSetWrapper)) {
            throw new IllegalArgumentException("array must be KVSetWrapper");
        }

        KVSetWrapper set = (KVSetWrapper)array;
        this.mBuff.putSet(key, set);
        return this;
    }
    
    public ProtocolEntity putFloat(String key, float value) {
        this.mBuff.putFloat(key, value);
        return this;
    }

    
    public ProtocolEntity putInt(String key, int value) {
        this.mBuff.putInt(key, value);
        return this;
    }

    
    public ProtocolEntity putLong(String key, long value) {
        this.mBuff.putLong(key, value);
        return this;
    }

    
    public ProtocolEntity putString(String key, String str) {
        this.mBuff.putString(key, str);
        return this;
    }

    public void recycle() {
        // Afterwards mBuff is null, so any further call on this object throws
        // NullPointerException; call it once, after the last use.
        this.mBuff.clear();
        this.mBuff = null;
    }

    public void setEncryKey(byte[] key) {
        // The key is cloned so later changes to the caller's array don't alter it; a null key
        // throws NullPointerException.
        this.mEncryKey = ((byte[])key.clone());
    }

    
    public int writeTo(OutputStream outStream) throws IOException {
        byte[] buff = this.mBuff.packet(this.mEncryKey);
        outStream.write(buff);
        return buff.length;
    }
}
