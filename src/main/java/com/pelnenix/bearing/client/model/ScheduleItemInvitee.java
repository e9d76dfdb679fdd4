package com.pelnenix.bearing.client.model;

public class ScheduleItemInvitee {

    /** An invitee's answer, stored as lower-case text. */
    public enum State {
        PENDING("pending"), ACCEPTED("accepted"), DECLINED("declined");

        private final String value;

        State(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        /** Null for null or unknown text. */
        public static State from(String value) {
            for (State state : values()) {
                if (state.value.equalsIgnoreCase(value)) {
                    return state;
                }
            }
            return null;
        }
    }
}
