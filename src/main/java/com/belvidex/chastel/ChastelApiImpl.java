/*
 * Sends booking requests to the server at AppSettings' baseUrl and reports each outcome through
 * NotificationCenter instead of a return value. Every request method queues an NSOperation on the
 * default queue. Its main builds the URL, takes a POST request with JSON and auth headers from
 * request_for, encodes a small JSON body and starts an upload task. The completion handler reads
 * the reply through jsonObject and posts the matching Success notification only when the status is
 * "OK", otherwise the Failed one. Fetched offers and client bookings are cached for the getters,
 * and instance() hands out one shared object.
 */
package com.belvidex.chastel;

import com.belvidex.AppSettings;
import com.belvidex.facade.DriverApi;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.Data;
import com.obbebex.foundation.JSONSerialization;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSMutableDictionary;
import com.obbebex.foundation.NSMutableURLRequest;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSOperation;
import com.obbebex.foundation.NSOperationQueue;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.URL;
import com.obbebex.foundation.URLResponse;
import com.obbebex.foundation.URLSession;

public class ChastelApiImpl extends NSObject implements ChastelApi {
    /**
     * Creates the shared object on the first call and returns that same object on every later
     * call. The details screen reaches the API this way too.
     */
    static public ChastelApi instance() {
        if (_instance == null) {
            _instance = new ChastelApiImpl();
        }
        return _instance;
    }

    @Override
    public NSDictionary<String, Object> getBookingStatus() {
        // Returns what setBookingStatus last stored, or null before any call. No request in this
        // class writes it, checkBookingStatus included.
        return _bookingStatus;
    }

    @Override
    public void setBookingStatus(NSDictionary<String, Object> status) {
        _bookingStatus = status;
    }

    @Override
    public NSArray<NSDictionary<String, Object>> newBookings() {
        // Empty until the first successful getNewBookings reply replaces the whole array.
        return _newBookings;
    }

    @Override
    public NSArray<NSDictionary<String, Object>> clientBookings() {
        // Empty until the first successful getClientBookings reply replaces the whole array.
        return  _clientBookings;
    }

    /**
     * Builds the POST request that every call here shares. It sets a JSON content type, HTTP Basic
     * credentials made from AppSettings' dc and pin joined by a colon and base64-encoded, and the
     * app key and version headers. For example, dc "D1" and pin "1234" give "D1:1234", which is
     * sent as "Basic RDE6MTIzNA==". Settings are read on each call, so a changed dc or pin applies
     * to the next request.
     */
    NSMutableURLRequest request_for(URL url) {
        NSMutableURLRequest request = NSMutableURLRequest.init_URL(url);
        request.setValue_forHTTPHeaderField("application/json", "Content-Type");
        String authString = AppSettings.instance().dc() + ":" + AppSettings.instance().pin();
        Data encodedData = new NSString(authString, null).data_using(NSString.Encoding.utf8, false).base64EncodedData_options(Data.Base64EncodingOptions.Default);
        // Turns the base64 bytes back into text so they can go into the header value.
        NSString encodedAuth = new NSString(encodedData, 0, null);
        request.setValue_forHTTPHeaderField("Basic " + encodedAuth.toString(), "Authorization");
        request.setValue_forHTTPHeaderField(DriverApi.APP_KEY, "AppKey");
        request.setValue_forHTTPHeaderField(DriverApi.APP_VERSION, "AppVersion");
        request.httpMethod = "POST";
        return request;
    }

    /**
     * The reply's JSON object. Any other body, such as an error page, gives an empty dictionary,
     * whose missing status each caller reports as a failure.
     */
    static NSDictionary<String, Object> jsonObject(Data data) {
        NSObject body = JSONSerialization.jsonObject_with_options(data, JSONSerialization.ReadingOptions.mutableContainers);
        return body instanceof NSDictionary ? (NSDictionary<String, Object>)body : new NSMutableDictionary();
    }

