/*
 * Maps characters to USB HID keyboard usage codes, plus whether Shift must be held. Each constant
 * covers a run of consecutive characters starting at ch, mapped onto the usages start to end, so
 * all of a to z share _a (0x04 to 0x1d). by finds the constant covering a char, and getCharCode on
 * that constant then yields the usage byte.
 */
package org.quatetix.mc.remotecontrol.enums;

public enum HIDChar {
    _a('a', 0x04, 0x1d, false),
    _A('A', 0x04, 0x1d, true),
    /**
     * '1' to '9' map to 0x1e to 0x26, while '0' sits apart at 0x27, following the HID keyboard
     * layout.
     */
    D_1TO9('1', 0x1e, 0x26, false),
    D_0('0', 0x27, 0x27, false),
    /**
     * The usages 0x3a to 0x45 are F1 to F12. The range is keyed from 'ñ', so the twelve
     * consecutive chars from 'ñ' resolve here.
     */
    FN('ñ', 0x3a, 0x45, false),
    CR('\r', 0x28, 0x28, false), // Enter
    /**
     * CR and LF both send the Enter usage 0x28.
     */
    LF('\n', 0x28, 0x28, false), // LF
    ESC('\u001b', 0x29, 0x29, false),
    BACKSPACE('\b', 0x2a, 0x2a, false), // Backspace
    TAB('\t', 0x2b, 0x2b, false),
    SPACE(' ', 0x2c, 0x2c, false),
    // ---- 带Shift ----
    EXCL('!', 0x1e, 0x1e, true),
    AT('@', 0x1f, 0x1f, true),
    HASH('#', 0x20, 0x20, true),
    DOLLAR('$', 0x21, 0x21, true),
    PERCENT('%', 0x22, 0x22, true),
    CARET('^', 0x23, 0x23, true),
    AMPERSAND('&', 0x24, 0x24, true),
    ASTERISK('*', 0x25, 0x25, true),
    L_PAREN('(', 0x26, 0x26, true),
    R_PAREN(')', 0x27, 0x27, true),
    MINUS('-', 0x2d, 0x2d, false),
    UNDERSCORE('_', 0x2d, 0x2d, true),
    EQUALS('=', 0x2e, 0x2e, false),
    PLUS('+', 0x2e, 0x2e, true),
    L_BRACKET('[', 0x2f, 0x2f, false),
    L_BRACE('{', 0x2f, 0x2f, true),
    R_BRACKET(']', 0x30, 0x30, false),
    R_BRACE('}', 0x30, 0x30, true),
    BACKSLASH('\\', 0x31, 0x31, false),
    PIPE('|', 0x31, 0x31, true),
    SEMICOLON(';', 0x33, 0x33, false),
    COLON(':', 0x33, 0x33, true),
    QUOTE('\'', 0x34, 0x34, false),
    DOUBLE_QUOTE('"', 0x34, 0x34, true),
    COMMA(',', 0x36, 0x36, false),
    LESS('<', 0x36, 0x36, true),
    PERIOD('.', 0x37, 0x37, false),
    GREATER('>', 0x37, 0x37, true),
    SLASH('/', 0x38, 0x38, false),
    QUESTION('?', 0x38, 0x38, true),
    BACKTICK('`', 0x35, 0x35, false),
    TILDE('~', 0x35, 0x35, true),

    NONE('\0', 0, 0, false)
    ;
    private final char ch;
    private final int start;
    private final int end;
    private final boolean shift;

    HIDChar(char ch, int start, int end, boolean shift) {
        this.ch = ch;
        this.start = start;
        this.end = end;
        this.shift = shift;
    }

    /**
     * Scans in declaration order, shifting ch so that hidc.ch lands on start, then testing the
     * result against start to end. For example, 'c' with _a gives 0x04+2=0x06, which is in range.
     * 'C' falls outside _a's range and resolves to _A. A char that no constant covers returns
     * null.
     */
    public static HIDChar by(char ch) {
        for (var hidc : values()) {
            var n = ch - hidc.ch + hidc.start;
            if (n < hidc.start || n > hidc.end) continue;
            return hidc;
        }
        return null;
    }

    public char getCh() {
        return ch;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isShift() {
        return shift;
    }

    /**
     * The caller must pass a char inside this constant's range, as returned by by(ch). The result
     * is start plus the offset of ch from this.ch, e.g. 'Z' on _A gives 0x04+25=0x1d.
     */
    public byte getCharCode(char ch) {
        return (byte) (ch - this.ch + start);
    }
}
