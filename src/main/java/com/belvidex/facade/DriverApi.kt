/*
 * Declares the contract for calling the driver backend. It extends NSObjectProtocol and keeps the
 * shared driver record in driverInfo. Most operations return Unit and take no callback, so their
 * outcome has to reach callers some other way; the companion names a success/failure notification
 * pair for most of these operations. The two proof-of-age calls are different: each takes a
 * handler that receives a RestApiResponse. That response is RestApiOKResponse with message "OK" on
 * success, or one of the failed subclasses with a null response.
 */
package com.belvidex.facade

import com.belvidex.location.Location
import com.obbebex.foundation.NSDictionary
import com.obbebex.foundation.NSObjectProtocol
import com.obbebex.foundation.Notification

/**
 * Soyez capable d'appeler l'API.
 */
@Suppress("kotlin:S1192", "kotlin:S1188", "kotlin:S3008", "kotlin:S3020")
interface DriverApi : NSObjectProtocol {

    /**
     * Every Notification.Name string here is distinct. Observers tell events apart only by that
     * string, so a new constant must not reuse an existing one.
     */
    companion object {
        const val APP_KEY = "YOUR_APP_KEY"

        const val APP_VERSION = "2"

        // Notifications
        val LOGIN_SUCCESS = Notification.Name("LoginSuccess")

        /**
         * Each FAILED name pairs with the SUCCESS name just above it. Observers of one operation
         * typically need to listen for both to learn its outcome.
         */
        val LOGIN_FAILED = Notification.Name("LoginFailed")

        val GET_PAST_TRIPS_SUCCESS = Notification.Name("PastTripsSuccess")

        val GET_PAST_TRIPS_FAILED = Notification.Name("PastTripsFailed")

        val GET_PAST_LOGINS_SUCCESS = Notification.Name("PastLoginsSuccess")

        val GET_PAST_LOGINS_FAILED = Notification.Name("PastLoginsFailed")

        val GET_CURRENT_BOOKING_SUCCESS = Notification.Name("CurrentBookingSuccess")

        val GET_CURRENT_BOOKING_FAILED = Notification.Name("CurrentBookingFailed")

        val FEEDBACK_SUCCESS = Notification.Name("FeedbackSuccess")

        val FEEDBACK_FAILED = Notification.Name("FeedbackFailed")

        val FLIGHT_INFO_SUCCESS = Notification.Name("FlightInfoSuccess")

        val FLIGHT_INFO_FAILED = Notification.Name("FlightInfoFailed")

        val FLIGHT_LIST_SUCCESS = Notification.Name("FlightListSuccess")

        val FLIGHT_LIST_FAILED = Notification.Name("FlightListFailed")

        val SUBURB_SEARCH_SUCCESS = Notification.Name("SuburbSearchSuccess")

        val SUBURB_SEARCH_FAILED = Notification.Name("SuburbSearchFailed")

        val FARE_ETA_SUCCESS = Notification.Name("FareETASuccess")

        val FARE_ETA_FAILED = Notification.Name("FareETAFailed")

        val FARE_FIXED_SUCCESS = Notification.Name("FareFixedSuccess")

        val FARE_FIXED_FAILED = Notification.Name("FareFixedFailed")

        val GOOGLE_DIRECTION_API_SUCCESS = Notification.Name("GoogleDirectionSuccess")

        val GOOGLE_DIRECTION_API_FAILED = Notification.Name("GoogleDirectionFailed")

        val GET_NEWS_LINK_SUCCESS = Notification.Name("GetNewsLinkSuccess")

        val GET_NEWS_LINK_FAILED = Notification.Name("GetNewsLinkFailed")

        val UPDATE_MY_DETAILS_SUCCESS = Notification.Name("UpdateMyDetailsSuccess")

        val UPDATE_MY_DETAILS_FAILED = Notification.Name("UpdateMyDetailsFailed")

        val FETCH_MY_DETAILS_SUCCESS = Notification.Name("FetchMyDetailsSuccess")

        val FETCH_MY_DETAILS_FAILED = Notification.Name("FetchMyDetailsFailed")

        val DOWNLOAD_SELFIE_SUCCESS = Notification.Name("DownloadSelfieSuccess")

        val DOWNLOAD_SELFIE_FAILED = Notification.Name("DownloadSelfieFailed")

        val DRIVER_STATUS_SUCCESS = Notification.Name("DriverStatusSuccess")

        val DRIVER_STATUS_FAILED = Notification.Name("DriverStatusFailed")

        val REVERSE_GEOCODE_SUCCESS = Notification.Name("ReverseGeocodeSuccess")

        val REVERSE_GEOCODE_FAILED = Notification.Name("ReverseGeocodeFailed")

        val SELFIE_UPLOAD_SUCCESS = Notification.Name("SelfieUploadSuccess")

        val SELFIE_UPLOAD_FAILED = Notification.Name("SelfieUploadFailed")

        val ACTIVE_BOOKING_SUCCESS = Notification.Name("ActiveBookingSuccess")

        val ACTIVE_BOOKING_FAILED = Notification.Name("ActiveBookingFailed")

        /**
         * These last three names do not come in success/failure pairs.
         */
        val GOT_ACTIVE_BOOKING_NOTIFICATION = Notification.Name("GotActiveBooking")

        val LOST_ACTIVE_BOOKING_NOTIFICATION = Notification.Name("LostActiveBooking")

        val CURRENT_LOCATION_NOTIFICATION = Notification.Name("CurrentLocation")
    }

