/*
 * Parses a payment result string of key={value} pairs joined by semicolons into three fields. A
 * null input leaves all three null, as does any key that is absent.
 */
package com.velnetor.rplib.alipay;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}
 */
public class AlipayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(String rawResult) {
        if (rawResult == null) return;
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus")) resultStatus = value(item, "resultStatus");
            // The equals sign is part of the test because resultStatus also starts with result.
            if (item.startsWith("result=")) result = value(item, "result");
            if (item.startsWith("memo")) memo = value(item, "memo");
        }
    }

    private String value(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
