package com.telmelio.servermonitorplus.service;

import org.robolectric.annotation.Implements;

/**
 * Lets Robolectric build the app's own JobScheduler subclass: without a shadow of its own it would
 * get Robolectric's abstract ShadowJobScheduler, which cannot be instantiated. Adds no behaviour;
 * SimpleJobSchedule's own code runs.
 */
@Implements(value = SimpleJobSchedule.class, isInAndroidSdk = false)
public class ShadowSimpleJobSchedule {
}
