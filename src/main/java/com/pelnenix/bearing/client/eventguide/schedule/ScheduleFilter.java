package com.pelnenix.bearing.client.eventguide.schedule;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The track names a schedule list is limited to, read from the "track" query parameters (which may
 * repeat) of a URL or a bare query string.
 */
public class ScheduleFilter {

    private final List<String> tracks = new ArrayList<>();

    public ScheduleFilter(String query) {
        if (query == null) {
            return;
        }
        int start = query.indexOf('?');
        int end = query.indexOf('#');
        String params = query.substring(start + 1, end > start ? end : query.length());
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "track".equals(Uri.decode(pair.substring(0, eq)))) {
                String track = Uri.decode(pair.substring(eq + 1).replace('+', ' '));
                if (!track.isEmpty()) {
                    tracks.add(track);
                }
            }
        }
    }

    public boolean hasFilter() {
        return !tracks.isEmpty();
    }

    /** Appends "track_name IN (?, …)" and adds the track names as its arguments. */
    public void buildFilterQuery(StringBuilder selection, List<String> selectionArgs) {
        selection.append("track_name IN (");
        for (int i = 0; i < tracks.size(); i++) {
            selection.append(i == 0 ? "?" : ", ?");
        }
        selection.append(")");
        selectionArgs.addAll(tracks);
    }
}
