/*
 * Implements DriverApi by building HTTP requests against AppSettings' base URL and reporting each
 * result asynchronously. Most methods get their request from requestWithUrl, which adds Basic
 * credentials and the app and device headers. Most of them also pass a CompletionHandler to the
 * shared URLSession; it parses the JSON reply and posts it through NotificationCenter under a
 * per-call success name, or posts the error under a failed name. The two proof-of-age calls report
 * through a callback function instead. The multipart uploads run on a background session whose
 * SessionDelegate streams a body built from a dictionary, and loadFlightList with extractData
 * turns a server-supplied configuration into a request and a list of flight dictionaries taken
 * from JSON or HTML.
 */
package com.belvidex.facade.impl

import android.util.Base64
import android.util.Log

import com.belvidex.AppDelegate
import com.belvidex.AppSettings
import com.belvidex.facade.DriverApi
import com.belvidex.facade.RestApiOKResponse
import com.belvidex.facade.RestApiResponse
import com.belvidex.facade.RestApiUnknownFailedResponse
import com.belvidex.location.Location
import com.belvidex.sharedpref.SharedPreferencesHelper
import com.obbebex.foundation.AndroidContext
import com.obbebex.foundation.Calendar
import com.obbebex.foundation.Data
import com.obbebex.foundation.Date
import com.obbebex.foundation.DateComponents
import com.obbebex.foundation.DateFormatter
import com.obbebex.foundation.GlobalFunctions
import com.obbebex.foundation.InputStream
import com.obbebex.foundation.JSONSerialization
import com.obbebex.foundation.NSArray
import com.obbebex.foundation.NSDictionary
import com.obbebex.foundation.NSError
import com.obbebex.foundation.NSMutableArray
import com.obbebex.foundation.NSMutableDictionary
import com.obbebex.foundation.NSMutableURLRequest
import com.obbebex.foundation.NSObject
import com.obbebex.foundation.NSString
import com.obbebex.foundation.Notification
import com.obbebex.foundation.NotificationCenter
import com.obbebex.foundation.URL
import com.obbebex.foundation.URLResponse
import com.obbebex.foundation.URLSession
import com.obbebex.foundation.URLSessionConfiguration
import com.obbebex.foundation.URLSessionDataDelegate
import com.obbebex.foundation.URLSessionTask
import com.obbebex.foundation.helper.ReflectionHelper
import com.obbebex.libxml2.XMLDoc
import com.obbebex.libxml2.XPathContext

import java.io.FileInputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset

class DriverApiImpl : NSObject(), DriverApi {
    /**
     * Pairs one success and one failed notification name so each JSON endpoint can reuse the same
     * reply handling; a new instance is made per request and holds no other state.
     */
    private inner class CompletionHandler (var successNotificationName: Notification.Name, var failedNotificationName: Notification.Name){

        /**
         * Success is decided by taskError alone: response is never read, so any reply that arrives
         * without a transport error is parsed as JSON and posted under successNotificationName,
         * whatever its HTTP status.
         */
        protected fun handle(data: Data?, response: URLResponse?, taskError: NSError?): Unit{
            var error : NSError? = taskError
            if (error != null){
                // Two error codes are swapped for new NSErrors in the same domain and code whose
                // userInfo carries a user-facing title and message; every other error is posted
                // unchanged.
                if (error.code == -1013){
                    error = NSDictionary.dictionaryWithObjectsAndKeys("Please check and re-enter your details" , "message", "Incorrect Driver Number or PIN", "title").let { NSError.initWith_domain_code_userInfo("NSURLErrorDomain", -1013, it) }
                }
                else if (error.code == -1011){
                    // Copies the "code" entry from the original error's userInfo into the
                    // replacement, and the !! requires that userInfo to be present for this code.
                    error = NSDictionary.dictionaryWithObjectsAndKeys("Please check your internet connection and try again." , "message", "Unable to Connect", "title", error.userInfo()!!.object_forKey("code"), "code").let { NSError.initWith_domain_code_userInfo("NSURLErrorDomain", -1011, it) }
                }
                NotificationCenter.Default().post_name_object(failedNotificationName, error)
            } else {
                // Mutable containers let receivers edit the parsed dictionaries and arrays in
                // place; the parsed object, which may be null, is the notification's object.
                val jsonObj = JSONSerialization.jsonObject_with_options(data, JSONSerialization.ReadingOptions.mutableContainers)
                NotificationCenter.Default().post_name_object(successNotificationName, jsonObj)
            }
        }
    }
    companion object {
        /**
         * Holds the single lazily created implementation; the first call to instance() builds it
         * and every later call returns that same object.
         */
        private var instance : DriverApi? =  null
        public fun instance() : DriverApi? {
            if (instance == null) {
                instance = DriverApiImpl()
            }
            return instance;
        }

        /**
         * Marks the part edges of the multipart body, so the Content-Type headers of both upload
         * methods and the delimiters SessionDelegate writes must use this same value.
         */
        const val BOUNDARY = "---------------------------14737809831466499882746641449";
    }


