/*
 * Wraps a long bitmask and reports whether each of bits 0 to 13 is set, and the can* methods map
 * privilege names onto single bits. Each test masks with 1 shifted left by the bit number, so
 * flags 20 (binary 10100) make isBit2 and isBit4 true and every other test false. Bits above 13
 * are never tested.
 */
package com.belrazo.binder.model.vo;

public class FlagBits {
    private long bits;

    public FlagBits(long flags) {
        this.bits = flags;
    }

    public boolean isBit11() {
        // The shift is on an int, which is widened to long before the mask, so bits up to 13
        // compare correctly.
        return (bits & (1 << 11)) != 0;
    }

    public boolean isBit7() {
        return (bits & (1 << 7)) != 0;
    }

    public boolean isBit8() {
        return (bits & (1 << 8)) != 0;
    }

    public boolean isBit12() {
        return (bits & (1 << 12)) != 0;
    }

    public boolean isBit2() {
        return (bits & (1 << 2)) != 0;
    }

    public boolean isBit1() {
        return (bits & (1 << 1)) != 0;
    }

    public boolean isBit0() {
        return (bits & (1 << 0)) != 0;
    }

    public boolean isBit13() {
        return (bits & (1 << 13)) != 0;
    }

    public boolean isBit4() {
        return (bits & (1 << 4)) != 0;
    }

    public boolean isBit5() {
        return (bits & (1 << 5)) != 0;
    }

    public boolean isBit6() {
        return (bits & (1 << 6)) != 0;
    }

    public boolean isBit10() {
        return (bits & (1 << 10)) != 0;
    }

    public boolean isBit9() {
        return (bits & (1 << 9)) != 0;
    }

    // A binder role's privileges (board_owner/editor/viewer_privileges; owner 16380, editor 16364,
    // viewer 12288 by default): bit 7 sends messages and bit 9 adds files (the chat's input bar).

    public boolean canDeleteAllComments() {
        return isBit2();
    }

    /**
     * Reads bit 3 through isBit3, declared at the end of the class.
     */
    public boolean canDeleteAllFiles() {
        return isBit3();
    }

    // the owner's only privilege over an editor: deleting what others posted
    public boolean canDeleteAll() {
        return isBit4();
    }

    public boolean canReply() {
        return isBit8();
    }

    public boolean canCopyTo() {
        return isBit10();
    }

    public boolean canDownload() {
        return isBit12();
    }

    /**
     * Bit 13 is the highest bit any method tests.
     */
    public boolean canShare() {
        return isBit13();
    }

    public boolean isBit3() {
        return (bits & (1 << 3)) != 0;
    }
}
