/*
 * Holds one attendee row, built from a cursor by column name or rebuilt from a parcel, and forms a
 * display name from its first and last names.
 */
package com.pelnenix.bearing.client.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/** An attendee of the event, a row of the attendees table. */
public class Attendee implements Parcelable {

    private final String oid;
    private final String firstName;
    private final String lastName;
    private final String company;

    public Attendee(String oid, String firstName, String lastName, String company) {
        this.oid = oid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
    }

    public static Attendee fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow makes a cursor lacking any of the four columns throw
        // IllegalArgumentException instead of yielding nulls.
        return new Attendee(cursor.getString(cursor.getColumnIndexOrThrow("oid")),
                cursor.getString(cursor.getColumnIndexOrThrow("first_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("last_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("company")));
    }

    public String getOid() {
        return oid;
    }

    /** "First Last", leaving out a missing part. */
    public String getFullName() {
        // Examples: both names set give "First Last"; an empty first name gives the last name
        // alone, or "" when it is null; an empty last name gives the first alone.
        if (TextUtils.isEmpty(firstName)) {
            return lastName == null ? "" : lastName;
        }
        return TextUtils.isEmpty(lastName) ? firstName : firstName + " " + lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel: oid, first, last, company.
        dest.writeString(oid);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(company);
    }

    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
        @Override
        public Attendee createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads fill the constructor in
            // write order.
            return new Attendee(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };
}
