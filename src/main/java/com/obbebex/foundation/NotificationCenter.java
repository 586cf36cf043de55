package com.obbebex.foundation;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers on the main thread: at once when posted there, else posted to the main Looper, since
 * handlers touch views. Observers are matched by identity; a post works on a snapshot, so handlers
 * may add or remove observers while it runs.
 */
public class NotificationCenter {
    /**
     * One shared center for the whole process; Default() always returns this same instance.
     */
    private static final NotificationCenter defaultCenter = new NotificationCenter();

    private static class Registration {
        final Object observer;
        final Selector selector;
        final Notification.Name name;
        final Object sender;

        Registration(Object observer, Selector selector, Notification.Name name, Object sender) {
            this.observer = observer;
            this.selector = selector;
            this.name = name;
            this.sender = sender;
        }
    }

    /**
     * Copy-on-write lets observers be added or removed from any thread, even during a delivery.
     */
    private final CopyOnWriteArrayList<Registration> registrations = new CopyOnWriteArrayList<>();

    public static NotificationCenter Default() {
        return defaultCenter;
    }

    public void addObserver(Object observer, Selector selector, Notification.Name name) {
        addObserver_selector_name_object(observer, selector, name, null);
    }

    /**
     * A non-null sender limits delivery to posts of that object.
     */
    public void addObserver_selector_name_object(Object observer, Selector selector, Notification.Name name, Object sender) {
        // Nothing is deduplicated, so adding one observer twice makes it receive each post twice.
        registrations.add(new Registration(observer, selector, name, sender));
    }

    public void removeObserver(Notification.Name name, Object observer) {
        // Drops only that observer's entries for this name. Its other names stay registered.
        registrations.removeIf(r -> r.observer == observer && r.name.equals(name));
    }

    public void removeObserver(Object observer) {
        registrations.removeIf(r -> r.observer == observer);
    }

    public void post_name_object(Notification.Name name, Object object) {
        postNotification(name, object, null);
    }

    public void postNotification(Notification.Name name, Object object, NSDictionary userInfo) {
        // One Notification is built per post and shared by every matching observer.
        Notification notification = new Notification(name, object, userInfo);
        Runnable delivery = () -> {
            // The loop walks the list as it was when delivery began. An observer added by a
            // handler gets the next post, not this one.
            for (Registration r : registrations) {
                // A registration with a null sender matches any poster; otherwise the poster must
                // be that very object.
                if (r.name.equals(name) && (r.sender == null || r.sender == object)) {
                    r.selector.perform(r.observer, notification);
                }
            }
        };
        if (Thread.isMainThread()) {
            delivery.run();
        } else {
            // Delivery is queued here, so this call returns before any handler has run.
            NSObject.mainHandler().post(delivery);
        }
    }
}
