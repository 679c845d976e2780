// Stand-in for the payment SDK's request that initialises it.
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
