/*
 * There are three notification states: on, off, or no opinion given.
 */
package com.tordaza.tordaza.Enumerations;

public enum UserNotificationPreference {
    ENABLE_NOTIFICATIONS,
    DISABLE_NOTIFICATIONS,
    NO_OPINION_ON_NOTIFICATIONS
}