    /**
     * Asks the server for one booking's preferred-driver status. On success the status dictionary
     * becomes the notification object of CheckBookingStatusSuccess, and nothing is cached here.
     */
    @Override
    public void checkBookingStatus(String bookingID) {
        // The URL, request and body are built when the queued operation runs, so AppSettings is
        // read at that moment rather than when this method is called.
        NSOperation operation = new NSOperation() {
            public void main() {
                URL url = URL.init_string(AppSettings.instance().baseUrl() + "/driver/preferred-driver-status");
                NSMutableURLRequest request = request_for(url);
                // Body is {"booking_id": bookingID}.
                Data data = JSONSerialization.data_withJSONObject_options(NSDictionary.dictionaryWithObjectsAndKeys(bookingID, "booking_id"), null);
                URLSession.shared().uploadTask_with_from_completionHandler(request, data, new Object(){
                    protected void handle(Data data, URLResponse response, NSError error) {
                        // A transport error posts the failure with no object, the same as a
                        // refused reply below, so observers cannot tell the two apart.
                        if (error != null) {
                            NotificationCenter.Default().post_name_object(ChastelApi.CheckBookingStatusFailed, null);
                            return;
                        }
                        // A reply that is not a JSON object reads as one without status, so it
                        // posts the failure below.
                        NSDictionary responseObject = jsonObject(data);
                        Object obj = responseObject.object_forKey("preferred-driver-status");
                        Object statusValue = responseObject.object_forKey("status");
                        // Fails on any status other than "OK", on a missing
                        // preferred-driver-status entry, or on an entry whose text is "null". Only
                        // an entry that passes all three checks reaches the cast below.
                        if (!"OK".equals(statusValue) || obj == null || "null".equals(obj.toString())) {
                            NotificationCenter.Default().post_name_object(ChastelApi.CheckBookingStatusFailed, null);
                            return;
                        }

                        NSDictionary<String, Object> preferredDriverStatus = (NSDictionary<String, Object>)responseObject.object_forKey("preferred-driver-status");
                        // The status dictionary goes as the notification object, with no userInfo.
                        NotificationCenter.Default().postNotification(ChastelApi.CheckBookingStatusSuccess, preferredDriverStatus, null);
                    }
                }).resume();
            }
        };
        NSOperationQueue.defaultQueue().addOperation(operation);
    }

    /**
     * Fetches the open offers for the driver identified by AppSettings' dispatchSystemId and dc.
     * On success it caches them and posts GetNewBookingsSuccess with the server's time in
     * userInfo.
     */
    @Override
    public void getNewBookings() {
        NSOperation operation = new NSOperation() {
            @Override
            public void main() {
                URL url = URL.init_string(AppSettings.instance().baseUrl() + "/driver/driver-offers");
                NSMutableURLRequest request = request_for(url);
                // Body is {"dispatch_system_id": dispatchSystemId, "dispatch_driver_number": dc},
                // the same body that getClientBookings sends.
                Data data = JSONSerialization.data_withJSONObject_options(NSDictionary.dictionaryWithObjectsAndKeys(
                        AppSettings.instance().dispatchSystemId(), "dispatch_system_id",
                        AppSettings.instance().dc(), "dispatch_driver_number"), null);
                URLSession.shared().uploadTask_with_from_completionHandler(request, data, new Object(){
                    protected void handle(Data data, URLResponse response, NSError error) {
                        if (error != null) {
                            NotificationCenter.Default().post_name_object(ChastelApi.GetNewBookingsFailed, null);
                            return;
                        }
                        NSDictionary<String, Object> responseObject = 
                            jsonObject(data);
                        // The cached list is replaced only when status is "OK"; on failure the
                        // previous offers stay readable through newBookings().
                        if ("OK".equals(responseObject.object_forKey("status"))) {
                            NSArray<NSDictionary<String, Object>> bookings = (NSArray<NSDictionary<String, Object>>)responseObject.object_forKey("driver_offers");
                            // server_time_utc is passed on unchanged in userInfo and is not stored
                            // here.
                            String serverTimeUtc = (String)responseObject.object_forKey("server_time_utc");
                            // Swapped on the UI thread, where the lists' adapters read it.
                            AndroidContext.activity().runOnUiThread(() -> {
                                _newBookings = bookings;
                                // Posted in the same runnable, after the swap, so an observer that
                                // calls newBookings() sees the new list.
                                NotificationCenter.Default().postNotification(ChastelApi.GetNewBookingsSuccess, 
                                        null, NSDictionary.dictionaryWithObjectsAndKeys(serverTimeUtc, "server_time_utc"));
                            });
                        } else {
                            // Failed carries no object here, unlike the booking actions below,
                            // which pass the server's status.
                            NotificationCenter.Default().post_name_object(ChastelApi.GetNewBookingsFailed, null);
                        }
                    }
                }).resume();
            }
        };
        NSOperationQueue.defaultQueue().addOperation(operation);
    }

