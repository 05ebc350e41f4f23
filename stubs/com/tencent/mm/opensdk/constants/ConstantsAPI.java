// Stand-in for the WeChat open SDK's ConstantsAPI: the request/response type of a payment.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    /**
     * The WeChat SDK gives this constant 5, not 1, so compare getType() with the name, never a
     * literal.
     */
    public static final int COMMAND_PAY_BY_WX = 1;
}
