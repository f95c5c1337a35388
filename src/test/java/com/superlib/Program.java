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

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the program as Android would under Robolectric: starts an activity, lets its main looper and background
 * work run, and follows each activity it starts to the one in front.
 */
public final class Program {

    private static final Map<String, Service> SERVICES = new HashMap<String, Service>();

    private Activity front;

    public Activity start(Intent intent) throws Exception {
        serveBoundServices();
        show(intent);
        return run(8000);
    }

    /** Runs the main looper for about this long, moving to each activity that the one in front starts. */
    public Activity run(long millis) throws ClassNotFoundException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && started.getComponent() != null && SERVICES.containsKey(started.getComponent().getClassName())) {
                SERVICES.get(started.getComponent().getClassName()).onStartCommand(started, 0, 1);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                show(next);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return front;
    }

    private void show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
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
            IBinder binder = service.onBind(byClass);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byClass, name, binder);
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                for (int i = 0; i < filter.countActions(); i++) {
                    Intent byAction = new Intent(filter.getAction(i)).setPackage(app.getPackageName());
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byAction, name, binder);
                }
            }
        }
    }

    public Activity front() {
        return front;
    }
}
