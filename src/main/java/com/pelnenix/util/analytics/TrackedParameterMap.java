package com.pelnenix.util.analytics;

import java.util.HashMap;

/** Values of a tracked action, by parameter. */
public class TrackedParameterMap extends HashMap<TrackedParameterType, String> {
}
