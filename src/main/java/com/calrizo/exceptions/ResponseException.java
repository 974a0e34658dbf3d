package com.calrizo.exceptions;

import java.io.IOException;

/**
 * The server answered a call with an error status.
 */
public class ResponseException extends IOException {
    public final int code;

    public ResponseException(int code, String message) {
        super(code + " " + message);
        this.code = code;
    }

    /** The server's answer could not be read. */
    public ResponseException(Exception cause) {
        super(cause);
        this.code = 0;
    }
}
