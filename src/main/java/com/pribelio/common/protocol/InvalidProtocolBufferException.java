/*
 * Checked IOException subtype that carries only a message, so protocol parse failures propagate
 * and are caught alongside other I/O errors.
 */
package com.pribelio.common.protocol;

import java.io.IOException;

/**
 * Thrown when a protocol message being parsed is invalid.
 */
public class InvalidProtocolBufferException extends IOException {
    private static final long serialVersionUID = 2752973376847354363L;

    public InvalidProtocolBufferException(final String description) {
        super(description);
    }

}
