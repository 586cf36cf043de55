/*
 * Declares the booking operations and the notification names through which their results are
 * delivered. Every operation method returns void, so outcomes arrive as notifications, mostly in
 * Success/Failed pairs, and observers such as the splash screen subscribe by name. Two nested
 * holders group string constants: JSON keys for booking data, and the status values a booking can
 * hold. setBookingStatus and getBookingStatus keep one status dictionary that different screens
 * can share.
 */
package com.belvidex.chastel;

import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSObjectProtocol;
import com.obbebex.foundation.Notification;

public interface ChastelApi extends NSObjectProtocol {


    void getClientBookings();
    void getNewBookings();
    void acceptBooking(NSDictionary<String, Object> bookingData);
    void rejectBooking(NSDictionary<String, Object> bookingData);
    void removeMissedBooking(NSDictionary<String, Object> bookingData);
    void removeCancelledBooking(NSDictionary<String, Object> bookingData);
    /**
     * Answers with CheckBookingStatusSuccess or CheckBookingStatusFailed; the splash screen reads
     * the success notification's object as the status dictionary.
     */
    void checkBookingStatus(String bookingId);

    void releaseBooking(NSDictionary<String, Object> bookingData);

    /**
     * Null is a valid value: the splash screen stores null on launch and after a failed check, so
     * getBookingStatus can return null.
     */
    void setBookingStatus(NSDictionary<String, Object> status);
    NSDictionary<String, Object> getBookingStatus();

    NSArray<NSDictionary<String, Object>> newBookings();
    NSArray<NSDictionary<String, Object>> clientBookings();

    /**
     * Interface fields are implicitly public, static and final, so posters and observers share
     * these exact Name instances.
     */
    public static final Notification.Name GetClientBookingsSuccess = new Notification.Name("GetClientBookingsSuccess");
    public static final Notification.Name GetClientBookingsFailed = new Notification.Name("GetClientBookingsFailed");

    public static final Notification.Name GetNewBookingsSuccess = new Notification.Name("GetNewBookingsSuccess");
    public static final Notification.Name GetNewBookingsFailed = new Notification.Name("GetNewBookingsFailed");

    public static final Notification.Name AcceptBookingsSuccess = new Notification.Name("AcceptBookingsSuccess");
    public static final Notification.Name AcceptBookingsFailed = new Notification.Name("AcceptBookingsFailed");

    public static final Notification.Name ReleaseBookingsSuccess = new Notification.Name("ReleaseBookingsSuccess");
    public static final Notification.Name ReleaseBookingsFailed = new Notification.Name("ReleaseBookingsFailed");

    public static final Notification.Name RejectBookingsSuccess = new Notification.Name("RejectBookingsSuccess");
    public static final Notification.Name RejectBookingsFailed = new Notification.Name("RejectBookingsFailed");

    public static final Notification.Name RemoveBookingsSuccess = new Notification.Name("RemoveBookingsSuccess");
    public static final Notification.Name RemoveBookingsFailed = new Notification.Name("RemoveBookingsFailed");

    public static final Notification.Name RemoveCancelledBookingsSuccess = new Notification.Name("RemoveCancelledBookingsSuccess");
    public static final Notification.Name RemoveCancelledBookingsFailed = new Notification.Name("RemoveCancelledBookingsFailed");

    public static final Notification.Name CheckBookingStatusSuccess = new Notification.Name("CheckBookingStatusSuccess");
    public static final Notification.Name CheckBookingStatusFailed = new Notification.Name("CheckBookingStatusFailed");


    /**
     * The only name declared here without a Failed counterpart.
     */
    public static final Notification.Name UpdateBookingCount = new Notification.Name("UpdateBookingCount");

    /**
     * A class nested in an interface is implicitly public and static, but these fields have no
     * modifier, so they are visible only inside com.belvidex.chastel.
     */
    static class JSON_FIELDS {
        static final String BOOKING_ID = "booking_id";
        static final String BOOKING_DETAILS = "booking_details";

        static final String CUSTOMER_NAME = "customer_name";
        static final String MESSAGE = "message";
        static final String DRIVER_NOTES = "driver_notes";
        static final String PICKUP_ADDRESS = "pickup_address";
        static final String PICKUP_SUBURB = "pickup_suburb";
        static final String DROPOFF_SUBURB = "dropoff_suburb";
        static final String IMAGE_URL = "customer_imageurl";
        static final String VEHICLE_TYPE = "requested_vehicle_type";
        static final String FARE_ETA = "fare_eta";
        static final String REQUESTED_TIME = "requested_time_utc";
        static final String EXPIRY_TIME_UTC = "expiry_time_utc";
        static final String SERVER_TIME_UTC = "server_time_utc";
        static final String PREFERRED_STATUS = "preferred_status";
        static final String STATUS_METADATA = "status_metadata";
        static final String DRIVER_BOOKINGS = "driver_bookings";
        static final String DRIVER_OFFERS = "driver_offers";

    }

    /**
     * Status strings a booking can carry, with the same package-only visibility as the JSON keys.
     */
    static class BOOKING_STATUS {
        static final String ACCEPTED = "ACCEPTED";
        static final String UNASSIGNED = "UNASSIGNED";
        static final String REJECTED = "REJECTED";
        static final String CANCELED = "CANCELED";
        static final String SAVED = "SAVED";
        static final String RELEASED = "RELEASED";
        static final String OFFERED = "OFFERED";
    }

}
