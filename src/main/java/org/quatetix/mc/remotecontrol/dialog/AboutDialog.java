/*
 * Shows the about layout through AboutBinding, built when the content view is created. The close
 * button is wired only in onShow, which relies on getContentView having set mBinding first.
 */
package org.quatetix.mc.remotecontrol.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.binding.AboutBinding;
import org.quatetix.mc.remotecontrol.dialog.param.AboutParam;
import org.quatetix.mc.remotecontrol.dialog.support.RCDialog;
import org.quatetix.mc.remotecontrol.utils.Views;

public class AboutDialog extends RCDialog<AboutParam> {
  private static final String TAG = "【Dialog】";

  private AboutBinding mBinding;

  public AboutDialog(Context context, AboutParam param) {
    super(context, param);
  }

  @Override
  protected View getContentView(LayoutInflater inflater) {
    View v = inflater.inflate(R.layout.dialog_about, null);
    mBinding = AboutBinding.create(v);
    mBinding.init();
    return v;
  }

  /**
   * The close button ends the dialog with false; nothing else in this class closes it.
   */
  @Override
  protected void onShow() {
    Views.setOnClickListener(mBinding.bar_close, v -> close(false));
  }
}
