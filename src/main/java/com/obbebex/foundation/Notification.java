/*
 * A posted event holding a name, the sending object and userInfo, all fixed at construction; the
 * constructor is package-private, so NotificationCenter builds each one when posting.
 */
package com.obbebex.foundation;

public class Notification extends NSObject {
    /**
     * Two names are equal when their strings are.
     */
    public static class Name {
        public static final Name UIKeyboardDidShow = new Name("UIKeyboardDidShowNotification");
        public static final Name UIKeyboardDidHide = new Name("UIKeyboardDidHideNotification");

        private final String rawValue;

        public Name(String rawValue) {
            this.rawValue = rawValue;
        }

        @Override
        public boolean equals(Object o) {
            // String equality lets a new Name with the same text match a constant, as
            // NotificationCenter's name check needs; hashCode follows the same string.
            return o instanceof Name && rawValue.equals(((Name) o).rawValue);
        }

        @Override
        public int hashCode() {
            return rawValue.hashCode();
        }

        @Override
        public String toString() {
            return rawValue;
        }
    }

    private final Name name;
    private final Object object;
    private final NSDictionary userInfo;

    Notification(Name name, Object object, NSDictionary userInfo) {
        this.name = name;
        this.object = object;
        this.userInfo = userInfo;
    }

    public Name name() {
        return name;
    }

    public Object object() {
        return object;
    }

    public NSDictionary userInfo() {
        return userInfo;
    }
}
