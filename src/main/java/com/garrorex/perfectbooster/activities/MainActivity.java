/*
 * Hosts the app's single screen. On creation it defines a lifetime and an injector from the
 * application, binds itself and its four controllers, then lets StateController fill the header
 * and content containers with fragments for the state being entered. The privacy policy, update
 * check and permission request run as a chain of callbacks alongside this. Lobby and Settings each
 * register a handler that swaps both containers. The back key returns from Settings to Lobby, and
 * destroying the activity ends the lifetime every controller was given.
 */
package com.garrorex.perfectbooster.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.controllers.Binding;
import com.controllers.ControllerInitializer;
import com.garrorex.perfectbooster.R;
import com.garrorex.perfectbooster.activities.controllers.IUIThread;
import com.garrorex.perfectbooster.activities.controllers.MemoryStatusController;
import com.garrorex.perfectbooster.activities.controllers.ProcessController;
import com.garrorex.perfectbooster.activities.controllers.StateController;
import com.garrorex.perfectbooster.activities.controllers.StorageStatusController;
import com.garrorex.perfectbooster.activities.controllers.UIThreadProvider;
import com.garrorex.perfectbooster.applications.PerfectBoosterApplication;
import com.garrorex.perfectbooster.helpers.PermissionsHelper;
import com.garrorex.perfectbooster.utils.AdsProxy;
import com.garrorex.perfectbooster.utils.IContext;
import com.velratec.IInjector;
import com.velratec.Inject;
import com.velratec.Injector;
import com.miraren.ILifetimeHandler;
import com.miraren.Lifetime;

public class MainActivity extends AppCompatActivity implements IContext
{
    private Lifetime.Definition _definition;
    private PerfectBoosterApplication _application;
    private Injector _injector;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        _application = (PerfectBoosterApplication)getApplication();
        // Defined from the application's lifetime and terminated in onDestroy, so it lasts exactly
        // as long as this activity.
        _definition = _application.getLifetime().define();

        // Built from the application's injector; the bindings below and the @Inject field are
        // resolved through this one.
        _injector = new Injector(_application.getInjector());

        // Set before super.onCreate and setContentView so the inflated layout uses this theme.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        View activityView = findViewById(R.id.activityView);

        // Permissions are requested only after the privacy policy step calls back and the update
        // check reports either outcome; the update-needed branch also logs it.
        AdsProxy.openPrivacyAndPolicy(this, getString(R.string.privacy_policy_url), new Runnable() {
            @Override
            public void run() {
                AdsProxy.checkUpdate(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        PermissionsHelper.checkPermissions(MainActivity.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        PermissionsHelper.checkPermissions(MainActivity.this);
                        Log.e("perfectbooster", "needupdate application");
                    }
                });
            }
        });

        // Each binding maps a type to an instance. The activity is exposed as itself, Context,
        // IContext and Activity, so @Inject fields of those types, such as UIThreadProvider's
        // Activity, receive it. All four controllers share this activity's lifetime and stop
        // together.
        ControllerInitializer.initialize(_injector,
                new Binding(this),
                new Binding(Context.class, this),
                new Binding(IContext.class, this),
                new Binding(Activity.class, this),
                new Binding(IUIThread.class, new UIThreadProvider(activityView)),
                new Binding(new StateController(_definition.getLifetime(), getSupportFragmentManager())),
                new Binding(new ProcessController(_definition.getLifetime())),
                new Binding(new MemoryStatusController(_definition.getLifetime(), this)),
                new Binding(new StorageStatusController(_definition.getLifetime())));

        // Fills the @Inject field _stateController; it must run before the register calls below,
        // which use that field.
        _injector.inject(this);

        // Runs each time the state becomes Lobby; the savedInstanceState of this onCreate is
        // captured and passed to every new fragment.
        _stateController.register(StateController.States.Lobby, new ILifetimeHandler() {
            @Override
            public void execute(Lifetime lifetime)
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Each setCustomAnimations call applies to the operations added after it, so the
                // header swap and the content swap get different animation pairs.
                transaction.setCustomAnimations(R.animator.header_fade_in, R.animator.header_fade_out);
                transaction.replace(R.id.headerContainer, com.garrorex.perfectbooster.activities.fragments.lobby.HeaderFragment.newInstance(savedInstanceState));

                transaction.setCustomAnimations(R.animator.fade_0_1, R.animator.fade_1_0);
                transaction.replace(R.id.contentContainer, com.garrorex.perfectbooster.activities.fragments.lobby.ContentFragment.newInstance(savedInstanceState));

                // State changes stay off the back stack; back navigation goes through
                // StateController.onBackPressed instead.
                transaction.disallowAddToBackStack();
                transaction.commit();
            }
        });

        _stateController.register(StateController.States.Settings, new ILifetimeHandler() {
            @Override
            public void execute(Lifetime lifetime)
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.setCustomAnimations(R.animator.header_fade_in, R.animator.header_fade_out);
                transaction.replace(R.id.headerContainer, com.garrorex.perfectbooster.activities.fragments.settings.HeaderFragment.newInstance(savedInstanceState));

                transaction.setCustomAnimations(R.animator.fade_0_1, R.animator.fade_1_0);
                transaction.replace(R.id.contentContainer, com.garrorex.perfectbooster.activities.fragments.settings.ContentFragment.newInstance(savedInstanceState));

                transaction.disallowAddToBackStack();
                transaction.commit();
            }
        });
        // The state starts as Undefined, so this call differs from it and runs the Lobby handler
        // that places the first fragments.
        _stateController.setState(StateController.States.Lobby);
    }

    @Override
    public void onBackPressed()
    {
        // Only Settings consumes the key, by going back to Lobby; in Lobby the default back
        // behaviour runs.
        if (!_stateController.onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // Ends the lifetime of every controller, which also stops MemoryStatusController's
        // repeating poll.
        _definition.terminate();
        super.onDestroy();
    }

    public Lifetime getLifetime()
    {
        return _definition.getLifetime();
    }

    public IInjector getInjector() { return _injector; }

    /**
     * Null until _injector.inject runs in onCreate.
     */
    @Inject
    private StateController _stateController;

    public void setState(StateController.States state) {
        _stateController.setState(state);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows one long toast per denied entry, so two denied permissions give two toasts; other
        // request codes are ignored.
        if(requestCode == PermissionsHelper.RequestCode) {
            for(int i=0;i < grantResults.length; i++)
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this, "The app was not allowed to read or write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();



        }
    }

}
