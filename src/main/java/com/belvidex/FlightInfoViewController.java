/*
 * Lets the user choose an airport and then a flight direction, and hands the matching flight list
 * to FlightListViewController through a segue. On load it registers for the flight-data success
 * and failure notifications, starts the fetch on a background thread, and starts a location
 * broker. A successful fetch fills the picker, selects the first airport and builds the direction
 * buttons. A location fix is geocoded to a postcode, which picks a region by name. The chosen
 * airport and direction live in selectedAirport and selectedDirection, which prepareForSegue
 * reads, so both must be set before the segue runs.
 */
package com.belvidex;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.belvidex.location.LocationServiceBroker;
import com.belvidex.location.LocationServiceBrokerCallback;
import com.belvidex.location.LocationServiceErrorType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.uikit.NSLayoutConstraint;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIButton;
import com.obbebex.uikit.UIControlState;
import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UIPickerView;
import com.obbebex.uikit.UIPickerViewDataSource;
import com.obbebex.uikit.UIPickerViewDelegate;
import com.obbebex.uikit.UIStoryboardSegue;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FlightInfoViewController extends UIViewController implements UIPickerViewDelegate,UIPickerViewDataSource,
        LocationServiceBrokerCallback {

    /**
     * Called from onPostExecute in getCityName, which runs on the main thread, and only with a
     * non-null result list.
     */
    public abstract class OnGeocoderFinishedListener{
        abstract public void onFinished(List<Address> results);
    }

    Tracker mTracker;
    @Outlet
    UILabel airportText;
    @Outlet
    UIView bottomView;
    @Outlet
    UIPickerView pickerView;
    @Outlet
    NSLayoutConstraint arrivalsTopConstraint;
    @Outlet NSLayoutConstraint DeparturesTopConstraint;
    @Outlet NSLayoutConstraint bottomViewConstraint;
    @Outlet
    UIButton arrivalsButton;
    @Outlet UIButton departuresButton;
    @Outlet
    UIButton intArrivalsButton;
    @Outlet UIButton intDeparturesButton;
    @Outlet NSLayoutConstraint intDeparturesTopConstraint;
    @Outlet
    NSLayoutConstraint intArrivalsTopConstraint;

    LocationServiceBroker broker;
    DriverApi driverApi;
    /**
     * Array of airport dictionaries, each with a "Name" and optional "Arrivals" and "Departures"
     * arrays of dictionaries that also carry a "Name". It stays null until handleApiSuccess stores
     * it, and the picker shows zero rows until then.
     */
    NSArray flightInfo;
    /**
     * Index into flightInfo, where -1 means nothing is chosen yet. It is set to 0 by
     * handleApiSuccess, and it is also set by selectRegion and by picker selection.
     */
    int selectedAirport = -1;
    /**
     * Exact "Name" taken from a tapped button's tag, for example "International Arrivals".
     * prepareForSegue uses its suffix to pick the list and its full text to find the entry.
     */
    String selectedDirection;
    AppEventLogger eventLogger;

    @Override
    public void viewDidLoad() {
        driverApi = DriverApiImpl.Companion.instance();
        Tracker t = AppDelegate.instance().getDefaultTracker();
        t.setScreenName("FlightInfo");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Both observers are registered before the background load starts, so a fast reply is not
        // missed; viewWillUnload removes them.
        NotificationCenter.Default().addObserver(this,selector("handleApiSuccess(_:)"), DriverApi.Companion.getFLIGHT_INFO_SUCCESS());
        NotificationCenter.Default().addObserver(this,selector("handleApiFailed(_:)"), DriverApi.Companion.getFLIGHT_INFO_FAILED());

        performSelectorInBackground(selector("loadFlightInfo"));
        // All four buttons stay hidden until loadButtons shows the ones the selected airport
        // offers.
        arrivalsButton.hidden(true); departuresButton.hidden(true);
        intArrivalsButton.hidden(true);
        intDeparturesButton.hidden(true);
        // Any failure to create or start the broker is only printed. The screen then works without
        // location, and broker may stay null, which viewWillUnload allows for.
        try {
            broker = new LocationServiceBroker(AndroidContext.activity(), this);
            broker.start(3000, true, false);
        } catch (Exception e){
            e.printStackTrace();
        }
        mTracker = AppDelegate.instance().getDefaultTracker();
        mTracker.setScreenName("Flight Information");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        this.eventLogger = new AppEventLogger();
    }

    @Override
    public void viewWillAppear(boolean animated) {
        this.title("Flight Information");
        AppEventLogger.logScreen(AndroidContext.activity(),"flight_information");
    }
    @Override
    public void viewWillDisappear(boolean animated) {
        title("Flight Info");
    }

    @Override
    public void viewWillUnload() {
        NotificationCenter.Default().removeObserver(this);
        // broker is already null here once a location update has arrived, because onLocationUpdate
        // clears it.
        if (broker != null) broker.stop();
    }

    void handleAirportPressed(NSObject param) {
        GlobalFunctions.print("handleAirportPressed");
        openPickerView();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("City").build());
    }

    private void openPickerView() {
        // A constant of 0 brings the bottom view into sight; closePickerView moves it back down
        // with -200.
        bottomViewConstraint.constant(0);
        // The picker is preselected to the current airport so it opens on the row already shown.
        if (this.selectedAirport  != -1) {
            GlobalFunctions.print("selectedAirport: " + selectedAirport);
            pickerView.selectRow_inComponent(this.selectedAirport,0);

        }

        // The constraint is changed first and then layoutIfNeeded runs inside the 0.2 second
        // animation block, so the move is animated instead of jumping.
        UIView.animate_withDuration_animations_completion(0.2, new Object(){
            public void handle() {
                bottomView.superView().layoutIfNeeded();
            }
        }, null);
    }

    /**
     * The picker only records the row; the buttons are rebuilt when Done is pressed, once an
     * airport is selected.
     */
    void handleDoneBtnPressed(NSObject param) {
        closePickerView();
        if (selectedAirport != -1) loadButtons();
    }

    /**
     * The sender is matched by identity against the four buttons. Each button's tag was set in
     * loadButtons to the full name from the data, so selectedDirection matches a list entry
     * exactly. If the sender is none of them, the previous direction is kept.
     */
    void handleFlightBtnPressed(NSObject param) {
        closePickerView();
        if (param == arrivalsButton) {
            selectedDirection = (String)arrivalsButton.getTag();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("Arrivals").build());
        } else if (param == intArrivalsButton) {
            selectedDirection = (String)intArrivalsButton.getTag();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("International Arrivals").build());
        } else if (param == departuresButton) {
            selectedDirection = (String)departuresButton.getTag();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("Departures").build());
        } else if (param == intDeparturesButton){
            selectedDirection = (String)intDeparturesButton.getTag();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("Departures").build());
        }
        performSegue_withIdentifier_sender("flightInfoToListSegue",null);
    }

    @Override
    protected void prepareForSegue(UIStoryboardSegue segue, NSObject param) {
        title("Flight Info");
        // This needs selectedAirport to be a valid index and selectedDirection to be non-null. Any
        // name ending in "Arrivals", such as "Domestic Arrivals", reads the Arrivals list; every
        // other name reads Departures.
        NSDictionary airportDic = (NSDictionary)flightInfo.objectAtIndex(selectedAirport);
        NSArray flightAirInfo = null;
        if(selectedDirection.endsWith("Arrivals"))
            flightAirInfo = (NSArray)airportDic.object_forKey("Arrivals");
        else
            flightAirInfo = (NSArray)airportDic.object_forKey("Departures");

        // This local hides the field. The loop stops on the entry whose Name equals
        // selectedDirection. If none matches, it is left on the last entry, or null when the list
        // is empty.
        NSDictionary flightInfo = null;
        for (int i = 0; i < flightAirInfo.count(); i++) {
            flightInfo = (NSDictionary)flightAirInfo.objectAtIndex(i);
            Object name = flightInfo.object_forKey("Name");
            if (name.equals(selectedDirection))
                break;
        }

        FlightListViewController vc = (FlightListViewController)segue.getDestinationViewController();
        vc.flightInfo = flightInfo;
        vc.title(flightInfo.object_forKey("Name").toString());
        // The chosen list's name is stored under "airport" for the flight-information event, and
        // those stored parameters are then sent with the event.
        this.eventLogger.setValue(flightInfo.object_forKey("Name").toString(), "airport", AppEventLogger.kEventFlightInformation);
        AppEventLogger.logEventWithName(AppEventLogger.kEventFlightInformation, this.eventLogger.logParameters(AppEventLogger.kEventFlightInformation));
    }

    private void closePickerView() {
        // Moves the bottom view 200 points off screen, reversing the 0 used by openPickerView.
        bottomViewConstraint.constant(-200);
        UIView.animate_withDuration_animations_completion(0.2, new Object(){
            public void handle() {
                bottomView.superView().layoutIfNeeded();
            }
        }, null);
    }

    /**
     * Runs on the background thread started in viewDidLoad; the outcome comes back only through
     * the two notifications.
     */
    void loadFlightInfo() {
        driverApi.loadFlightInfo();
    }

    /**
     * The picker is reloaded before selecting, so its rows match the new array. An empty array
     * leaves selectedAirport and the buttons unchanged.
     */
    void handleApiSuccess(Notification noti) {
        flightInfo = (NSArray)noti.object();
        pickerView.reloadAllComponents();
        if (flightInfo.count() > 0) {
            selectedAirport = 0;
            loadButtons();
        }
    }

    /**
     * Scans the airports in order and selects the first whose Name equals region. If the data has
     * not arrived yet, or no name matches, the selection is left as it is.
     */
    private void selectRegion(String region) {
        GlobalFunctions.print("Select region: " + region);
        if (flightInfo != null) {
            for (int i = 0; i < flightInfo.count(); i++) {
                NSDictionary dic = (NSDictionary) flightInfo.objectAtIndex(i);
                if (region.equals(dic.object_forKey("Name"))) {
                    selectedAirport = i;
                    GlobalFunctions.print("selectedAirport: " + selectedAirport);
                    loadButtons();
                    break;
                }
            }
        }
    }

    /**
     * Starting from all four hidden, each recognised name shows its button and sets that button's
     * top constraint to top. top starts at 54 and grows by 83 for each shown button, while
     * unrecognised names are skipped without advancing it. For example, "Domestic Arrivals", then
     * "International Arrivals", then "Departures" get tops of 54, 137 and 220.
     */
    private void loadButtons() {
        NSDictionary airportDic = (NSDictionary)flightInfo.objectAtIndex(selectedAirport);
        airportText.text((String)airportDic.object_forKey("Name"));
        arrivalsButton.hidden(true); departuresButton.hidden(true);
        intArrivalsButton.hidden(true); intDeparturesButton.hidden(true);
        int top = 54;
        if (airportDic.object_forKey("Arrivals") != null) {
            NSArray arrivals = (NSArray) airportDic.object_forKey("Arrivals");

            for (int i = 0; i< arrivals.count(); i++) {
                NSDictionary dic = (NSDictionary) arrivals.objectAtIndex(i);
                String str = (String) dic.object_forKey("Name");
                // "Arrivals" and "Domestic Arrivals" share arrivalsButton. If both appear, the
                // later one's title, tag and top win, but top still advances twice.
                if ("Arrivals".equals(str)) {
                    arrivalsButton.setTitle_forState(str, UIControlState.normal);
                    arrivalsButton.setTag(str);
                    arrivalsButton.hidden(false);
                    arrivalsTopConstraint.constant(top);
                } else if ("Domestic Arrivals".equals(str)) {
                    arrivalsButton.setTitle_forState(str, UIControlState.normal);
                    arrivalsButton.hidden(false);
                    arrivalsButton.setTag(str);
                    arrivalsTopConstraint.constant(top);
                } else if ("International Arrivals".equals(str)) {
                    // The button shows a shortened title, while the tag keeps the full name that
                    // prepareForSegue matches against.
                    intArrivalsButton.setTitle_forState("Int. Arrivals", UIControlState.normal);
                    intArrivalsButton.hidden(false);
                    intArrivalsButton.setTag(str);
                    intArrivalsTopConstraint.constant(top);
                } else
                    continue;
                top += 83;
            }
        }

        if (airportDic.object_forKey("Departures") != null) {
            NSArray departures = (NSArray) airportDic.object_forKey("Departures");
            for (int i = 0; i< departures.count();i++) {
                NSDictionary dic = (NSDictionary) departures.objectAtIndex(i);
                String str = (String) dic.object_forKey("Name");
                if ("Departures".equals(str)) {
                    departuresButton.setTitle_forState(str, UIControlState.normal);
                    departuresButton.setTag(str);
                    departuresButton.hidden(false);
                    DeparturesTopConstraint.constant(top);
                } else if ("Domestic Departures".equals(str)) {
                    departuresButton.hidden(false);
                    departuresButton.setTag(str);
                    departuresButton.setTitle_forState(str, UIControlState.normal);
                    DeparturesTopConstraint.constant(top);
                } else if ("International Departures".equals(str)) {
                    intDeparturesButton.setTitle_forState("Int. Departures", UIControlState.normal);
                    intDeparturesButton.setTag(str);
                    intDeparturesButton.hidden(false);
                    intDeparturesTopConstraint.constant(top);
                } else
                    continue;
                top += 83;
            }
        }

        // Layout runs once, after every constraint has been set.
        arrivalsButton.superView().layoutIfNeeded();
    }

    /**
     * This expects the error's userInfo to hold "title" and "message" strings, which become the
     * alert's title and text.
     */
    void handleApiFailed(Notification noti) {
        NSError error = (NSError)noti.object();
        NSDictionary dict = error.userInfo();
        String title = (String)dict.object_forKey("title");
        String message = (String)dict.object_forKey("message");
        UIAlertView alertView = new UIAlertView(title, message, null, "OK", null);
        alertView.show();
    }

    @Override
    public int numberOfComponentsInPickerView(UIPickerView pickerView) {
        return 1;
    }

    @Override
    public int numberOfRowsInComponent(UIPickerView pickerView, int component) {
        // Returning 0 while no data has loaded also means titleForRow is not asked for rows before
        // flightInfo exists.
        return flightInfo != null ? flightInfo.count() : 0;
    }

    @Override
    public String titleForRow(UIPickerView pickerView, int row, int component) {
        NSDictionary airport = (NSDictionary)flightInfo.objectAtIndex(row);
        return (String)airport.object_forKey("Name");
    }

    /**
     * Only records the row. The buttons are rebuilt later in handleDoneBtnPressed.
     */
    void didSelectRow(UIPickerView pickerView, int selectedAirport, int component) {
        this.selectedAirport = selectedAirport;
    }

    /**
     * Reverse-geocodes on a background thread, asking for at most one English-locale address. An
     * IOException leaves the result null, so the listener is never called.
     */
    public void getCityName(final Location location, final OnGeocoderFinishedListener listener) {
        new AsyncTask<Void, Integer, List<Address>>(){
            @Override
            protected List<Address> doInBackground(Void... arg0) {
                Geocoder coder = new Geocoder(AndroidContext.activity(),Locale.ENGLISH);
                List<Address> address = null;
                try {
                    address = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {

                }

                return address;
            }

            @Override
            protected void onPostExecute(List<Address> result) {
                if (result == null) return;
                if (listener != null)
                    listener.onFinished(result);
            }
        }.execute();

    }

    @Override
    public void onLocationUpdate(Location location) {
        // The broker is stopped after the first fix, so the region is chosen at most once for each
        // time the screen loads.
        broker.stop();
        broker = null;
        getCityName(location, new OnGeocoderFinishedListener() {
            @Override
            public void onFinished(List<Address> results) {

                // An address without a numeric postcode leaves the choice to the user.
                if (results.size() > 0 && results.get(0).getPostalCode() != null && results.get(0).getPostalCode().matches("\\d+")) {
                    // The threshold picks the region: "3121" gives 3121, which selects Melbourne,
                    // while "2000" selects Sydney.
                    int postcode = Integer.valueOf(results.get(0).getPostalCode());
                    if (postcode >= 3000)
                        selectRegion("Melbourne");
                    else
                        selectRegion("Sydney");
                }
            }
        });
    }

    /**
     * Location errors are ignored, so the airport stays at whatever the flight data or the picker
     * sets.
     */
    @Override
    public void onError(LocationServiceErrorType error, String errorMessage) {

    }
}