    /**
     * Same flow as getNewBookings, but against driver-bookings. It fills the list that
     * clientBookings() returns and posts the GetClientBookings notifications.
     */
    @Override
    public void getClientBookings() {
        NSOperation operation = new NSOperation() {
            @Override
            public void main() {
                URL url = URL.init_string(AppSettings.instance().baseUrl() + "/driver/driver-bookings");
                NSMutableURLRequest request = request_for(url);
                Data data = JSONSerialization.data_withJSONObject_options(NSDictionary.dictionaryWithObjectsAndKeys(
                        AppSettings.instance().dispatchSystemId(), "dispatch_system_id",
                        AppSettings.instance().dc(), "dispatch_driver_number"), null);
                URLSession.shared().uploadTask_with_from_completionHandler(request, data, new Object(){
                    protected void handle(Data data, URLResponse response, NSError error) {
                        if (error != null) {
                            NotificationCenter.Default().post_name_object(ChastelApi.GetClientBookingsFailed, null);
                            return;
                        }
                        NSDictionary<String, Object> responseObject = 
                            jsonObject(data);
                        // A non-OK status keeps the earlier client list and posts Failed with no
                        // object.
                        if ("OK".equals(responseObject.object_forKey("status"))) {
                            NSArray<NSDictionary<String, Object>> bookings = (NSArray<NSDictionary<String, Object>>)responseObject.object_forKey("driver_bookings");
                            String serverTimeUtc = (String)responseObject.object_forKey("server_time_utc");
                            // Swapped on the UI thread, where the lists' adapters read it.
                            AndroidContext.activity().runOnUiThread(() -> {
                                _clientBookings = bookings;
                                // Posted after the swap, inside the same runnable, so observers
                                // read the new list.
                                NotificationCenter.Default().postNotification(ChastelApi.GetClientBookingsSuccess, 
                                        null, NSDictionary.dictionaryWithObjectsAndKeys(serverTimeUtc, "server_time_utc"));
                            });
                        } else {
                            NotificationCenter.Default().post_name_object(ChastelApi.GetClientBookingsFailed, null);
                        }
                    }
                }).resume();
            }
        };
        NSOperationQueue.defaultQueue().addOperation(operation);
    }

    /**
     * Accepts an offered booking. The body copies four identifiers straight from the booking
     * dictionary. Success posts that same booking as the notification object, so observers know
     * which booking was accepted; a refusal passes the server's status instead.
     */
    @Override
    public void acceptBooking(NSDictionary<String, Object> booking) {
        NSOperation operation = new NSOperation() {
            public void main() {
                Data data = JSONSerialization.data_withJSONObject_options(NSDictionary.dictionaryWithObjectsAndKeys(
                        booking.object_forKey("booking_id"), "booking_id",
                        booking.object_forKey("dispatch_system_id"), "dispatch_system_id",
                        booking.object_forKey("dispatch_driver_number"), "dispatch_driver_number",
                        booking.object_forKey("dispatch_booking_id"), "dispatch_booking_id"), null);
                URL url = URL.init_string(AppSettings.instance().baseUrl() + "/driver/driver-accept");
                NSMutableURLRequest request = request_for(url);
                URLSession.shared().uploadTask_with_from_completionHandler(request, data, new Object(){
                    protected void handle(Data data, URLResponse response, NSError error) {
                        if (error != null) {
                            // No object on a transport error, so an observer sees null rather than
                            // a status.
                            NotificationCenter.Default().post_name_object(ChastelApi.AcceptBookingsFailed, null);
                            return;
                        }
                        NSDictionary responseObject = jsonObject(data);
                        if ("OK".equals(responseObject.object_forKey("status"))) {
                            NotificationCenter.Default().post_name_object(ChastelApi.AcceptBookingsSuccess, booking);
                        } else {
                            // The object is the raw status value. It is null when the reply had no
                            // status, including a non-JSON reply that jsonObject turned into an
                            // empty dictionary.
                            NotificationCenter.Default().post_name_object(ChastelApi.AcceptBookingsFailed, responseObject.object_forKey("status"));
                        }
                    }
                }).resume();
            }
        };
        NSOperationQueue.defaultQueue().addOperation(operation);
    }

