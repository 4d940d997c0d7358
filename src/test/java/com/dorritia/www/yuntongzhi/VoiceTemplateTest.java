/*
 * Tests the voice-template screen: its sound and text tabs, recording and uploading a sound,
 * playing, renaming, picking and deleting it, the text-template form, and the help notes. Each
 * test logs in and opens VoicetplActivity through openTemplates, which waits out the loading
 * dialog before anything is read. recorded() stands in for the recorder: it writes AMR bytes where
 * the fragment expects its recording and registers their duration with ShadowMediaPlayer, so the
 * screen's length checks run without a microphone. Child forms are built from the intents the
 * screen starts, and their results are handed back by hand.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.fragment.SoundTempletFragment;
import com.dorritia.www.yuntongzhi.util.MediaUtils;
import com.dorritia.www.yuntongzhi.util.SimpleHASH;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Voice;

/** Voice templates: the list, recording a sound, text templates, the notes. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTemplateTest extends AppTest {
    /**
     * A short payload that begins with the AMR file header; uploaded and downloaded bytes are
     * compared against it.
     */
    static final byte[] AMR = "#!AMR\n0123456789".getBytes();
    static final String USER = "13900000000";

    /** The list of the template screen's page: 0 sounds, 1 texts. */
    static ListView page(VoicetplActivity screen, int page) {
        // The index in the fragment manager follows page order.
        return (ListView) screen.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.listview);
    }

    /** The texts of every row of a list, drawn by its adapter. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Stops at once while the adapter is still null, giving an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    static VoicetplActivity openTemplates(Intent intent) throws Exception {
        VoicetplActivity screen = Robolectric.buildActivity(VoicetplActivity.class, intent).setup().get();
        // The screen shows a dialog while it loads; once the latest dialog is hidden, both lists
        // have been filled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void listFillsBothTabsAndDownloadsEachSound() throws Exception {
        loggedIn(USER);
        // The sound template carries audio bytes and a duration of 8000; the text template below
        // carries only content.
        Voice.Tpl sound = backend.voice.add(USER, 2, "开会录音", "", AMR, 8000);
        backend.voice.add(USER, 1, "放假", "明天放假一天", null, 0);
        VoicetplActivity screen = openTemplates(null);
        assertTrue(rows(page(screen, 0)).contains("开会录音"));
        assertTrue(rows(page(screen, 1)).contains("明天放假一天"));
        // The downloaded file is named by the md5 of its download URL, voicefile?id= plus the
        // template id, so the test derives the same path.
        File audio = new File(MediaUtils.localFilePathWithName(SimpleHASH.md5(backend.url() + "voicefile?id=" + sound.id)));
        // Waits until the whole download is written before comparing bytes.
        waitFor(() -> audio.length() == AMR.length);
        assertArrayEquals(AMR, Files.readAllBytes(audio.toPath()));

        ViewPager pager = screen.findViewById(R.id.viewpager);
        // Radio buttons and pager stay in step both ways: clicking the second button moves to page
        // 1, and moving the pager back checks the first button.
        screen.findViewById(R.id.radiobutton2).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) screen.findViewById(R.id.radiobutton1)).isChecked());

        backend.voice.add(USER, 1, "停电", "周五停电", null, 0);
        // onRefresh reloads from the backend, picking up the text template added after the screen
        // opened.
        screen.onRefresh();
        waitFor(() -> rows(page(screen, 1)).contains("周五停电"));
    }

    /** Hands the recorder's file to the screen: the AMR bytes at recordPath, lasting ms. */
    static String recorded(SoundTempletFragment f, int ms) throws Exception {
        // recordPath is private, so reflection reads the path the fragment will record to.
        Field field = SoundTempletFragment.class.getDeclaredField("recordPath");
        field.setAccessible(true);
        String path = (String) field.get(f);
        Files.write(new File(path).toPath(), AMR);
        // ShadowMediaPlayer needs media info registered for a data source; ms becomes the duration
        // the screen reads for this recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return path;
    }

    @Test
    public void recordUploadPlayRenamePickAndDeleteASound() throws Exception {
        loggedIn(USER);
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        voice.findViewById(R.id.tpl_btn).performClick();
        // The screen is started for a result, so the chosen template comes back to VoiceActivity.
        Intent pick = shadowOf(voice).getNextStartedActivityForResult().intent;
        VoicetplActivity screen = openTemplates(pick);
        SoundTempletFragment f = (SoundTempletFragment) screen.getSupportFragmentManager().getFragments().get(0);

        f.getView().findViewById(R.id.record_sound).performClick();
        // 3000 ms is below the 5-second minimum, so stopping is refused.
        String shortOne = recorded(f, 3000);
        screen.findViewById(R.id.record_stop).performClick();
        assertEquals("录音时长太短，最少5秒钟", ShadowToast.getTextOfLatestToast());
        // A recording that is too short is deleted.
        assertFalse(new File(shortOne).exists());

        screen.findViewById(R.id.record_redo).performClick();
        // After redo, an 8000 ms recording passes the length check; ok, a name and sure then
        // upload it.
        String path = recorded(f, 8000);
        screen.findViewById(R.id.record_stop).performClick();
        screen.findViewById(R.id.ok).performClick();
        ((EditText) screen.findViewById(R.id.templet_name)).setText("会议通知");
        screen.findViewById(R.id.sure).performClick();
        ListView list = page(screen, 0);
        waitFor(() -> rows(list).contains("会议通知"));
        // The row shows a newly uploaded sound as 已审核.
        assertTrue(rows(list).contains("已审核"));
        Voice.Tpl tpl = backend.voice.tpls.get(0);
        assertArrayEquals(AMR, tpl.audio);
        assertEquals(8000, tpl.duration);

        View row = list.getAdapter().getView(0, null, list);
        // Playback reads the local copy named by the md5 of the recording path, so that path needs
        // its own media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaUtils.localFilePathWithName(SimpleHASH.md5(path))),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        row.findViewById(R.id.play).performClick();
        assertTrue(MediaUtils.getInstance().isPlaying());
        // A second click on play stops playback.
        row.findViewById(R.id.play).performClick();
        assertFalse(MediaUtils.getInstance().isPlaying());

        row.findViewById(R.id.editname).performClick();
        ((EditText) screen.findViewById(R.id.templet_name)).setText("周会通知");
        screen.findViewById(R.id.editname_sure).performClick();
        // The rename reaches the backend; waitFor polls the stored template object itself.
        waitFor(() -> tpl.title.equals("周会通知"));

        // Tapping a row of a screen opened for a result picks the template and sets RESULT_OK.
        list.performItemClick(row, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(voice).receiveResult(pick, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        View shown = voice.findViewById(R.id.listitem_sound);
        // VoiceActivity shows the picked sound, under its new name, in listitem_sound.
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(texts(shown).contains("周会通知"));

        // delete asks for confirmation; delete_sure removes the template from the backend, after
        // which the list draws no rows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        screen.findViewById(R.id.delete_sure).performClick();
        waitFor(() -> backend.voice.tpls.isEmpty());
        assertEquals("", rows(list));
    }

    @Test
    public void backOnTheRecordingBoardEndsItsCountdown() throws Exception {
        loggedIn(USER);
        VoicetplActivity screen = openTemplates(null);
        SoundTempletFragment f = (SoundTempletFragment) screen.getSupportFragmentManager().getFragments().get(0);
        f.getView().findViewById(R.id.record_sound).performClick();
        // Back is consumed while the recording board is open.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        f.getView().findViewById(R.id.record_sound).performClick();
        // Advances the main looper by one second so one countdown tick runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A fresh countdown after reopening reads 00:47 one second in.
        assertEquals("00:47", ((TextView) screen.findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void addEditAndDeleteATextTemplate() throws Exception {
        loggedIn(USER);
        VoicetplActivity screen = openTemplates(null);
        Fragment f = screen.getSupportFragmentManager().getFragments().get(1);
        // The text page's add button starts AddTxtActivity for a result.
        f.getView().findViewById(R.id.txt_add).performClick();
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddTxtActivity form = Robolectric.buildActivity(AddTxtActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("放假");
        ((EditText) form.findViewById(R.id.txt_content)).setText("明天放假一天");
        form.findViewById(R.id.ok).performClick();
        waitFor(form::isFinishing);
        // Handing back the form's result makes the text page show the new template.
        shadowOf(screen).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView list = page(screen, 1);
        assertTrue(rows(list).contains("明天放假一天"));
        // A new text template shows as 已审核.
        assertTrue(rows(list).contains("已审核"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.edit_content).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        form = Robolectric.buildActivity(AddTxtActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.txt_content)).setText("明天赌博");
        form.findViewById(R.id.ok).performClick();
        AddTxtActivity edited = form;
        waitFor(edited::isFinishing);
        // The edit result is passed back by hand, as with the add.
        shadowOf(screen).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(rows(list).contains("明天赌博"));
        assertTrue(rows(list).contains("未审核"));
        assertEquals(3, backend.voice.tpls.get(0).isPass);

        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        screen.findViewById(R.id.delete_sure).performClick();
        waitFor(() -> backend.voice.tpls.isEmpty());
    }

    @Test
    public void notesOpenFromTheTemplateScreens() throws Exception {
        loggedIn(USER);
        VoicetplActivity screen = openTemplates(null);
        screen.findViewById(R.id.headbutton).performClick();
        // The header button opens the sound note directly.
        assertEquals(SoundNoteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.help).performClick();
        Intent sound = shadowOf(screen).getNextStartedActivity();
        // The sound page's help opens the same note, whose text includes the 5-second minimum.
        assertTrue(texts(Robolectric.buildActivity(SoundNoteActivity.class, sound).setup().get()
                .getWindow().getDecorView()).contains("最少5秒"));
        screen.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.help).performClick();
        Intent txt = shadowOf(screen).getNextStartedActivity();
        // The text page's help opens the text note instead.
        assertTrue(texts(Robolectric.buildActivity(TxtNoteActivity.class, txt).setup().get()
                .getWindow().getDecorView()).contains("文字转换为语音"));
    }
}
