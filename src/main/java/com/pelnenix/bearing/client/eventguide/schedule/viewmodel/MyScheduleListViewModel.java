/*
 * Builds the query criteria for the personal schedule list: the selected event, the list name
 * "my-schedule", the date chosen in the base view model, and only the logged-in user's items,
 * leaving out items whose invitation was declined.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFilter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;

/**
 * Schedule list limited to the logged-in user's items, skipping declined invitations.
 */
public class MyScheduleListViewModel extends BaseScheduleListViewModel
{
    @Override
    protected ScheduleCriteriaHelper getScheduleCriteriaHelper(
            String name, ScheduleFilter filter, String searchTerm)
    {
        ScheduleCriteriaHelper.Builder builder = new ScheduleCriteriaHelper.Builder();
        builder.selectedEvent(Event.getSelectedEvent());
        builder.listName("my-schedule");
        builder.dateValue(getSelectedDate());
        builder.ignoreState(ScheduleItemInvitee.State.DECLINED);
        // The ident is read on each call, so criteria built after a user switch follow the new
        // user.
        builder.onlyLoggedInUser(User.getInstance().getIdent());

        return builder.build();
    }
}
