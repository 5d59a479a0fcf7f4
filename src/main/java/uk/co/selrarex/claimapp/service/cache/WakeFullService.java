/*
 * IntentService that sends postponed claims while holding a partial wake lock, started by a daily
 * inexact alarm. A single static, reference-counted lock is shared by all starts: onStartCommand
 * acquires it before handing the intent to the IntentService queue, and onHandleIntent runs
 * PostponedClaims on the worker thread and releases it in a finally block. START_REDELIVER_INTENT
 * asks the system to deliver the intent again if the process is killed before handling ends.
 */
package uk.co.selrarex.claimapp.service.cache;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import uk.co.selrarex.claimapp.utils.PreferenceHelper;

public class WakeFullService extends IntentService {

    private static final String NAMESPACE = WakeFullService.class.getName() +".";
    private static final String EXTRA_NAME = NAMESPACE.concat("WAKE_LOCK");
    /**
     * volatile together with the synchronized getLock means the lock is created once and seen by
     * both the main and the worker thread.
     */
    private static volatile PowerManager.WakeLock lockStatic = null;

    private synchronized static PowerManager.WakeLock getLock(Context context) {

        if (lockStatic == null) {
            PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, EXTRA_NAME);
            // With reference counting each acquire needs one release: two queued starts raise the
            // count to 2, and the lock is held until both intents are handled.
            lockStatic.setReferenceCounted(true);
        }
        return(lockStatic);
    }

    public WakeFullService() {
        super(WakeFullService.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        PowerManager.WakeLock lock = getLock(getApplicationContext());

        // Every start, a redelivered one too, acquires once, matched by the release after its
        // intent is handled.
        lock.acquire();

        super.onStartCommand(intent, flags, startId);
        return (START_REDELIVER_INTENT);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            PostponedClaims postponedClaims = new PostponedClaims(getApplicationContext());
            postponedClaims.processPostponedClaims();

        } finally {

            PowerManager.WakeLock lock = getLock(getApplicationContext());

            // Releasing a reference-counted lock that is not held throws a RuntimeException, so
            // the release is skipped when the count is already zero.
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }

    public static void scheduleAlarms(Context context) {

        // Schedules only when PreferenceHelper.getLastAlarm returns 0.
        if (PreferenceHelper.getLastAlarm(context) == 0) {

            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, WakeFullService.class);
            // Request code 0 and flags 0 for the same intent give a matching PendingIntent, so
            // scheduling again replaces the earlier alarm instead of adding a second one.
            PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
            // The first run comes 60000 ms, one minute, after now on the elapsed-realtime clock,
            // which keeps counting during sleep; the WAKEUP type wakes the device, and later runs
            // come about once a day.
            mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000L, AlarmManager.INTERVAL_DAY, pi);
        }
    }
}
