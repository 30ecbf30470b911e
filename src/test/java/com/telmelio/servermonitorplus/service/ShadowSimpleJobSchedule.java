package com.telmelio.servermonitorplus.service;

import android.app.job.JobScheduler;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow of JobScheduler is abstract, so it cannot stand behind the app's
 * SimpleJobSchedule (a JobScheduler subclass that JobServiceFunction always builds). This plain
 * shadow lets that constructor run; the system scheduler keeps Robolectric's ShadowJobSchedulerImpl.
 */
@Implements(JobScheduler.class)
public class ShadowSimpleJobSchedule {
}