    /**
     * Returns false until driverInfo is set; after that the "IsPreferredDriver" entry is expected
     * to hold a Boolean, since it is cast directly.
     */
    override fun isChastelEnabled(): Boolean {
        var rv = false;
        if (driverInfo != null) {
            rv = driverInfo!!.object_forKey("IsPreferredDriver") as Boolean
        }
        return rv
    }

    override fun downloadSelfie() {
        // Reads the image address from the singleton's driverInfo rather than this object's own,
        // so driverInfo must already be set on the shared instance.
        val url = DriverApiImpl.instance()!!.driverInfo!!.object_forKey("ImageUrl") as String

        // Built directly instead of through requestWithUrl, so the download carries no
        // Authorization, AppKey or device headers.
        val request = NSMutableURLRequest.init_URL(URL.init_string(url))

        val handler = object {
            protected fun handle(data: Data?, response: URLResponse?, error: NSError?): Unit{
                if (error != null) {
                    NotificationCenter.Default().post_name_object(DriverApi.DOWNLOAD_SELFIE_FAILED, error)
                } else {
                    NotificationCenter.Default().post_name_object(DriverApi.DOWNLOAD_SELFIE_SUCCESS, data)
                }
            }
        }

        // On success the raw image bytes, not parsed JSON, are the DOWNLOAD_SELFIE_SUCCESS object.
        URLSession.shared().dataTask_with_completionHandler(request, handler).resume()
    }

    /**
     * Sends the failure reason as JSON and passes the parsed reply to handler; on a transport
     * error handler is never called and nothing is posted.
     */
    override fun proofOfAgeIdCheckFailure(dispatchSystemId: Int,
                                          dispatchBookingId: Int,
                                          failureReason: String,
                                          handler: Function1<RestApiResponse<Any>, Unit>) {

        // AppKey is sent both in this body and as a header by requestWithUrl.
        val parameters = NSMutableDictionary.dictionaryWithObjectsAndKeys(dispatchSystemId, "dispatchSystemId", dispatchBookingId, "dispatchBookingId", failureReason, "failureReason", DriverApi.APP_KEY , "AppKey")

        val data = JSONSerialization.data_withJSONObject_options(parameters, null);

        val api_url = AppSettings.instance().baseUrl() + "/drivers/ProofOfAgeIdCheckFailure"

        val url = URL.init_string(api_url)

        val theRequest = requestWithUrl(url)

        theRequest.setValue_forHTTPHeaderField("application/json", "Content-Type")
        theRequest.httpMethod = "POST"

        val apiHandler = object {
            fun handle(data: Data?, response: URLResponse?, error: NSError?): Unit {
                if(error == null) {
                    val jsonObj = JSONSerialization.jsonObject_with_options(data, JSONSerialization.ReadingOptions.mutableContainers)

                    val resp = RestApiOKResponse<Any>(jsonObj)

                    //notify the consumer if needed otherwise ignore this API
                    handler.invoke(resp)
                }
            }
        }

        val session = URLSession.shared()
        session.uploadTask_with_from_completionHandler(theRequest, data, apiHandler).resume()

    }

    /**
     * The signature file goes as a multipart part through a background session. The JSON reply,
     * or a failed response on error, reaches function. With a completion handler the session does
     * not call SessionDelegate's completion, so no SELFIE_UPLOAD notification is posted.
     */
    override fun proofOfAgeIdCheckSuccess(dateOfBirth: String, idDocumentType: String, signatureImagePath: String?, dispatchSystemId: Int, dispatchBookingId: Int, handler: Function1<RestApiResponse<Any>, Unit>) {

        // "FileData" holds the local path of the signature image; SessionDelegate recognises that
        // key and streams the file's bytes instead of the path text.
        val parameters = NSMutableDictionary.dictionaryWithObjectsAndKeys(dispatchSystemId, "dispatchSystemId", dispatchBookingId, "dispatchBookingId", dateOfBirth, "dateOfBirth" , idDocumentType, "idDocumentType", signatureImagePath, "FileData", DriverApi.APP_KEY , "AppKey" )

        if (signatureImagePath != null) {
            parameters.setValue_forKeyPath("", "")
        }

        // Uses the same background identifier as uploadPODPhoto, so both uploads are configured
        // under one background session name.
        val sessionConfig = URLSessionConfiguration.background_withIdentifier("myConfig")
        val api_url = AppSettings.instance().baseUrl() + "/drivers/ProofOfAgeIdCheckSuccess"
        val url = URL.init_string(api_url)

        // The delegate holds the parameters and writes them into the body only when the session
        // asks for a body stream, so the dictionary must stay unchanged until then.
        val delegate = SessionDelegate(parameters)
        val session = URLSession(sessionConfig, delegate, null, null)

        val theRequest = requestWithUrl(url)

        // The boundary in this header must equal the one SessionDelegate writes between parts, or
        // the server cannot split the body.
        theRequest.setValue_forHTTPHeaderField("multipart/form-data; boundary=$BOUNDARY", "Content-Type")
        theRequest.httpMethod = "POST"

        val apiHandler = object {
            fun handle(data: Data?, response: URLResponse?, error: NSError?): Unit {
                if(error == null) {
                    val jsonObj = JSONSerialization.jsonObject_with_options(data, JSONSerialization.ReadingOptions.mutableContainers)

                    val resp = RestApiOKResponse<Any>(jsonObj)

                    //notify the consumer if needed otherwise ignore this API
                    handler.invoke(resp)
                } else {
                    // The caller waits for an answer, so a failed upload is reported too.
                    handler.invoke(RestApiUnknownFailedResponse<Any>(error.getMessage()))
                }
            }
        }

        // No body is passed here; the streamed request gets its bytes from
        // SessionDelegate.urlSession_task_needNewBodyStream.
        session.uploadTask_withStreamedRequest(theRequest, apiHandler).resume()

    }

