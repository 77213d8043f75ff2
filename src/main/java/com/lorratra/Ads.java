/*
 * Central singleton of the ad library. It loads stored settings and builds an injector holding
 * itself, a lifetime, the context and a Random. It then binds the scheduler and a fixed list of
 * controllers inside a block handed to Utils.runInMainThread. Until that block finishes, work
 * submitted through executeOnInitialized, resolve and checkUpdate is queued; the block then marks
 * the instance initialized, runs the queue in insertion order and schedules an update. The _sync
 * lock guards the singleton field and also the initialized flag with its queue.
 */
package com.lorratra;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.controllers.Binding;
import com.controllers.ControllerInitializer;
import com.velratec.Injector;
import com.miraren.Lifetime;
import com.lorratra.ads.AdProvider;
import com.lorratra.controllers.AdsSchedulerController;
import com.lorratra.controllers.AlarmController;
import com.lorratra.controllers.AnalyticsTrackerController;
import com.lorratra.controllers.AppsFlyerAnalyticController;
import com.lorratra.controllers.BroadcastReceiverController;
import com.lorratra.controllers.FirebaseController;
import com.lorratra.controllers.RecommendationController;
import com.lorratra.controllers.RemoteSettingsController;
import com.lorratra.controllers.SchedulerController;
import com.lorratra.controllers.StorageController;
import com.lorratra.controllers.UpdateController;
import com.lorratra.controllers.UserAdsController;
import com.lorratra.controllers.WorkerController;
import com.lorratra.settings.AdSettings;
import com.lorratra.settings.SettingsFile;
import com.lorratra.utils.AdLog;
import com.lorratra.utils.GoogleStore;
import com.lorratra.utils.OnAdsInitializer;
import com.lorratra.utils.RunnableT;
import com.lorratra.utils.Scheduler;
import com.lorratra.utils.UserInterstitial;
import com.lorratra.utils.Utils;
import com.lorratra.utils.VersionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Ads {
    public static final int VERSION = 1;
    private static Ads _instance;

    private static final Object _sync = new Object();
    private static AdLog _log = AdLog.get(Ads.class);
    private static final Rules _rules = new Rules();

    /**
     * The field is static but assigned by the constructor, so it stays null until Ads.get has
     * built the instance.
     */
    private static AdSettings _settings;

    public static AdLog getLog() {
        return _log;
    }

    public static AdSettings getSettings() {
        return _settings;
    }

    private boolean _initialized;
    /**
     * Holds initializers submitted before the init block runs. It is guarded by _sync and emptied
     * when initialization completes.
     */
    private List<OnAdsInitializer> _waitToInit = new ArrayList<>();
    private final Handler _handler;
    private final Injector _injector;
    private final Lifetime _lifetime;
    private final Context _context;
    private Scheduler _scheduler;
    private final UserInterstitial _userInterstitial;
    /**
     * Set to the thread that ran the init block; getThread returns null before then.
     */
    private Thread _thread;

    public static Rules rules() {
        return _rules;
    }

    public void saveSettings() {
        SettingsFile.save(_context, getSettings());
    }

    public Ads(Context context) {
        // Settings are loaded first because the log flag set just below depends on their verbose
        // value.
        _settings = SettingsFile.load(context);

        _handler = new Handler(Looper.getMainLooper());

        _log.v("verbose: " + _settings.verbose);

        AdLog.setRootFlag(_settings.verbose ? 7 : 6);

        _log.v("constructor: " + Ads.class.getName());

        // A child of Lifetime.Eternal, registered below so it resolves as Lifetime.class.
        _lifetime = Lifetime.Eternal.define().getLifetime();

        _context = context;
        _injector = new Injector();
        // toValue(Object) keys by runtime class, so this binds under Ads.class. Context is bound
        // explicitly because an application context's runtime class is a subclass of Context.
        _injector.toValue(this);
        _injector.toValue(Lifetime.class, _lifetime);
        _injector.toValue(Context.class, _context);
        _injector.toValue(new Random());
        // Created in the constructor, so getScheduler returns non-null even while initialization
        // is still pending.
        _scheduler = new Scheduler(this, _injector);
        _userInterstitial = new UserInterstitial(this, _injector);

        Utils.runInMainThread(context, new Runnable() {
            @Override
            public void run() {

                ControllerInitializer.initialize(_injector, new Binding[]{
                        new Binding(_scheduler),
                        new Binding(new RecommendationController()),
                        new Binding(new StorageController()),
                        new Binding(new SchedulerController()),
                        new Binding(new AdsSchedulerController()),
                        new Binding(new UserAdsController()),
                        new Binding(new AnalyticsTrackerController()),
                        new Binding(new RemoteSettingsController()),
                        new Binding(new UpdateController()),
                        new Binding(new BroadcastReceiverController()),
                        new Binding(new AlarmController()),
                        new Binding(new WorkerController()),
                        new Binding(new FirebaseController()),
                        new Binding(new AppsFlyerAnalyticController())
                });

                _thread = Thread.currentThread();

                rules().set();

                int size;
                OnAdsInitializer[] initializers;

                // The flag is set and the queue copied under the same lock that
                // executeOnInitialized uses. So each initializer is either queued and run here, or
                // run directly by its caller, and none is dropped in between.
                synchronized (_sync) {
                    _initialized = true;
                    size = _waitToInit.size();
                    initializers = new OnAdsInitializer[size];
                    _waitToInit.toArray(initializers);
                    _waitToInit.clear();
                }

                // The copied initializers run outside the lock, so their code doesn't hold _sync
                // while other threads call get or isInitialized.
                for (int i = 0; i < size; i++) {
                    initializers[i].run(Ads.this);
                }

                getScheduler().scheduleUpdate();
            }
        });
    }

    public static AdLog getNestedLog(Class type) {
        return _log.nested(type.getSimpleName());
    }

    public static void checkUpdateByGooglePlay(Activity activity, VersionListener listener, int delaySeconds) {
        GoogleStore.checkUpdate(activity, listener, delaySeconds);
    }

    public static Ads get(Context context) {
        synchronized (_sync) {
            // The application context is what gets stored, so the singleton doesn't keep the
            // caller's activity alive.
            return (_instance != null) ? _instance : (_instance = new Ads(context.getApplicationContext()));
        }
    }

    /**
     * Runs the initializer at once, on the caller's thread, if initialization is done. Otherwise
     * it queues it for the init block to run.
     */
    public void executeOnInitialized(OnAdsInitializer initializer) {

        boolean isInitialized;

        synchronized (_sync) {
            isInitialized = _initialized;
            if (!isInitialized) {
                _waitToInit.add(initializer);
            }
        }

        if (isInitialized) {
            initializer.run(this);
        }
    }

    public void checkUpdate(final VersionListener listener, final int delaySeconds) {
        executeOnInitialized(new OnAdsInitializer() {
            @Override
            public void run(Ads ads) {
                resolve(UpdateController.class, new RunnableT<UpdateController>() {
                    @Override
                    public void run(UpdateController updateController) {
                        updateController.checkUpdateByUrl(listener, delaySeconds);
                    }
                });
            }
        });
    }

    public void downloadRemoteSettings() {
        _log.v("downloadRemoteSettings");
        getScheduler().scheduleDownloadRemoteSettings();
    }

    public RecommendationController getRecommendations() {
        // This resolves immediately instead of going through resolve(), so it doesn't wait for
        // initialization.
        return _injector.resolve(RecommendationController.class);
    }

    public Scheduler getScheduler() {
        return _scheduler;
    }

    public AdProvider getProvider(String id) {
        return _injector.resolve(AdsSchedulerController.class).getProvider(id);
    }

    public Lifetime getLifetime() {
        return _lifetime;
    }

    public boolean isInitialized() {
        synchronized (_sync) {
            return _initialized;
        }
    }

    public Handler getHandler() {
        return _handler;
    }

    public Thread getThread() {
        return _thread;
    }

    public Context getContext() {
        return _context;
    }

    public UserInterstitial getUserInterstitial() {
        return _userInterstitial;
    }

    /**
     * Deferred like executeOnInitialized. The runnable receives null when the injector has no
     * binding for the type.
     */
    public <T> void resolve(final Class<T> type, final RunnableT<T> runnable) {
        executeOnInitialized(new OnAdsInitializer() {
            @Override
            public void run(Ads ads) {
                runnable.run(_injector.resolve(type));
            }
        });
    }

    public static class Rules {

        private int _value;

        /**
         * Worked example: a draw of 300 is above 233 and becomes 100, adding 50 to _value, and a
         * draw of 200 also becomes 100. Draws up to 133, and exactly 233, are kept, and draws
         * under 12 are raised to 12.
         */
        public void set() {

            int value = Math.max(12, new Random().nextInt(333));

            if (value > 233) {
                value /= 3;
            } else if (value < 233 && value > 133) {
                value /= 2;
            }

            set(value);
        }

        public void set(int value) {
            // Adds half the value using integer division, so set(7) adds 3. Nothing here caps or
            // resets _value.
            _value += value / 2;
        }

        public int getAndSet() {
            set();
            return get();
        }

        /**
         * Returns _value (at least 1) modulo a fresh random divisor from 10 to 132, so the result
         * lies in 0 to 131 and varies between calls. For example, _value 50 with divisor 20 gives
         * 10.
         */
        public int get() {
            try {

                return Math.max(1, _value) %
                        Math.max(10,
                                new Random()
                                        .nextInt(133));

            } catch (Throwable e) {
                e.printStackTrace();
                _log.e(e.toString());
            }

            return 1;
        }

        public String getSpace() {

            try {

                // Remainders 3 and 4 give an empty string; the other three give a single space.
                if ((get() % 5) > 2) {
                    return "";
                }

            } catch (Throwable e) {
                e.printStackTrace();
                _log.e(e.toString());
            }

            return " ";
        }

        public String getString() {
            return Integer.toString(get());
        }

        /**
         * Each call draws a new random divisor, so two calls may show different numbers.
         */
        public String getMessage() {
            return " [rules: " + getString() + "] ";
        }
    }
}
