// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): the SDK's checked exception.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(String message) {
        super(message);
    }
}
