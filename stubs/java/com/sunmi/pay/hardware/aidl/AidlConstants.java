// Stand-in for the Sunmi pay hardware kernel's constants: the terminal's device library, which no
// registry serves.
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {

    /**
     * The kinds of card the reader knows. Each value is a bit of its own, so a search for several
     * kinds passes them or-ed together.
     */
    public enum CardType {
        MAGNETIC, IC, NFC, MIFARE, PSAM0, SAM1, SAM2, SAM3;

        public int getValue() {
            return 1 << ordinal();
        }
    }
}