    // Streams the entries of the dictionary as a multipart/form-data body
    private inner class SessionDelegate
    /**
     * Keeps the dictionary it was built with and rebuilds the whole body from it on each stream
     * request, so a retried upload sends the same parts.
     */
    constructor(dict: NSDictionary<*, *>) : NSObject(), URLSessionDataDelegate {


        var dict: NSDictionary<*, *>
        init {
            this.dict = dict
        }


        override fun urlSession_task_needNewBodyStream(session: URLSession, task: URLSessionTask, handler : Any): Unit {

            // Builds the full body in memory, file included, before handing it over as one stream.
            val data  = Data();

            // Parts follow the order of allKeys, and every key must be a String or the cast fails.
            val allKeys = dict.allKeys();
            for (i in 0 until allKeys.count()) {
                val key: String = allKeys.objectAtIndex(i) as String
                val value = dict.object_forKey(key)

                // compile appending the body
                data.append(NSString("\r\n--$BOUNDARY\r\n", null).data_using(NSString.Encoding.utf8.rawValue()))

                // The key is matched ignoring case, so "filedata" is treated as the file part too;
                // the field name and file name sent to the server are fixed whatever the path is.
                if ("FileData".equals(key,true)){
                    data.append(NSString("Content-Disposition: form-data; name=\"fileToUpload\"; filename=\"proof.jpg\"\r\n", null).data_using(NSString.Encoding.utf8.rawValue()))
                    data.append(NSString("Content-Type: image/jpeg\r\n\r\n", null).data_using(NSString.Encoding.utf8.rawValue()))

                    // A file that cannot be opened or read is only printed, and the part is still
                    // sent with its headers and no content.
                    try {
                        val fin = FileInputStream(value as String)
                        val bytes: ByteArray
                        bytes = Data.readInputStream(fin)
                        data.appendBytes_length(bytes, bytes.size)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }else {
                    data.append(NSString("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n", null).data_using(NSString.Encoding.utf8.rawValue()))
                    // Every non-file value goes out as its toString() text encoded as UTF-8.
                    data.append(NSString(value.toString(), null).data_using(NSString.Encoding.utf8.rawValue()))
                }
            }

            // The trailing two dashes after the boundary close the multipart body as a whole.
            data.append(NSString("\r\n--$BOUNDARY--\r\n", null).data_using(NSString.Encoding.utf8.rawValue()))

            // Writes the whole body, file bytes included, to standard output.
            print(String(data.bytes()))

            // Calls the method named "handle" on the supplied stream handler by reflection, giving
            // it an InputStream over the assembled bytes.
            ReflectionHelper.invoke(handler, "handle", InputStream(data, null))
        }

        // A background-session upload with no completion handler reports success or failure here.
        // Only uploadPODPhoto passes none, so only it posts the SELFIE_UPLOAD notifications.
        fun URLSession_task_didCompleteWithError(session: URLSession?, task: URLSessionTask?, error: NSError?) : Unit{
            // The success notification carries no object; failure carries the NSError.
            if (error==null){
                NotificationCenter.Default().post_name_object(DriverApi.SELFIE_UPLOAD_SUCCESS, null)

            }else{
                NotificationCenter.Default().post_name_object(DriverApi.SELFIE_UPLOAD_FAILED, error)
            }
        }
    }

    /**
     * Decides whether a URL lies under the configured base URL, which loadFlightList and the route
     * lookup use to choose whether requestWithUrl's credentials and device headers go with the
     * request.
     */
    private fun isApiUrl(url: String): Boolean {
        // Trailing slashes are trimmed, so a base ending "/api/" is compared as "/api".
        val base = "${AppSettings.instance().baseUrl()}".trimEnd('/')
        // An empty base never matches. The check requires the exact base or the base followed by
        // "/" or "?", so a URL that merely continues the text, such as "/apix" after a base ending
        // "/api", is rejected.
        return base.isNotEmpty() && (url == base || url.startsWith("$base/") || url.startsWith("$base?"))
    }

    /**
     * Builds the request used by most authenticated calls: a Basic Authorization header from the
     * stored dc and pin, plus AppKey, AppVersion, DeviceId and PushId headers. Method, body and
     * Content-Type are left to the caller.
     */
    private fun requestWithUrl(nsurl: URL ): NSMutableURLRequest {
        val theRequest = NSMutableURLRequest.init_URL(nsurl)

        var credentials = ""
        try {
            credentials = "${AppSettings.instance().dc()}:${AppSettings.instance().pin()}"
            // Base64.DEFAULT ends its output with a line break. For dc "12" and pin "34" the text
            // "12:34" encodes to "MTI6MzQ=" plus a newline.
            credentials = Base64.encodeToString("$credentials".toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
            // The trim removes that line break and any other leading or trailing control
            // characters, giving "Basic MTI6MzQ=" for the example above.
            theRequest.setValue_forHTTPHeaderField(NSString("Basic ${credentials.trim { it <= ' ' }}" , null).toString(), "Authorization" )
        } catch (ex: UnsupportedEncodingException) {
            ex.printStackTrace()
        }

        //GCM token
        val gcmToken: String? = SharedPreferencesHelper(AndroidContext.activity()).gcmToken

        //http header
        theRequest.setValue_forHTTPHeaderField(DriverApi.APP_KEY, "AppKey")

        //http header
        theRequest.setValue_forHTTPHeaderField(DriverApi.APP_VERSION, "AppVersion")

        //http header
        theRequest.setValue_forHTTPHeaderField(AppDelegate.instance().deviceId().toString(), "DeviceId")

        //http header
        theRequest.setValue_forHTTPHeaderField(gcmToken, "PushId")

        return theRequest
    }


    /**
     * Posts the driver number and PIN in a JSON body, together with state, device id, push token
     * and AppKey, and reports through LOGIN_SUCCESS or LOGIN_FAILED.
     */
    override fun signInWithDCandPIN(dc: String, pin: String) {

        //fetch the GCM token
        val prefHelper = SharedPreferencesHelper(AndroidContext.activity())
        val gcmToken = prefHelper.getGcmToken()

        //prepare post body
        val parameters = NSMutableDictionary.dictionaryWithObjectsAndKeys(dc as Any, "Dc", pin, "Pin", AppSettings.instance().currentState, "State", AppDelegate.instance().deviceId(), "DeviceId", gcmToken, "PushId", DriverApi.APP_KEY , "AppKey")
        val data = JSONSerialization.data_withJSONObject_options(parameters, null)

        val apiHandler = CompletionHandler(DriverApi.LOGIN_SUCCESS, DriverApi.LOGIN_FAILED)

        val apiUrl = AppSettings.instance().baseUrl() +"/drivers/signIn"

        val url: URL? = URL.init_string(apiUrl)

        // Built directly instead of through requestWithUrl, so sign-in sends no Authorization or
        // header copies of the device values; everything travels in the body.
        val theRequest = NSMutableURLRequest.init_URL(url)
        theRequest.setValue_forHTTPHeaderField("application/json", "Content-Type")
        theRequest.httpMethod = "POST"

        val session = URLSession.shared()

        session.uploadTask_with_from_completionHandler(theRequest, data, apiHandler).resume()
    }

    /**
     * Starts null; isChastelEnabled returns false and downloadSelfie cannot proceed while it stays
     * null.
     */
    override var driverInfo: NSDictionary<*, *>? = null

    override fun loadActiveBooking() {

    }

    /**
     * Each loader below this point follows one pattern: a GET built by requestWithUrl on the
     * shared session, with the parsed JSON posted under the paired success name or the error under
     * the failed name.
     */
    override fun loadCurrentBooking() {
        val url = URL.init_string(AppSettings.instance().baseUrl() + "/drivers/bookings/active")

        val apiHandler = CompletionHandler(DriverApi.GET_CURRENT_BOOKING_SUCCESS, DriverApi.GET_CURRENT_BOOKING_FAILED)

        val theRequest = requestWithUrl(url)
        val session = URLSession.shared()
        session.dataTask_with_completionHandler(theRequest, apiHandler).resume()
    }

    override fun loadDriverStatus() {
        val url = URL.init_string(AppSettings.instance().baseUrl() + "/drivers/status")

        val apiHandler = CompletionHandler(DriverApi.DRIVER_STATUS_SUCCESS, DriverApi.DRIVER_STATUS_FAILED)

        val theRequest = requestWithUrl(url)
        val session = URLSession.shared()
        session.dataTask_with_completionHandler( theRequest, apiHandler).resume()
    }

    override fun loadPastLogins() {
        val url = URL.init_string(AppSettings.instance().baseUrl() + "/drivers/pastLogons")

        val apiHandler = CompletionHandler(DriverApi.GET_PAST_LOGINS_SUCCESS, DriverApi.GET_PAST_LOGINS_FAILED)

        val theRequest = requestWithUrl(url)
        val session = URLSession.shared()
        session.dataTask_with_completionHandler( theRequest, apiHandler).resume()
    }

    /**
     * Requests bookings for the 30 days ending now, sending both ends of the range as query
     * parameters.
     */
    override fun loadPastTrips() {
        // set up date formatter
        val dt: Date = Date()
        val dateFormatter : DateFormatter = DateFormatter()
        dateFormatter.dateFormat("yyyy-MM-dd HH:mm:ss")

        val to: String =  dateFormatter.string_from(dt)

        val components : DateComponents = DateComponents()
        // Adding -30 days through the calendar moves the start back by calendar days rather than a
        // fixed count of seconds.
        components.setValue_for(-30, Calendar.Component.day)
        val fromDate: Date? = Calendar.current().date_byAdding_to(components, dt)
        val from: String = dateFormatter.string_from(fromDate)

        // URLEncoder form-encodes each timestamp, so the space becomes "+" and each colon becomes
        // "%3A".
        val url = URL.init_string(AppSettings.instance().baseUrl() + "/drivers/bookings/find?from=" + URLEncoder.encode(from) + "&to=" + URLEncoder.encode(to))


        val apiHandler = CompletionHandler(DriverApi.GET_PAST_TRIPS_SUCCESS,DriverApi.GET_PAST_TRIPS_FAILED)

        val theRequest = requestWithUrl(url)
        val session = URLSession.shared()
        session.dataTask_with_completionHandler( theRequest, apiHandler).resume()
    }

    /**
     * The caller's dictionary is serialized as it is, with no AppKey added to the body, unlike
     * sign-in and the proof-of-age calls.
     */
    override fun sendFeedback(params: NSDictionary<*, *>) {
        val data = JSONSerialization.data_withJSONObject_options(params, null)

        // inform api handler to post feedback success and feedback failed if there is error.
        val apiHandler = CompletionHandler( DriverApi.FEEDBACK_SUCCESS, DriverApi.FEEDBACK_FAILED)

        val api_url = AppSettings.instance().baseUrl() + "/drivers/driverFeedback"

        val url = URL.init_string(api_url)

        val theRequest = requestWithUrl(url)
        theRequest.setValue_forHTTPHeaderField("application/json", "Content-Type")
        theRequest.httpMethod = "POST"

        val session = URLSession.shared()
        session.uploadTask_with_from_completionHandler( theRequest, data, apiHandler).resume()
    }

    /**
     * Fetches the flights configuration through the same GET pattern as the other loaders.
     */
    override fun loadFlightInfo() {
        val url = URL.init_string(AppSettings.instance().baseUrl() + "/drivers/flightsConfig")

        val apiHandler = CompletionHandler(DriverApi.FLIGHT_INFO_SUCCESS ,DriverApi.FLIGHT_INFO_FAILED)

        val theRequest = requestWithUrl(url)
        val session = URLSession.shared()
        session.dataTask_with_completionHandler( theRequest, apiHandler).resume()
    }

    /**
     * Builds a request entirely from flightInfo: "Url", "RequestMethod" and "RequestFields" (each
     * with "Name", "Value" and, for "$now", a date "Format") must all be present, since every
     * lookup is force-cast.
     */
    override fun loadFlightList(flightInfo: NSDictionary<*, *>) {

        val url = flightInfo.object_forKey("Url") as String
        GlobalFunctions.print("URL: $url")

        val method = flightInfo.object_forKey("RequestMethod") as String
        GlobalFunctions.print("Method: $method")

        val requestFields = flightInfo.object_forKey("RequestFields") as NSArray<*>
        GlobalFunctions.print("requestFields: " + requestFields.count())

        // Form data is joined as name=value pairs separated by "&" with each value form-encoded;
        // fields named a with value "x y" and b with value "1" give "a=x+y&b=1".
        val formData =StringBuffer()
        for (i in 0 until requestFields.count()) {
            val field: NSDictionary<*, *> = requestFields.objectAtIndex(i) as NSDictionary<*, *>
            val name: String = field.object_forKey("Name") as String
            var value: String = field.object_forKey("Value") as String
            GlobalFunctions.print("name = $name value = $value")

            // The literal "$now" is replaced by the current time formatted with the field's own
            // Format pattern, so each request carries the time at which it was built.
            if ("\$now".equals(value)) {
                val format = field.object_forKey("Format") as String

                val dateFormatter  :DateFormatter= DateFormatter()
                dateFormatter.dateFormat(format)
                value = dateFormatter.string_from(Date())
            }

            if (i > 0) {
                formData.append("&")
            }

            formData.append(name)
            formData.append("=")
            formData.append(URLEncoder.encode(value))
        }
        GlobalFunctions.print("FormData: $formData")

        // For any method other than POST (compared ignoring case) the form data becomes the query
        // string, giving "<Url>?a=x+y&b=1"; with no fields the URL is used as given.
        var theUrl: URL?
        if (!"POST".equals(method,true) && formData.isNotEmpty()) {
            theUrl = URL.init_string("$url?$formData")
        } else {
            theUrl = URL.init_string(url)
        }

        // Credentials and device headers are attached only when the configured URL lies under the
        // base URL; other hosts get a bare request.
        val theRequest = if (isApiUrl(url)) requestWithUrl(theUrl!!) else NSMutableURLRequest.init_URL(theUrl!!)
        // Replaces the User-Agent on every flight list request with a fixed desktop browser
        // string.
        theRequest.setValue_forHTTPHeaderField("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_3) AppleWebKit/534.55.3 (KHTML, like Gecko) Version/5.1.3 Safari/534.53.10", "User-Agent")

        theRequest.httpMethod = method



        //create the handler
        val handler = object {
            protected fun handle(data: Data?, response: URLResponse?, error: NSError?): Unit {

                if (error != null) {
                    NotificationCenter.Default().post_name_object(DriverApi.FLIGHT_LIST_FAILED, error)
                } else {
                    // The response and data are force-unwrapped, so a reply without either fails
                    // here rather than posting FLIGHT_LIST_FAILED.
                    extractData(flightInfo, response!!, data!!)
                }
            }}

        val session = URLSession.shared()

        // POST sends the same form data as a UTF-8 url-encoded body instead of a query string.
        if ("POST".equals(method,true)) {
            theRequest.setValue_forHTTPHeaderField("application/x-www-form-urlencoded", "Content-Type")

            val bytes = formData.toString().toByteArray(Charsets.UTF_8)
            val data = Data.bytes(bytes, bytes.size)

            session.uploadTask_with_from_completionHandler(theRequest, data, handler).resume()
        } else {
            session.dataTask_with_completionHandler(theRequest, handler).resume()
        }


    }

    /**
     * Converts a flight list reply into an array of dictionaries keyed by each response field's
     * "Name", always posting FLIGHT_LIST_SUCCESS with that array, which can be empty.
     */
    private fun extractData(flightInfo: NSDictionary<*, *>, response: URLResponse, data: Data): Unit {
        val flights = NSMutableArray<Any>()

        val rootPath = flightInfo.object_forKey("RootXPath") as String
        val responseFields = flightInfo.object_forKey("ResponseFields") as NSArray<*>

        GlobalFunctions.print("response.getMimeType1() = " + response.mimeType)
        // A MIME type containing "application/json" selects JSON path walking; anything else,
        // including a missing MIME type, is parsed as HTML and queried with XPath.
        if (response.mimeType != null && response.mimeType!!.contains("application/json")) {

            try {
                // Any exception in the JSON branch is printed and swallowed, so the flights
                // already gathered, possibly none, are still posted.
                var dictionary: NSObject? = JSONSerialization.jsonObject_with_options(data, JSONSerialization.ReadingOptions.mutableContainers)
                if (rootPath != null) {
                    // RootXPath is split on "/" into dictionary keys: "data/flights" on
                    // {"data":{"flights":[...]}} reaches the array.
                    val parts = rootPath.split( "/".toRegex()).toTypedArray()
                    Log.i("ZZZZZ", "parts.count = " + parts.size)
                    for (path in parts) {
                        // A segment is applied only while the current value is a dictionary; once
                        // the walk reaches an array or scalar, later segments are ignored.
                        if (dictionary is NSDictionary<*, *>) {
                            dictionary = dictionary.object_forKey(path) as NSObject
                        }
                    }
                }

                // Only an array at the root produces rows; any other root leaves the list empty.
                if (dictionary is NSArray<*>) {
                    Log.i("ZZZZZ", "json.count = " + dictionary.count())
                    for (j in 0 until dictionary.count()) {
                        val dict = NSMutableDictionary()
                        val item = dictionary.objectAtIndex(j)
                        for (i in 0 until responseFields.count()) {
                            val field = responseFields.objectAtIndex(i) as NSDictionary<*, *>
                            val name = field.object_forKey("Name") as String
                            val path = field.object_forKey("Value") as String

                            // Each field's "Value" is a "/"-separated path walked from the current
                            // array item.
                            var item1: Any? = item
                            for (key in path.split("/".toRegex()).toTypedArray()) {
                                // A segment ending in "]" names an array; the text inside the
                                // brackets is not read and the first element is always taken, so
                                // "legs[2]/number" reads number from the first leg. An empty array
                                // leaves the walk on the containing dictionary.
                                if (key.endsWith("]")) {
                                    val bracket: Int = key.indexOf("[")
                                    val keyName = key.substring(0, bracket)
                                    val arr = (item1 as NSDictionary<*, *>).object_forKey(keyName) as NSArray<*>
                                    if (arr.count() > 0) {
                                        item1 = arr.objectAtIndex(0)
                                    }
                                } else {
                                    item1 = (item1 as NSDictionary<*, *>).object_forKey(key)
                                }
                            }
                            Log.i("ZZZZZ","name = $name item1 = $item1")
                            val regexp = field.object_forKey("Regexp") as String
                            val replacement = field.object_forKey("ReplacementPattern") as String
                            // A non-empty "Regexp" rewrites the value's string form with
                            // ReplacementPattern, where "$1" refers to a group: "^(\d+)-.*" with
                            // "$1" turns "12-A" into "12". A null value becomes the text "null"
                            // before replacement.
                            if (regexp.length > 0) {
                                item1 = item1.toString().replace(regexp.toRegex(), replacement)
                            }
                            dict.setObject(item1, name)
                            Log.i("ZZZZZ","name = $name item2 = $item1")
                        }
                        flights.addObject(dict)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Log.i("ZZZZZ", "HERE")
            // The body is decoded as UTF-8 and parsed as HTML, then RootXPath selects one node per
            // flight.
            val htmlString = String(data.bytes())
            val parsedDoc = XMLDoc.parseHtml(htmlString)
            //Read XML data using XPath
            val xpath = XPathContext(parsedDoc!!)
            val items = xpath.evaluate(rootPath).result()
            for (i in 0 until items!!.count()) {
                val item = items.nodeAt(i)
                val dict = NSMutableDictionary()
                for (j in 0 until responseFields.count()) {

                    val field = responseFields.objectAtIndex(j) as NSDictionary<*, *>
                    val name = field.object_forKey("Name") as String
                    val path = field.object_forKey("Value") as String
                    // Each field's path is evaluated relative to the current row node, and only
                    // the first matching node's trimmed content is used.
                    val nodeSet = xpath.evaluate(item, path).result()

                    // A field with no matching node is left out of that row's dictionary, whereas
                    // the JSON branch stores whatever value the walk ended on.
                    if (nodeSet != null && nodeSet.count() > 0) {
                        var content = nodeSet.nodeAt(0).content()
                        content = content.trim { it <= ' ' }

                        val regexp = field.object_forKey("Regexp") as String
                        val replacement = field.object_forKey("ReplacementPattern") as String
                        if (regexp.length > 0) {
                            content = content.replace(regexp.toRegex(), replacement)
                        }

                        dict.setObject(content, name)
                    }
                }

                flights.addObject(dict)
            }

        }

        // The list is posted even when empty, so FLIGHT_LIST_SUCCESS does not guarantee any rows.
        NotificationCenter.Default().post_name_object( DriverApi.FLIGHT_LIST_SUCCESS, flights)

    }

    override fun fetchMyDetails() {
        val url = URL.init_string(AppSettings.instance().baseUrl() +"/drivers/profile")

        val apiHandler = CompletionHandler(DriverApi.FETCH_MY_DETAILS_SUCCESS, DriverApi.FETCH_MY_DETAILS_FAILED)

        val theRequest = requestWithUrl(url)
        val session = URLSession.shared()
        session.dataTask_with_completionHandler(theRequest, apiHandler).resume()
    }

    /**
     * Uploads every entry of dict as a multipart part, with a "FileData" entry (any case) holding
     * the path of the photo file to stream.
     */
    override fun uploadPODPhoto(dict: NSDictionary<*, *>) {
        // Shares the "myConfig" background identifier with proofOfAgeIdCheckSuccess.
        val sessionConfig = URLSessionConfiguration.background_withIdentifier("myConfig")
        val url = URL.init_string(AppSettings.instance().baseUrl()+"/drivers/uploadDeliveryPhoto")
        val delegate = SessionDelegate(dict)
        val session = URLSession(sessionConfig, delegate, null, null)

        val theRequest = requestWithUrl(url)

        theRequest.setValue_forHTTPHeaderField("multipart/form-data; boundary=$BOUNDARY", "Content-Type")
        theRequest.httpMethod = "POST"

        // No completion handler is given, so the outcome arrives through
        // SessionDelegate.URLSession_task_didCompleteWithError.
        session.uploadTask_withStreamedRequest(theRequest, null).resume()
    }

    override fun reverseGeocode(latitude: Double, longitude: Double) {

        // Coordinates are inserted with Double's default text form, so -33.5 becomes "-33.5" while
        // very small values use exponent form such as "1.0E-4".
        val url = URL.init_string(AppSettings.instance().baseUrl()+"/2/geocoding/reverseGeocode?latitude=$latitude&longitude=$longitude")

        val apiHandler = CompletionHandler(DriverApi.REVERSE_GEOCODE_SUCCESS, DriverApi.REVERSE_GEOCODE_FAILED)
        val theRequest = requestWithUrl(url)
        val session = URLSession.shared()
        session.dataTask_with_completionHandler(theRequest, apiHandler).resume()
    }

    override fun updateDetails(params: NSDictionary<*, *>) {
        val data = JSONSerialization.data_withJSONObject_options(params, null)

        // create apiHandler which receives notification on success of failure of api
        val apiHandler = CompletionHandler(DriverApi.UPDATE_MY_DETAILS_SUCCESS, DriverApi.UPDATE_MY_DETAILS_FAILED)

        val api_url = AppSettings.instance().baseUrl()+"/drivers/profile"
        val url = URL.init_string(api_url)

        // prepare url request
        val theRequest = requestWithUrl(url)

        theRequest.setValue_forHTTPHeaderField("application/json", "Content-Type")
        // Same path as fetchMyDetails; PUT with a JSON body sends the caller's changes instead of
        // reading the profile.
        theRequest.httpMethod = "PUT"

        val session = URLSession.shared()
        session.uploadTask_with_from_completionHandler(theRequest, data, apiHandler).resume()
    }

    override fun fetchNewsLink() {
        val url = URL.init_string(AppSettings.instance().baseUrl() + "/drivers/newsletterLink")

        val apiHandler = CompletionHandler(DriverApi.GET_NEWS_LINK_SUCCESS, DriverApi.GET_NEWS_LINK_FAILED)

        val theRequest = requestWithUrl(url)
        val session = URLSession.shared()
        session.dataTask_with_completionHandler(theRequest, apiHandler).resume()

    }

    override fun estimateFixedFare(params: NSDictionary<*, *>) {
        val apiHandler = CompletionHandler(DriverApi.FARE_FIXED_SUCCESS, DriverApi.FARE_FIXED_FAILED)

        var apiUrl: String = AppSettings.instance().baseUrl()+"/2/fare/fixed"
        // Values are appended as their plain string form without URL encoding, so callers must
        // pass URL-safe text; a missing key is written as "null".
        apiUrl += "?pickupLatitude=" + params.object_forKey("pickupLatitude")
        apiUrl += "&pickupLongitude=" + params.object_forKey("pickupLongitude")
        apiUrl += "&dropoffLatitude=" + params.object_forKey("dropoffLatitude")
        apiUrl += "&dropoffLongitude=" + params.object_forKey("dropoffLongitude")
        apiUrl += "&departureTime=" + params.object_forKey("departureTime")

        val url = URL.init_string(apiUrl)
        val theRequest = requestWithUrl(url)
        val session = URLSession.shared()
        session.dataTask_with_completionHandler( theRequest, apiHandler).resume()
    }

    override fun estimateFare(params: NSDictionary<*, *>) {
        val data = JSONSerialization.data_withJSONObject_options(params, null)

        val apiHandler = CompletionHandler( DriverApi.FARE_ETA_SUCCESS, DriverApi.FARE_ETA_FAILED)

        // This path has no "/2" prefix, unlike the fixed-fare estimate, and sends the parameters
        // as a JSON POST body.
        val apiUrl = AppSettings.instance().baseUrl() +"/fare/eta"

        val url: URL? = URL.init_string(apiUrl)

        val theRequest = requestWithUrl(url!!)
        theRequest.setValue_forHTTPHeaderField( "application/json", "Content-Type")
        theRequest.httpMethod = "POST"

        val session = URLSession.shared()
        session.uploadTask_with_from_completionHandler( theRequest, data, apiHandler).resume()
    }

    override fun searchSuburb(text: String, addressDbId: Int) {
        // The suburb name is form-encoded and the result count is fixed at 30.
        val url = URL.init_string(AppSettings.instance().baseUrl() +"/suburb?name=" + URLEncoder.encode(text) + "&addressDbId=" + addressDbId + "&limit=30")

        val apiHandler = CompletionHandler(DriverApi.SUBURB_SEARCH_SUCCESS, DriverApi.SUBURB_SEARCH_FAILED)

        val theRequest = requestWithUrl(url)
        val session = URLSession.shared()
        session.dataTask_with_completionHandler(theRequest, apiHandler).resume()
    }

    /**
     * Both locations must be non-null; each becomes "latitude,longitude" in the query sent to the
     * maps gateway URL.
     */
    override fun getRoutePointsFromLocationA_toLocationB(locationA: Location?, locationB: Location?) {
        val origin = "${locationA!!.latitude()},${locationA.longitude()}"
        val destination = "${locationB!!.latitude()},${locationB.longitude()}"

        val api_url = "${AppSettings.instance().mapsGatewayUrl()}/maps/v1/directions?origin=$origin&destination=$destination&key=YOUR_MAPS_API_KEY"
        val url = URL.init_string(api_url)

        //create the handler
        val handler = object {
            protected fun handle(data: Data?, response: URLResponse?, error: NSError?): Unit{

                if (error != null) {

                    NotificationCenter.Default().post_name_object( DriverApi.GOOGLE_DIRECTION_API_FAILED, error)
                } else {
                    GlobalFunctions.print(String(data!!.bytes()));

                    // The reply must be a JSON object with a "polyline" array, and that array
                    // alone is posted as the success object; the raw reply is printed first.
                    val jsonObj = JSONSerialization.jsonObject_with_options(data, JSONSerialization.ReadingOptions.mutableContainers) as NSDictionary<*, *>
                    val pointsArray = jsonObj.object_forKey("polyline") as NSArray<*>
                    NotificationCenter.Default().post_name_object( DriverApi.GOOGLE_DIRECTION_API_SUCCESS, pointsArray)
                }

            }}

        // The gateway URL gets credentials and device headers only when it lies under the base
        // URL; otherwise a bare request is sent.
        val theRequest = if (isApiUrl(api_url)) requestWithUrl(url) else NSMutableURLRequest.init_URL(url)

        val session = URLSession.shared()
        session.dataTask_with_completionHandler( theRequest, handler).resume()
    }

}
