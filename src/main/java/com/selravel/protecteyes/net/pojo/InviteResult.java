package com.selravel.protecteyes.net.pojo;

/**
 * Answer to an invite code: code 200 when accepted, and the server's message either way.
 */
public class InviteResult {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
