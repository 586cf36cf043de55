/*
 * Sends analytics screen views and events through static methods, and builds per-event parameter
 * maps in instance state. Every static send is skipped when BuildConfig.ALLOW_INVALID_CERTIFICATE
 * is true, and only the Firebase provider case sends anything; the other provider value falls to
 * the default branch. An instance keeps a map from event name to parameter map. setValue,
 * setIntegerValue and trackAttemptCountForEvent fill that map, and logParameters copies it out for
 * logEventWithName. The two bucket helpers turn elapsed times into fixed label strings.
 */
package com.belvidex;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

public class AppEventLogger {

    /**
     * screenClass may be null, which is what the two-argument overload passes.
     */
    public static void logScreen(final Activity _activity, final String _screenName, final String _screenClass)
    {
        if( !BuildConfig.ALLOW_INVALID_CERTIFICATE )
        {
            //Track screen name in firebase here....
            MainApplication.getFirebaseAnalytics().setCurrentScreen(_activity, _screenName, _screenClass);
        }
    }

    public static void logScreen(final Activity _activity, final String _screenName)
    {
        logScreen(_activity, _screenName, null);
    }


    public enum LogProvider
    {
        logProviderFirebase,
        logProviderKochava
    }
    /**
     * Copies each map entry into a Bundle as a string. A null map sends the event with an empty
     * bundle.
     */
    public static void logEventWithName(final String _eventName, final HashMap<String, String> _params, LogProvider _provider)
    {
        if( !BuildConfig.ALLOW_INVALID_CERTIFICATE )
        {
            switch (_provider) {
                case logProviderFirebase:
                {
                    //Fire event to firebase here...
                    Bundle bundle = new Bundle();
                    if( _params != null ) {
                        for (String key : _params.keySet()) {
                            bundle.putString(key, _params.get(key));
                        }
                    }

                    MainApplication.getFirebaseAnalytics().logEvent(_eventName, bundle);
                    break;
                }

                default:
                    break;
            }


        }
    }


    public static void logEventWithName(final String _eventName, final HashMap<String, String> _params)
    {
           logEventWithName(_eventName, _params, LogProvider.logProviderFirebase);
    }

    /**
     * Sends once per provider in list order. An empty list sends nothing, and a duplicate entry
     * sends the event twice.
     */
    public static void logEventWithName(final String _eventName, final HashMap<String, String> _params, List<LogProvider> _aProviders)
    {
        for(LogProvider _provider : _aProviders)
            logEventWithName(_eventName,  _params, _provider);
    }

    //Parameters
    public static String kAttemptCount = "attempt_count";
    public static String kEventFlightInformation = "flight_info";
    public static String kEventFlightDetails = "flight_details";
    public static String vTrue = "1";
    public static String vFalse = "0";




    /**
     * Buckets by whole minutes and whole hours, both truncated. For example, 7,500,000 ms is 125
     * minutes and 2 hours, so it passes the 60 minute check and gets "2 hours (>60 mins)". 179
     * minutes also gives hours 2 and the same label. Negative input lands in the first bucket.
     */
    public static String beforeDispatchingTime(final long _milliseconds)
    {
        int minutes = (int)((_milliseconds/1000)/60);
        int hours = minutes/60;

        //Time info before dispatching
        String _value = "";

        if( minutes <= 5 )
            _value =  "5 minutes";
        else if( minutes <= 15 )
            _value =  "15 minutes (>5 mins)";
        else if( minutes <= 30 )
            _value = "30 minutes (>15 mins)";
        else if( minutes <= 60 )
            _value = "60 minutes (>30 mins)";
        else if( hours <= 2 )
            _value = "2 hours (>60 mins)";
        else if( hours <= 3 )
            _value = "3 hours (>2 hours)";
        else if( hours <= 6 )
            _value = "6 hours (>3 hours)";
        else if( hours <= 24 )
            _value = "24 hours (>6 hours)";
        else
            _value = ">24 hours";


        return _value;
    }


