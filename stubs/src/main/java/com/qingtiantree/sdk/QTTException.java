// Stand-in for the vendor audio SDK's exception.
package com.qingtiantree.sdk;

public class QTTException extends Exception {

    public QTTException(String message) {
        super(message);
    }
}
