/*
 * Shows a confirmation built from ConfirmParam through ConfirmBinding. Within this class,
 * bar_close closes the dialog with false and ok_btn closes it with true.
 */
package org.quatetix.mc.remotecontrol.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.binding.ConfirmBinding;
import org.quatetix.mc.remotecontrol.dialog.param.ConfirmParam;
import org.quatetix.mc.remotecontrol.dialog.support.RCDialog;
import org.quatetix.mc.remotecontrol.utils.Views;

public class ConfirmDialog extends RCDialog<ConfirmParam> {
  private static final String TAG = "【Dialog】";

  private ConfirmBinding mBinding;

  public ConfirmDialog(Context context, ConfirmParam param) {
    super(context, param);
  }

  @Override
  protected View getContentView(LayoutInflater inflater) {
    View v = inflater.inflate(R.layout.dialog_confirm, null);
    mBinding = ConfirmBinding.create(v);
    mBinding.init(getParam());
    return v;
  }

  @Override
  protected void onShow() {
    // Container and body get listeners from setNopClickListener before the two buttons are wired.
    Views.setNopClickListener(mBinding.container);
    Views.setNopClickListener(mBinding.body);
    Views.setOnClickListener(mBinding.bar_close, v -> close(false));
    Views.setOnClickListener(mBinding.ok_btn, v -> close(true));
  }
}
