// Stand-in for the payment SDK's result.
package com.tencent.midas.api;

public class APMidasResponse {
    /** The only answer the stand-in gives: nothing was paid. */
    public static final int PAYRESULT_NOT_PAID = -1;

    public int resultCode;
}