    /**
     * Hides a booking by sending only its preferred_status id to hide-booking.
     * removeCancelledBooking sends the identical request and differs only in the notification
     * names it posts.
     */
    @Override
    public void removeMissedBooking(NSDictionary<String, Object> booking) {
        NSOperation operation = new NSOperation() {
            @Override
            public void main() {
                // Expects the booking to hold a preferred_status dictionary. The body is
                // {"preferred_status_id": that dictionary's id}.
                Data data = JSONSerialization.data_withJSONObject_options(NSDictionary.dictionaryWithObjectsAndKeys(
                        ((NSDictionary)booking.object_forKey("preferred_status")).object_forKey("id"), 
                        "preferred_status_id"), null);
                URL url = URL.init_string(AppSettings.instance().baseUrl() + "/driver/hide-booking");
                NSMutableURLRequest request = request_for(url);
                URLSession.shared().uploadTask_with_from_completionHandler(request, data, new Object(){
                    protected void handle(Data data, URLResponse response, NSError error) {
                        if (error != null) {
                            NotificationCenter.Default().post_name_object(ChastelApi.RemoveBookingsFailed, null);
                            return;
                        }
                        NSDictionary<String, Object> responseObject = jsonObject(data);
                        Object status = responseObject.object_forKey("status");
                        if ("OK".equals(status)) {
                            NotificationCenter.Default().post_name_object(ChastelApi.RemoveBookingsSuccess, booking);
                        } else {
                            // Failure carries the status, or null when the reply lacked one.
                            NotificationCenter.Default().post_name_object(ChastelApi.RemoveBookingsFailed, status);
                        }
                    }
                }).resume();
            }
        };
        NSOperationQueue.defaultQueue().addOperation(operation);
    }

    /**
     * Same hide-booking request as removeMissedBooking, reported through the
     * RemoveCancelledBookings notifications.
     */
    @Override
    public void removeCancelledBooking(NSDictionary<String, Object> booking) {
        NSOperation operation = new NSOperation() {
            @Override
            public void main() {
                Data data = JSONSerialization.data_withJSONObject_options(NSDictionary.dictionaryWithObjectsAndKeys(
                        ((NSDictionary)booking.object_forKey("preferred_status")).object_forKey("id"), 
                        "preferred_status_id"), null);
                URL url = URL.init_string(AppSettings.instance().baseUrl() + "/driver/hide-booking");
                NSMutableURLRequest request = request_for(url);
                URLSession.shared().uploadTask_with_from_completionHandler(request, data, new Object(){
                    protected void handle(Data data, URLResponse response, NSError error) {
                        if (error != null) {
                            NotificationCenter.Default().post_name_object(ChastelApi.RemoveCancelledBookingsFailed, null);
                            return;
                        }
                        NSDictionary<String, Object> responseObject = jsonObject(data);
                        String status = (String)responseObject.object_forKey("status");
                        if ("OK".equals(status)) {
                            NotificationCenter.Default().post_name_object(ChastelApi.RemoveCancelledBookingsSuccess, booking);
                        } else {
                            NotificationCenter.Default().post_name_object(ChastelApi.RemoveCancelledBookingsFailed, status);
                        }
                    }
                }).resume();
            }
        };
        NSOperationQueue.defaultQueue().addOperation(operation);
    }

