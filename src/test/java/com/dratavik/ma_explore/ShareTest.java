/*
 * Tests the share dialog. unityShareMe shows at most one dialog per activity at a time. share_more
 * sends an ACTION_SEND with the store link and closes the dialog. An activity destroyed with its
 * dialog open does not stop the next activity from opening a new one. ShareMain, an activity of
 * its own, shares the same way and finishes.
 */
package com.dratavik.ma_explore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.dratavik.SuperPixelAdventurer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class ShareTest extends AppTestBase {

    /**
     * Native graphics measure text with real fonts, which makes the line count below meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareDialogOpensOnceAndSharesByMore() {
        launch();
        activity.unityShareMe();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Asking again while the dialog is showing opens no second dialog.
        activity.unityShareMe();
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        layOut(dialog);
        // The button's label has to fit on one line at the size the dialog set.
        assertEquals(1, ((Button) dialog.findViewById(R.id.share_google)).getLineCount());
        dialog.findViewById(R.id.share_more).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.dratavik.SuperPixelAdventurer"));
        assertFalse(dialog.isShowing());

        // an activity destroyed with its dialog open does not block the next one's
        activity.unityShareMe();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        // Destroyed with the dialog still open; the new activity from launch() then replaces
        // controller and activity.
        controller.pause().stop().destroy();
        launch().unityShareMe();
        idle();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareScreenSharesAndCloses() {
        // Built outside launch, so controller stays null and destroyActivity leaves it alone.
        ShareMain share = Robolectric.buildActivity(ShareMain.class).setup().get();
        share.findViewById(R.id.share_more).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(share).getNextStartedActivity().getAction());
        assertTrue(share.isFinishing());
    }
}
