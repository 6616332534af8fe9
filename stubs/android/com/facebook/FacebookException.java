// Stand-in for the Facebook SDK (com.facebook.FacebookException).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(Throwable throwable) {
        super(throwable);
    }
}
