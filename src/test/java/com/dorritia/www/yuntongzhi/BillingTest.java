/*
 * Drives the recharge screens and the bill pages against the backend, and checks what they leave
 * there and what they show. The recharge tests fill the form and walk through its validation
 * toasts. They then wait for the payment activity to start and compare the backend's single
 * recorded order with the intent or the payment screen. Balances stay zero because nothing is
 * paid. The bill test moves between ViewPager pages and radio buttons. For each page it searches
 * once with no data and once after the backend records a recharge, call or SMS, using the search
 * helpers below.
 */
package com.dorritia.www.yuntongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorritia.www.yuntongzhi.alipay.PayDemoActivity;
import com.dorritia.www.yuntongzhi.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Billing;

/** Recharges of the own and another account (orders stay unpaid) and the three bills. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends AppTest {

    @Test
    public void rechargeMakesAnUnpaidOrderShownOnThePaymentScreen() throws Exception {
        Backend.Account me = loggedIn("13800000001");
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        buy.findViewById(R.id.ok_button).performClick();
        // Pressing OK with an empty amount only shows a toast and creates no order, which the
        // later check for exactly one order relies on.
        assertEquals("转入金额不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) buy.findViewById(R.id.edittext_feecount)).setText("50");
        // WeChat is picked first to get the toast for a missing WeChat client. Only Alipay
        // afterwards takes the path that reaches the backend.
        buy.findViewById(R.id.cb_wxpay).performClick();
        buy.findViewById(R.id.ok_button).performClick();
        assertEquals("未安装微信客户端，不能使用微信支付！", ShadowToast.getTextOfLatestToast());
        buy.findViewById(R.id.cb_alipay).performClick();
        buy.findViewById(R.id.ok_button).performClick();
        // The payment activity starts only after the backend has replied, so its appearance means
        // the order has been recorded.
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);

        Billing.Order order = backend.billing.orders.get(0);
        assertEquals(1, backend.billing.orders.size());
        assertEquals(me.username, order.account);
        assertEquals("50", order.amount.toPlainString());
        // The started intent is replayed into a real PayDemoActivity, so the screen it leads to
        // can be inspected.
        PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class, shadowOf(buy).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.pay_btn).performClick();
        String shown = texts(pay.getWindow().getDecorView());
        // The bill number, the amount, the note built from the amount and the unpaid status must
        // all appear in the visible text.
        assertTrue(shown, shown.contains(order.billNo) && shown.contains("50") && shown.contains("手机充值50元") && shown.contains("订单未支付"));
        // Creating and viewing an order never credits the account.
        assertEquals(0, me.fee.signum());
    }

    @Test
    public void rechargeAnotherAccountOrdersForThatAccount() throws Exception {
        Backend.Account me = loggedIn("13800000001");
        backend.addAccount("13900000002", "secret");
        BuyotherActivity buy = Robolectric.buildActivity(BuyotherActivity.class).setup().get();
        EditText other = buy.findViewById(R.id.other_username), amount = buy.findViewById(R.id.edittext_feecount);
        buy.findViewById(R.id.ok_button).performClick();
        assertEquals("充值账户不能为空", ShadowToast.getTextOfLatestToast());
        other.setText("13900000009");
        amount.setText("4");
        // With 4 the minimum-amount toast appears at once, before the unknown account is ever
        // looked up.
        buy.findViewById(R.id.ok_button).performClick();
        assertEquals("最少充值金额为5元", ShadowToast.getTextOfLatestToast());
        amount.setText("5");
        buy.findViewById(R.id.ok_button).performClick();
        // The account check needs a backend reply, so this toast is waited for instead of being
        // asserted straight away.
        waitFor(() -> "充值账户不存在".equals(ShadowToast.getTextOfLatestToast()));

        other.setText("13900000002");
        buy.findViewById(R.id.ok_button).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent pay = shadowOf(buy).getNextStartedActivity();
        Billing.Order order = backend.billing.orders.get(0);
        assertEquals(1, backend.billing.orders.size());
        // The order is placed by the logged-in user for the other account. The intent hands the
        // same bill number, and a note naming that account and amount, to the payment screen.
        assertEquals(me.username + " 13900000002", order.username + " " + order.account);
        assertEquals(order.billNo, pay.getStringExtra("billno"));
        assertEquals("给13900000002充值5元", pay.getStringExtra("note"));
        // The recipient's balance is untouched until payment.
        assertEquals(0, backend.accounts.get("13900000002").fee.signum());
    }

    @Test
    public void billsOfSmsCallsAndRechargesFollowTheRadioButtons() throws Exception {
        Backend.Account me = loggedIn("13800000001");
        FeeitemActivity fee = Robolectric.buildActivity(FeeitemActivity.class).setup().get();
        ViewPager pager = fee.findViewById(R.id.viewpager);
        // Radio buttons and pages are linked both ways: the third button selects page 2, and
        // moving the pager to page 1 checks the second button.
        fee.findViewById(R.id.radiobutton3).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) fee.findViewById(R.id.radiobutton2)).isChecked());

        // Each page: nothing yet, then what was added since; both searches on the page as it stands.
        String today = DateUtils.getCurrentDate();
        searchEmpty(fee, 2);
        backend.credit(me.username, "10");
        String recharge = firstRow(fee, 2);
        // A recharge row shows the date with a time of day, then the amount twice. The time is
        // matched by a pattern because the test does not fix it.
        assertTrue(recharge, recharge.matches(today + " \\d\\d:\\d\\d:\\d\\d\n10\n10\n"));
        searchEmpty(fee, 1);
        backend.charge(me, "voice", Arrays.asList("13900000003"), 1);
        // The expected rows follow from the charge arguments. One number with 1 shows 1 and 0.10;
        // two numbers with 2 show 4 and 0.20.
        assertEquals(today + "\n1\n0.10\n", firstRow(fee, 1));
        searchEmpty(fee, 0);
        backend.charge(me, "sms", Arrays.asList("13900000001", "13900000002"), 2);
        assertEquals(today + "\n4\n0.20\n", firstRow(fee, 0));
    }

    /** A search that finds nothing: the page says so. */
    private static void searchEmpty(FeeitemActivity fee, int page) throws Exception {
        // The reset keeps an empty-data toast from an earlier search from satisfying this wait.
        ShadowToast.reset();
        search(fee, page);
        waitFor(() -> "没有任何数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shows the page, picks today as from-date the way the picker writes it, and presses search. */
    private static ListView search(FeeitemActivity fee, int page) {
        ((ViewPager) fee.findViewById(R.id.viewpager)).setCurrentItem(page);
        // The tag has the form a FragmentPagerAdapter gives its page fragments, so the page's view
        // is found through the fragment manager.
        View view = fee.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView();
        ((Button) view.findViewById(R.id.fromdate)).setText(new SimpleDateFormat("yyyy-M-d").format(new Date()));
        // The from-date button now carries today's date with month and day unpadded, so the search
        // covers today's records.
        view.findViewById(R.id.btn_search).performClick();
        return view.findViewById(R.id.listView);
    }

    private static String firstRow(FeeitemActivity fee, int page) throws Exception {
        ListView list = search(fee, page);
        // An adapter with at least one row means the search reply has been bound. Row 0 is then
        // rendered fresh through getView.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return texts(list.getAdapter().getView(0, null, list));
    }
}
