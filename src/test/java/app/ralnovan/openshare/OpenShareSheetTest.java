/*
 * Opens OpenShareSheet over an AppCompatActivity with an image share entry and checks the dialog's
 * item titles and what picking one does. Titles are read straight from the grid's adapter. A click
 * on position 3 then records the platform on the entry, broadcasts
 * OpenShareSheet.ENTER_INTO_SHARE, shows a failure toast and closes the dialog.
 */
package app.ralnovan.openshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ralnovan.openshare.wxapi.WxShareEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenShareSheetTest {

    @Test
    public void theSheetOffersFacebookInstagramTwitterAndWeChatAndAPickedEntryShares() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WxShareEntry entry = new WxShareEntry(WeChatShareHelper.SHARE_TYPE_IMAGE);
        // A 200 × 300 ARGB_8888 bitmap gives the image share a real picture to carry.
        entry.sharedBitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);

        new OpenShareSheet(false, false).show(activity, entry);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        GridView grid = dialog.findViewById(R.id.openshare_grid);
        List<String> titles = new ArrayList<>();
        // getView(i, null, grid) inflates a fresh item view for each position, so titles are read
        // without laying out the grid.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.openshare_item_title);
            titles.add(title.getText().toString());
        }
        assertEquals(List.of("Facebook", "Instagram", "Twitter", "WeChat", "Moments"), titles);

        // WeChat through the real SDK: no WeChat app here, so nothing is sent
        grid.performItemClick(null, 3, 3);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked, so earlier broadcasts from the application do
        // not affect the test.
        assertEquals(OpenShareSheet.ENTER_INTO_SHARE, broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(SharePlatformType.WECHAT_SESSION, entry.platformType);
        assertEquals("分享到微信失败，检查相关参数设置", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
