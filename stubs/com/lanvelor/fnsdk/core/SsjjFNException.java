// Stand-in for the FN SDK host (not served by any registry): the error its calls report.
package com.lanvelor.fnsdk.core;

public class SsjjFNException extends Exception {
    public SsjjFNException(String message) {
        super(message);
    }
}
