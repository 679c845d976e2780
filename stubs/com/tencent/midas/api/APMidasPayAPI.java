// Stand-in for the payment SDK: no billing service is here, so no payment ever goes through.
// Each call logs one line.
package com.tencent.midas.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {

    private static final String TAG = "APMidasPayAPI";

    private static APMidasBaseRequest initRequest;

    public static void setEnv(String env) {
        Log.i(TAG, "setEnv " + env);
    }

    public static void setLogEnable(boolean enable) {
        Log.i(TAG, "setLogEnable " + enable);
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        Log.i(TAG, "init offerId=" + request.offerId + " openId=" + request.openId
                + " sessionType=" + request.sessionType);
        initRequest = request;
    }

    /** Asks for a login without init or an openId, else answers that nothing was paid. */
    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
        Log.i(TAG, "launchPay offerId=" + request.offerId + " openId=" + request.openId
                + " sessionType=" + request.sessionType + " tokenUrl=" + request.goodsTokenUrl);
        if (initRequest == null || TextUtils.isEmpty(request.openId)) {
            callBack.MidasPayNeedLogin();
            return;
        }
        APMidasResponse response = new APMidasResponse();
        response.resultCode = APMidasResponse.PAYRESULT_NOT_PAID;
        callBack.MidasPayCallBack(response);
    }
}
