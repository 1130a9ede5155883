/*
 * Groups the push library's constants; each failure type carries the integer written into intents.
 */
package com.navercorp.npush.fcm;

public class FcmConstants {

    /**
     * The "type" extra of a failed REGISTRATION intent.
     */
    public enum FailType {
        DEFAULT(0);

        private final int value;

        FailType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
