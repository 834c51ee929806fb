/*
 * Runs a recorded service intent to completion. The class comes from the intent's component,
 * Robolectric builds and creates the service, onHandleIntent is invoked by reflection, and idling
 * the main looper then delivers what it posted.
 */
package com.mivorio.dev137436.app254372;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric records started services without running them: this runs the next one, an
 * IntentService, on the test thread and delivers the broadcasts it sent.
 */
final class ServiceRunner {
    static void runNextStartedService() throws Exception {
        run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @SuppressWarnings("unchecked")
    static void run(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = Robolectric.buildService(type, intent).create().get();
        // getDeclaredMethod does not search superclasses, so the service class must declare
        // onHandleIntent itself.
        Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