    /** Obtenir une référence aux informations du chauffeur.  */
    var driverInfo: NSDictionary<*, *>?
    /**
     * Lorsque l'utilisateur soumet des informations d'identification, essayez de les connecter.
     * @param dc numéro du chauffeur
     * @param pin broche du chauffeur
     */
    fun signInWithDCandPIN(dc: String, pin: String)

    /** Chargez les actions passées.  */
    fun loadPastTrips()

    /** Charger les informations de connexion précédentes.  */
    fun loadPastLogins()

    /**
     * Charger la réservation en cours d'exécution actuelle.
     * @see #loadActiveBooking
     */
    fun loadCurrentBooking()

    /** Signaler l'échec ou la réussite de la vérification de la preuve d'âge.  */
    fun proofOfAgeIdCheckFailure(
        dispatchSystemId : Int ,
        dispatchBookingId : Int,
        failureReason : String,
        handler: (RestApiResponse<Any>) -> Unit)
    /**
     * signatureImagePath is the only nullable argument of this pair of calls. As in the failure
     * call, the handler receives RestApiOKResponse ("OK", with a response) or a failed subtype
     * (null response, and a null message for a network error).
     */
    fun proofOfAgeIdCheckSuccess(
        dateOfBirth : String,
        idDocumentType : String,
        signatureImagePath : String?,
        dispatchSystemId : Int ,
        dispatchBookingId : Int,
        handler: (RestApiResponse<Any>) -> Unit)

    /** Réservation sur les réservations actives.  */
    fun loadActiveBooking()

    /** Charger les informations de vol.  */
    fun loadFlightInfo()

    /** Charger la liste des vols.  */
    fun loadFlightList(flightInfo: NSDictionary<*, *>)

    /**
     * L'utilisateur recherche une banlieue ou un aéroport.
     * @param addressDbId identifiant de l'adresse concernée par la recherche
     * @param text texte à rechercher
     */
    fun searchSuburb(text: String, addressDbId: Int)

    /**
     * The keys expected in params are not fixed by this signature. Its outcome names are
     * FEEDBACK_SUCCESS and FEEDBACK_FAILED.
     */
    fun sendFeedback(params: NSDictionary<*, *>)
    /**
     * The matching outcome names are FARE_ETA_SUCCESS and FARE_ETA_FAILED. estimateFixedFare uses
     * the FARE_FIXED pair instead.
     */
    fun estimateFare(params: NSDictionary<*, *>)
    /**
     * Both endpoints are nullable, and the signature places no rule on what a null location means.
     * The related names are GOOGLE_DIRECTION_API_SUCCESS and GOOGLE_DIRECTION_API_FAILED.
     */
    fun getRoutePointsFromLocationA_toLocationB(locationA: Location?, locationB: Location?)

    /** Obtenez le lien RSS pour les actualités.  */
    fun fetchNewsLink()
    /**
     * The related names are FETCH_MY_DETAILS_SUCCESS and FETCH_MY_DETAILS_FAILED. updateDetails
     * has its own UPDATE_MY_DETAILS pair.
     */
    fun fetchMyDetails()
    fun updateDetails(params: NSDictionary<*, *>)
    fun loadDriverStatus()
    /**
     * Takes raw coordinates rather than a Location, and the signature enforces no latitude or
     * longitude range.
     */
    fun reverseGeocode(latitude: Double, longitude: Double)
    fun estimateFixedFare(params: NSDictionary<*, *>)
    fun downloadSelfie()
    /**
     * Apart from driverInfo, this is the only member that hands a value straight back to the
     * caller instead of reporting later.
     */
    fun isChastelEnabled(): Boolean
    /**
     * The content expected in dict is not fixed by this signature.
     */
    fun uploadPODPhoto(dict: NSDictionary<*, *>)
}
