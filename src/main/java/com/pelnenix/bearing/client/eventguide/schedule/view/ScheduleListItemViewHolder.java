/*
 * Binds one schedule row in a RecyclerView: an activity or appointment with times, track colour,
 * icon, status pill, a schedule toggle and an optional section header and time zone banner. The
 * adapter calls bindItem with shared date formats and the current user; bindItem fills the text
 * first, then builds the spoken description from those texts, then sets the pill, background and
 * toggle. The row and the toggle both report to onClick, which tells them apart by view type. A
 * tap on the toggle goes to the adapter's listener, and any other tap opens a detail screen. The
 * time zone adjust button sends a local broadcast rather than acting directly.
 */
package com.pelnenix.bearing.client.eventguide.schedule.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.myschedule.AppointmentDetailIntentBuilder;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.TimeZoneDisplay;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.util.RGBColor;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.Circle;
import com.pelnenix.view.PillView;
import com.pelnenix.view.ScheduleToggleButton;
import com.pelnenix.view.StyledTintableImageView;
import com.pelnenix.view.util.ImageSource;
import com.cvent.oss.android.uicomponents.MultiRingedSpinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ScheduleListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * DateFormat pattern for the start and end date labels, used only when an item's start and end
     * fall on different days.
     */
    private String multidayFormat;
    View viewItem;
    TextView name, endTime, startTime, startDate, endDate, track, timeZoneAdjustButton, timezoneHeader;
    private TextView location;
    private View headerContainer;
    private TextView headerTitle;
    View timezoneContainer;
    ImageView timezoneIcon;
    private Circle circle;
    StyledTintableImageView icon;
    /**
     * Set by bindItem and read later by onClick, so clicks act on whichever item was bound last to
     * this recycled row.
     */
    private ScheduleListItemViewModel viewModel;
    PillView scheduleItemPill;
    MultiRingedSpinner pendingReservation;
    ScheduleToggleButton scheduleToggle;
    private ScheduleListRecyclerAdapter.OnToggleListener scheduleToggleListener;

    public ScheduleListItemViewHolder(View itemView, String multidayFormat, ScheduleListRecyclerAdapter.OnToggleListener toggleListener) {
        super(itemView);

        this.viewItem = itemView;
        headerContainer = itemView.findViewById(R.id.list_header_container);
        headerTitle = itemView.findViewById(R.id.list_header_title);
        timezoneContainer = itemView.findViewById(R.id.schedule_list_timezone_container);
        timezoneIcon = itemView.findViewById(R.id.schedule_list_timezone_icon);
        timezoneHeader = itemView.findViewById(R.id.schedule_list_timezone_prompt);
        timeZoneAdjustButton = itemView.findViewById(R.id.schedule_list_timezone_adjust_button);
        name = itemView.findViewById(R.id.list_name);
        location = itemView.findViewById(R.id.list_location);
        track = itemView.findViewById(R.id.list_track);
        circle = itemView.findViewById(R.id.list_track_circle);
        startTime = itemView.findViewById(R.id.list_start_time);
        startDate = itemView.findViewById(R.id.list_start_date);
        endTime = itemView.findViewById(R.id.list_end_time);
        endDate = itemView.findViewById(R.id.list_end_date);

        icon = itemView.findViewById(R.id.list_item_async_image);
        scheduleToggle = itemView.findViewById(R.id.list_add_schedule);
        // The toggle and the whole row share this holder as listener; onClick uses instanceof to
        // tell the two apart.
        scheduleToggle.setOnClickListener(this);

        scheduleItemPill = itemView.findViewById(R.id.schedule_item_pill_view);
        pendingReservation = itemView.findViewById(R.id.pending_action_spinner);

        // Prevents this header from being too small if text is not big enough
        headerContainer.setMinimumHeight(itemView.getResources().getDimensionPixelSize(R.dimen.sectioned_list_header_height));

        itemView.setOnClickListener(this);

        this.multidayFormat = multidayFormat;
        this.scheduleToggleListener = toggleListener;
    }

    /**
     * parseFormat reads the view model's date strings and displayFormat renders the times.
     * isCapacityOn and user feed the capacity status that decides the pill and whether the toggle
     * shows.
     */
    public void bindItem(boolean allowToggle, ScheduleListItemViewModel viewModel, SimpleDateFormat parseFormat,
                         SimpleDateFormat displayFormat, boolean isCapacityOn, @NonNull User user) {
        this.viewModel = viewModel;
        name.setText(viewModel.name);
        location.setText(viewModel.location);
        track.setText(viewModel.track);

        String colorString = viewModel.trackColor;
        // An empty or null track colour gives colour 0, which has zero alpha, so a recycled row
        // never keeps the previous item's circle colour.
        if(!TextUtils.isEmpty(colorString)) {
            int color = RGBColor.colorFromString(colorString);
            circle.setColor(color);
        } else {
            //Making circle's color transparent.
            circle.setColor(0);
        }

        Calendar calStartDate = DateUtility.parseDate(viewModel.startDateTime, parseFormat);
        startTime.setText(DateUtility.formatDate(calStartDate, displayFormat));
        Calendar calEndDate = DateUtility.parseDate(viewModel.endDateTime, parseFormat);
        endTime.setText(DateUtility.formatDate(calEndDate, displayFormat));

        // When the item crosses midnight, the dates are shown next to the times. For example,
        // 23:00 on the 4th to 01:00 on the 5th shows both dates, while 09:00 to 10:00 on one day
        // shows times only.
        if (!DateUtility.isSameDay(calStartDate, calEndDate)) {
            //Different days
            startDate.setText(DateFormat.format(multidayFormat, calStartDate));

            endDate.setText(DateFormat.format(multidayFormat, calEndDate));

            // Only startDate's visibility is checked, but both labels are always changed together
            // here, so endDate is taken to match it.
            if (startDate.getVisibility() != View.VISIBLE) {
                startDate.setVisibility(View.VISIBLE);
                endDate.setVisibility(View.VISIBLE);
            }
        } else {
            //Same day
            if (startDate.getVisibility() != View.GONE) {
                startDate.setVisibility(View.GONE);
                endDate.setVisibility(View.GONE);
            }
        }

        final ImageSource.Builder builder = new ImageSource.Builder();
        builder.assetUrl(viewModel.assetUrl);
        // The icon name is passed on only when the schedule_icons feature is on. Visibility then
        // depends only on whether the built source has an asset URL.
        if (ApplicationSettings.isFeatureEnabled("schedule_icons")) {
            builder.iconName(viewModel.iconName);
        }
        final ImageSource imageSource = builder.build();
        if (imageSource.getAssetUrl() != null) {
            if (icon.getVisibility() != View.VISIBLE) {
                icon.setVisibility(View.VISIBLE);
            }
            icon.setTintColorRes(R.color.list_section_header_base);
            icon.setImageSource(imageSource);
            icon.loadImage();
        } else {
            if (icon.getVisibility() != View.GONE) {
                icon.setVisibility(View.GONE);
            }
        }

        Context context = ApplicationDelegate.getContext();
        String descriptionInviteesPortion = "";
        // Host status is true only for appointments where the user organises and has sent at least
        // one invite. The hint is worked out the same way as in setCellStateForAppointment, so the
        // spoken text matches the pill.
        int apptStatusHint = Appointment.getAppointmentStatusHint(viewModel.numOfNoneDeclinedSent,
                isAppointmentHost(viewModel), viewModel.isEditable, ScheduleItemInvitee.State.from(viewModel.myInvitationState));

        // 1 = host status hint
        if (apptStatusHint == 1) {
            descriptionInviteesPortion = context.getString(R.string.appointment_status_host);
        } else if (viewModel.myInvitationState != null){
            descriptionInviteesPortion = viewModel.myInvitationState + " invitation";
        } else {
            descriptionInviteesPortion = " ";
        }

        String totalDescription;
        // This must run after the date block above, because visibility of the date labels picks
        // the template. It also reads back the texts already set, so those must be filled first.
        if (startDate.getVisibility() == View.GONE) {
            totalDescription = context.getString(R.string.description_schedule_list_item_talkback_without_date,
                name.getText().toString(), startTime.getText().toString(), endTime.getText().toString(),
                track.getText().toString(), location.getText().toString(), descriptionInviteesPortion);
        } else {
            totalDescription = context.getString(R.string.description_schedule_list_item_talkback_with_date,
            name.getText().toString(), startDate.getText().toString(),
            startTime.getText().toString(), endDate.getText().toString(),
            endTime.getText().toString(), track.getText().toString(),
            location.getText().toString(), descriptionInviteesPortion);
        }

        if (!TextUtils.isEmpty(totalDescription)) {
            AccessibilityUtility.setContentDescription(viewItem, totalDescription);
        }
        // The pill must be set before the toggle. updatePillState also resets the row background
        // for every kind of item.
        updatePillState(viewModel, isCapacityOn, user);
        updateAccessoryImage(allowToggle, viewModel, isCapacityOn, user);
    }

    /**
     * The banner is shown only when a selected event exists and has a preferred time zone.
     * timeZoneId is compared with the device zone to decide whether the adjust button appears, and
     * identifier goes out with its broadcast.
     */
    public void setupTimezoneHeader(String timeZoneId, int identifier) {
        Event event = Event.getSelectedEvent();
        if (event != null) {
            String timeZoneName;
            TimeZone timeZone = TimeZoneDisplay.getPreferredTimeZone(event);
            if (timeZone != null) {

                // In event display mode the label names the event's zone. Otherwise a fixed
                // "local" label is used.
                if (TimeZoneDisplay.getTimeZoneDisplayType(event.getOid()) == TimeZoneDisplay.DisplayType.EVENT) {
                    // The daylight flag uses the current moment, not the item's time, so the long
                    // name reflects whether daylight saving is in effect now.
                    timeZoneName = timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.LONG);
                    timeZoneName = timezoneHeader.getResources().getString(R.string.schedule_time_zone_label_title, timeZoneName);
                } else {
                    timeZoneName = timezoneHeader.getResources().getString(R.string.schedule_time_zone_local_label_title);
                }

                // The adjust button is configured only when time zone display is enabled for the
                // event.
                if (TimeZoneDisplay.isTimeZoneDisplayEnabled(event)) {
                    //If user's & event's time zones are different
                    //then the adjust button should be visible and will have a click listener.
                    setupTimeZoneAdjustButton(isTimeZoneDifferent(timeZoneId), event.getOid(), identifier);
                }

                timezoneContainer.setVisibility(View.VISIBLE);
                timezoneHeader.setText(timeZoneName);
            }
        }
    }

    /**
     * IDs are compared as exact strings, so two IDs for the same offset, such as "US/Eastern" and
     * "America/New_York", still count as different. timeZoneId must not be null.
     */
    public boolean isTimeZoneDifferent(String timeZoneId) {
        //If user's time zone is different from this events time zone, we need to show the adjust button
        return !timeZoneId.equals(TimeZone.getDefault().getID());
    }

    /**
     * showAdjust is unboxed, so it must not be null. When it is false nothing here changes the
     * button.
     */
    public void setupTimeZoneAdjustButton(Boolean showAdjust, String eventOid, int identifier) {
        if (showAdjust) {
            timeZoneAdjustButton.setVisibility(View.VISIBLE);
            timeZoneAdjustButton.setText(R.string.schedule_time_zone_adjust);
            timeZoneAdjustButton.setOnClickListener(view -> {
                int viewId = view.getId();
                // The id check keeps the broadcast tied to the adjust button even if this lambda
                // were attached elsewhere.
                if (viewId == R.id.schedule_list_timezone_adjust_button) {
                    if (!TextUtils.isEmpty(eventOid)) {
                        Context context = view.getContext();
                        if (context != null) {
                            // The adjust action is published as a local broadcast with the event
                            // oid and the caller's identifier, so whatever receives it can open
                            // the time zone dialog for the right screen.
                            final Intent intent = new Intent("com.pelnenix.bearing.client.eventguide.scheduleTimeZoneDialog");
                            intent.putExtra("event_oid", eventOid);
                            intent.putExtra("context_identifier", identifier);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                }
            });
            // Copies the container's current constraints and switches the chain headed by the time
            // zone icon to spread-inside, so the chain's end views sit at the edges once the
            // button is visible. timezoneContainer must be a ConstraintLayout or the casts throw.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) timezoneContainer);
            constraintSet.setHorizontalChainStyle(timezoneIcon.getId(), ConstraintSet.CHAIN_SPREAD_INSIDE);
            constraintSet.applyTo((ConstraintLayout) timezoneContainer);
        }
    }
    public void checkTimezoneHeader() {
        //Hides the time zone container while the time zone header is visible.
        if (timezoneHeader.getVisibility() == View.VISIBLE) {
            timezoneContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Types 0 and 1 show the section header and type 2 hides it. Any other value leaves the header
     * as it was.
     */
    public void setupHeader(int headerType, String title) {
        switch (headerType) {
            case 0:
            case 1:
                headerContainer.setVisibility(View.VISIBLE);
                // An empty or null title hides only the title text, and the container keeps its
                // minimum height from the constructor.
                if(TextUtils.isEmpty(title)) {
                    headerTitle.setVisibility(View.GONE);
                } else {
                    headerTitle.setText(title);
                    headerTitle.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                headerContainer.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Gets the intent specific to whether the model represents an Activity or Appointment.
     * @param context
     * @param model
     * @return an intent that points to the activity detail page
     */
    private Intent getDetailIntent(Context context, ScheduleListItemViewModel model) {
        if (isAppointment(model)) {
            return new AppointmentDetailIntentBuilder(Event.getSelectedEvent(), model.scheduleItemOid, model.name, model.appointmentType).build(context);
        } else {
            final String uri = Uri.parse("nx://detail").buildUpon()
                    .appendQueryParameter("tableName", "activities")
                    .appendQueryParameter("oid", model.activityOid)
                    .toString();
            return new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, uri);
        }
    }

    /**
     * An item counts as an appointment only when it has no activity oid but does have a schedule
     * item oid. For example, activityOid "" with scheduleItemOid "a1" is an appointment, while
     * having both set makes it an activity.
     */
    private boolean isAppointment(@NonNull ScheduleListItemViewModel model) {
        String activityOid = model.activityOid;
        String scheduleItemOid = model.scheduleItemOid;
        return TextUtils.isEmpty(activityOid) && !TextUtils.isEmpty(scheduleItemOid);
    }

    private boolean isAppointmentHost(@NonNull ScheduleListItemViewModel model) {
        // Non-appointments are never hosts. An organiser who has sent no invites is not treated as
        // host either.
        if(!isAppointment(model)) return false;

        return model.isOrganizer && model.numOfInviteesSent > 0;
    }

    /** Each branch sets the row background, so a recycled row does not keep an earlier one. */
    private void updatePillState(@NonNull ScheduleListItemViewModel viewModel, boolean isCapacityOn, @NonNull User user) {

        PillView.PillState pillState;
        if (isAppointment(viewModel)) {
            pillState = setCellStateForAppointment(viewModel);
        } else if (viewModel.getCapacityStatus(isCapacityOn, user) != 0) {
            pillState = PillView.PillState.newInstanceWithSessionCapacity(viewModel.getCapacityStatus(isCapacityOn, user));
            itemView.setBackgroundResource(R.drawable.list_selector_schedule);
        } else {
            pillState = new PillView.PillState();
            itemView.setBackgroundResource(R.drawable.list_selector_schedule);
        }

        scheduleItemPill.setPillState(pillState);
    }

    private PillView.PillState setCellStateForAppointment(@NonNull ScheduleListItemViewModel viewModel) {
        ScheduleItemInvitee.State myInvitationState = ScheduleItemInvitee.State.from(viewModel.myInvitationState);
        int numOfNoneDeclinedSent = viewModel.numOfNoneDeclinedSent;
        boolean apptHost = isAppointmentHost(viewModel);
        boolean apptEditable = viewModel.isEditable;

        int backgroundRes;
        // The pending background is used only when the user is an invitee who cannot edit and has
        // not yet answered. Hosts and editors always get the normal background.
        if (!apptHost && !apptEditable && myInvitationState == ScheduleItemInvitee.State.PENDING) {
            backgroundRes = R.drawable.list_selector_schedule_pending;
        } else {
            backgroundRes = R.drawable.list_selector_schedule;
        }
        itemView.setBackgroundResource(backgroundRes);

        int apptStatusHint = Appointment.getAppointmentStatusHint(numOfNoneDeclinedSent, apptHost,
                apptEditable, myInvitationState);
        return newInstanceWithAppointmentStatusHint(apptStatusHint);
    }

    private void updateAccessoryImage(boolean allowToggle, @Nullable ScheduleListItemViewModel viewModel,
                                      boolean isCapacityOn, @NonNull User user) {
        // Both accessories are reset first, so a recycled row starts from the same state.
        // INVISIBLE keeps the layout space, so row text does not shift as the toggle comes and
        // goes.
        scheduleToggle.setVisibility(View.VISIBLE);
        pendingReservation.setVisibility(View.INVISIBLE);
        if(allowToggle && viewModel != null && !isAppointment(viewModel)) {
            // Disabling the toggle while a user action is in progress prevents a second toggle
            // before the first one finishes.
            scheduleToggle.setEnabled(!viewModel.isProcessingUserAction);

            int sessionStatusHint = viewModel.getCapacityStatus(isCapacityOn, user);
            // Capacity status hints 1 and 5 hide the toggle
            boolean hide = sessionStatusHint == 1
                    || sessionStatusHint == 5
                    || viewModel.isReservationPending;

            // While a reservation is pending the spinner takes the toggle's place. Hints 1 and 5
            // hide the toggle without showing the spinner.
            if (hide) {
                scheduleToggle.setVisibility(View.INVISIBLE);
            } else {
                scheduleToggle.setImageResource(R.drawable.selector_list_schedule_add);
                // setState shows whether the item is already on the user's schedule, and the click
                // handler later sends the opposite value.
                scheduleToggle.setState(viewModel.isScheduled);
            }
            if(viewModel.isReservationPending) {
                pendingReservation.setVisibility(View.VISIBLE);
            }
        } else {
            // Appointments, a null model, or rows where toggling is not allowed never show the
            // toggle.
            scheduleToggle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view instanceof ScheduleToggleButton) {
            // NO_POSITION means the row is being removed or rebound, so no position is reported
            // for it. The request carries the inverse of the current scheduled flag and whether
            // capacity is "limited".
            if(scheduleToggleListener != null && viewModel != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                scheduleToggleListener.onChange(getAdapterPosition(), viewModel.activityOid,
                    !viewModel.isScheduled, "limited".equals(viewModel.capacityType));
            }
            return;
        }

        final Context context = view.getContext();
        // Any click outside the toggle opens the detail screen for the bound item.
        context.startActivity(getDetailIntent(context, viewModel));
    }

    /**
     * Create a new instance of a {@link PillView.PillState} object instance based on the
     * status hint provided matching useful settings for creating PillView objects.
     *
     * @param statusHint a status hint indicating the status for the given appointment
     * (1 host, 2 all invitees declined, 3 pending, 4 accepted).
     * @return a new instance of PillState. Should not be null.
     */
    protected static PillView.PillState newInstanceWithAppointmentStatusHint(int statusHint) {
        // Hints not listed below, including 0, return a default PillState with nothing set. Case 1
        // is last, so it needs no break.
        PillView.PillState pillState = new PillView.PillState();

        switch (statusHint) {
            case 4: {
                pillState.textId(R.string.appointment_status_invitation_accepted);
                pillState.iconId(R.drawable.icon_accepted);
            }
            break;
            case 3:{
                pillState.textId(R.string.appointment_status_invitation_pending);
                pillState.backgroundId(R.drawable.bkg_pending_pill);
            }
            break;
            case 2:{
                pillState.textId(R.string.appointment_status_all_invitees_declined);
                pillState.iconId(R.drawable.icon_declined);
                pillState.textColorId(R.color.pill_alert_text_color);
            }
            break;
            case 1: {
                pillState.textId(R.string.appointment_status_host);
            }
        }

        return pillState;
    }


}
