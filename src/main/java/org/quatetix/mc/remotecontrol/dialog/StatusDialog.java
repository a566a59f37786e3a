/*
 * Shows a status panel listing input methods and connection types for the param's device. Each
 * option view carries its enum value as a tag. A tap stores the choice in the param and closes
 * with a positive result and an action code: SCAN 1, INPUT 2, other methods -1, the switch button
 * (SWEEP) 3, and any connection type 4. A tap on the background outside the container closes with
 * a negative result.
 */
package org.quatetix.mc.remotecontrol.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.binding.StatusBinding;
import org.quatetix.mc.remotecontrol.dialog.param.StatusParam;
import org.quatetix.mc.remotecontrol.dialog.support.RCDialog;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.InputMethod;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Views;

public class StatusDialog extends RCDialog<StatusParam> {

    private static final String TAG = "\u3010Dialog\u3011";
    private StatusBinding mBinding;

    /**
     * The tag cast assumes every view in input_methods holds an InputMethod, and every view in
     * conn_types a ConnectType.
     */
    private final View.OnClickListener mInputMethodClickListener =
            (v) -> onInputMethodClick((InputMethod) v.getTag());

    private final View.OnClickListener mConnectTypeClickListener =
            (v) -> onConnectTypeClick((ConnectType) v.getTag());

    public StatusDialog(Context context, StatusParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_status, null);
        mBinding = StatusBinding.create(view);
        mBinding.init(getParam());

        mBinding.addInputMethods(inflater);
        mBinding.addConnectTypes(inflater, getParam().getDev());

        registerEvents(view);

        return view;
    }

    private void registerEvents(ViewGroup view) {
        Views.setOnClickListener(
                view,
                v -> close(false)
        );

        // A no-op listener makes the container consume taps, so taps inside it do not fall through
        // to the root's close listener.
        Views.setOnClickListener(
                view.findViewById(R.id.container),
                Views.NOP_CLICK_LISTENER
        );

        Views.setOnClickListener(
                mBinding.btn_switch,
                v -> {
                    getParam().setInputMethod(InputMethod.SWEEP);
                    close(true, 3);
                }
        );

    }

    private void onInputMethodClick(InputMethod im) {
        // Methods other than SCAN and INPUT keep -1 as their action code.
        int action = -1;
        if (im == InputMethod.SCAN) {
            action = 1;
        } else if (im == InputMethod.INPUT) {
            action = 2;
        }

        getParam().setInputMethod(im);
        close(true, action);
    }

    private void onConnectTypeClick(ConnectType ct) {
        Logs.debug(TAG, "onConnectTypeClick: %s", ct);
        getParam().setConnectType(ct);
        close(true, 4);
    }

    @Override
    protected void onShow() {
        // Listeners are attached here, after getContentView has added the option views.
        Views.forEach(
                mBinding.input_methods,
                v -> v.setOnClickListener(mInputMethodClickListener)
        );
        Views.forEach(
                mBinding.conn_types,
                v -> v.setOnClickListener(mConnectTypeClickListener)
        );
    }
}
