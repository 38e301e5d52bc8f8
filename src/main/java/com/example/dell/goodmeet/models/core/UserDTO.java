package com.example.dell.goodmeet.models.core;

/**
 * A user whose audio is requested, or whose speaking is awarded (isGiveup false) or taken.
 */
public class UserDTO {

    public short userId;
    public int dwPasswd;
    public boolean isGiveup;

    public UserDTO(short userId, int dwPasswd) {
        this.userId = userId;
        this.dwPasswd = dwPasswd;
    }
}
