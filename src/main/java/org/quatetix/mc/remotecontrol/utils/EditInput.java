/*
 * Cursor-based editing helpers for an EditText: deleting and inserting at the cursor, reading the
 * characters on either side of it, and counting or finding a character. Every position comes from
 * getSelectionStart(), so when a range is selected only its start is used.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.text.Editable;
import android.widget.EditText;

/**
 * 处理输入框操作
 *
 */
public class EditInput {
    private final EditText editText;

    public EditInput(EditText editText) {
        this.editText = editText;
    }

    public boolean isEmpty() {
        return this.editText.getText().length() == 0;
    }

    /**
     * 删除字符
     */
    public void delete() {
        Editable text = this.editText.getText();
        int index = this.editText.getSelectionStart();
        // A cursor at the start of non-empty text is first moved to the end, so delete then acts
        // like backspace from the end. For example, "ab" with the cursor at 0 becomes "a".
        if (index <= 0 && text.length() > 0) {
            // 光标在最左边时先移到末尾
            this.editText.setSelection(text.length());
            index = this.editText.getSelectionStart();
        }
        // With empty text, index stays at 0 or -1 and nothing is deleted.
        if (index > 0) {
            text.delete(index - 1, index);
        }
    }

    /**
     * 插入字符
     *
     * @param val 字符
     */
    public void insert(String val) {
        int index = this.editText.getSelectionStart();
        Editable text = this.editText.getText();
        // getSelectionStart() returns -1 when there is no cursor, and the range check then skips
        // the insert. With a selected range, the text is inserted at its start and the selection
        // is not replaced.
        if (index >= 0 && index <= text.length()) {
            text.insert(index, val);
        }
    }

    /**
     * 获取光标前置字符
     *
     * @return 前置字符或者 null
     */
    public Character getPrevCharacter() {
        int startIdx = this.editText.getSelectionStart();
        // Returns null at position 0 or with no cursor (-1). For example, "ab" with the cursor at
        // 1 gives 'a'.
        return startIdx <= 0 ? null : this.editText.getText().charAt(startIdx - 1);
    }

    public char getPrevChar(char def) {
        int startIdx = this.editText.getSelectionStart();
        return startIdx <= 0 ? def : this.editText.getText().charAt(startIdx - 1);
    }

    /**
     * 获取光标后续字符
     *
     * @return 后续字符或者 null
     */
    public Character getNextCharacter() {
        int startIdx = this.editText.getSelectionStart();
        Editable text = this.editText.getText();
        // Returns null at or past the end. For example, "ab" with the cursor at 1 gives 'b'.
        return startIdx >= text.length() ? null : text.charAt(startIdx);
    }

    /**
     * 获取光标后续字符
     *
     * @return 后续字符
     */
    public char getNextChar(char def) {
        int startIdx = this.editText.getSelectionStart();
        Editable text = this.editText.getText();
        return startIdx >= text.length() ? def : text.charAt(startIdx);
    }

    /**
     * 统计字符的数量
     *
     * @param c 字符
     * @return 数量
     */
    public int countChar(char c) {
        int count = 0;
        Editable text = this.editText.getText();
        // A linear scan over the current text; hasChar below stops at the first match.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * 判断是否包含字符
     *
     * @param c 字符
     * @return true:有   false:没有
     */
    public boolean hasChar(char c) {
        Editable text = this.editText.getText();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                return true;
            }
        }
        return false;
    }

}
