/*
 * Mirrors what the user types in a text field onto the remote device. The send button pushes the
 * whole text. The key listener forwards DEL and ENTER presses. A TextWatcher records text length
 * and selection before and after each edit into one shared InputContext. The cursor-change
 * callback reads that record and reports the edit as an insertion (length grew), a deletion
 * (length shrank) or, when no edit was pending, a plain cursor move. Every event goes through
 * sendEvent, which drops non-key events on non-WIFI links unless their action is INPUT_SET.
 */
package org.quatetix.mc.remotecontrol.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.binding.InputBinding;
import org.quatetix.mc.remotecontrol.dialog.param.InputParam;
import org.quatetix.mc.remotecontrol.dialog.support.RCDialog;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.event.EAction;
import org.quatetix.mc.remotecontrol.event.EBuilder;
import org.quatetix.mc.remotecontrol.event.EMesg;
import org.quatetix.mc.remotecontrol.event.EType;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Views;
import org.quatetix.mc.remotecontrol.widget.CursorAwareEditText;

public class InputDialog extends RCDialog<InputParam> {

    private static final String TAG = "\u3010Dialog\u3011";

    private InputBinding mBinding;

    public InputDialog(Context context, InputParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Inflated with no parent; the dialog base decides where the returned view goes.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_input, null);
        // mBinding is assigned only here, and onShow dereferences it, so this method has to run
        // before onShow.
        mBinding = InputBinding.create(v);
        mBinding.init(getParam());
        return v;
    }

    @Override
    protected void onShow() {
        Views.setOnClickListener(
                mBinding.bar_close,
                v -> close(false)
        );

        mBinding.btn_send
                .setOnClickListener(v -> {
                    String text = mBinding.ipt_edit.getText().toString();
                    // Moves the caret to the end of the text before sending the whole text as one
                    // set-text event.
                    mBinding.ipt_edit.setSelection(text.length());
                    sendEvent(EBuilder.setText(text));
                });

        // 注册输入框事件
        registerEvents();
        mBinding.ipt_edit.callOnClick();
    }

    private void registerEvents() {
        // One instance is shared by the TextWatcher, which writes it, and the cursor callback,
        // which reads it and clears its flag.
        InputContext ctx = new InputContext();
        mBinding.ipt_edit
                .setOnEditorActionListener((v, actionId, event) -> {
                    // A keyboard's action key (Done, Send) comes with no KeyEvent.
                    int action = event == null ? -1 : event.getAction();
                    Logs.debug(TAG, "OnEditorAction: actionId: %d, event: %d",
                            actionId, action);
                    if (actionId == EditorInfo.IME_ACTION_DONE || action == 5 || action == 2) {
                    } else if (action == KeyEvent.KEYCODE_ENDCALL) {
                    }
                    // Returning false leaves the editor action to the field's default handling.
                    return false;
                });

        mBinding.ipt_edit.setOnKeyListener(((v, keyCode, event) -> {
            // Both the ACTION_DOWN and ACTION_UP events reach this listener, so the remote gets a
            // press (true) and then a release (false).
            boolean downed = event.getAction() == KeyEvent.ACTION_DOWN;
            Logs.debug(TAG, "OnKeyListener: keyCode: %d, event: %d, pressed: %b",
                    keyCode, event.getAction(), downed);
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // A DEL on an empty field changes no text, so the watcher never sees it; only in
                // that case is it forwarded as a key press. When there is text, the deletion
                // reaches the remote through the delText path instead.
                if (mBinding.ipt_edit.getText().length() == 0) {
                    sendEvent(EBuilder.pressKey(PadKey.DEL, downed));
                }
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                sendEvent(EBuilder.pressKey(PadKey.ENTER, downed));
            }

            // False lets the field still process the key itself.
            return false;
        }));

        mBinding.ipt_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logs.debug(TAG, "beforeTextChanged: cursorPosition: %d, start: %d, before: %d, after: %d, str: %s",
                        mBinding.ipt_edit.getSelectionStart(),
                        start, count, after, s
                );
                // Marks that a text edit is in progress, so the next cursor callback is treated as
                // an insert or delete rather than a move.
                ctx.inputting = true;
                // A null sequence counts as length 0.
                ctx.beforeLength = s != null ? s.length() : 0;
                ctx.beforeStartCursorPosition = mBinding.ipt_edit.getSelectionStart();
                ctx.beforeEndCursorPosition = mBinding.ipt_edit.getSelectionEnd();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logs.debug(TAG, "onTextChanged: cursorPosition: %d, start: %d, before: %d, after: %d, str: %s",
                        mBinding.ipt_edit.getSelectionStart(),
                        start, before, count, s
                );
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logs.debug(TAG, "afterTextChanged: cursorPosition: %d",
                        mBinding.ipt_edit.getSelectionStart()
                );
                // Records the state after the edit; the cursor callback compares it with the state
                // recorded before the edit.
                ctx.afterStartCursorPosition = mBinding.ipt_edit.getSelectionStart();
                ctx.afterEndCursorPosition = mBinding.ipt_edit.getSelectionEnd();
                ctx.afterLength = s.length();
            }
        });

        // Insert, delete and move events are produced only when the field is a
        // CursorAwareEditText; a plain field sends only set-text and key events.
        if (mBinding.ipt_edit instanceof CursorAwareEditText) {
            ((CursorAwareEditText) mBinding.ipt_edit).setOnCursorPositionChangedListener((selStart, selEnd) -> {
                Logs.debug(TAG,
                        "OnCursorPositionChanged: inputting: %b, before(%d): (s: %d, e: %d), after(%d): (s: %d, e: %d), result: (s: %d, e:%d)",
                        ctx.inputting,
                        ctx.beforeLength, ctx.beforeStartCursorPosition, ctx.beforeEndCursorPosition,
                        ctx.afterLength, ctx.afterStartCursorPosition, ctx.afterEndCursorPosition,
                        selStart, selEnd
                );
                if (ctx.inputting) {
                    // Clearing the flag here means the next selection change without an edit is
                    // reported as a cursor move.
                    ctx.inputting = false;
                    // Example: "abc" becomes "abcd", so diff = 4 - 3 = 1 and an insert is sent
                    // with the full text, the new selection and the old caret start. If two
                    // selected characters are replaced by two others, diff = 0, nothing is sent,
                    // and the flag is still cleared.
                    int diff = ctx.afterLength - ctx.beforeLength;
                    if (diff > 0) {
                        sendEvent(EBuilder.insText(
                                mBinding.ipt_edit.getText().toString(),
                                selStart, selEnd,
                                ctx.beforeStartCursorPosition
                        ));
                    } else if (diff < 0) {
                        sendEvent(EBuilder.delText(
                                mBinding.ipt_edit.getText().toString(),
                                selStart, selEnd,
                                ctx.beforeStartCursorPosition
                        ));
                    }
                } else {
                    // A move carries the new selection and the current text length.
                    sendEvent(EBuilder.movCursor(selStart, selEnd,
                            mBinding.ipt_edit.length()));
                }
            });
        }
    }

    private static class InputContext {
        // 正在输入
        private boolean inputting = false;

        // 输入之前的文本长度
        private int beforeLength;
        // 输入之前的光标起始位置
        private int beforeStartCursorPosition;
        // 输入之前的光标结束位置
        private int beforeEndCursorPosition;

        // 输入之后的文本长度
        private int afterLength;
        // 输入之后的光标起始位置
        private int afterStartCursorPosition;
        // 输入之后的光标结束位置
        private int afterEndCursorPosition;
    }

    /**
     * Example: on a non-WIFI link an insText event is dropped unless its action is INPUT_SET,
     * while KEY events pass on any link. Any Throwable from dispatch is logged rather than
     * rethrown into the UI callback.
     */
    private void sendEvent(EMesg mesg) {
        try {
            if (RControl.getInstance().getType() == ConnectType.WIFI ||
                    mesg.getType() == EType.KEY) {
                RControl.getInstance().dispatchEvent(mesg);
            }
            // 非 WIFI 连接时，只发送文本设置事件
            else if (mesg.getAction() == EAction.INPUT_SET) {
                RControl.getInstance().dispatchEvent(mesg);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "sendText");
        }
    }
}
