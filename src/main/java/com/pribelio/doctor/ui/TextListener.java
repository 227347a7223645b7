/*
 * Callback interface with one method taking a message string.
 */
package com.pribelio.doctor.ui;

public interface TextListener {
    void onTextPicked(String message);
}
