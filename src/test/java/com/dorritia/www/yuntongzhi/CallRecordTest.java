/*
 * Checks the call-record list end to end. Two calls stored at the backend are opened from the dial
 * pad and shown as rows. One row is played through a shadowed MediaPlayer, and a tapped row comes
 * back as a result that the dial pad turns into a native call. The second test covers the failure
 * paths, a stale token sending the user to login and a stopped backend. Both paths must dismiss
 * the loading dialog.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorritia.www.yuntongzhi.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Call records: the backend's calls, played through MediaManager, and a tapped one dialled. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordTest extends AppTest {

    @Test
    public void recordsShowPlayAndTappedOneIsDialled() throws Exception {
        loggedIn("13800000001");
        String url = backend.url() + "rec1.mp3";
        // The first call lasts 75 seconds and has a recording. The second lasts 0 and has none, so
        // only one row gets a playback area.
        backend.calls.addCall("13800000001", "13900139000", "75", url);
        backend.calls.addCall("13800000001", "13800138000", "0", "");
        // Call type 0 with CALL_PHONE granted makes the dial pad place a native call when the
        // result comes back.
        PreferenceUtils.setPrefInt("calltype", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        GridCallActivity grid = Robolectric.buildActivity(GridCallActivity.class).setup().get();
        grid.findViewById(R.id.tv_call_record).performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        CallRecordActivity records = Robolectric.buildActivity(CallRecordActivity.class, open).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.lv_record);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Rows appear in the reverse of the order they were added, so row 1 is the 75-second call
        // and row 0 the one without a recording.
        View played = list.getAdapter().getView(1, null, list);
        String row = texts(played);
        // 75 seconds is shown as 01:15 followed by the seconds suffix.
        assertTrue(row, row.contains("13900139000") && row.contains("01:15秒"));
        assertTrue(row.contains(backend.calls.calls.get(0).addTime));
        // The call without a recording hides its playback area.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_has_sond).getVisibility());

        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The listener captures the shadow of the player created on the click. The media info
        // registers the url with a 75000 ms duration, so the shadow accepts that data source.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(75000, 0));
        played.findViewById(R.id.iv_record_play).performClick();
        // Idling runs whatever the click posted before the player's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(url), player[0].getDataSource());
        assertTrue(player[0].isReallyPlaying());

        shadowOf(list).performItemClick(1);
        // A tapped row finishes with result code 30. Fed back to the dial pad, that result becomes
        // a tel: call to the row's number.
        assertEquals(30, shadowOf(records).getResultCode());
        shadowOf(grid).receiveResult(open, 30, shadowOf(records).getResultIntent());
        assertEquals("tel:13900139000", shadowOf(grid).getNextStartedActivity().getData().toString());
    }

    @Test
    public void lostLoginOrNetworkCloseTheLoadingDialog() throws Exception {
        loggedIn("13800000001");
        // Replacing the stored token makes it differ from the account's, so the request is
        // refused, the screen finishes and login opens.
        PreferenceUtils.setPrefString("token", "old");
        CallRecordActivity records = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        waitFor(records::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());

        // With the backend stopped the request fails outright, and the dialog must still be
        // dismissed.
        backend.stop();
        Robolectric.buildActivity(CallRecordActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
