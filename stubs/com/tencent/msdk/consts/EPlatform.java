// Stand-in for the sign-in SDK's platform constants: only the one AppActivity uses.
package com.tencent.msdk.consts;

public enum EPlatform {
    ePlatform_None
}
