/*
 * Defines a string-keyed record with typed getters, chainable typed puts, nested entity arrays and
 * serialization to an OutputStream; KVRowWrapper and PacketBuff implement it, each supporting a
 * different subset.
 */
package com.pribelio.common.protocol;

import java.io.IOException;
import java.io.OutputStream;

public interface ProtocolEntity {
    /**
     * Returns an empty array suited to this entity's putEntityArray; the implementations here
     * accept only KVSetWrapper there.
     */
    ProtocolEntityArray creatEmptyEntityArray();

    byte[] getBytes(String key);

    char getChar(String key);

    double getDouble(String key);

    ProtocolEntityArray getEntityArray(String key);

    float getFloat(String key);

    int getInt(String key);

    long getLong(String key);

    String getString(String key);

    boolean hasKey(String key);

    /** 以下 API 方法不返回 void 是为了使用 Builder 模式，
     * 以 java.lang.StringBuilder 举例：
     * StringBuilder name = new StringBuilder();
	 *   name.append("Joe").append(" ").append("Smith");
     */
    ProtocolEntity putBytes(String key, byte[] value);

    ProtocolEntity putChar(String key, char value);

    ProtocolEntity putDouble(String key, double value);

    ProtocolEntity putEntityArray(String key, ProtocolEntityArray entityArray);

    ProtocolEntity putFloat(String key, float value);

    ProtocolEntity putInt(String key, int value);

    ProtocolEntity putLong(String key, long value);

    ProtocolEntity putString(String key, String value);

    /**
     * Returns the number of bytes written; in PacketBuff this is the length of the packed buffer.
     */
    int writeTo(OutputStream outStream) throws IOException;
}
