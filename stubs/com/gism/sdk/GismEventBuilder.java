// Stand-in for the UC Gism SDK's GismEventBuilder (not served by any registry): each event is its
// name and the values set on it, as text (its toString).
package com.gism.sdk;

import com.gism.sdk.event.IGismEvent;

public class GismEventBuilder {

    public static Builder onRegisterEvent() {
        return new Builder("register");
    }

    public static Builder onPayEvent() {
        return new Builder("pay");
    }

    public static Builder onRoleEVent() {
        return new Builder("role");
    }

    public static Builder onUpgradeEvent() {
        return new Builder("upgrade");
    }

    public static class Builder {
        private final StringBuilder text;

        Builder(String name) {
            text = new StringBuilder(name);
        }

        private Builder put(String key, Object value) {
            text.append(' ').append(key).append('=').append(value);
            return this;
        }

        public Builder isRegisterSuccess(boolean success) {
            return put("success", success);
        }

        public Builder registerType(String type) {
            return put("type", type);
        }

        public Builder isPaySuccess(boolean success) {
            return put("success", success);
        }

        public Builder payAmount(float amount) {
            return put("amount", amount);
        }

        public Builder level(int level) {
            return put("level", level);
        }

        public IGismEvent build() {
            final String event = text.toString();
            return new IGismEvent() {
                @Override
                public String toString() {
                    return event;
                }
            };
        }
    }
}
