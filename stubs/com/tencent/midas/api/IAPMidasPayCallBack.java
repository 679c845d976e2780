// Stand-in for the payment SDK's result callback.
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse result);

    void MidasPayNeedLogin();
}
