/*
 * Backend replacement, billing endpoints: the balance and unit prices, bills of SMS and calls,
 * recharges, and orders. Payment is billing: an order is created and stays unpaid.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class Billing {
    private final Backend b;

    Billing(Backend b) {
        this.b = b;
        b.route("fee", this::fee);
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
