/*
 * Shows a two-tab screen of bookings, with client bookings at index 0 and new bookings at index 1,
 * each tab a fragment over a list held in ChastelApiImpl. ClientView inflates the pager layout,
 * attaches the adapter and picks the opening tab from the pending booking status in
 * ChastelApiImpl. The fragments request data in onStart and react to success and failure
 * notifications from NotificationCenter. A successful fetch posts UpdateBookingCount, which makes
 * the controller recount both lists and rebuild the tab titles. The shared base fragment owns the
 * list view, pull-to-refresh, a one-second countdown timer and a progress indicator kept on screen
 * for a minimum time. viewWillUnload expects getItem to have created both fragments, since it
 * calls onDestroy on each.
 */
package com.belvidex.chastel;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.belvidex.R;
import com.google.android.material.tabs.TabLayout;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.uikit.UIActivityIndicatorView;
import com.obbebex.uikit.UIActivityIndicatorViewStyle;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIAlertView2;
import com.obbebex.uikit.UIAlertViewDelegate;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIKitConstants;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyClientsViewController extends UIViewController {

    /**
     * The latest fragments handed out by getItem; each call replaces the field, and viewWillUnload
     * reaches the fragments only through these.
     */
    MyClientsViewController.ClientBookings clientBookings;
    MyClientsViewController.NewBookings newBookings;

    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * Counts shown in the tab titles; zero until the first UpdateBookingCount notification
     * arrives, then recomputed from the cached lists.
     */
    int clientBookingCount = 0;
    int newBookingCount = 0;

    /**
     * Set after the first ClientView build; later builds on this controller skip the status check
     * and open the new bookings tab.
     */
    boolean myClientVisited = false;

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        title("My Clients");
        view().backgroundColor(UIColor.black());

        ClientView clientView = new ClientView();
        view().addSubView(clientView);
        // The negative offset puts the top edge above the view's top by the status bar height plus
        // 40; the other three edges are flush.
        clientView._bindToTop(view(), -UIScreen.mainScreen().statusBarHeight - 40.0);
        clientView._bindToLeft(view(), 0.0);
        clientView._bindToBottom(view(), 0.0);
        clientView._bindToRight(view(), 0.0);

        // The selector string names the observer's handleUpdateBookingCount method, so renaming
        // either one means changing the other; viewWillUnload removes this registration.
        NotificationCenter.Default().addObserver(observer, selector("handleUpdateBookingCount(_:)"), ChastelApi.UpdateBookingCount);
    }

    @Override
    public void viewWillUnload() {
        super.viewWillUnload();
        NotificationCenter.Default().removeObserver(observer);
        // Both fragment fields must be set by this point; their onDestroy removes their own
        // observers and cancels the countdown timer.
        clientBookings.onDestroy();
        newBookings.onDestroy();
    }

    /**
     * Receives UpdateBookingCount, which both fragments post after a successful fetch.
     */
    private NSObject observer = new NSObject() {
        public void handleUpdateBookingCount(Notification notification) {
            // The counts come from the cached arrays, not from the notification, which is posted
            // with a null object.
            clientBookingCount = ChastelApiImpl.instance().clientBookings().count();
            newBookingCount = ChastelApiImpl.instance().newBookings().count();

            // Calling setupWithViewPager again rebuilds the tabs from getPageTitle, so the new
            // counts appear; for example, with 3 client bookings the first tab reads Client
            // Bookings (3).
            tabLayout.setupWithViewPager(viewPager);
        }
    };

    /**
     * Supplies the two pages. The controller reference is set on each fragment before it is
     * returned, since their handlers use it for alerts and navigation.
     */
    class SectionPagerAdapter extends FragmentStatePagerAdapter {
        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 gives ClientBookings and any other position gives NewBookings; getCount
            // limits positions to 0 and 1.
            switch (position){
                case 0:
                    clientBookings = new MyClientsViewController.ClientBookings();
                    clientBookings.controller = MyClientsViewController.this;
                    return clientBookings;
                default:
                    newBookings = new MyClientsViewController.NewBookings();
                    newBookings.controller = MyClientsViewController.this;
                    return newBookings;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles read the count fields when the tabs are built, so they change only when
            // setupWithViewPager runs again.
            switch (position){
                case 0:
                    return "Client Bookings (" + clientBookingCount + ")";
                default:
                    return "New Bookings (" + newBookingCount + ")";
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    class ClientView extends UIView {

        @Override
        protected View initAndroidWidget() {
            LayoutInflater layoutInflater = AndroidContext.activity().getLayoutInflater();
            // Inflated with no parent, so the layout params are set here instead of coming from a
            // container.
            View view = layoutInflater.inflate(R.layout.my_clients_fragment, null);
            view.setLayoutParams(getDefaultLayoutParams());

            // handleUpdateBookingCount uses both of these fields, so it relies on this method
            // having run first.
            tabLayout = view.findViewById(R.id.tab_layout);
            viewPager = view.findViewById(R.id.pager);

            // The cast requires the hosting activity to be an AppCompatActivity; its support
            // FragmentManager holds the page fragments.
            AppCompatActivity mainActivity =  (AppCompatActivity) AndroidContext.activity();
            SectionPagerAdapter sectionPagerAdapter = new SectionPagerAdapter(mainActivity.getSupportFragmentManager());
            viewPager.setAdapter(sectionPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            // Only the first build consults the status. A missing preferred_status fails none of
            // the five comparisons, so it opens tab 0 like any other status. For example, ACCEPTED
            // opens tab 0, while OFFERED or no status at all opens tab 1.
            if (!myClientVisited) {
                if(ChastelApiImpl.instance().getBookingStatus() != null &&
                        !"OFFERED".equals(ChastelApiImpl.instance().getBookingStatus().object_forKey("preferred_status")) &&
                        !"REJECTED".equals(ChastelApiImpl.instance().getBookingStatus().object_forKey("preferred_status")) &&
                        !"RELEASED".equals(ChastelApiImpl.instance().getBookingStatus().object_forKey("preferred_status")) &&
                        !"MISSED".equals(ChastelApiImpl.instance().getBookingStatus().object_forKey("preferred_status")) &&
                        !"EXPIRED".equals(ChastelApiImpl.instance().getBookingStatus().object_forKey("preferred_status"))) {

                    // Show the client bookings for any other pending booking status
                      tabLayout.getTabAt(0).select();
                } else {
                    // Show the new bookings if there is no pending status or it is OFFERED, REJECTED, RELEASED, MISSED or EXPIRED
                    tabLayout.getTabAt(1).select();
                }
            }
            else {
                tabLayout.getTabAt(1).select();
            }
            myClientVisited = true;
            return view;
        }
    }

    /**
     * Tab for bookings offered to the user and for missed ones. OFFERED rows show reject and
     * accept buttons with an expiry countdown, and every other row uses the missed layout with a
     * delete button. Each action shows the progress indicator and calls ChastelApiImpl. It
     * finishes in the matching success or failure handler, which fetches the list again.
     */
    public static class NewBookings extends AbstractBookingFragment implements OnBookingItemClickListener{
        /**
         * null means no booking has been picked yet.
         */
        NSDictionary<String, Object> rejectBooking;
        /**
         * Row index of the last accept request; -1 until one is made.
         */
        int acceptBookingIndex = -1;
        /**
         * Row index of the last delete press; -1 until one is made.
         */
        int deleteBookingIndex = -1;
        /**
         * Runs when a button of the reject alert is tapped; any other button, including Cancel,
         * leaves the booking untouched.
         */
        private UIAlertViewDelegate rejectBtnDelegate = (alertView, buttonIndex) -> {

            Log.i("ZZZZZ", "alertView_clickedButtonAt: " + buttonIndex);

            // Button 0 is "Reject booking". The booking was stored when the reject button was
            // pressed, so a reload while this alert is open does not change which one is rejected.
            if (rejectBooking != null && buttonIndex == 0) {
                showProgressIndicator("Rejecting booking");
                ChastelApiImpl.instance().rejectBooking(rejectBooking);
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The base class sets the view fields first. The handlers registered next use them, so
            // registration comes after super.onCreateView.
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // Each selector string must match a public method name in the observer; onDestroy
            // removes all of these registrations in one call.
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleNewBookingsSuccess(_:)"), ChastelApi.GetNewBookingsSuccess);
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleNewBookingsFailed(_:)"), ChastelApi.GetNewBookingsFailed);
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleAcceptBookingsSuccess(_:)"), ChastelApi.AcceptBookingsSuccess);
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleAcceptBookingsFailed(_:)"), ChastelApi.AcceptBookingsFailed);
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleRemoveBookingsSuccess(_:)"), ChastelApi.RemoveBookingsSuccess);
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleRemoveBookingsFailed(_:)"), ChastelApi.RemoveBookingsFailed);
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleRejectBookingsSuccess(_:)"), ChastelApi.RejectBookingsSuccess);
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleRejectBookingsFailed(_:)"), ChastelApi.RejectBookingsFailed);
            return view;
        }

        private NSObject observer = new NSObject() {
            // Kept in the observer, so the status-driven jump below happens at most once per
            // fragment.
            boolean newBookingsVisited = false;
            public void handleNewBookingsSuccess(Notification notification) {
                // Stops the pull-to-refresh spinner and hides the first-load view; the failure
                // handler does the same.
                swipeRefreshLayout.setRefreshing(false);
                firstEmptyView.setVisibility(View.GONE);
                NSArray bookings = bookings();
                // Lets the controller refresh the tab counts from the list just stored.
                NotificationCenter.Default().post_name_object(ChastelApi.UpdateBookingCount, null);
                NSDictionary userInfo = notification.userInfo();
                Date date = null;
                try {
                    // A missing, non-string or unparsable server time is swallowed, and the code
                    // falls back to the device clock, giving diffTime 0.
                    date = TextUtils.dateFormatter.parse((String) userInfo.object_forKey("server_time_utc"));
                } catch (Exception e) {
                }
                if (date == null) {
                    date = new Date();
                }
                // Server minus device time in ms. For example, a server time of 1,000,005,000
                // against a device time of 1,000,000,000 gives 5000, which the countdowns add to
                // the device clock.
                diffTime = date.getTime() - (new Date()).getTime();
                updateListViewVisibility();

                // The pending status in ChastelApiImpl is shared with ClientBookings. Once either
                // fragment clears it with setBookingStatus(null), the other finds null and skips
                // this block.
                if (!newBookingsVisited && ChastelApiImpl.instance().getBookingStatus() != null) {
                    newBookingsVisited = true;
                    String bookingId = (String) ChastelApiImpl.instance().getBookingStatus().object_forKey("booking_id");
                    int bookingIndex = -1;
                    if (bookingId != null) {
                        // Show error alert if status is RELEASED or REJECTED
                        String preferredStatus = (String) ChastelApiImpl.instance().getBookingStatus().object_forKey("preferred_status");
                        // RELEASED and REJECTED only raise an alert and clear the status. EXPIRED,
                        // and a booking not found in this list, leave the status in place.
                        if ("RELEASED".equals(preferredStatus)) {
                            controller.handleServerErrors("RELEASED");
                            ChastelApiImpl.instance().setBookingStatus(null);
                        } else if ("EXPIRED".equals(preferredStatus)) {
                            // Nothing
                        } else if ("REJECTED".equals(preferredStatus)) {
                            controller.handleServerErrors("REJECTED");
                            ChastelApiImpl.instance().setBookingStatus(null);
                        } else {
                            for (int i = 0; i < bookings.count(); i++) {
                                NSDictionary booking = (NSDictionary) bookings.objectAtIndex(i);
                                // Ids are compared as text, so a numeric booking_id still matches
                                // a string id. Each booking must carry booking_id, since toString
                                // is called on it directly.
                                String itemId = booking.object_forKey("booking_id").toString();
                                if (itemId.equals(bookingId)) {
                                    bookingIndex = i;
                                    break;
                                }
                            }
                            if (bookingIndex != -1) {
                                // In this tab, a matched booking is only scrolled into view; no
                                // details screen opens.
                                bookingListView.getLayoutManager().scrollToPosition(bookingIndex);
                                ChastelApiImpl.instance().setBookingStatus(null);
                            }
                        }
                    }
                }
            }

            public void handleNewBookingsFailed(Notification notification) {
                swipeRefreshLayout.setRefreshing(false);
                firstEmptyView.setVisibility(View.GONE);

                // The object is the server error code or null; handleServerErrors chooses the
                // alert for each.
                String error = (String) notification.object();
                Log.i("ZZZZZ", "newBooking.error = " + error);
                controller.handleServerErrors(error);
            }

            public void handleAcceptBookingsSuccess(Notification notification) {
                // The runnable waits until the indicator has been shown for its minimum time, then
                // runs on the UI thread.
                dismissProgressIndicator(new Runnable() {
                    @Override
                    public void run() {
                        // The notification object is the accepted booking. It opens at once in the
                        // details screen with the current diffTime.
                        NSDictionary booking = (NSDictionary) notification.object();
                        updateListViewVisibility();
                        controller.displayBookingDetails(booking, diffTime);

                        // Both lists are fetched again so that both tabs and their counts reflect
                        // the acceptance.
                        ChastelApiImpl.instance().getNewBookings();
                        ChastelApiImpl.instance().getClientBookings();
                    }
                });
            }

            public void handleAcceptBookingsFailed(Notification notification) {
                dismissProgressIndicator(new Runnable() {
                    @Override
                    public void run() {
                        String error = (String) notification.object();
                        controller.handleServerErrors(error);
                        ChastelApiImpl.instance().getNewBookings();
                    }
                });
            }

            public void handleRemoveBookingsSuccess(Notification notification) {
                // With a null job, the refetch below starts straight away instead of after the
                // indicator closes.
                dismissProgressIndicator(null);
                ChastelApiImpl.instance().getNewBookings();
            }

            public void handleRemoveBookingsFailed(Notification notification) {
                dismissProgressIndicator(new Runnable() {
                    @Override
                    public void run() {
                        String error = (String) notification.object();
                        controller.handleServerErrors(error);
                        ChastelApiImpl.instance().getNewBookings();
                    }
                });
            }

            public void handleRejectBookingsSuccess(Notification notification) {
                dismissProgressIndicator(null);
                ChastelApiImpl.instance().getNewBookings();
            }

            public void handleRejectBookingsFailed(Notification notification) {
                dismissProgressIndicator(new Runnable() {
                    @Override
                    public void run() {
                        String error = (String) notification.object();
                        controller.handleServerErrors(error);
                        ChastelApiImpl.instance().getNewBookings();
                    }
                });
            }
        };

        @Override
        protected NSArray<NSDictionary<String, Object>> bookings() {
            // Read on each call instead of being cached, so the adapter sees the list
            // ChastelApiImpl currently holds.
            return ChastelApiImpl.instance().newBookings();
        }

        @Override
        protected void refreshItems() {
            // Called by pull-to-refresh; the spinner stops when a GetNewBookings notification
            // arrives.
            ChastelApiImpl.instance().getNewBookings();
        }

        @Override
        protected RecyclerView.Adapter adapter() {
            return new RecyclerView.Adapter<ViewHolder>() {
                @Override
                public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // The view type from getItemViewType picks the layout. The ViewHolder keeps
                    // the type so that binding knows which views exist.
                    if (viewType == VIEW_TYPE.ACTIVE.value) {
                        View view = LayoutInflater.from(AndroidContext.activity()).inflate(R.layout.new_booking_item, parent, false);
                        return new ViewHolder(view, NewBookings.this, viewType);
                    } else {
                        View view = LayoutInflater.from(AndroidContext.activity()).inflate(R.layout.missed_booking_item, parent, false);
                        return new ViewHolder(view, NewBookings.this, viewType);
                    }
                }

                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {
                    NSArray<NSDictionary<String, Object>> bookings = bookings();
                    // The list can shrink between layout and bind. An out-of-range position
                    // requests a fresh list and leaves the holder as it was.
                    if (position >= bookings.count()) {
                        ChastelApiImpl.instance().getNewBookings();
                        return;
                    }
                    NSDictionary<String, Object> item = bookings.objectAtIndex(position);
                    // Stored so the countdown timer can read this row's data from the holder.
                    holder.item = item;
                    // Each booking must carry booking_details with customer_name, plus
                    // pickup_suburb and dropoff_suburb for OFFERED rows; the time, image and fare
                    // may be absent.
                    NSDictionary bookingDetails = (NSDictionary) item.object_forKey("booking_details");
                    String bookingTime = (String) bookingDetails.object_forKey("requested_time_utc");
                    if (bookingTime != null) {
                        holder.timeText.setText(TextUtils.convertToLocalTimeForBooking(bookingTime));
                    } else {
                        holder.timeText.setText("NULL");
                    }
                    holder.clientText.setText(bookingDetails.object_forKey("customer_name").toString());
                    String customerImgUrl = (String) bookingDetails.object_forKey("customer_imageurl");
                    if (customerImgUrl != null) {
                        // Without an image URL, no load is started.
                        Picasso.get().load(customerImgUrl).into(holder.avatar);
                    }
                    if (bookingDetails.object_forKey("fare_eta") != null) {
                        holder.fareText.setText(bookingDetails.object_forKey("fare_eta").toString());
                    }
                    if (holder.viewType == VIEW_TYPE.ACTIVE.value) {
                        holder.titleText.setText(("Request from " + bookingDetails.object_forKey("customer_name")).toUpperCase());
                        holder.pickupText.setText(bookingDetails.object_forKey("pickup_suburb").toString());
                        holder.dropOffText.setText(bookingDetails.object_forKey("dropoff_suburb").toString());
                        // The listeners capture the bound position; the handlers re-check it
                        // against the current list before acting.
                        holder.rejectButton.setOnClickListener(view -> handleRejectBtnPressed(position));
                        holder.acceptButton.setOnClickListener(view -> handleAcceptBtnPressed(position));
                    } else {
                        holder.deleteButton.setOnClickListener(view -> handleDeleteBtnPressed(position));
                        // The message lookup goes from the item, to its booking_details, to a
                        // fixed text.
                        String infoText = (String) item.object_forKey("message");
                        if (infoText == null) {
                            infoText = (String) bookingDetails.object_forKey("message");
                        }
                        if (infoText == null) {
                            // Hard-coded here
                            infoText = "To ensure you don't miss future bookings make sure your push notifications are turned on and you respond within 10 minutes of being notified.";
                        }
                        holder.infoText.setText(infoText);
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    NSArray<NSDictionary<String, Object>> bookings = bookings();
                    if (position < bookings.count()) {
                        NSDictionary<String, Object> item = bookings.objectAtIndex(position);
                        // preferred_status is itself a dictionary that holds the status under the
                        // same key.
                        NSDictionary bookingStatus = (NSDictionary) item.object_forKey("preferred_status");
                        Object status = bookingStatus.object_forKey("preferred_status");
                        // Only OFFERED gets the active layout; any other status, and a position
                        // past the end, falls to MISSED.
                        if ("OFFERED".equals(status)) {
                            return VIEW_TYPE.ACTIVE.value;
                        }
                    }
                    return VIEW_TYPE.MISSED.value;
                }

                @Override
                public int getItemCount() {
                    return bookings().count();
                }
            };
        }

        @Override
        public void updateTimeLeftCounterAt(int index) {
            // Only rows with an attached view are updated; the timer calls this for positions
            // around the visible range.
            View itemView = bookingListView.getLayoutManager().findViewByPosition(index);
            if (itemView != null) {
                ViewHolder itemHolder = (ViewHolder) bookingListView.getChildViewHolder(itemView);
                NSDictionary<String, Object> item = itemHolder.item;
                if (item != null) {
                    NSDictionary statusDictionary = (NSDictionary) item.object_forKey("preferred_status");
                    Object status = statusDictionary.object_forKey("preferred_status");

                    if ("OFFERED".equals(status)) {
                        // expiry_time_utc must parse with TextUtils.dateFormatter; a
                        // ParseException leaves the row's previous text in place.
                        String expiryTimeStr = (String) item.object_forKey("expiry_time_utc");
                        try {
                            // Remaining ms until expiry, measured against the device clock shifted
                            // by diffTime to approximate server time.
                            long timeDiff = TextUtils.dateFormatter.parse(expiryTimeStr).getTime() - ((new Date()).getTime() + diffTime);
                            // Once the booking has expired, a reload is requested and the
                            // countdown shows zero instead of a negative value.
                            if (timeDiff < 0) {
                                // Request for reload
                                ChastelApiImpl.instance().getNewBookings();
                                timeDiff = 0;
                            }
                            // Splits the ms into parts; for example, 90,061,000 ms gives 1 day, 1
                            // hour, 1 minute and 1 second.
                            long days = timeDiff/(24 * 60 * 60 * 1000);
                            timeDiff = timeDiff % (24 * 60 * 60 * 1000);
                            long hours = timeDiff / (60 * 60 * 1000);
                            timeDiff = timeDiff % (60 * 60 * 1000);
                            long min = timeDiff / (60 * 1000);
                            timeDiff = timeDiff % (60 * 1000);
                            long sec = timeDiff / 1000;
                            // timeLeftText is null for layouts that have no time-left view.
                            if (itemHolder != null && itemHolder.timeLeftText != null) {
                                itemHolder.timeLeftText.setText(TextUtils.dateString(days, hours, min, sec));
                            }
                        } catch (ParseException e) {
                        }
                    }
                }
            }
        }

        void handleRejectBtnPressed(int index) {
            // An index past the current list stores null, and the delegate then does nothing.
            rejectBooking = index < bookings().count() ? bookings().objectAtIndex(index) : null;
            UIAlertView alert = new UIAlertView2("Are You Sure?", "This could be an opportunity to gain a loyal Client for life", rejectBtnDelegate, "Reject booking", "Cancel", null);
            alert.show();
        }

        void handleAcceptBtnPressed(int index) {
            NSArray<NSDictionary<String, Object>> bookings = bookings();
            // An index past the current list is ignored, with no indicator shown.
            if (index < bookings.count()) {
                NSDictionary<String, Object> booking = bookings.objectAtIndex(index);
                acceptBookingIndex = index;
                showProgressIndicator("Accepting booking");
                ChastelApiImpl.instance().acceptBooking(booking);
            }
        }

        void handleDeleteBtnPressed(int index) {
            // Recorded before the bounds check, so it holds the pressed index even when the press
            // is ignored.
            deleteBookingIndex = index;
            NSArray<NSDictionary<String, Object>> bookings = bookings();
            if (index < bookings.count()) {
                NSDictionary<String, Object> booking = bookings.objectAtIndex(index);
                acceptBookingIndex = index;
                showProgressIndicator("Deleting booking");
                // The result arrives through RemoveBookingsSuccess or RemoveBookingsFailed.
                ChastelApiImpl.instance().removeMissedBooking(booking);
            }
        }

        @Override
        public void onItemClick(View view, int position, ViewHolder viewHolder) {

        }

        @Override
        public void onDestroy() {
            // Removes all eight registrations made in onCreateView; the base class then cancels
            // the countdown timer.
            NotificationCenter.Default().removeObserver(observer);
            super.onDestroy();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Fetches on every start, so returning to the tab reloads the list. The result comes
            // back through GetNewBookingsSuccess or GetNewBookingsFailed.
            ChastelApiImpl.instance().getNewBookings();
        }
    }

    /**
     * Tab for bookings the user has accepted, plus other bookings shown with the cancelled layout
     * and a delete button. ACCEPTED rows count down to the requested time and open the details
     * screen when tapped. The first successful load may scroll to, or open, the booking named by
     * the pending status.
     */
    public static class ClientBookings extends AbstractBookingFragment implements OnBookingItemClickListener {
        /**
         * Set on the first successful load that finds a pending status, so the status handling
         * below runs at most once per fragment.
         */
        boolean clientBookingVisited = false;

        private NSObject observer = new NSObject() {
            public void handleClientBookingsSuccess(Notification notification) {
                swipeRefreshLayout.setRefreshing(false);
                firstEmptyView.setVisibility(View.GONE);
                NSArray<NSDictionary<String, Object>> bookings = bookings();
                NotificationCenter.Default().post_name_object(ChastelApi.UpdateBookingCount, null);
                NSDictionary userInfo = notification.userInfo();
                Date date = null;
                try {
                    date = TextUtils.dateFormatter.parse((String) userInfo.object_forKey("server_time_utc"));
                } catch (Exception e) {
                }
                if (date == null) {
                    date = new Date();
                }
                diffTime = date.getTime() - (new Date()).getTime();
                updateListViewVisibility();

                Log.i("ZZZZZ", "clientBookingVisited = " + clientBookingVisited);
                Log.i("ZZZZZ", "ChastelApiImpl.instance().getBookingStatus() = " + ChastelApiImpl.instance().getBookingStatus());

                String bookingId;
                // Unlike NewBookings, once this branch runs it clears the pending status in every
                // case, including EXPIRED, RELEASED, REJECTED and a booking not in this list.
                if (!clientBookingVisited && ChastelApiImpl.instance().getBookingStatus() != null) {
                    clientBookingVisited = true;
                    bookingId = (String) ChastelApiImpl.instance().getBookingStatus().object_forKey("booking_id");
                    int bookingIndex = -1;
                    if (bookingId != null) {

                        // Show error alert if status is RELEASED or REJECTED
                        String preferredStatus = (String) ChastelApiImpl.instance().getBookingStatus().object_forKey("preferred_status");
                        if ("RELEASED".equals(preferredStatus)) {
                            controller.handleServerErrors("RELEASED");
                        } else if ("EXPIRED".equals(preferredStatus)) {
                            // Nothing
                        } else if ("REJECTED".equals(preferredStatus)) {
                            controller.handleServerErrors("REJECTED");
                        } else {
                            Log.i("ZZZZZ", "bookingId ==== " + bookingId);
                            for (int i = 0; i < bookings.count(); i++) {
                                NSDictionary booking = bookings.objectAtIndex(i);
                                Log.i("ZZZZZ", "booking.object_forKey(ChastelApi.JSON_FIELDS.BOOKING_ID) ==== " + booking.object_forKey("booking_id"));

                                // Ids are compared as text; every booking must carry booking_id.
                                String itemId = booking.object_forKey("booking_id").toString();
                                if (itemId.equals(bookingId)) {
                                    bookingIndex = i;
                                    break;
                                }
                            }
                            if (bookingIndex != -1) {
                                NSDictionary booking = bookings.objectAtIndex(bookingIndex);
                                NSDictionary statusDictionary = (NSDictionary) booking.object_forKey("preferred_status");
                                Log.i("ZZZZZ", "preferred status = " + statusDictionary.object_forKey("preferred_status"));

                                // Show booking details directly if the booking is accepted
                                if ("ACCEPTED".equals(statusDictionary.object_forKey("preferred_status"))) {
                                    controller.displayBookingDetails(booking, diffTime);
                                    ChastelApiImpl.instance().setBookingStatus(null);
                                    return;
                                } else {
                                    // Any other status only scrolls the row into view. Each return
                                    // skips the clear at the end, which it has already done.
                                    bookingListView.getLayoutManager().scrollToPosition(bookingIndex);
                                    ChastelApiImpl.instance().setBookingStatus(null);
                                    return;
                                }
                            }
                        }
                    }
                    // Reached after the RELEASED or REJECTED alerts, after EXPIRED, on a null
                    // booking_id, or when the booking is not in the list.
                    ChastelApiImpl.instance().setBookingStatus(null);
                }
            }
            public void handleClientBookingsFailed(Notification notification) {
                swipeRefreshLayout.setRefreshing(false);
                firstEmptyView.setVisibility(View.GONE);

                String error = (String) notification.object();
                Log.i("ZZZZZ", "client.error = " + error);
                controller.handleServerErrors(error);
            }

            public void handleRemoveCancelledBookingsSuccess(Notification notification) {
                // The refetch waits for the indicator's minimum time, unlike the NewBookings
                // remove and reject success handlers.
                dismissProgressIndicator(new Runnable() {
                    @Override
                    public void run() {
                        ChastelApiImpl.instance().getClientBookings();
                    }
                });
            }

            public void handleRemoveCancelledBookingsFailed(Notification notification) {
                dismissProgressIndicator(new Runnable() {
                    @Override
                    public void run() {
                        String error = (String) notification.object();
                        controller.handleServerErrors(error);
                        ChastelApiImpl.instance().getClientBookings();
                    }
                });
            }
        };

        @Override
        protected NSArray<NSDictionary<String, Object>> bookings() {
            // Read on each call from ChastelApiImpl.
            return ChastelApiImpl.instance().clientBookings();
        }

        @Override
        protected void refreshItems() {
            ChastelApiImpl.instance().getClientBookings();
        }

        @Override
        protected RecyclerView.Adapter adapter() {
            return new RecyclerView.Adapter<ViewHolder>() {
                @Override
                public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    if (viewType == VIEW_TYPE.ACTIVE.value) {
                        View view = LayoutInflater.from(AndroidContext.activity()).inflate(R.layout.client_booking_item, parent, false);
                        return new ViewHolder(view, ClientBookings.this, viewType);
                    } else {
                        View view = LayoutInflater.from(AndroidContext.activity()).inflate(R.layout.cancelled_booking_item, parent, false);
                        return new ViewHolder(view, ClientBookings.this, viewType);
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    NSArray<NSDictionary<String, Object>> bookings = bookings();
                    if (position < bookings.count()) {
                        NSDictionary<String, Object> item = bookings.objectAtIndex(position);
                        NSDictionary bookingStatus = (NSDictionary) item.object_forKey("preferred_status");
                        Object status = bookingStatus.object_forKey("preferred_status");
                        // Only ACCEPTED gets the active layout; every other status, and a position
                        // past the end, uses CANCELLED.
                        if ("ACCEPTED".equals(status)) {
                            return VIEW_TYPE.ACTIVE.value;
                        }
                    }
                    return VIEW_TYPE.CANCELLED.value;
                }

                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {
                    NSArray<NSDictionary<String, Object>> bookings = bookings();
                    // An out-of-range position requests a fresh list and leaves the holder
                    // unbound.
                    if (position >= bookings.count()) {
                        ChastelApiImpl.instance().getClientBookings();
                        return;
                    }
                    NSDictionary<String, Object> item = bookings.objectAtIndex(position);
                    holder.item = item;
                    // Every row needs customer_name, requested_time_utc and dropoff_suburb.
                    // Accepted rows also need pickup_address and the others pickup_suburb, since
                    // toString is called on each.
                    NSDictionary booking = (NSDictionary) item.object_forKey("booking_details");
                    holder.clientText.setText(booking.object_forKey("customer_name").toString());
                    holder.timeText.setText(TextUtils.convertToLocalTimeForBooking(booking.object_forKey("requested_time_utc").toString()));
                    holder.dropOffText.setText(booking.object_forKey("dropoff_suburb").toString());

                    if (holder.viewType == VIEW_TYPE.ACTIVE.value) {
                        String customerImgUrl = (String) booking.object_forKey("customer_imageurl");
                        if (customerImgUrl != null) {
                            Picasso.get().load(customerImgUrl).into(holder.avatar);
                        }
                        holder.pickupText.setText(booking.object_forKey("pickup_address").toString());
                    } else {
                        holder.pickupText.setText(booking.object_forKey("pickup_suburb").toString());
                        // The delete listener captures the bound position; handleDeleteBtnPressed
                        // re-checks it against the current list.
                        holder.deleteButton.setOnClickListener(view -> handleDeleteBtnPressed(position));
                    }
                }

                @Override
                public int getItemCount() {
                    return bookings().count();
                }
            };
        }

        @Override
        public void updateTimeLeftCounterAt(int index) {
            View itemView = bookingListView.getLayoutManager().findViewByPosition(index);
            if (itemView != null) {
                ViewHolder itemHolder = (ViewHolder) bookingListView.getChildViewHolder(itemView);
                NSDictionary<String, Object> item = itemHolder.item;
                if (item != null) {
                    NSDictionary statusDictionary = (NSDictionary) item.object_forKey("preferred_status");
                    Object status = statusDictionary.object_forKey("preferred_status");

                    // Accepted rows count down to requested_time_utc instead of an expiry time,
                    // using the same diffTime-adjusted clock.
                    if ("ACCEPTED".equals(status)) {
                        NSDictionary booking = (NSDictionary) item.object_forKey("booking_details");
                        String bookingTime = (String) booking.object_forKey("requested_time_utc");
                        try {
                            long timeDiff = TextUtils.dateFormatter.parse(bookingTime).getTime() - ((new Date()).getTime() + diffTime);
                            // Once the requested time has passed, the client list is fetched again
                            // and the counter holds at zero.
                            if (timeDiff < 0) {
                                ChastelApiImpl.instance().getClientBookings();
                                timeDiff = 0;
                            }
                            long days = timeDiff/(24 * 60 * 60 * 1000);
                            timeDiff = timeDiff % (24 * 60 * 60 * 1000);

                            long hours = timeDiff / (60 * 60 * 1000);
                            timeDiff = timeDiff % (60 * 60 * 1000);

                            long min = timeDiff / (60 * 1000);
                            timeDiff = timeDiff % (60 * 1000);

                            long sec = timeDiff / 1000;

                            if (itemHolder != null && itemHolder.timeLeftText != null) {
                                itemHolder.timeLeftText.setText(TextUtils.dateString(days, hours, min, sec));
                            }

                        } catch (ParseException e) {
                        }
                    }
                }
            }
        }

        void handleDeleteBtnPressed(int index) {
            NSArray<NSDictionary<String, Object>> bookings = bookings();
            // An index past the current list is ignored; the result arrives through the
            // RemoveCancelledBookings notifications.
            if (index < bookings.count()) {
                NSDictionary<String, Object> booking = bookings.objectAtIndex(index);
                showProgressIndicator("Deleting booking");
                ChastelApiImpl.instance().removeCancelledBooking(booking);
            }
        }

        @Override
        public void onItemClick(View view, int position, ViewHolder viewHolder) {
            // Only accepted rows open the details screen; taps on cancelled rows are ignored.
            if (viewHolder.viewType == VIEW_TYPE.ACTIVE.value) {
                NSArray<NSDictionary<String, Object>> bookings = bookings();

                // The adapter position is re-checked against the current list before the booking
                // is read.
                if (position < bookings.count()) {
                    NSDictionary<String, Object> booking = bookings.objectAtIndex(position);
                    controller.displayBookingDetails(booking, diffTime);
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            ChastelApiImpl.instance().getClientBookings();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // Replaces the shared layout's empty-state text before any fetch result can arrive.
            noNewBookingTextView.setText("No Client bookings yet");
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleClientBookingsSuccess(_:)"), ChastelApi.GetClientBookingsSuccess);
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleClientBookingsFailed(_:)"), ChastelApi.GetClientBookingsFailed);
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleRemoveCancelledBookingsSuccess(_:)"), ChastelApi.RemoveCancelledBookingsSuccess);
            NotificationCenter.Default().addObserver(observer, NSObject.selector("handleRemoveCancelledBookingsFailed(_:)"), ChastelApi.RemoveCancelledBookingsFailed);

            return view;
        }

        @Override
        public void onDestroy() {
            NotificationCenter.Default().removeObserver(observer);
            super.onDestroy();
        }
    }

    /**
     * Shared base for both tabs. It builds the list layout, wires pull-to-refresh and runs a
     * one-second timer that updates the countdowns on visible rows. Subclasses supply the data
     * source, the refresh call, the adapter and the per-row countdown, and they set diffTime from
     * each successful fetch.
     */
    public abstract static class AbstractBookingFragment extends Fragment {

        MyClientsViewController controller;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Both tabs use this layout; ClientBookings changes only the empty-state text.
            View view = inflater.inflate(R.layout.new_bookings_layout, container, false);

            LinearLayout spinnerPlaceholder = view.findViewById(R.id.spinner_placeholder);
            // firstEmptyView stays visible until a subclass handler hides it on the first fetch
            // result.
            firstEmptyView = view.findViewById(R.id.first_empty_view);
            UIActivityIndicatorView spinner = new UIActivityIndicatorView();
            spinner.setStyle(UIActivityIndicatorViewStyle.gray);
            spinner.frame(UIKitConstants.CGRectMake(0.0, 0.0, 20.0, 20.0));
            spinnerPlaceholder.addView(spinner.widget);
            spinner.startAnimating();

            noNewBookingTextView = view.findViewById(R.id.no_new_booking_text);

            bookingListView = view.findViewById(R.id.bookings_list_view);

            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);

            // A single vertical column; updateTimeLeftCounter relies on this by reading only the
            // first entry of each position array.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
            bookingListView.setLayoutManager(staggeredGridLayoutManager);

            // adapter() builds a new adapter on each call, so each created view gets its own.
            bookingListView.setAdapter(adapter());

            // Started after bookingListView is assigned, because the timer's ticks read it.
            startTimer();

            return view;
        }

        /**
         * The values are the RecyclerView view types returned by getItemViewType; they must stay
         * distinct for onCreateViewHolder to tell the layouts apart.
         */
        enum VIEW_TYPE {
            ACTIVE(0), CANCELLED(1), MISSED(2);
            private int value;
            private VIEW_TYPE(int value) {
                this.value = value;
            }
        }

        RecyclerView bookingListView;
        SwipeRefreshLayout swipeRefreshLayout;

        RelativeLayout firstEmptyView;
        TextView noNewBookingTextView;

        /**
         * The indicator from the last showProgressIndicator call; dismissProgressIndicator does
         * nothing while this is null.
         */
        ProcessIndicator processingIndicator;

        /**
         * Read fresh on each call; several methods here call it more than once in a row.
         */
        protected abstract NSArray<NSDictionary<String, Object>> bookings();
        /**
         * Called from pull-to-refresh.
         */
        protected abstract void refreshItems();
        /**
         * Called once per onCreateView.
         */
        protected abstract RecyclerView.Adapter adapter();
        /**
         * Called on each timer tick for each in-range position around the visible rows.
         */
        public abstract void updateTimeLeftCounterAt(int index);
        /**
         * Device time in ms when the current indicator was shown.
         */
        long indicatorStartTime = 0;

        /**
         * Replaces any earlier indicator reference and restarts the minimum-display clock.
         */
        void showProgressIndicator(String title) {
            processingIndicator = new ProcessIndicator(title);
            processingIndicator.show();
            indicatorStartTime = (new Date()).getTime();
        }
        /**
         * Closes the indicator only after it has been up for PROCESSING_INDICATOR_TIMEOUT ms, then
         * runs postJob on the UI thread. If called sooner, it reschedules itself for the remaining
         * time. For example, with timeout T and 120 ms elapsed, it retries after T − 120 ms, when
         * the elapsed check passes.
         */
        void dismissProgressIndicator(Runnable postJob) {
            if (processingIndicator != null) {
                long currentTime = (new Date()).getTime();
                long timeDiff = currentTime - indicatorStartTime;
                if (timeDiff >= ClientDetailsViewController.PROCESSING_INDICATOR_TIMEOUT) {
                    processingIndicator.dismiss();
                    if (postJob != null) {
                        AndroidContext.activity().runOnUiThread(postJob);
                    }
                }
                else {
                    // Keep the indicator visible for at least 500 ms
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            dismissProgressIndicator(postJob);
                        }
                    }, ClientDetailsViewController.PROCESSING_INDICATOR_TIMEOUT - timeDiff);
                }
            }
        }

        protected void updateListViewVisibility() {
            // An empty list hides the list view with INVISIBLE, which keeps its space, and skips
            // the adapter refresh; a non-empty list is shown and fully rebound.
            if (bookings().count() == 0) {
                bookingListView.setVisibility(View.INVISIBLE);
            } else {
                bookingListView.setVisibility(View.VISIBLE);
                bookingListView.getAdapter().notifyDataSetChanged();
            }
        }

        /**
         * Tied to the thread that constructs the fragment, so tick work posted to it runs on that
         * thread instead of the Timer thread.
         */
        final Handler handler = new Handler();
        /**
         * Set by startTimer; cancelled and cleared in onDestroy.
         */
        Timer timer;
        TimerTask timerTask;
        /**
         * Server minus device clock in ms from the last successful fetch. It is added to the
         * device time in the countdowns and passed to the details screen.
         */
        long diffTime;

        @Override
        public void onDestroy() {
            // Cancelling stops further ticks from posting to the handler once the fragment is
            // destroyed.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            super.onDestroy();
        }

        /**
         * Pull-to-refresh only starts a fetch; the subclass notification handlers stop the
         * spinner.
         */
        private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        };

        void startTimer() {
            // Timer runs its tasks on its own background thread, and Android views may be changed
            // only on the UI thread, which is why each tick posts to the handler.
            timer = new Timer();

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTimeLeftCounter();
                        }
                    });
                }
            };
            // The first tick comes after one second, then one per second until onDestroy cancels
            // the timer.
            timer.schedule(timerTask, 1000, 1000);
        }

        public void updateTimeLeftCounter() {
            // The cast requires the StaggeredGridLayoutManager set in onCreateView.
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) bookingListView.getLayoutManager();
            int[] firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(null);

            // Starts one row before the first visible row; for example, first 3 and last 6 visit
            // rows 2 to 6. min and max keep the loop ordered, and the bounds check below drops
            // negative indexes and any beyond the list.
            int startPosition = firstVisiblePositions[0] - 1;
            int endPosition = layoutManager.findLastVisibleItemPositions(null)[0];
            int start = Math.min(startPosition, endPosition);
            int end = Math.max(startPosition, endPosition);
            for (int i=start; i<=end; i++) {
                // bookings().count() is read for each index, so rows beyond a list that has just
                // shrunk are skipped.
                if ((i >= 0) && (i < bookings().count())) {
                    updateTimeLeftCounterAt(i);
                }
            }
        }
    }

    /**
     * One holder class serves all four row layouts. findViewById leaves null any view a layout
     * lacks, so code that uses optional views checks them first.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set in onBindViewHolder and read by the countdown; null until the first bind.
         */
        NSDictionary<String, Object> item;
        /**
         * Fixed at creation from the adapter's view type, so a rebind keeps the same kind of
         * layout.
         */
        int viewType;

        TextView titleText;

        TextView clientText;
        TextView timeText;
        TextView pickupText;
        TextView dropOffText;
        TextView fareText;
        TextView timeLeftText;
        ImageView avatar;

        Button rejectButton;
        Button acceptButton;
        Button deleteButton;

        RelativeLayout mainContainer;

        RelativeLayout infoContainer;
        TextView infoText;
        Button infoButton;

        OnBookingItemClickListener clickListener;


        public ViewHolder(View viewItem, OnBookingItemClickListener ls, int type) {
            super(viewItem);
            viewType = type;

            titleText = viewItem.findViewById(R.id.title_text);

            clientText = viewItem.findViewById(R.id.client_text);
            timeText = viewItem.findViewById(R.id.time_text);
            pickupText = viewItem.findViewById(R.id.pickup_text);
            dropOffText = viewItem.findViewById(R.id.dropoff_text);
            fareText = viewItem.findViewById(R.id.fare_text);
            timeLeftText = viewItem.findViewById(R.id.timeleft_text);
            avatar = viewItem.findViewById(R.id.avatar);

            rejectButton = viewItem.findViewById(R.id.reject_button);
            acceptButton = viewItem.findViewById(R.id.accept_button);
            deleteButton = viewItem.findViewById(R.id.delete_button);

            mainContainer = viewItem.findViewById(R.id.container);

            infoContainer = viewItem.findViewById(R.id.info_container);
            infoText = viewItem.findViewById(R.id.info_text);
            infoButton = viewItem.findViewById(R.id.info_button);

            if (infoButton != null) {
                // Toggles between the main content and the info panel. The main panel is hidden
                // with INVISIBLE, which keeps the row's height, and the info panel with GONE.
                infoButton.setOnClickListener(view -> {
                    boolean visible = mainContainer.getVisibility() == View.VISIBLE;
                    if (visible) {
                        mainContainer.setVisibility(View.INVISIBLE);
                        infoContainer.setVisibility(View.VISIBLE);
                        infoButton.setText("Ⓧ");
                    } else {
                        mainContainer.setVisibility(View.VISIBLE);
                        infoContainer.setVisibility(View.GONE);
                        infoButton.setText("ⓘ");
                    }
                });
            }

            clickListener = ls;
            // The whole row passes taps to the fragment through onClick.
            viewItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's current adapter position; ClientBookings re-checks it against
            // its list.
            clickListener.onItemClick(view, getAdapterPosition(), this);
        }
    }

    /**
     * Implemented by both fragments; ViewHolder forwards row taps to it.
     */
    public interface OnBookingItemClickListener {
        void onItemClick(View view, int position, ViewHolder viewHolder);
    }

    /**
     * Also used by ClientDetailsViewController for a failed release. A null error means the request
     * itself failed, with no code from the server, so it gets the connection alert instead.
     */
    public static void handleServerErrors(String error) {
        // The exception is never thrown; printing it logs the call stack that led to this alert.
        Exception exception = new Exception("booking not found");
        exception.printStackTrace();
        Log.i("ZZZZZZ", "Server error: " + error);

        // These defaults are used for C100 and for any code not listed below; for example, EXPIRED
        // keeps this title but gets its own message.
        String title = "Booking not found";
        String message = "This booking was cancelled by the Client and deleted from your list earlier";
        // No code means the request failed; C100 keeps the default cancelled-by-client message.
        if (error == null) {
            title = "Unable to Connect";
            message = "Please check your internet connection and try again.";
        } else if (error.equals("C100")) {
            // Nothing to do
        } else if (error.equals("RELEASED")) {
            message = "This booking was released back to the network earlier";
        } else if (error.equals("EXPIRED")) {
            message = "This booking was expired and was deleted from your list earlier";
        } else if (error.equals("REJECTED")) {
            message = "This booking was rejected earlier";
        }

        // No delegate is passed, so no code here runs when OK is tapped.
        UIAlertView alert = new UIAlertView2(title, message, null, "OK", null);
        alert.show();
    }

    /**
     * Opens the details screen for a booking and passes along diffTime, the server-minus-device
     * offset. It requires this controller to sit in a navigation controller, since
     * navigationController is used directly.
     */
    void displayBookingDetails(NSDictionary<String, Object> booking, long diffTime) {
        ClientDetailsViewController controller = new ClientDetailsViewController();
        // An empty UIView is set before the booking fields are filled in.
        controller.view(new UIView());
        controller.booking = booking;
        controller.diffTime = diffTime;
        this.navigationController.pushViewController_animated(controller, true);
    }

}
