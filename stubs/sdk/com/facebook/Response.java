// Stand-in for Facebook SDK 3: the outcome of a Request; error is null on success.
package com.facebook;

public class Response {
    private final Request mRequest;
    private final String mError;

    Response(Request request, String error) {
        mRequest = request;
        mError = error;
    }

    @Override
    public String toString() {
        return "{Response: request: " + mRequest + ", error: " + mError + "}";
    }
}
