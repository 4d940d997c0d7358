/*
 * Base for the SMS screen tests: it holds the test account number, keeps the SmsActivity
 * controller so a test can pause and resume the screen, and wraps steps that several tests repeat.
 * The helpers work through Robolectric's shadows: the latest dialog, the next started activity and
 * the main looper. They idle the looper so that posted view updates land before anything is read.
 */
package com.dorritia.www.yuntongzhi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.Sms;

/** What the SMS tests share: the number list screen, its confirm dialog and reading views. */
public abstract class SmsAppTest extends AppTest {
    protected static final String USER = "13800000000";
    /**
     * Set by openSms and null until then.
     */
    protected ActivityController<SmsActivity> controller;

    /** The beep of a number added is a raw sound the media player stand-in must know. */
    @Before
    public void sounds() {
        // Any source gets a default MediaInfo, so the shadow player accepts the beep's data source
        // instead of failing to find info for it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    protected SmsActivity openSms() {
        controller = Robolectric.buildActivity(SmsActivity.class).setup();
        return controller.get();
    }

    /** Types numbers into the number field, one after another. */
    protected static void type(SmsActivity sms, String... mobiles) {
        // Each number replaces the field's text on its own rather than being joined with the
        // others, so each becomes a separate entry: three typed numbers give three rows in
        // SmsNumbersTest.
        for (String mobile : mobiles)
            ((EditText) sms.findViewById(R.id.addmobile)).setText(mobile);
    }

    /** Opens the template picker and hands the screen the template as the picker returns it. */
    protected static void pick(Activity screen, Sms.Template t) {
        screen.findViewById(R.id.tpl_btn).performClick();
        // The picker is never built; the intent it was started with is answered at once with
        // result code 1, with the id passed as a string.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 1,
                new Intent().putExtra("tpl_id", String.valueOf(t.id)).putExtra("tpl_content", t.content));
    }

    /** Confirms the latest confirm dialog; its text first. */
    protected static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The notice is read before the click, since submitting may dismiss the dialog.
        String notice = ((TextView) dialog.findViewById(R.id.diagnotice)).getText().toString();
        dialog.findViewById(R.id.btn_submit).performClick();
        return notice;
    }

    /** Sets the date picker just opened to the day and confirms it. */
    protected static void pickDate(Calendar day) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker and Calendar both count months from 0, so the month passes through unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the date listener finish before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the time picker just opened and confirms it. */
    protected static void pickTime(int hour, int minute) {
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Today plus days. */
    protected static Calendar day(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over into the next month or year, e.g. the 31st plus 1 day is the
        // 1st, and negative days go back.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /** A row of the list as laid out. */
    protected static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // sits at its top; it returns null for a row that is not laid out.
        return list.getChildAt(position);
    }

    protected static String text(Activity activity, int id) {
        // The decor view is the window's root, so any view of the activity can be found from it.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        // Idles first so that text set by posted work is in place.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
