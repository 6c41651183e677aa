// Stand-in for the UC Gism SDK's event type (not served by any registry).
package com.gism.sdk.event;

public interface IGismEvent {
}
