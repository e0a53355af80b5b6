/*
 * Reads the resultStatus and result entries out of the raw map once, at construction; a missing
 * key leaves its field null.
 */
package com.cyvatix.sdk.pay.inner.base;

import java.util.Map;

/**
 * Result of an Alipay payV2 call.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