    /**
     * Sends a booking back through release-booking, with the same four-identifier body as
     * acceptBooking. ClientDetailsViewController shows its progress indicator before calling this
     * and observes both result notifications.
     */
    @Override
    public void releaseBooking(NSDictionary<String, Object> booking) {
        NSOperation operation = new NSOperation() {
            @Override
            public void main() {
                Data data = JSONSerialization.data_withJSONObject_options(NSDictionary.dictionaryWithObjectsAndKeys(
                        booking.object_forKey("booking_id"), "booking_id",
                        booking.object_forKey("dispatch_system_id"), "dispatch_system_id",
                        booking.object_forKey("dispatch_driver_number"), "dispatch_driver_number",
                        booking.object_forKey("dispatch_booking_id"), "dispatch_booking_id"), null);
                URL url = URL.init_string(AppSettings.instance().baseUrl() + "/driver/release-booking");
                NSMutableURLRequest request = request_for(url);
                URLSession.shared().uploadTask_with_from_completionHandler(request, data, new Object(){
                    protected void handle(Data data, URLResponse response, NSError error) {
                        if (error != null) {
                            NotificationCenter.Default().post_name_object(ChastelApi.ReleaseBookingsFailed, null);
                            return;
                        }
                        NSDictionary<String, Object> responseObject = jsonObject(data);
                        String status = (String)responseObject.object_forKey("status");
                        if ("OK".equals(status)) {
                            // The success object is the booking that was passed in, not anything
                            // from the reply.
                            NotificationCenter.Default().post_name_object(ChastelApi.ReleaseBookingsSuccess, booking);
                        } else {
                            // The failure object is the status string, or null when the reply had
                            // none. The details screen hands it to handleServerErrors.
                            NotificationCenter.Default().post_name_object(ChastelApi.ReleaseBookingsFailed, status);
                        }
                    }
                }).resume();
            }
        };
        NSOperationQueue.defaultQueue().addOperation(operation);
    }

    /**
     * Declines an offer through driver-reject. The body and the success and failure objects are
     * the same as in acceptBooking.
     */
    @Override
    public void rejectBooking(NSDictionary<String, Object> booking) {
        NSOperation operation = new NSOperation() {
            @Override
            public void main() {
                Data data = JSONSerialization.data_withJSONObject_options(NSDictionary.dictionaryWithObjectsAndKeys(
                        booking.object_forKey("booking_id"), "booking_id",
                        booking.object_forKey("dispatch_system_id"), "dispatch_system_id",
                        booking.object_forKey("dispatch_driver_number"), "dispatch_driver_number",
                        booking.object_forKey("dispatch_booking_id"), "dispatch_booking_id"), null);
                URL url = URL.init_string(AppSettings.instance().baseUrl() + "/driver/driver-reject");
                NSMutableURLRequest request = request_for(url);
                URLSession.shared().uploadTask_with_from_completionHandler(request, data, new Object(){
                    protected void handle(Data data, URLResponse response, NSError error) {
                        if (error != null) {
                            NotificationCenter.Default().post_name_object(ChastelApi.RejectBookingsFailed, null);
                            return;
                        }
                        NSDictionary<String, Object> responseObject = jsonObject(data);
                        String status = (String)responseObject.object_forKey("status");
                        if ("OK".equals(status)) {
                            NotificationCenter.Default().post_name_object(ChastelApi.RejectBookingsSuccess, booking);
                        } else {
                            NotificationCenter.Default().post_name_object(ChastelApi.RejectBookingsFailed, status);
                        }
                    }
                }).resume();
            }
        };
        NSOperationQueue.defaultQueue().addOperation(operation);
    }

    /**
     * Shared object from instance(); it stays null until the first call.
     */
    static private ChastelApi _instance;
    private NSDictionary<String, Object> _bookingStatus;
    /**
     * Both lists start as empty arrays, so their getters return an empty array rather than null
     * before the first fetch. After that, each list is only ever replaced whole, on the UI thread,
     * and never changed in place by this class.
     */
    private NSArray<NSDictionary<String, Object>> _newBookings = new NSMutableArray<>();
    private NSArray<NSDictionary<String, Object>> _clientBookings = new NSMutableArray<>();
}
