/*
 * Wraps a native set of rows, identified by the int handle mNativeSet, as a ProtocolEntityArray
 * whose entries are KVRowWrapper rows that JNI methods create, count, read and append.
 */
package com.pribelio.common.protocol;

public class KVSetWrapper implements ProtocolEntityArray {
    final int mNativeSet;

    public KVSetWrapper() {
        this(0);
    }

    public KVSetWrapper(int nativeSet) {
        // Handle 0 means there is no existing set, so a new empty native set is allocated; the
        // no-arg constructor always takes this path.
        if (nativeSet == 0) {
            mNativeSet = this.creatEmptySet();
        }
        else {
            mNativeSet = nativeSet;
        }
    }

    native int creatEmptyRow();

    native int creatEmptySet();

    public native void clear();

    public ProtocolEntity createEmptyProtocolEntity() {
        int nativeRow = this.creatEmptyRow();
        return new KVRowWrapper(nativeRow);
    }

    
    public ProtocolEntity get(int pos) {
        return this.getRow(pos);
    }

    private native int getRowCount();

    public native KVRowWrapper getRow(int pos);

    
    public int length() {
        return this.getRowCount();
    }

    public ProtocolEntityArray put(ProtocolEntity entity) {
        // Rows are appended by handle through putRow, so only a KVRowWrapper is accepted; null
        // also fails this check.
        if (!(entity instanceof KVRowWrapper)) {
            throw new IllegalArgumentException("entity must be KVRowWrapper instanse!! ");
        }

        KVRowWrapper wrapper = (KVRowWrapper) entity;
        this.putRow(wrapper.mNativeRow);
        return this;
    }

    public native void putRow(int nativeRow);

    private static native void nativeClassInit();

    static {
        KVSetWrapper.nativeClassInit();
    }
}
