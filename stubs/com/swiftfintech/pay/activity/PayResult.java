// Stand-in for the SwiftPass (swiftfintech) pay SDK's PayResult (not served by any registry): reads an
// Alipay result string "resultStatus={..};memo={..};result={..}". A null string leaves both null.
package com.swiftfintech.pay.activity;

public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = value(part, "resultStatus={");
            } else if (part.startsWith("result={")) {
                result = value(part, "result={");
            }
        }
    }

    private static String value(String part, String prefix) {
        int end = part.lastIndexOf('}');
        return end >= prefix.length() ? part.substring(prefix.length(), end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
