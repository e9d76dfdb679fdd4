package com.pelnenix.bearing.client.model;

public class ScheduleItem {

    /** Stored in schedule_items.registration_status by name. */
    public enum RegistrationStatus { registered, pending_registration, pending_unregistration }
}
