/*
 * Unchecked exception that pairs a message with a numeric error code.
 */
package com.alralor.sdk.lucie.service;

public class DataAdapterException extends RuntimeException {
    protected int code = -1;
    
    public DataAdapterException(String message, int code) {
        super(message);
        this.code = code;
    }
}
