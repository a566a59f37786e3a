/*
 * Collects a numeric code on an on-screen keypad and pairs the device from the param with it. Each
 * digit fills the next input box. When every box in ma_inputs is filled, doAuth sends the code to
 * RControl.pair and shows its progress with DevStatus values. Closing the dialog calls pair with
 * different arguments and closes once that call answers.
 */
package org.quatetix.mc.remotecontrol.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.dialog.binding.AuthBinding;
import org.quatetix.mc.remotecontrol.dialog.param.AuthParam;
import org.quatetix.mc.remotecontrol.dialog.support.RCDialog;
import org.quatetix.mc.remotecontrol.enums.DevStatus;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Views;

public class AuthDialog extends RCDialog<AuthParam> {
  private static final String TAG = "【Dialog】";

  private AuthBinding mBinding;

  private final View.OnClickListener mKeyPressListener = this::onKeyPress;

  public AuthDialog(Context context, AuthParam param) {
    super(context, param);
  }

  @Override
  protected View getContentView(LayoutInflater inflater) {
    ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_auth, null);
    mBinding = AuthBinding.create(v);
    mBinding.init(getParam());
    return v;
  }

  @Override
  protected void onShow() {
    Logs.debug(TAG, "onShow");
    Views.setOnClickListener(mBinding.bar_close, v -> doCancel());
    Views.forEach(mBinding.kb_layout, v -> Views.setOnClickListener(v, mKeyPressListener));
    // Tapping a box selects it, so the next digit or delete applies to that box.
    for (TextView p : mBinding.ma_inputs) {
      Views.setOnClickListener(p, v -> mBinding.select((TextView) v));
    }
  }

  private void onKeyPress(View v) {
    if (v instanceof  TextView) {
      String key = ((TextView)v).getText().toString();
      if (Strs.isBlank(key)) {
        return;
      }
      // Any non-blank key resets the shown status, clearing a FAILED result before the user
      // retries.
      mBinding.setStatus(DevStatus.UNK);
      char c = key.charAt(0);
      if (Strs.isNumber(c)) {
        mBinding.addChar(c);
        // Pairing starts automatically once the count of filled boxes equals the number of boxes,
        // for example on the sixth digit when there are six boxes.
        if (mBinding.countInputs() == mBinding.ma_inputs.length) {
          doAuth();
        }
      }else if (v.getId() == R.id.k_del) {
        mBinding.deleteChar();
      }
    }
  }

  private void doAuth() {
    String inputs = mBinding.getInputs();
    mBinding.setStatus(DevStatus.PAIRING);
    final DevInfo dev = getParam().getDev();
    // The status stays PAIRING until the pair callback sets CONNECTED or FAILED.
    RControl.getInstance().pair(dev, 1, inputs, ok -> {
      Logs.debug(TAG, "doAuth: ok: %b, type: %s, address: %s, port: %d", ok, dev.getType(), dev.getAddress(), dev.getPort());
      if (ok) {
        mBinding.setStatus(DevStatus.CONNECTED);
        // Waits one second so CONNECTED can be seen, then closes with true; the delay is posted
        // through the status view.
        mBinding.ma_status.postDelayed(() -> close(true), 1000L);
      }else {
        mBinding.setStatus(DevStatus.FAILED);
      }
    });
  }

  /**
   * The dialog closes with false once pair answers, whatever the ok value is.
   */
  private void doCancel() {
    RControl.getInstance().pair(getParam().getDev(), 0, null, ok -> close(false));
  }
}
