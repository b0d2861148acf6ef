package com.qq.e.comm.util;

/**
 * Stand-in for the GDT ad SDK's AdError: the code of a failed ad request.
 */
public class AdError {
    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
