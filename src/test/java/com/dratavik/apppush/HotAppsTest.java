/*
 * Robolectric tests of the pushed hot-app features, run on AppTestBase's launched activity and
 * test server. They cover the more-apps screen and dialog, which app supplies icons, insert images
 * and store jumps, the interstitial's self-ad fallback, the push list download and its file cache,
 * and the image DB and LruCache limits. deliverList and app post a made-up push list straight to
 * AppPushMain's message handler. installPackage marks a package as installed in the shadow package
 * manager, so store jumps for it turn into a toast.
 */
package com.dratavik.apppush;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavik.ad.PushAppAppManager;
import com.dratavik.apppush.PushAppProxy.PushApp;
import com.dratavik.insert.InsertAD;
import com.dratavik.ma_explore.AppTestBase;
import com.dratavik.ma_explore.TestServer;
import com.kywx.adlib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HotAppsTest extends AppTestBase {
    private static final String JUMPER = "market://details?id=com.dratavik.PixelJumper";

    @Test
    public void moreAppsScreenListsOtherAppsWithIconsAndOpensTheirStorePage() throws Exception {
        launchWithHotApps();
        activity.unityShowHotApps();
        idle();
        Intent start = nextStarted();
        assertEquals(MoreAppActivity.class.getName(), start.getComponent().getClassName());
        final MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class, start).setup().get();
        final ListView list = (ListView) more.findViewById(R.id.list_view);
        // The served list must give exactly two rows, the first with its pushed introduction text.
        assertEquals(2, list.getAdapter().getCount());
        TextView intro = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_introduce);
        assertEquals("Install to get 50 diamonds", intro.getText().toString());

        // the icon comes from the network into the image DB and the cache; a new cache takes it from the DB
        final String icon = TestServer.BASE + "/jumper_icon.png";
        waitFor(() -> PushAppAppManager.getImageCache().get(icon) != null);
        assertTrue(PushAppAppManager.getImageDB().isSaved(icon));
        // A capacity of 2 holds the single icon without eviction until the wait below checks it.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(2);
        set(MoreAppListAdapter.class, list.getAdapter(), "mImageCache", cache);
        list.getAdapter().getView(0, null, list);
        waitFor(() -> cache.get(icon) != null);

        // Position 1 is PixelMiner: before installation the click starts its market URL, and after
        // installPackage the same click only shows a toast.
        list.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.dratavik.PixelMiner", shadowOf(activity).getNextStartedActivity().getDataString());
        installPackage("com.dratavik.PixelMiner");
        list.performItemClick(null, 1, 1);
        assertEquals("The App has been installed.", ShadowToast.getTextOfLatestToast());
        more.findViewById(R.id.close_button).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    @Config(qualifiers = "land-xhdpi")
    public void hotAppDialog() {
        launchWithHotApps();
        activity.getAppPushMain().showDialogUI();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The landscape xhdpi qualifiers fix the screen and density, so the dialog width must
        // equal the screen width less 60 dp.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - InsertAD.dip2px(activity, 60),
                dialog.getWindow().getAttributes().width);
        assertEquals(2, ((ListView) dialog.findViewById(R.id.neitui_list)).getAdapter().getCount());
        // Children report zero width until laid out, so layOut must run before the width check.
        layOut(dialog);
        assertTrue(((ListView) dialog.findViewById(R.id.neitui_list)).getChildAt(0).findViewById(R.id.item_name).getWidth() > 0);
        dialog.findViewById(R.id.neitui_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hotAppPicks() {
        launchWithHotApps();
        // Both paths come from the first hot app, PixelJumper, and end with the last segment of
        // its image URLs.
        assertTrue(activity.unityGetHotAppIconPath().endsWith("/jumper_icon.png"));
        assertTrue(activity.unityGetInsertAdImagePath().endsWith("/jumper_prev.png"));
        activity.unityOnMyOneHotApp();
        idle();
        assertEquals(JUMPER, nextStarted().getDataString());
        // The click must also be recorded under the package name, besides opening the store page.
        assertTrue(messages("StatService").contains("hot_app_click: com.dratavik.PixelJumper"));
        activity.unitySelfInsertAdClick("");
        idle();
        assertEquals(JUMPER, nextStarted().getDataString());
        activity.unityOnMoreAppsEndOfLevels();
        idle();
        // The end-of-levels pick may be either app, so both store URLs are accepted.
        assertTrue(asList(JUMPER, "market://details?id=com.dratavik.PixelMiner").contains(nextStarted().getDataString()));
    }

    @Test
    public void interstitialFallsBackToTheSelfAd() {
        launchWithHotApps();
        // With no AdMob ad loaded, the call must fall through to the InsertAD dialog.
        activity.showInter();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad instanceof InsertAD && ad.isShowing());
        activity.hideInter();
        idle();
        assertFalse(ad.isShowing());
        activity.unityAskAndroidShowSelfAD();
        idle();
        ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(JUMPER, nextStarted().getDataString());
        assertFalse(ad.isShowing());
    }

    private static PushApp app(String packet) {
        PushApp app = new PushApp();
        app.packet = packet;
        // The URLs point at loopback port 1, where the tests expect no server, so only the file
        // names derived from them matter.
        app.icon = "http://127.0.0.1:1/" + packet + "_icon.png";
        app.image_prev = "http://127.0.0.1:1/" + packet + "_prev.png";
        return app;
    }

    private static void deliverList(PushApp... apps) throws Exception {
        // mMsgHandler is a private static Handler; the list is posted as a PUSHAPP_LIST_OK
        // message, the same code the download tests expect, and the looper is then run.
        java.lang.reflect.Field f = AppPushMain.class.getDeclaredField("mMsgHandler");
        f.setAccessible(true);
        ((Handler) f.get(null)).obtainMessage(PushAppProxy.PUSHAPP_LIST_OK, new ArrayList<PushApp>(asList(apps))).sendToTarget();
        idle();
    }

    @Test
    public void firstAppSkipsThisApp() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppPushMain main = new AppPushMain(host);
        String self = host.getPackageName();
        // With only this app's own package, it is still returned as the first app but no image
        // path is reported; once another app follows, that app is picked and two paths are
        // reported.
        deliverList(app(self));
        assertEquals(self, main.GetMyfirstAppInList().packet);
        assertTrue("only this app: nothing downloaded", messages("image_path").isEmpty());
        deliverList(app(self), app("com.other"));
        assertEquals("com.other", main.GetMyfirstAppInList().packet);
        assertEquals(2, messages("image_path").size());

        installPackage("com.other");
        main.jump2PlayStore("com.other");
        assertEquals("The App has been installed.", ShadowToast.getTextOfLatestToast());
        // For an installed package jump2PlayStore shows the toast, starts no activity and records
        // no stat.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(messages("StatService").isEmpty());
    }

    @Test
    public void listDownloadPrefersADayOldCacheAndReportsFailure() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Message> got = new ArrayList<Message>();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        // A fresh cached list holding one app must be answered from the file, not the server.
        File cached = new File(host.getFilesDir(), PushAppProxy.JSON_FILE_NAME);
        FileWriter w = new FileWriter(cached);
        w.write("[{\"packet\":\"com.cached\"}]");
        w.close();
        PushAppProxy proxy = new PushAppProxy();
        proxy.downloadPushAppListSync(host, PushAppProxy.GET_PUSH_APP_URL, handler, PushAppProxy.PUSHAPP_LIST_OK);
        idle();
        assertEquals("com.cached", ((List<PushApp>) got.get(0).obj).get(0).packet);

        // Ageing the file to 25 hours, past one day, makes the proxy fetch the server list
        // instead, which has three apps.
        cached.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        proxy.downloadPushAppListSync(host, PushAppProxy.GET_PUSH_APP_URL, handler, PushAppProxy.PUSHAPP_LIST_OK);
        idle();
        assertEquals(3, ((List<PushApp>) got.get(1).obj).size());

        cached.delete();
        // With no cache and an unreachable URL, the handler must get PUSHAPP_LIST_ERROR; idleFor
        // advances the looper 200 ms to let the failure arrive.
        proxy.downloadPushAppListSync(host, "http://127.0.0.1:1/pushapp.json", handler, PushAppProxy.PUSHAPP_LIST_OK);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PushAppProxy.PUSHAPP_LIST_ERROR, got.get(2).what);
    }

    @Test
    public void listDownloadsRunningTogetherAnswerTheirOwnHandlers() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Handler> answered = new ArrayList<Handler>();
        Handler[] handlers = new Handler[2];
        for (int i = 0; i < 2; i++) {
            handlers[i] = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    answered.add(this);
                }
            };
        }
        PushAppProxy proxy = new PushAppProxy();
        // Two downloads started back to back must each answer their own handler, checked by
        // collecting which handler instances were called.
        proxy.downloadPushAppListAsync(host, PushAppProxy.GET_PUSH_APP_URL, handlers[0]);
        proxy.downloadPushAppListAsync(host, PushAppProxy.GET_PUSH_APP_URL, handlers[1]);
        waitFor(() -> answered.size() == 2);
        assertTrue(answered.containsAll(asList(handlers)));
    }

    @Test
    public void iconThatCannotBeWrittenIsNotSaved() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Directories under com.other in the external cache occupy that name, so saving the bitmap
        // under it must report false.
        new File(host.getExternalCacheDir(), "com.other/in_the_way").mkdirs();
        assertFalse(MoreAppListAdapter.saveBitmap2file(host, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "com.other"));
    }

    @Test
    public void imageDbTrimsOldRowsPastTheMaximum() {
        ImageDB db = new ImageDB(Robolectric.buildActivity(Activity.class).get());
        assertTrue(db.openDataBase());
        // After 1201 inserts the oldest rows are trimmed: u199 must be gone while u200 stays.
        for (int i = 0; i < 1201; i++) {
            db.addImage("u" + i, new byte[]{1});
        }
        assertFalse(db.isSaved("u199"));
        assertTrue(db.isSaved("u200"));
    }

    @Test
    public void lruCacheHandsEvictedValuesToTheListener() {
        final List<Object> removed = new ArrayList<Object>();
        LruCache<String, String> cache = new LruCache<String, String>(2);
        cache.setWeakRemoveListener(removed::add);
        cache.put("a", "A");
        cache.put("b", "B");
        // Reading a makes b the least recently used, so putting c evicts b, not a, and hands "B"
        // to the listener.
        cache.get("a");
        cache.put("c", "C");
        assertEquals(asList("B"), removed);
        assertNull(cache.get("b"));
    }

    private void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
