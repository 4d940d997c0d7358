/*
 * Drives MainActivity under Robolectric against the backend that AppTest provides, checking the
 * tab strip, the home grid, the account page, the news page and the version check. Most tests
 * start through main(), which logs PHONE in and builds the activity up to the resumed state. Each
 * click is then checked by popping the started activity or service off the shadow queues, in the
 * order they were started. Views filled from the network arrive asynchronously, so assertions on
 * them go through waitFor. The version check runs VersionManagerService by hand in runUpdateCheck,
 * because a started service is only recorded, not run.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.bean.Slide;
import com.dorritia.www.yuntongzhi.custom.bannerview.ViewFlow;
import com.dorritia.www.yuntongzhi.service.VersionManagerService;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.viewpager.SViewPager;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: tabs, home shortcuts, the personal centre, news and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    private static final String PHONE = "13800000001";

    /**
     * Logs in before building, so the activity is created for PHONE's account; setup() takes it
     * through create, start and resume with its views visible.
     */
    private MainActivity main() {
        loggedIn(PHONE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each call removes one intent from the shadow's queue of started activities, so repeated
     * calls match clicks one for one, and it throws a NullPointerException if nothing was started.
     * The short class name is relative to the package, hence the leading dot, e.g. ".SmsActivity".
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static void clickRow(AdapterView<?> list, int position) {
        // The row is built through the adapter rather than taken from the laid-out children, so
        // any position works even off screen; the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Runs the update check as the service is started with intent, until it has told the user. */
    private static void runUpdateCheck(Intent intent) throws Exception {
        ServiceController<VersionManagerService> service = Robolectric.buildService(VersionManagerService.class, intent);
        // Create followed by a start command with flags 0 and start id 1 is what a single
        // startService amounts to; the wait then polls until the service has stopped itself, which
        // is where the test takes its work as done.
        service.create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void tabsShowTheirPagesAndBackAsksFirst() throws Exception {
        MainActivity main = main();
        FixedIndicatorView indicator = main.findViewById(R.id.indicator);
        SViewPager pager = main.findViewById(R.id.viewPager);
        int mainColor = main.getResources().getColor(R.color.main_color);
        String[] names = {"云通知", "资讯中心", "个人中心"};
        // The order 1, 2, 0 enters each tab from a different one and ends back on the first. After
        // each click all three labels are checked, and only the selected one is in main_color
        // while the others are gray.
        for (int tab : new int[]{1, 2, 0}) {
            indicator.getChildAt(tab).performClick();
            assertEquals(tab, pager.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                TextView view = (TextView) indicator.getChildAt(i);
                assertEquals(names[i], view.getText().toString());
                assertEquals(i == tab ? mainColor : Color.GRAY, view.getCurrentTextColor());
            }
        }
        // A second press within 2 s ends the process (System.exit), which a test cannot survive.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A single back press only shows the toast and leaves the activity running.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeShortcutsOpenTheirScreens() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.grid_sms).performClick();
        assertEquals(".SmsActivity", nextStarted(main));
        main.findViewById(R.id.grid_voice_img).performClick();
        assertEquals(".VoiceActivity", nextStarted(main));
        main.findViewById(R.id.grid_share).performClick();
        assertEquals(".ShareActivity", nextStarted(main));
        main.findViewById(R.id.grid_share_img).performClick();
        assertEquals(".ShareActivity", nextStarted(main));
        // The expected screens are listed in grid position order, 0 to 7, and clickRow passes each
        // position, so a reordered grid fails at its first moved entry.
        String[] grid = {".SendlistActivity", ".BuyActivity", ".SendvoicelistActivity", ".DetailActivity",
                ".ReplyActivity", ".VoicedetailActivity", ".DraftActivity", ".MsgActivity"};
        AdapterView<?> gridview = main.findViewById(R.id.gridview);
        for (int i = 0; i < grid.length; i++) {
            clickRow(gridview, i);
            assertEquals(grid[i], nextStarted(main));
        }
    }

    @Test
    public void mineShowsTheBalanceAndRefreshes() throws Exception {
        // Built by hand instead of through main() because the credit has to reach the backend
        // before the activity loads the balance.
        loggedIn(PHONE);
        backend.credit(PHONE, "4.2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView balance = main.findViewById(R.id.user_yue), detail = main.findViewById(R.id.user_detail);
        // The balance arrives asynchronously, so the wait is only for the text to be filled at
        // all.
        waitFor(() -> balance.getText().length() > 0);
        assertEquals("您的账户:" + PHONE, ((TextView) main.findViewById(R.id.user_info)).getText().toString());
        assertEquals("您的余额:4.2", balance.getText().toString());
        // Exact on the decimal strings: float division gives 83 and 41 here.
        assertEquals("短信84条/电话42分钟", detail.getText().toString());

        backend.credit(PHONE, "0.5");
        // The refresh is called on the fragment directly, as the pull gesture would call it.
        main.mineFragment.onRefresh();
        waitFor(() -> balance.getText().toString().equals("您的余额:4.7"));
        // The counts follow the balance at 20 messages and 10 minutes per unit: 4.2 gives 84 and
        // 42, and 4.2 plus the 0.5 credit, 4.7, gives 94 and 47.
        assertEquals("短信94条/电话47分钟", detail.getText().toString());
    }

    @Test
    public void mineMenusOpenTheirScreens() throws Exception {
        MainActivity main = main();
        View mine = main.mineFragment.getView();
        // There is one array per list in the fragment, in row order; null marks a row that starts
        // no activity and is tested on its own further down.
        String[][] rows = {{".BuyActivity", ".FeeitemActivity", ".ModifypwdActivity"}, {".SmstplActivity", ".VoicetplActivity"},
                {".ShareActivity"}, {".HelpActivity", null, ".LinkActivity", null}};
        int[] lists = {R.id.listview, R.id.listview1, R.id.listview2, R.id.listview3};
        for (int l = 0; l < lists.length; l++)
            for (int i = 0; i < rows[l].length; i++)
                if (rows[l][i] != null) {
                    clickRow((ListView) mine.findViewById(lists[l]), i);
                    assertEquals(rows[l][i], nextStarted(main));
                }

        // 意见反馈: the permissions first, then the feedback service.
        ListView more = mine.findViewById(R.id.listview3);
        clickRow(more, 1);
        // Without the permissions, tapping the row only asks for them with request code 2; nothing
        // is logged under FeedbackAPI until they are granted and the row is tapped again.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(ShadowLog.getLogsForTag("FeedbackAPI").isEmpty());
        clickRow(more, 1);
        // Idling 500 ms of main-looper time lets work the tap posted with a delay run before the
        // log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("反馈服务不可用", ShadowLog.getLogsForTag("FeedbackAPI").get(0).msg);

        // 检查更新: the user's own check, after the silent one MainActivity started.
        assertEquals("1", shadowOf(main).getNextStartedService().getStringExtra("tag"));
        // The service queue first held the silent check MainActivity started with tag "1". With
        // that taken off, the next started service is the one this tap makes, with tag "0".
        clickRow(more, 3);
        Intent check = shadowOf(main).getNextStartedService();
        assertEquals("0", check.getStringExtra("tag"));
        // The check the user asks for ends with a toast even when no newer version exists, unlike
        // the silent one tested below.
        runUpdateCheck(check);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsListOpensItsPageAndIsKeptByVersion() throws Exception {
        MainActivity main = main();
        View news = main.activityFragment.getView();
        ListView list = news.findViewById(R.id.listview);
        // The news loads asynchronously, and an adapter on the list marks the end of the load.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("语音模板使用说明", ((Slide) ((ViewFlow) news.findViewById(R.id.viewflow)).getAdapter().getItem(1)).getTitle());
        assertEquals(2, list.getAdapter().getCount());
        // The news version the backend sent is kept as activity_ver, here "2", and the second
        // activity below relies on it.
        assertEquals("2", PreferenceUtils.getPrefString("activity_ver", ""));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("云通知上线", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        String url = open.getStringExtra("url");
        // The row opens a page whose url points at the backend's news endpoint with the item's id,
        // 1 for the first row.
        assertEquals(backend.url() + "news?id=1", url);
        BasewebActivity page = Robolectric.buildActivity(BasewebActivity.class, open).setup().get();
        assertEquals("云通知上线", ((TextView) page.findViewById(R.id.headtext)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The page is also read over HTTP straight from the backend, to check that the url serves
        // the item itself.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>云通知上线</h1>"));

        // Same version at the backend: it answers "" and the kept news shows.
        backend.account.news.get(0).title = "改过的标题";
        // The title is changed at the backend only. Because the new activity still shows the old
        // title, the list must come from what was kept and not from the backend.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView cached = again.activityFragment.getView().findViewById(R.id.listview);
        waitFor(() -> cached.getAdapter() != null);
        View first = cached.getAdapter().getView(0, null, cached);
        assertEquals("云通知上线", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void updateCheckAtStartSpeaksOnlyOfANewerVersion() throws Exception {
        // Tag "1" is the silent start-up check; the same intent is run twice, before and after a
        // release.
        Intent atStart = new Intent(RuntimeEnvironment.getApplication(), VersionManagerService.class).putExtra("tag", "1");
        runUpdateCheck(atStart);
        // With no newer version, the silent check shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
        backend.account.release("1.1", "新增语音模板");
        runUpdateCheck(atStart);
        // After the release, the toast gives the new version number together with its notes.
        assertEquals("发现新版本 1.1：新增语音模板", ShadowToast.getTextOfLatestToast());
    }
}
