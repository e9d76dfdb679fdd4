/*
 * Keys for the values attached to a tracked action, such as the view title.
 */
package com.pelnenix.util.analytics;

public enum TrackedParameterType {
    VIEW_TITLE,
    VIEW_TYPE_LIST,
    VIEW_TYPE_FILTERED_LIST
}
