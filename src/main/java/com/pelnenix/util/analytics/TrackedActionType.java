/*
 * Kinds of user action recorded for analytics; only page views so far.
 */
package com.pelnenix.util.analytics;

public enum TrackedActionType {
    EVENT_PAGE_VIEWED
}
