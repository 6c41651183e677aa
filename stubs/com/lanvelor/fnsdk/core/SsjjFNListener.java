// Stand-in for the FN SDK host (not served by any registry): the listener passed to invoke (the adapter calls none of its members).
package com.lanvelor.fnsdk.core;

public interface SsjjFNListener {
}
