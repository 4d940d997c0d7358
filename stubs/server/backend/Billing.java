/*
 * Backend replacement, billing endpoints: the balance and unit prices, bills of SMS and calls,
 * recharges, and orders. No payment is made here: an order is created and stays unpaid.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Billing {
    /** An order to pay amount into account, placed by username: "alipay" or "wxpay"; never paid here. */
    public static class Order {
        public final String billNo, username, account, way, addTime;
        public final BigDecimal amount;

        Order(String billNo, String username, String account, String way, BigDecimal amount) {
            this.billNo = billNo;
            this.username = username;
            this.account = account;
            this.way = way;
            this.amount = amount;
            this.addTime = Backend.now();
        }
    }

    private final Backend b;
    /** Every order placed; the balance only rises through Backend.credit. */
    public final List<Order> orders = new ArrayList<Order>();

    Billing(Backend b) {
        this.b = b;
        b.route("fee", this::fee);
        b.route("alibuy", this::alibuy);
        b.route("wxbuy", this::wxbuy);
        b.route("getactivity", this::getactivity);
    }

    /** Why an order can't be placed: the account named in "other" is unknown. */
    private String refusal(Map<String, String> form) {
        String other = form.getOrDefault("other", "");
        if (!other.isEmpty() && !b.accounts.containsKey(other))
            return "充值账户不存在";
        return null;
    }

    /** An order of the amount for the user's own account, or for the account named in "other". */
    private Order order(Backend.Account account, Map<String, String> form, String way) {
        String other = form.getOrDefault("other", "");
        String billNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1);
        Order order = new Order(billNo, account.username, other.isEmpty() ? account.username : other, way, new BigDecimal(form.get("feecount")));
        orders.add(order);
        return order;
    }

    /** An Alipay order: its bill number, which the app hands to the payment screen. */
    private Backend.Reply alibuy(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        String refusal = refusal(form);
        if (refusal != null)
            return Backend.error(refusal);
        return Backend.ok(order(account, form, "alipay").billNo);
    }

    /** A WeChat order: the fields of the app's payment request. */
    private Backend.Reply wxbuy(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        String refusal = refusal(form);
        if (refusal != null)
            return Backend.error(refusal);
        JSONObject req = new JSONObject();
        req.put("appid", "YOUR_WX_APP_ID");
        req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        req.put("package", "Sign=WXPay");
        req.put("partnerid", "YOUR_WX_PARTNER_ID");
        req.put("prepayid", order(account, form, "wxpay").billNo);
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.put("sign", "YOUR_WX_SIGN");
        return Backend.ok(req);
    }

    /** The recharge offer now running; the app only shows its banner. */
    private Backend.Reply getactivity(Map<String, String> form) {
        if (b.auth(form) == null)
            return Backend.RELOGIN;
        return Backend.ok("充值优惠活动");
    }

    /** Without a type: the balance, unit prices and callback number; with one, a bill between two dates. */
    private Backend.Reply fee(Map<String, String> form) {
        Backend.Account account = b.auth(form);
        if (account == null)
            return Backend.RELOGIN;
        String type = form.getOrDefault("type", "");
        if (type.isEmpty()) {
            JSONObject info = new JSONObject();
            info.put("fee", account.fee.toPlainString());
            info.put("unit_price", account.unitPrice.toPlainString());
            info.put("voice_unit_price", account.voiceUnitPrice.toPlainString());
            info.put("trans_mobile", account.transMobile);
            return Backend.ok(info);
        }
        String from = form.getOrDefault("fromdate", ""), to = form.getOrDefault("todate", "");
        JSONArray rows = new JSONArray();
        if (type.equals("fee_list")) {
            for (Backend.Credit credit : b.credits)
                if (credit.username.equals(account.username) && Backend.between(credit.addTime, from, to)) {
                    JSONObject row = new JSONObject();
                    row.put("add_time", credit.addTime);
                    row.put("fee_num", credit.amount.toPlainString());
                    row.put("fee", credit.balance.toPlainString());
                    rows.add(row);
                }
        } else {
            // total_sms or total_voice: per day, the units billed and what they cost.
            String kind = type.equals("total_voice") ? "voice" : "sms";
            Map<String, BigDecimal[]> days = new TreeMap<String, BigDecimal[]>();
            for (Backend.Batch batch : b.batches)
                if (batch.username.equals(account.username) && batch.kind.equals(kind) && Backend.between(batch.addTime, from, to)) {
                    BigDecimal[] day = days.computeIfAbsent(batch.addTime.substring(0, 10), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                    day[0] = day[0].add(BigDecimal.valueOf((long) batch.units * batch.mobiles.size()));
                    day[1] = day[1].add(batch.cost);
                }
            for (Map.Entry<String, BigDecimal[]> day : days.entrySet()) {
                JSONObject row = new JSONObject();
                row.put("date", day.getKey());
                row.put("sumcount", day.getValue()[0].toPlainString());
                row.put("sumfee", day.getValue()[1].toPlainString());
                rows.add(row);
            }
        }
        return Backend.ok(rows.isEmpty() ? "" : rows);
    }
}
