/*
 * Maps numeric reason codes from failed calls to string resources for display, with a generic
 * failure message for any code not in the table.
 */
package com.dorritia.www.yuntongzhi.widget;

import android.util.Log;
import android.util.SparseIntArray;

import com.dorritia.www.yuntongzhi.R;

public class CallFailReason {
    /**
     * Keys are reason codes and values are string resource ids; the static block fills it once and
     * after that it is only read.
     */
    private static final SparseIntArray sReasonsMap = new SparseIntArray();

    static {
        sReasonsMap.put(175603, R.string.ec_voip_calling_refuse);
        sReasonsMap.put(175404, R.string.ec_voip_calling_notfound);
        sReasonsMap.put(175408, R.string.ec_voip_calling_timeout);
        sReasonsMap.put(175409, R.string.ec_voip_calling_no_answer);
        sReasonsMap.put(175486, R.string.ec_voip_calling_busy);
        sReasonsMap.put(175488, R.string.ec_voip_call_error);

        sReasonsMap.put(175700, R.string.ec_voip_call_fail_connection_failed_auth);
        sReasonsMap.put(175702, R.string.ec_voip_call_fail_not_find_appid);
        sReasonsMap.put(175704, R.string.ec_voip_call_fail_not_online_only_call);
        sReasonsMap.put(175705, R.string.ec_voip_call_auth_failed);

        sReasonsMap.put(175707, R.string.ec_meeting_not_exist);
        sReasonsMap.put(175708, R.string.ec_meeting_pass_error);
        sReasonsMap.put(175710, R.string.ec_voip_call_fail_no_pay_account);
    }


    public static int getCallFailReason(int reason) {

        Log.e("呼叫失败错误码---", reason+"");
        // indexOfKey is checked first because get returns 0 for a missing key rather than a valid
        // resource; for example, 175408 yields ec_voip_calling_timeout and an unlisted code such
        // as 175999 yields ec_voip_call_fail.
        return ((sReasonsMap != null) && (sReasonsMap.indexOfKey(reason) >= 0))
                ? sReasonsMap.get(reason)
                : R.string.ec_voip_call_fail;
    }

}
