package com.example.dell.goodmeet.base;

/**
 * A user input or business rule failure whose message is shown to the user.
 */
public class BusinessException extends Exception {

    public BusinessException(String message) {
        super(message);
    }
}
