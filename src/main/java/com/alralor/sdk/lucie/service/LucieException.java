package com.alralor.sdk.lucie.service;

/**
 * Lucie specific exception. Also used for communication failures.
 */
public class LucieException extends RuntimeException {
    protected int code = -1;
    
    public LucieException(int code, String message) {
        super(message);
        this.code = code;
    }
    
    public LucieException(int code, Throwable t) {
        super(t);
        this.code = code;
    }

}
