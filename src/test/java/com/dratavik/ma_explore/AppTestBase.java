/*
 * Gives every Robolectric test a freshly launched MainActivity and the means to watch it. Before
 * each test, resetProcessState points both time URLs at TestServer's /time path, nulls
 * PushAppAppManager's static fields and clears ShadowLog. After each test, destroyActivity tears
 * down what launch built. Tests launch, drive the main looper through idle or waitFor, then read
 * results from ShadowLog by tag: told() holds the UnityPlayer messages and toldArgs pulls out
 * their arguments. get and set use reflection to reach private and static fields.
 */
package com.dratavik.ma_explore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.dratavik.ad.PushAppAppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Launches MainActivity as Android does, against the push server of TestServer, and reads what
 * the game was told from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Assigned only by launch, so it stays null in tests that build their activity another way,
     * and destroyActivity then does nothing.
     */
    protected ActivityController<MainActivity> controller;
    /**
     * The same object as controller.get(), kept so tests and helpers can call the activity
     * directly.
     */
    protected MainActivity activity;

    @Before
    public void resetProcessState() throws Exception {
        // Reading TestServer.BASE loads TestServer, whose static initializer starts the server.
        // The URLs are reset before each test because they are static and some tests replace them
        // with an unreachable address.
        MainActivity.TIME_URL_GOOGLE = TestServer.BASE + "/time";
        MainActivity.TIME_URL_BAIDU = TestServer.BASE + "/time";
        // A new process would start with none of the manager's shared state.
        for (String name : new String[]{"instance", "mPushAppProxy", "mImageCache", "mImageDB", "mPushMain"}) {
            set(PushAppAppManager.class, null, name, null);
        }
        // Without this, told() and messages() would include earlier tests' logs, and counts such
        // as the frequency check in InstallRewardTest would be off.
        ShadowLog.clear();
    }

    @After
    public void destroyActivity() {
        // The isDestroyed check skips tests that have already destroyed their activity themselves,
        // so the activity is not destroyed a second time.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start, postCreate, resume and visible, as a
        // normal launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Launches and waits for the hot-app list and the first app's images. */
    protected MainActivity launchWithHotApps() {
        launch();
        // Both paths are set only after the hot-app list and the first app's images have been
        // fetched from TestServer in the background.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.unityGetInsertAdImagePath() != null && activity.unityGetHotAppIconPath() != null;
            }
        });
        return activity;
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including results that background threads
        // have posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times with a 50 ms sleep after each failed check, so it waits about five
     * seconds of real time. Each check first idles the main looper, so work that background
     * threads post back gets delivered. An exception thrown by the condition is rethrown wrapped
     * in a RuntimeException.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 100; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reached only after all 100 checks have returned false.
        assertTrue("timed out", false);
    }

    /** What the game was told, as "object.method(arg)". */
    protected static List<String> told() {
        return messages("UnityPlayer");
    }

    /** The arguments of what the game was told by that "object.method". */
    protected static List<String> toldArgs(String objectMethod) {
        // Example: for "payListener.notifyOffersWallBalance(5)" and the prefix
        // "payListener.notifyOffersWallBalance", the substring starts after "(" and drops the
        // final character, giving "5". Appending "(" keeps "notifyPay" from matching
        // "notifyPaySuccess".
        List<String> out = new ArrayList<String>();
        for (String m : told()) {
            if (m.startsWith(objectMethod + "(")) {
                out.add(m.substring(objectMethod.length() + 1, m.length() - 1));
            }
        }
        return out;
    }

    protected static List<String> messages(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * Needs an exact, whole-message match under the tag. It fails through waitFor's timeout.
     */
    protected static void waitForMessage(final String tag, final String msg) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages(tag).contains(msg);
            }
        });
    }

    /** Lays the dialog out at the window size its code set, as the screen would. */
    protected static void layOut(Dialog dialog) {
        // Uses the window's attribute width and height as exact pixel sizes. Text wrapping, such
        // as a button's line count, is therefore computed at the size the dialog's code set.
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        View decor = dialog.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, size.width, size.height);
    }

    /**
     * Each call removes the returned intent from the shadow's queue, so a second call gets the
     * next one started, or null.
     */
    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Looks up the field on the target's runtime class only, so it does not find fields declared
     * in a superclass.
     */
    protected static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Takes the declaring class explicitly, so a null target lets it write static fields.
     */
    protected static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
