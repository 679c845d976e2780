// Stand-in for the payment SDK's request that buys goods named by a server's token.
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public String saveValue;
    public String acctType;
    public String goodsTokenUrl;
    public int tokenType;
}
