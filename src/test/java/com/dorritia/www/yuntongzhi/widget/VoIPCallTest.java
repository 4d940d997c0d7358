/*
 * Tests a direct VoIP call started from the dial pad. directCall logs in, sets calltype to 1,
 * dials the number and opens the call screen from the intent the dial pad starts. The call's
 * progress runs on main-looper time, so the tests advance the looper and check the status text
 * after each step. Failures are delivered straight to the screen's onMakeCallFailed.
 */
package com.dorritia.www.yuntongzhi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.AppTest;
import com.dorritia.www.yuntongzhi.GridCallActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The direct VoIP call from the dial pad, through VoIPCallHelper and the VoIP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoIPCallTest extends AppTest {

    /** Dials the number in direct mode and opens the call screen the dial pad starts. */
    private VoIPCallActivity directCall(String number) {
        loggedIn("13800000001");
        // Call type 1 makes the call button start the VoIP call screen.
        PreferenceUtils.setPrefInt("calltype", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridCallActivity.class).putExtra("mobileNum", number);
        GridCallActivity grid = Robolectric.buildActivity(GridCallActivity.class, intent).setup().get();
        grid.findViewById(R.id.iv_call_phone).performClick();
        return Robolectric.buildActivity(VoIPCallActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    private static String msg(VoIPCallActivity call) {
        return ((TextView) call.findViewById(R.id.voip_call_msg)).getText().toString();
    }

    @Test
    public void directCallShowsEachStateAndHangsUp() {
        VoIPCallActivity call = directCall("13800138000");
        assertEquals("13800138000", ((TextView) call.findViewById(R.id.voip_call_number)).getText().toString());
        assertEquals("正在连接服务器…", msg(call));
        // The stages come at 500 ms, 1500 ms and 3000 ms from the start; each idleFor adds to the
        // time before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("正在接通…", msg(call));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("对方振铃，请稍候…", msg(call));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, call.findViewById(R.id.voip_call_time).getVisibility());

        call.findViewById(R.id.voip_release_btn).performClick();
        // Hanging up finishes the screen at once.
        assertTrue(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // The end text only appears once the main looper runs.
        assertEquals("通话结束", msg(call));
    }

    /** The stand-in never fails a call by itself, so the failure is delivered to the screen here. */
    @Test
    public void failedCallShowsReasonAndEndsUnlessBusyOrRefused() {
        VoIPCallActivity call = directCall("13800138000");
        // Failures must carry the current call's id. Code 175486 shows busy and keeps the screen
        // open.
        call.onMakeCallFailed(call.mCallId, 175486);
        assertEquals("对方正忙", msg(call));
        assertFalse(call.isFinishing());
        call.onMakeCallFailed(call.mCallId, 175404);
        assertEquals("对方不在线", msg(call));
        // Code 175404 shows offline and finishes the screen.
        assertTrue(call.isFinishing());
        // The end text follows within three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("通话结束", msg(call));
    }
}
