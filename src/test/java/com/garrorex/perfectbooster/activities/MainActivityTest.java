/*
 * Drives MainActivity from end to end: each test starts it from the launcher intent and feeds it
 * memory, storage, package and process figures through Robolectric shadows. It then taps views and
 * checks texts, started intents, permission requests and toasts. The main looper is paused, so
 * idle advances its clock to run posted and delayed work, while until polls for results that
 * background threads post. AsyncTasks are held in backgroundTasks and run only on demand, which
 * lets a test see a scan half done or stop it before its last step.
 */
package com.garrorex.perfectbooster.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrorex.perfectbooster.R;
import com.garrorex.perfectbooster.activities.controllers.MemoryStatusController;
import com.garrorex.perfectbooster.activities.controllers.ProcessController;
import com.lorratra.Ads;
import com.lorratra.settings.AdSettings;
import com.lorratra.settings.SettingsFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's jobs, each through MainActivity started from its launcher intent, with the machine's
 * figures given through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * User apps installed by the scan tests; each is either killed and logged or left alone.
     */
    private static final String Alpha = "com.example.alpha";
    private static final String Beta = "com.example.beta";

    private Application application;
    private ActivityManager activityManager;
    // The AsyncTasks of FinishRecentlyProcess wait here until a test runs them.
    private final List<Runnable> backgroundTasks = new ArrayList<>();
    /**
     * The latest start's controller, so a test can destroy the activity it started last. Earlier
     * activities are never destroyed.
     */
    private ActivityController<MainActivity> started;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4e9 total and 1e9 available give the lobby's "953.7 MB/3.7 GB" and 25% free.
        info.totalMem = 4_000_000_000L;
        info.availMem = 1_000_000_000L;
        shadowOf(activityManager).setMemoryInfo(info);
        // Every AsyncTask the app executes is handed to backgroundTasks instead of a thread pool.
        // Running a queued Runnable does its background work on the test thread and posts the
        // result to the main looper, hence the idle after each run.
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks::add);
        resetAds();
    }

    /** Ads is a process-wide singleton that loads its settings once: each start gets a new one. */
    static void resetAds() throws Exception {
        // Depends on Ads keeping its singleton in a private static field named _instance. If that
        // field is renamed, every test here fails in setUp with NoSuchFieldException.
        Field instance = Ads.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // The first null is the receiver, which is ignored for a static field.
        instance.set(null, null);
    }

    private MainActivity start() {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible.
        started = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // One second of looper time lets the first screen's posted work, such as the privacy
        // dialog, run.
        idle(1000);
        return started.get();
    }

    /**
     * Assumes the privacy dialog is showing; once it has been agreed, a later start in the same
     * test shows none.
     */
    private MainActivity startAndAgree() {
        MainActivity activity = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads publish on the main looper until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up silently after 500 rounds, about five seconds, and the caller's next assertion
        // then reports the failure. The sleep gives other threads time, and idle runs what they
        // posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Throws if the id is absent or not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Flags of 0 make a user app, and FLAG_SYSTEM makes a system app, which the scan must skip.
     */
    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    @Test
    public void firstStartShowsPrivacyDialogOverLobbyUntilAgreed() {
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The Scan button is already on screen behind the dialog.
        assertEquals("Scan", text(activity.getWindow().getDecorView(), R.id.buttonScan));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());

        // Clears the recorded dialogs, since getLatestAlertDialog would otherwise still return the
        // first one and the null check could not pass.
        ShadowAlertDialog.reset();
        start();
        // Agreement outlives the activity, so the second start shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void privacyPolicyButtonOpensBrowserAndDialogComesBack() {
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button opens the policy and then shows a new dialog, so the user still has
        // to agree.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), browser.getDataString());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void upToDateAppRequestsStoragePermissionsAndToastsDenial() {
        MainActivity activity = startAndAgree();
        // Nothing is asked right after agreeing; the request comes only after the delay below.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        idle(3000);

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 100 is PermissionsHelper.RequestCode. Both permissions are asked for because the shadow
        // grants neither.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // A single denial among the results is enough for one toast.
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not allowed to read or write"));
    }

    @Test
    public void newerRemoteVersionOpensStorePageInsteadOfPermissions() {
        // Saved before start so the app reads a remote version of 5 when it starts.
        AdSettings settings = SettingsFile.load(application);
        settings.remoteVersion = 5;
        SettingsFile.save(application, settings);

        MainActivity activity = startAndAgree();
        idle(3000);

        // The store page for the app's own package opens in place of the permission request.
        assertEquals("market://details?id=com.garrorex.perfectbooster",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void memoryPanelShowsFiguresAndKeepsTheTappedView() {
        MainActivity activity = start();
        View screen = activity.getWindow().getDecorView();
        assertEquals("RAM free", text(screen, R.id.textViewMemoryHeader));
        // Free is 1e9 bytes, and 1e9/1024/1024 is about 953.7 MB. Total is 4e9/1024³, about 3.7
        // GB, and 1e9/4e9 is 25%.
        assertEquals("953.7 MB/3.7 GB", text(screen, R.id.textViewMemory));
        assertEquals("25%", text(screen, R.id.textViewMemoryPercent));

        // A tap toggles to used memory: 3e9 bytes is about 2.8 GB, which is 75% of the total.
        activity.findViewById(R.id.memoryContainer).performClick();
        assertEquals("RAM used", text(screen, R.id.textViewMemoryHeader));
        assertEquals("2.8 GB/3.7 GB", text(screen, R.id.textViewMemory));
        assertEquals("75%", text(screen, R.id.textViewMemoryPercent));

        // The chosen view outlives the activity.
        MainActivity again = start();
        View restarted = again.getWindow().getDecorView();
        assertEquals("RAM used", text(restarted, R.id.textViewMemoryHeader));
        assertEquals("2.8 GB/3.7 GB", text(restarted, R.id.textViewMemory));

        // A destroyed activity's controller stops reading the memory.
        MemoryStatusController memory = again.getInjector().resolve(MemoryStatusController.class);
        started.destroy();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4_000_000_000L;
        info.availMem = 3_000_000_000L;
        shadowOf(activityManager).setMemoryInfo(info);
        // Three seconds of looper time for any pending reading. The value stays at setUp's 1e9,
        // not the new 3e9.
        idle(3000);
        assertEquals(1_000_000_000L, memory.getAvailableMemory());
    }

    @Test
    public void storagePanelSwitchesOnlyToMountedExternalStorage() throws Exception {
        // ShadowStatFs reports 4096-byte blocks. 250,000 available blocks are 1,024,000,000 bytes,
        // about 976.6 MB, out of 4,096,000,000, about 3.8 GB, which is 25% free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 250_000, 250_000);
        // Removed external storage makes StorageHelper.externalMemoryAvailable false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        final View internal = start().getWindow().getDecorView();
        // The storage figures arrive asynchronously, so this waits for them instead of idling for
        // a fixed time.
        until(() -> "25%".equals(text(internal, R.id.textViewStorageUsagePercent)));
        assertEquals("Internal storage free", text(internal, R.id.textViewStorageHeader));
        assertEquals("976.6 MB/3.8 GB", text(internal, R.id.textViewStorageUsage));
        internal.findViewById(R.id.storageContainer).performClick();
        // Gives any background read time to post, so the unchanged 25% shows that the tap did not
        // switch views.
        Thread.sleep(100);
        idle(100);
        assertEquals("25%", text(internal, R.id.textViewStorageUsagePercent));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2,000,000 blocks are about 7.6 GB and 1,500,000 available blocks about 5.7 GB, which is
        // 75% free. The percent alone tells which storage is shown.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_500_000, 1_500_000);
        final View mounted = start().getWindow().getDecorView();
        until(() -> "25%".equals(text(mounted, R.id.textViewStorageUsagePercent)));
        mounted.findViewById(R.id.storageContainer).performClick();
        until(() -> "75%".equals(text(mounted, R.id.textViewStorageUsagePercent)));
        assertEquals("External storage free", text(mounted, R.id.textViewStorageHeader));
        assertEquals("5.7 GB/7.6 GB", text(mounted, R.id.textViewStorageUsage));

        // The external choice outlives the activity.
        final View restarted = start().getWindow().getDecorView();
        until(() -> "75%".equals(text(restarted, R.id.textViewStorageUsagePercent)));
        assertEquals("External storage free", text(restarted, R.id.textViewStorageHeader));
    }

    @Test
    public void scanKillsOtherNonSystemAppsAndLogsOneRowEach() {
        install(Alpha, 0);
        install(Beta, 0);
        // A system app that must appear neither among the kills nor in the log.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // Only Alpha and the app itself are running; Beta is installed but has no process.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                process(Alpha), process(application.getPackageName())));
        MainActivity activity = start();
        View screen = activity.getWindow().getDecorView();
        ProcessController controller = activity.getInjector().resolve(ProcessController.class);
        activity.findViewById(R.id.buttonScan).performClick();
        assertTrue(controller.isActive());
        assertEquals(0, controller.getPercent(), 0);
        List<?> log = controller.getLogMessagesList();
        // A second run while one is active does not start over: the log list stays the same
        // object.
        controller.run();
        assertSame(log, controller.getLogMessagesList());

        // MemoryProcess is done; FinishRecentlyProcess still works: the average of 1 and 0.
        idle(1000);
        assertEquals("50.0", text(screen, R.id.text_percent_number));
        // Exactly one AsyncTask is queued, that of FinishRecentlyProcess.
        assertEquals(1, backgroundTasks.size());

        backgroundTasks.remove(0).run();
        idle(100);
        assertFalse(controller.isActive());
        assertEquals("100", text(screen, R.id.text_percent_number));
        // The shadow keeps only the last package passed to killBackgroundProcesses. The app's own
        // running process is not that package.
        assertEquals(Alpha, shadowOf(activityManager).getBackgroundPackage());
        ViewGroup rows = activity.findViewById(R.id.memory_process_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(text(rows.getChildAt(i), R.id.fileName));
        // Sorted because row order is not asserted. Both user apps are logged, whether or not they
        // were running, and neither the system app nor the app itself is.
        Collections.sort(names);
        assertEquals(Arrays.asList(Alpha, Beta), names);

        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View scan = activity.findViewById(R.id.buttonScan);
        // On completion the popup shows and the Scan button is moved 400 down.
        assertEquals(400f, scan.getTranslationY(), 0);
        // A touch on the popup's content dismisses it, and within 1.5 seconds the button is back
        // in place.
        popup.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(1500);
        assertEquals(0f, scan.getTranslationY(), 0);
        assertFalse(popup.isShowing());
        // Completion dropped the memory shown.
        assertTrue(activity.getInjector().resolve(MemoryStatusController.class).getAvailableMemory() < 1_000_000_000L);

        // A popup still showing goes with the activity.
        scan.performClick();
        idle(1000);
        backgroundTasks.remove(0).run();
        idle(100);
        // The same PopupWindow object shows again after the second scan.
        assertTrue(popup.isShowing());
        started.destroy();
        assertFalse(popup.isShowing());
    }

    @Test
    public void tapDuringScanStopsItsProcesses() {
        install(Alpha, 0);
        install(Beta, 0);
        MainActivity activity = start();
        ProcessController controller = activity.getInjector().resolve(ProcessController.class);
        View scan = activity.findViewById(R.id.buttonScan);
        // Stopped before the processes begin: nothing is killed.
        scan.performClick();
        // The second tap stops the scan before its processes begin.
        scan.performClick();
        idle(1000);
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        // No kill happened and no AsyncTask was queued.
        assertTrue(backgroundTasks.isEmpty());

        scan.performClick();
        // About half a second after a tap, the first kill has happened.
        idle(520);
        String killed = shadowOf(activityManager).getBackgroundPackage();
        assertNotNull(killed);
        // The lobby built again during the scan shows it running.
        activity.findViewById(R.id.buttonHeader).performClick();
        idle(500);
        activity.onBackPressed();
        idle(500);
        // circle_icon is invisible while a scan is active.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.circle_icon).getVisibility());
        scan = activity.findViewById(R.id.buttonScan);
        // The still-running process becomes the app that was not yet killed, so any later kill
        // would change the background package.
        shadowOf(activityManager).setProcesses(Collections.singletonList(process(Alpha.equals(killed) ? Beta : Alpha)));

        // A tap now stops the scan at once, so running its queued task afterwards neither kills
        // the other app nor logs anything.
        scan.performClick();
        assertFalse(controller.isActive());
        backgroundTasks.remove(0).run();
        idle(1000);
        assertEquals(killed, shadowOf(activityManager).getBackgroundPackage());
        assertTrue(controller.getLogMessagesList().isEmpty());
    }

    @Test
    public void settingsOpensFromHeaderAndBackKeyOrButtonReturnsToLobby() {
        MainActivity activity = start();
        View screen = activity.getWindow().getDecorView();
        activity.findViewById(R.id.buttonHeader).performClick();
        idle(500);
        assertEquals("Settings", text(screen, R.id.textViewTitle));
        // Built from R.string.version and the build's version name.
        assertEquals("Version 1.4", text(screen, R.id.textViewVersion));
        activity.findViewById(R.id.buttonPrivacyPolicy).performClick();
        assertEquals(activity.getString(R.string.privacy_policy_url),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The back key returns to the Lobby, just as the header's Back button does below.
        activity.onBackPressed();
        idle(500);
        assertEquals("Perfect Booster", text(screen, R.id.textViewTitle));
        assertNotNull(activity.findViewById(R.id.buttonScan));

        activity.findViewById(R.id.buttonHeader).performClick();
        idle(500);
        activity.findViewById(R.id.buttonHeader).performClick();
        idle(500);
        assertEquals("Perfect Booster", text(screen, R.id.textViewTitle));
        // The Settings body is gone once the Lobby is back.
        assertNull(activity.findViewById(R.id.textViewVersion));
    }

    /**
     * The shadow's process list and the app both see the package as the process name and as its
     * only package.
     */
    private static ActivityManager.RunningAppProcessInfo process(String packageName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = packageName;
        info.pkgList = new String[] {packageName};
        return info;
    }
}
