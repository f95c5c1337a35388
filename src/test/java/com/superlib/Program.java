package com.superlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the program as Android would under Robolectric: starts an activity, lets its main looper and background
 * work run, and follows each activity it starts to the one in front.
 */
public final class Program {

    /**
     * Static, so services outlive a Program instance until the next start or stopServices.
     */
    private static final Map<String, Service> SERVICES = new HashMap<String, Service>();

    private Activity front;

    public Activity start(Intent intent) throws Exception {
        // Services are created anew on every start, so no service state carries over from the
        // previous start.
        serveBoundServices();
        show(intent);
        return run(8000);
    }

    /** Runs the main looper for about this long, moving to each activity that the one in front starts. */
    public Activity run(long millis) throws ClassNotFoundException {
        // Wall-clock time: each pass also sleeps 20 ms and advances the simulated clock by 100 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // 100 ms of the main looper in 1 ms steps: a view that posts itself again at once, as a gallery's
            // fling does, moves on with the clock instead of holding it
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            for (int ms = 0; ms < 100; ms++) {
                // At most 200 tasks per simulated millisecond.
                for (int n = 0; n < 200 && !looper.isIdle(); n++) {
                    looper.runOneTask();
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
            // One started service and one started activity are handled per pass; any more wait for
            // later passes.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && started.getComponent() != null && SERVICES.containsKey(started.getComponent().getClassName())) {
                // Services absent from the manifest map are ignored; the start id is always 1.
                SERVICES.get(started.getComponent().getClassName()).onStartCommand(started, 0, 1);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null && next.getAction() != null) {
                // resolve sets the class on this same intent, so the check below sees the resolved
                // component.
                resolve(next); // an activity started by its action
            }
            // An implicit intent that nothing resolves keeps a null component and is dropped.
            if (next != null && next.getComponent() != null) {
                show(next);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the run early.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return front;
    }

    /** Names in the intent the activity that the manifest's intent filters give it, if one takes it. */
    public static Intent resolve(Intent intent) {
        android.content.pm.ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no match, the intent is returned unchanged, still without a component.
        return resolved == null ? intent
                : intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
    }

    private void show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume. The previous front activity is neither finished nor
        // destroyed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        front = controller.get();
    }

    /**
     * Robolectric neither runs started services nor hands a bound service's connection its binder: create each
     * service of the manifest, give its own binder for intents naming its class or one of its actions, and
     * (in run) pass it the intents that start it.
     */
    @SuppressWarnings("unchecked")
    private static void serveBoundServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SERVICES.clear();
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services) {
            ComponentName name = new ComponentName(app, info.name);
            Intent byClass = new Intent().setComponent(name);
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), byClass)
                    .create().get();
            SERVICES.put(info.name, service);
            // One binder per service, taken with the class intent and reused for each action
            // intent.
            IBinder binder = service.onBind(byClass);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byClass, name, binder);
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                for (int i = 0; i < filter.countActions(); i++) {
                    // Action intents carry the package so they match the registered binding.
                    Intent byAction = new Intent(filter.getAction(i)).setPackage(app.getPackageName());
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byAction, name, binder);
                }
            }
        }
    }

    /** Destroys the services that the last start created, closing what they listen on (a test that runs its own needs their ports). */
    public static void stopServices() {
        // A service that throws on destroy does not stop the others from being destroyed.
        for (Service service : SERVICES.values()) {
            try {
                service.onDestroy();
            } catch (RuntimeException e) {
                // a service of an earlier test's application may fail to unregister; its sockets are closed first
            }
        }
        SERVICES.clear();
    }

    public Activity front() {
        return front;
    }
}
