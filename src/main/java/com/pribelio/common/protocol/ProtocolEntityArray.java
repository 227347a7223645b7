/*
 * Indexed, appendable list of ProtocolEntity rows that can also create empty rows.
 */
package com.pribelio.common.protocol;

public interface ProtocolEntityArray {
    ProtocolEntity createEmptyProtocolEntity();

    ProtocolEntity get(int pos);

    int length();

    ProtocolEntityArray put(ProtocolEntity entity);
}
