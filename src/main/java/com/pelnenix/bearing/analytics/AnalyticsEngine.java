package com.pelnenix.bearing.analytics;

import android.os.Bundle;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

/**
 * Records tracked actions. With no analytics service here, they are written to the log.
 */
public class AnalyticsEngine {

    public static void pageViewed(TrackedActionType action, TrackedParameterType viewType, String entity,
                                  Bundle arguments, TrackedParameterMap parameters) {
        CCLogger.warn("AnalyticsEngine", "pageViewed", action + " " + viewType + " " + entity
                + " " + parameters + " " + arguments);
    }
}
