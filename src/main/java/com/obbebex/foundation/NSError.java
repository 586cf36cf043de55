/*
 * Built either from a message alone, giving code 0 and a userInfo holding just that message, or by
 * the factory, which keeps the caller's code and userInfo and reads the message out of it.
 */
package com.obbebex.foundation;

/**
 * userInfo carries "title", "message" and "code" for the alerts that show the error.
 */
public class NSError extends NSObject {
    private int code;
    private NSDictionary userInfo;
    private String message;

    public NSError(String message) {
        this.message = message;
        // A null message gives an empty userInfo, since null values are skipped.
        this.userInfo = NSDictionary.dictionaryWithObjectsAndKeys(message, "message");
    }

    public static NSError initWith_domain_code_userInfo(String domain, int code, NSDictionary userInfo) {
        Object message = userInfo != null ? userInfo.object_forKey("message") : null;
        NSError error = new NSError(message != null ? message.toString() : null);
        error.code = code;
        error.userInfo = userInfo;
        return error;
    }

    public int getCode() {
        return code;
    }

    public NSDictionary userInfo() {
        return userInfo;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "NSError " + code + " " + message;
    }
}
