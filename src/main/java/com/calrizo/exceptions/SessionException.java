package com.calrizo.exceptions;

import java.io.IOException;

/**
 * The server no longer knows the session: the user has to sign in again.
 */
public class SessionException extends IOException {
    public SessionException(String message) {
        super(message);
    }
}
