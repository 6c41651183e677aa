// Stand-in for the FN SDK host (not served by any registry): answer to an FN order id request.
package com.lanvelor.fnsdk.core.listener;

import android.os.Bundle;

import com.lanvelor.fnsdk.core.SsjjFNException;

public interface SsjjFNOrderListener {
    void onCompleted(Bundle bundle);

    void onException(SsjjFNException e);
}