    /**
     * Input is in seconds, unlike the milliseconds above. It checks seconds up to 90, then
     * truncated minutes. For example, 200 seconds gives minutes 3 and "3 minutes (>90 secs)", and
     * 239 seconds also gives 3 and the same label.
     */
    public static String afterDispatchingTime(final long seconds)
    {
        int minutes = (int)((seconds)/60);

        //Time info after dispatching
        String _value = "";
        if( seconds <= 5 )
            _value =  "5 seconds";
        else if( seconds <= 10 )
            _value =  "10 seconds (>5 secs)";
        else if( seconds <= 15 )
            _value =  "15 seconds (>10 secs)";
        else if( seconds <= 20 )
            _value =  "20 seconds (>15 secs)";
        else if( seconds <= 30 )
            _value =  "30 seconds (>20 secs)";
        else if( seconds <= 60 )
            _value =  "60 seconds (>30 secs)";
        else if( seconds <= 90 )
            _value =  "90 seconds (>60 secs)";
        else if( minutes <= 3 )
            _value =  "3 minutes (>90 secs)";
        else if( minutes <= 5 )
            _value =  "5 minutes (>3 mins)";
        else if( minutes <= 10 )
            _value =  "10 minutes (>5 mins)";
        else if( minutes <= 15 )
            _value =  "15 minutes (>10 mins)";
        else if( minutes <= 30 )
            _value =  "30 minutes (>15 mins)";
        else
            _value =  ">30 minutes";

        return _value;
    }

    /**
     * Keyed by event name. Each value maps parameter names to string values and is created on the
     * first write for that event.
     */
    private HashMap<String, HashMap<String, String> > parameters = new HashMap<>();

    public void setValue(final String _value, final String _parameter, final String _eventName )
    {

        HashMap<String, String > _eventParams = parameters.get(_eventName);
        if( _eventParams == null)
        {
            _eventParams =  new HashMap<String, String>();
            parameters.put(_eventName, _eventParams);
        }
        _eventParams.put(_parameter, _value);
    }

    /**
     * Stores the integer as its decimal string, which trackAttemptCountForEvent can later parse.
     */
    public void setIntegerValue(final int _value, final String _parameter, final String _eventName )
    {

        HashMap<String, String > _eventParams = parameters.get(_eventName);
        if( _eventParams == null)
        {
            _eventParams =  new HashMap<String, String>();
            parameters.put(_eventName, _eventParams);
        }
        _eventParams.put(_parameter, "" + _value);
    }

    //Get params
    public String getValueForKey( final String _parameter,  final String _eventName )
    {
        HashMap<String, String > _eventParams = parameters.get(_eventName);
        if( _eventParams != null)
        {
            return _eventParams.get(_parameter);
        }
        return null;
    }

    public void removeParameter(final String _parameter,  final String _eventName)
    {
        HashMap<String, String > _eventParams = parameters.get(_eventName);
        if( _eventParams != null)
        {
            _eventParams.remove(_parameter);
        }
    }

    /**
     * Counts attempts as a decimal string under attempt_count, so an absent value becomes "1" and
     * "1" becomes "2". A non-numeric value stored there through setValue makes parseInt throw
     * NumberFormatException.
     */
    public void trackAttemptCountForEvent( final String _eventName )
    {
        HashMap<String, String > _eventParams = parameters.get(_eventName);
        if( _eventParams == null)
        {
            _eventParams =  new HashMap<String, String>();
            parameters.put(_eventName, _eventParams);
        }

        String _count = _eventParams.get(AppEventLogger.kAttemptCount);

        if( _count == null) {
            _eventParams.put(AppEventLogger.kAttemptCount, "1");
        }
        else
        {
            int count = Integer.parseInt(_count); //Convert to integer
            count = count + 1;
            _count = "" + count;
            _eventParams.put(AppEventLogger.kAttemptCount, _count);
        }
    }


    /**
     * Returns a shallow copy, so later writes to this logger do not change a map already handed
     * out. At least one value must have been set for the event first, because a missing entry
     * makes the clone call throw NullPointerException.
     */
    public HashMap<String, String> logParameters(final String _eventName)
    {
        return (HashMap<String, String> )parameters.get(_eventName).clone();
    }


}
