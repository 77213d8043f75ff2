/*
 * Builds the lobby screen from four inflated sections: storage and memory figures at the top, an
 * animated circle with a scan percentage, a scan button, and a list of log entries shown during a
 * scan. Each section subscribes runnables to injected controllers, and every subscription uses the
 * lifetime of `_definition`. That lifetime is created per view in onCreateView and terminated in
 * onDestroyView. `ProcessController` drives scan state, percent and log changes. The private
 * `_onComplete` signal fires only when the user touches the completion popup; its subscribers
 * restore the button and the circle. Injection and the signal must exist before any section is
 * built, because the sections subscribe and read the controllers immediately.
 */
package com.garrorex.perfectbooster.activities.fragments.lobby;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.perfectbooster.R;
import com.garrorex.perfectbooster.activities.MainActivity;
import com.garrorex.perfectbooster.activities.controllers.IStorage;
import com.garrorex.perfectbooster.activities.controllers.MemoryStatusController;
import com.garrorex.perfectbooster.activities.controllers.ProcessController;
import com.garrorex.perfectbooster.activities.controllers.StorageStatusController;
import com.garrorex.perfectbooster.helpers.AnimatorHelper;
import com.garrorex.perfectbooster.helpers.LogMessage;
import com.garrorex.perfectbooster.helpers.PermissionsHelper;
import com.garrorex.perfectbooster.helpers.SpeedyLinearLayoutManager;
import com.garrorex.perfectbooster.helpers.StorageHelper;
import com.garrorex.perfectbooster.helpers.StringHelper;
import com.garrorex.perfectbooster.helpers.ViewAnimator;
import com.garrorex.perfectbooster.utils.IContext;
import com.velratec.Inject;
import com.miraren.Lifetime;
import com.miraren.Signal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContentFragment extends Fragment {

    /**
     * Key read from the `sharedKey` preferences in onCreate. The memory container's click handler
     * also writes it, into the preferences named by `R.string.lobbyTopContainer`.
     */
    private static final String sharedMemoryKey = "isMemoryFree";

    /**
     * Stays null until onCreateView calls the injector, so nothing may touch the controllers
     * earlier.
     */
    private @Inject
    MemoryStatusController _memoryStatusController;
    private @Inject
    ProcessController _processController;
    private @Inject StorageStatusController _storageStatusController;

    /**
     * Recreated for every view in onCreateView and terminated in onDestroyView. Ending it drops
     * every controller subscription and runs the cleanup callbacks added to its lifetime.
     */
    private Lifetime.Definition _definition;
    /**
     * When true, the top section shows external storage figures, otherwise internal ones. It is
     * persisted on each tap.
     */
    private boolean _externalStorage;
    /**
     * When true, the top section shows used memory under the `ram_usage` header; when false,
     * available memory under `ram_free`. The value read in onCreate is replaced in
     * onCreateTopContainer.
     */
    private boolean _memoryFree;
    private RecyclerView _memoryRecyclerView;
    private ViewGroup _memoryProcessesContainer;
    /**
     * Bound to the view's lifetime. It fires only from a touch on the completion popup.
     */
    private Signal _onComplete;
    private IContext _context;
    private boolean _processStopped;
    /**
     * Rebuilt each time the controller reports an active scan. It is set to null after the
     * post-completion fade-out, and the log runnable does nothing while it is null.
     */
    private MemoryProcessAdapter _logListAdapter;

    /**
     * Package name, a dot, then the fully qualified class name, so the package appears twice:
     * `com.garrorex.perfectbooster.activities.fragments.lobby.com.garrorex.perfectbooster.activities.fragments.lobby.ContentFragment`.
     */
    private static final String sharedKey = ContentFragment.class.getPackage().getName() + "." +
                                ContentFragment.class.getName();

    /**
     * Stores `args` with `setArguments`, so the framework hands them back when it recreates the
     * fragment.
     */
    public static ContentFragment newInstance(Bundle args)
    {
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // `getContext()` is available here because onCreate runs after the fragment is attached.
        // The flag defaults to false when the key is missing.
        SharedPreferences preferences = getContext().getSharedPreferences(sharedKey,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            _memoryFree = preferences.getBoolean(sharedMemoryKey, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The host must be a `MainActivity`; any other activity makes this cast throw.
        MainActivity activity = (MainActivity) getActivity();
        _context = activity;
        // A fresh definition per view means each recreated view gets its own subscriptions, and
        // the previous view's subscriptions end in its onDestroyView.
        _definition = activity.getLifetime().define();
        _context.getInjector().inject(this);
        _onComplete = new Signal(_definition.getLifetime());

        FrameLayout frameLayout = (FrameLayout) inflater.inflate(
                R.layout.fragment_lobby_content, container, false);

        // The sections are built in this order, and each one subscribes and renders at once. All
        // of them rely on the injected controllers and `_onComplete` set just above.
        onCreateTopContainer(frameLayout, inflater);
        onCreateAnimationContainer(frameLayout, inflater);
        onCreateBottomContainer(frameLayout, inflater);
        onCreateMemoryProcessContainer(frameLayout, inflater);

        return frameLayout;
    }

    private void subscribeOnComplete(Lifetime lt, Runnable runnable) {
        _onComplete.subscribe(lt, runnable);
    }

    /**
     * Fades the bottom content in over 2000 ms. The scan button slides 400 px down when a scan
     * becomes active and back up when `_onComplete` fires.
     */
    private void onCreateBottomContainer(FrameLayout frameLayout, LayoutInflater inflater) {
        ViewGroup bottomContainer = frameLayout.findViewById(R.id.bottomContainer);
        ConstraintLayout constraintLayout = (ConstraintLayout) inflater.inflate(
                R.layout.lobby_bottom_content, bottomContainer, true);
        ObjectAnimator fadeIn = AnimatorHelper.getFadeIn(constraintLayout, 2000);
        fadeIn.start();

        Button buttonScan = bottomContainer.findViewById(R.id.buttonScan);
        final AnimatorSet buttonOutAnimator = new AnimatorSet();
        buttonOutAnimator.playTogether(
                ObjectAnimator.ofFloat(buttonScan, View.TRANSLATION_Y, 0, 400)
        );
        buttonOutAnimator.setDuration(1000);

        final AnimatorSet buttonInAnimator = new AnimatorSet();
        buttonInAnimator.playTogether(
                ObjectAnimator.ofFloat(buttonScan, View.TRANSLATION_Y, 400, 0)
        );
        buttonInAnimator.setDuration(1000);

        // Runs on every process controller change but acts only while a scan is active. A change
        // to inactive does nothing here, so the button comes back only through `_onComplete`.
        Runnable activeRunnable = new Runnable() {
            @Override
            public void run() {
                if (_processController.isActive()) {
                    buttonOutAnimator.start();
                }
            }
        };
        _processController.subscribeOnChange(_definition.getLifetime(), activeRunnable);
        // Also run once at creation, so a scan already running when the view is rebuilt hides the
        // button immediately.
        activeRunnable.run();

        Runnable inactiveRunnable = new Runnable() {
            @Override
            public void run() {
                buttonInAnimator.start();
            }
        };
        subscribeOnComplete(_definition.getLifetime(), inactiveRunnable);
        // Plays the slide-in at creation regardless of scan state, in addition to each later
        // completion.
        inactiveRunnable.run();

        // Each tap calls `PermissionsHelper.checkPermissions`, without waiting for a result, then
        // starts the scan if idle or stops it if running.
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionsHelper.checkPermissions(getActivity());

                if (!_processController.isActive()) {
                    _processController.run();
                } else {
                    _processController.stop();
                }
            }
        });
    }

    /**
     * Fades the circle content in over 2000 ms. It keeps the icon, rotation, container position
     * and percent text in step with the scan: fast and raised while scanning, slow and lowered
     * after completion.
     */
    private void onCreateAnimationContainer(FrameLayout root, LayoutInflater inflater) {
        final ViewGroup animationContainer = root.findViewById(R.id.animationContainer);
        View animationContent = inflater.inflate(
                R.layout.lobby_animation_content, animationContainer, true);
        ObjectAnimator objectAnimator = AnimatorHelper.getFadeIn(animationContent, 2000);
        objectAnimator.start();

        final View percentLayout = animationContent.findViewById(R.id.percent_layout);
        final TextView percentNumber = animationContent.findViewById(R.id.text_percent_number);
        final ImageView circleIcon = animationContent.findViewById(R.id.circle_icon);
        final View circleOverView = animationContent.findViewById(R.id.image_circle_over);

        // Scales the icon from its current size to 1.12 in 600 ms and back, forever. The other
        // runnables cancel and restart it depending on scan and memory state.
        final ObjectAnimator iconAnimation = ObjectAnimator.ofPropertyValuesHolder(circleIcon,
                PropertyValuesHolder.ofFloat("scaleX", 1.12f),
                PropertyValuesHolder.ofFloat("scaleY", 1.12f));
        iconAnimation.setDuration(600);
        iconAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        iconAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        iconAnimation.start();

        // The percent layout starts invisible (alpha 0) and is faded in only while a scan runs.
        final ViewAnimator percentAnimation = new ViewAnimator(percentLayout);
        percentAnimation.setAlpha(0);

        final ViewAnimator rootCircleActive = new ViewAnimator(circleOverView);
        rootCircleActive.setRotationDuration(5000);
        rootCircleActive.setAlpha(0);

        // Halves of a pair with fastRotation: this multiplies each child's duration and delay by
        // 4, and fastRotation divides them by 4. Each call also flips the direction, so calls must
        // alternate to return to the starting speed. A child at 1000 goes to 250 when fast and
        // back to 1000 when slow. The flag keeps them alternating: each call made out of turn does
        // nothing.
        final boolean[] rotationFast = {false};
        final Runnable slowRotation = new Runnable() {
            @Override
            public void run() {
                if (!rotationFast[0])
                    return;
                rotationFast[0] = false;
                Collection<ViewAnimator> children = rootCircleActive.getChildren();
                rootCircleActive.stopRotate();
                for (ViewAnimator animator : children) {
                    animator.setRotationIsReverse(!animator.getRotationIsReverse());
                    animator.setRotationDuration(animator.getRotationDuration() * 4);
                    animator.setRotationDelay(animator.getRotationDelay() * 4);
                }
                rootCircleActive.startRotate();
            }
        };

        final Runnable fastRotation = new Runnable() {
            @Override
            public void run() {
                if (rotationFast[0])
                    return;
                rotationFast[0] = true;
                Collection<ViewAnimator> children = rootCircleActive.getChildren();
                rootCircleActive.stopRotate();
                for (ViewAnimator animator : children) {
                    animator.setRotationIsReverse(!animator.getRotationIsReverse());
                    animator.setRotationDuration(animator.getRotationDuration() / 4);
                    animator.setRotationDelay(animator.getRotationDelay() / 4);
                }
                rootCircleActive.startRotate();
            }
        };

        // Starts at normal speed, which matches `rotationFast` being false, so the first
        // `fastRotation` call is the one that takes effect.
        rootCircleActive.fadeIn();
        rootCircleActive.startRotate();

        // Raises the container 80 px and shrinks it to 80% over 1000 ms. The down set reverses
        // this over 1200 ms. The callers switch on a hardware layer before starting, and each
        // set's end listener switches it off, so the layer exists only while the container moves.
        final AnimatorSet circleOverContainerUp = new AnimatorSet();
        circleOverContainerUp.playTogether(
                ObjectAnimator.ofFloat(animationContainer, View.TRANSLATION_Y, 0, -80),
                ObjectAnimator.ofFloat(animationContainer, View.SCALE_Y, 1, 0.8f),
                ObjectAnimator.ofFloat(animationContainer, View.SCALE_X, 1, 0.8f)
        );
        circleOverContainerUp.setDuration(1000);
        circleOverContainerUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationContainer.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        final AnimatorSet circleOverContainerDown = new AnimatorSet();
        circleOverContainerDown.playTogether(
                ObjectAnimator.ofFloat(animationContainer, View.TRANSLATION_Y, -80, 0),
                ObjectAnimator.ofFloat(animationContainer, View.SCALE_Y, 0.8f, 1f),
                ObjectAnimator.ofFloat(animationContainer, View.SCALE_X, 0.8f, 1f)
        );
        circleOverContainerDown.setDuration(1200);
        circleOverContainerDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationContainer.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        // Acts only while the controller is active. It hides the icon, stops its pulse, speeds up
        // the rotation, raises the container and shows the percent. Running it at creation makes a
        // view rebuilt mid-scan show the scanning state immediately.
        Runnable startScanRunnable = new Runnable() {
            @Override
            public void run() {
                if (_processController.isActive()) {
                    AnimatorHelper.getFadeOut(circleIcon, 500).start();
                    circleIcon.setVisibility(View.INVISIBLE);
                    iconAnimation.cancel();
                    animationContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    fastRotation.run();
                    circleOverContainerUp.start();
                    percentAnimation.fadeIn();
                }
            }
        };
        startScanRunnable.run();
        _processController.subscribeOnChange(_definition.getLifetime(), startScanRunnable);

        // Called on every completion. It brings the icon back, returns the rotation to normal
        // speed, lowers the container and hides the percent. If memory is not yet cleared, the
        // required icon pulses; otherwise the ready icon stays still with its rotation reset to 0.
        Runnable pauseScanRunnable = new Runnable() {
            @Override
            public void run() {
                AnimatorHelper.getFadeIn(circleIcon, 500).start();
                circleIcon.setVisibility(View.VISIBLE);
                animationContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                slowRotation.run();
                circleOverContainerDown.start();
                percentAnimation.fadeOut();
                if (!_processController.isMemoryCleared()) {
                    circleIcon.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_process_required));
                    iconAnimation.start();
                } else {
                    circleIcon.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_process_ready));
                    iconAnimation.cancel();
                    circleIcon.setRotation(0);
                }
            }
        };
        subscribeOnComplete(_definition.getLifetime(), pauseScanRunnable);
        // Runs at creation unless a scan is active, and also on every completion, so the icon
        // matches the controller's cleared state.
        if (!_processController.isActive())
            pauseScanRunnable.run();

        // Turns the controller's fraction into a percentage truncated to one decimal. For example,
        // 0.4567 becomes 456.7, then 456, then 45.6, shown as `45.6`; 0.99999 gives 99.9. At 1.0
        // the value is 100.0, which is not below 100, so it shows as the integer `100`.
        Runnable percentRunnable = new Runnable() {
            @Override
            public void run() {
                float percent = ((int) (_processController.getPercent() * 100 * 10)) / (float) 10;

                String text = percent < 100 ? Float.toString(percent) : Integer.toString((int) percent);
                percentNumber.setText(text);
            }
        };
        percentRunnable.run();
        _processController.subscribeOnPercentChange(_definition.getLifetime(), percentRunnable);

        // Chooses the icon image from the memory status alone, with `metla` while memory is not
        // cleared. At creation it runs after `pauseScanRunnable`, so its image is the one shown
        // first.
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (!_processController.isMemoryCleared()) {
                    circleIcon.setImageDrawable(getResources().getDrawable(R.drawable.metla));
                } else {
                    circleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_process_ready));
                    circleIcon.setRotation(0);
                }
            }
        };
        updateRunnable.run();

        _memoryStatusController.subscribeOnChange(_definition.getLifetime(), updateRunnable);

        // When the lifetime ends, the circle's rotation is cancelled so it does not outlive the
        // view.
        _definition.getLifetime().add(new Runnable() {
            @Override
            public void run() {
                rootCircleActive.cancel();
            }
        });
    }

    /**
     * Fades the figures in over 2000 ms. Both tiles are clickable, and each toggles what it shows.
     * The choices are read from the preferences named by `R.string.lobbyTopContainer`; with no
     * stored values, internal storage and free memory are shown.
     */
    private void onCreateTopContainer(FrameLayout root, LayoutInflater inflater) {
        ViewGroup containerTopData = root.findViewById(R.id.topDataContainer);

        View topContainer = inflater.inflate(R.layout.lobby_top_content, containerTopData, true);
        ObjectAnimator fadeIn = AnimatorHelper.getFadeIn(topContainer, 2000);
        fadeIn.start();

        View memoryContainer = topContainer.findViewById(R.id.memoryContainer);
        memoryContainer.setClickable(true);
        View storageContainer = topContainer.findViewById(R.id.storageContainer);
        storageContainer.setClickable(true);

        final TextView textViewStorageHeader = topContainer.findViewById(R.id.textViewStorageHeader);
        final TextView textViewStorageUsage = topContainer.findViewById(R.id.textViewStorageUsage);
        final TextView textViewStorageUsagePercent = topContainer.findViewById(R.id.textViewStorageUsagePercent);

        final SharedPreferences sharedPreferences =
                getContext().getSharedPreferences(getString(R.string.lobbyTopContainer), Context.MODE_PRIVATE);
        _externalStorage = sharedPreferences.getBoolean(getString(R.string.externalStorage), false);
        _memoryFree = sharedPreferences.getBoolean(getString(R.string.memoryFree), false);

        // Shows the available fraction of the chosen storage, plus available and total sizes. For
        // 16 GB free of 64 GB, the fraction is 0.25. A total of 0 makes the double division give
        // NaN (0/0) or Infinity, with no exception.
        final Runnable changeStorageRunnable = new Runnable() {
            @Override
            public void run() {
                IStorage status = null;
                if (_externalStorage) {
                    textViewStorageHeader.setText(R.string.storage_external_available);
                    status = _storageStatusController.getExternal();
                } else {
                    textViewStorageHeader.setText(R.string.storage_internal_available);
                    status = _storageStatusController.getInternal();
                }
                double percent = status.getAvailable() / (double) status.getTotal();
                textViewStorageUsagePercent.setText(StringHelper.getPercent(percent));
                textViewStorageUsage.setText(
                        String.format("%s/%s",
                                StorageHelper.getReadableSize(status.getAvailable()),
                                StorageHelper.getReadableSize(status.getTotal()))
                );

            }
        };
        _storageStatusController.subscribeOnChange(_definition.getLifetime(), changeStorageRunnable);

        // Toggles only when external storage is available, and persists the choice. It does not
        // call `changeStorageRunnable` itself; the new choice is shown when the storage controller
        // signals a change.
        storageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_storageStatusController.isExternalAvailable()) {
                    _externalStorage = !_externalStorage;
                    sharedPreferences.edit()
                            .putBoolean(getString(R.string.externalStorage), _externalStorage).apply();
                    _storageStatusController.update();
                }
            }
        });
        // Renders once now, since the subscription only reacts to later changes.
        changeStorageRunnable.run();

        final TextView textViewHeader = topContainer.findViewById(R.id.textViewMemoryHeader);
        final TextView textViewMemory = topContainer.findViewById(R.id.textViewMemory);
        final TextView textViewMemoryPercent = topContainer.findViewById(R.id.textViewMemoryPercent);

        // With `_memoryFree` true, the fraction is used over total, for example 3 GB of 8 GB gives
        // 0.375. With it false, the fraction is available over total. The percent is formatted by
        // `StringHelper.getPercent` in both cases.
        final Runnable changeMemoryRunnable = new Runnable() {
            @Override
            public void run() {
                double usedMemoryPercent;
                String text, percent;
                if (_memoryFree) {
                    textViewHeader.setText(R.string.ram_usage);
                    text = String.format("%s/%s",
                            StringHelper.formatSize(_memoryStatusController.getUsageMemory()),
                            StringHelper.formatSize(_memoryStatusController.getTotalMemory()));
                    usedMemoryPercent = _memoryStatusController.getUsageMemory() /
                                            (double) _memoryStatusController.getTotalMemory();
                    percent = StringHelper.getPercent(usedMemoryPercent);
                } else {
                    textViewHeader.setText(R.string.ram_free);
                    text = String.format("%s/%s",
                            StringHelper.formatSize(_memoryStatusController.getAvailableMemory()),
                            StringHelper.formatSize(_memoryStatusController.getTotalMemory()));
                    usedMemoryPercent = _memoryStatusController.getAvailableMemory() /
                                            (double) _memoryStatusController.getTotalMemory();
                    percent = StringHelper.getPercent(usedMemoryPercent);
                }
                textViewMemory.setText(text);
                textViewMemoryPercent.setText(percent);
            }
        };
        // Flips the memory view, persists it under `R.string.memoryFree`, and redraws at once
        // without waiting for a controller change. The same value is also stored under
        // `sharedMemoryKey` in this preferences file.
        memoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _memoryFree = !_memoryFree;
                sharedPreferences.edit()
                        .putBoolean(getString(R.string.memoryFree), _memoryFree).apply();
                changeMemoryRunnable.run();

                sharedPreferences.edit().putBoolean(sharedMemoryKey, _memoryFree).apply();
            }
        });

        _memoryStatusController.subscribeOnChange(_definition.getLifetime(), changeMemoryRunnable);
        changeMemoryRunnable.run();
    }

    /**
     * Sets up the log list shown during a scan and the full-screen completion popup that appears
     * when the scan reaches 100%. The popup is created focusable, so it takes touches while shown.
     */
    public void onCreateMemoryProcessContainer(FrameLayout root, LayoutInflater inflater) {
        _memoryProcessesContainer = root.findViewById(R.id.memoryProcessContainer);
        View content = inflater.inflate(R.layout.lobby_memory_process_content,
                _memoryProcessesContainer, true);

        _memoryRecyclerView = content.findViewById(R.id.memory_process_recycler_view);
        final SpeedyLinearLayoutManager speedyLinearLayoutManager =
                new SpeedyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                        false);
        _memoryRecyclerView .setLayoutManager(speedyLinearLayoutManager);

        // Inflated without a parent; the popup window supplies its size, MATCH_PARENT in both
        // directions.
        final View completePopupView = inflater.inflate(R.layout.complete_popup, null);
        final PopupWindow completePopup = new PopupWindow(completePopupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Fades the popup in over 300 ms. The out set fades it over 700 ms, and its end listener
        // dismisses the popup.
        final AnimatorSet animPopUp = new AnimatorSet();
        animPopUp.playTogether(ObjectAnimator.ofFloat(completePopupView, View.ALPHA, 0, 1));
        animPopUp.setDuration(300);

        final AnimatorSet animPopIn = new AnimatorSet();
        animPopIn.playTogether(ObjectAnimator.ofFloat(completePopupView, View.ALPHA, 1, 0));
        animPopIn.setDuration(700);
        // A popup still showing goes with the view.
        _definition.getLifetime().add(new Runnable() {
            @Override
            public void run() {
                completePopup.dismiss();
            }
        });
        animPopIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                completePopup.dismiss();
            }
        });

        // Appends only the newest controller message, at index size − 1, then smooth-scrolls to
        // the last row. Example: with an adapter of 5 items and a log of 6, the call adds at 5. A
        // repeat notification with still 6 entries passes 5, which is below the count, so nothing
        // is added twice.
        Runnable logListChangeRunnable = new Runnable() {
            @Override
            public void run() {
                if (_logListAdapter != null) {
                    List<LogMessage> logMessageList = _processController.getLogMessagesList();
                    if (logMessageList.size() > 0) {
                        _logListAdapter.addItem(
                                logMessageList.get(logMessageList.size() - 1),
                                logMessageList.size() - 1);
                        if (_memoryRecyclerView != null && _logListAdapter != null) {
                            speedyLinearLayoutManager.smoothScrollToPosition(_memoryRecyclerView,
                                    new RecyclerView.State(),
                                    _logListAdapter.getItemCount() - 1);
                        }
                    }
                }
            }
        };
        // At creation this does nothing while `_logListAdapter` is null.
        logListChangeRunnable.run();
        _processController.subscribeOnLogListChange(_definition.getLifetime(), logListChangeRunnable);

        // When a scan becomes active, it builds a new adapter from a copy of the controller's log
        // list, so adapter inserts never change the controller's list, and it fades the list in
        // over 1000 ms. When inactive, it shows the popup only if the percent is exactly 1. A scan
        // stopped earlier leaves the list as it is.
        Runnable changeStateRunnable = new Runnable() {
            @Override
            public void run() {
                if (_processController.isActive()) {
                    _logListAdapter = new MemoryProcessAdapter(
                            new ArrayList<LogMessage>(_processController.getLogMessagesList()));
                    _memoryRecyclerView.setAdapter(_logListAdapter);

                    ObjectAnimator fadeIn =
                            AnimatorHelper.getFadeIn(_memoryProcessesContainer, 1000);
                    fadeIn.start();
                } else if (_processController.getPercent() == 1 || _processStopped) {
                    if (_processController.getPercent() == 1) {
                        // Anchored to the recycler view only to obtain its window, and centred
                        // with no offset.
                        completePopup.showAtLocation(_memoryRecyclerView, Gravity.CENTER, 0, 0);
                        animPopUp.start();
                        TextView popupText = completePopupView.findViewById(R.id.popup_text);
                        final ObjectAnimator iconAnimation = ObjectAnimator.ofPropertyValuesHolder(popupText,
                                PropertyValuesHolder.ofFloat("scaleX", 1.12f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.12f));
                        iconAnimation.setDuration(400);
                        iconAnimation.setRepeatCount(ObjectAnimator.INFINITE);
                        iconAnimation.setRepeatMode(ObjectAnimator.REVERSE);
                        iconAnimation.start();
                        // The text stops pulsing once the popup is gone.
                        completePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                iconAnimation.cancel();
                            }
                        });

                        // A touch fades the popup out, fires `_onComplete`, and fades the list out
                        // over 400 ms. Only after that fade are the rows cleared and the adapter
                        // dropped, so the list stays visible while fading.
                        completePopupView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Only the first event of a tap completes.
                                v.setOnTouchListener(null);
                                animPopIn.start();
                                _onComplete.fire();
                                _processStopped = false;
                                ObjectAnimator fadeOut =
                                        AnimatorHelper.getFadeOut(_memoryProcessesContainer, 400);
                                fadeOut.start();
                                fadeOut.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (_logListAdapter != null) {
                                            _logListAdapter.clear();
                                            _logListAdapter = null;
                                        }
                                    }
                                });
                                return true;
                            }
                        });
                    }
                }
            }
        };
        _processController.subscribeOnChange(_definition.getLifetime(), changeStateRunnable);
        changeStateRunnable.run();

    }

    @Override
    public void onDestroyView() {
        // Ends the fragment's lifetime. All subscriptions made with it stop, and its added
        // callbacks run, including the ones that cancel the circle rotation and dismiss the
        // completion popup. Without this, controllers would keep calling into a destroyed view.
        _definition.terminate();
        super.onDestroyView();
    }

    /**
     * Holds its own list, which starts as a copy of the controller's log. Rows are only appended
     * through `addItem` or removed all at once through `clear`.
     */
    private class MemoryProcessAdapter extends RecyclerView.Adapter<MemoryProcessHolder> {

        private List<LogMessage> _logMessages;

        public MemoryProcessAdapter(List<LogMessage> logMessages) {
            _logMessages = logMessages;
        }

        @NonNull
        @Override
        public MemoryProcessHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.memory_process_list_item, viewGroup, false);
            return new MemoryProcessHolder(view);
        }

        /**
         * Inserts only at or beyond the current end. A position below the count means the message
         * is already present and is ignored.
         */
        public void addItem(LogMessage logMessage, int position) {
            if (position >= getItemCount()) {
                _logMessages.add(position, logMessage);
                notifyItemInserted(position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MemoryProcessHolder holder, int position) {
            holder.bindText(_logMessages.get(position), true, position);
        }

        @Override
        public int getItemCount() {
            return _logMessages.size();
        }

        /**
         * The count is taken before clearing, so the removal notice covers the rows that existed.
         * With no rows it reports a range of 0.
         */
        public void clear()
        {
            int itemCount = getItemCount();
            _logMessages.clear();
            super.notifyItemRangeRemoved(0, itemCount);
        }
    }

    /**
     * Each bound row first shows the required icon tinted and rotating. After 300 ms it switches
     * to the ready icon with the rotation reset.
     */
    private class MemoryProcessHolder extends RecyclerView.ViewHolder {

        private TextView _fileName;
        private ImageView _fileStatus;
        private ObjectAnimator _animIn;

        public MemoryProcessHolder(@NonNull View itemView) {
            super(itemView);

            _fileName = itemView.findViewById(R.id.fileName);
            _fileStatus = itemView.findViewById(R.id.fileStatus);
        }

        public void bindText(LogMessage logMessage, Object obj, int index) {

            // The fragment can be detached while rows are still bound. Each missing piece returns
            // early and leaves the row's earlier content in place.
            Context context = getContext();

            if (context == null) {
                return;
            }

            Resources resources = context.getResources();
            if (resources == null) {
                return;
            }

            Drawable requiredDrawable = ContextCompat.getDrawable(context, R.drawable.ic_process_required);
            if (requiredDrawable == null) {
                return;
            }

            _fileName.setText(logMessage.getFileName());
            _fileStatus.setColorFilter(resources.getColor(R.color.colorPrimaryDark));
            _fileStatus.setImageDrawable(requiredDrawable);
            // A recycled holder may still be rotating from its previous item, so that animation is
            // cancelled before rebinding.
            if (_animIn != null) {
                _animIn.cancel();
            }

            // After 300 ms, the rotation is cancelled and reset to 0, and the ready icon replaces
            // the required one. The context check skips this if the fragment was detached during
            // the delay.
            _fileStatus.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (_animIn != null) {
                        _animIn.cancel();
                    }
                    if (getContext() == null) {
                        return;
                    }
                    _fileStatus.setRotation(0);
                    _fileStatus.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_process_ready));
                }
            }, 300);

            // Kept in `_animIn` so the next bind or the delayed runnable above can cancel it.
            _animIn = AnimatorHelper.getRotate(_fileStatus, 300, true, true);
            _animIn.start();
        }
    }
}
