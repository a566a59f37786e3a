/*
 * Lets the user type an address on an on-screen keypad, probe it for devices, then choose a found
 * service and connect. Key presses go to onInput, which asks the binding whether each character
 * may be appended. checkInput runs after every key and enables Enter only for input that passes
 * Regex.isIP. Enter sends the address to RControl.check, which fills mFoundDevices and shows the
 * Wi-Fi and ADB options. The Use button reads that map and the selected option, makes that device
 * current, stores the result in the param and closes the dialog.
 */
package org.quatetix.mc.remotecontrol.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;

import java.util.Map;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.dialog.binding.AddrBinding;
import org.quatetix.mc.remotecontrol.dialog.param.AddrParam;
import org.quatetix.mc.remotecontrol.dialog.support.RCDialog;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Maps;
import org.quatetix.mc.remotecontrol.utils.Regex;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Views;

public class AddrDialog extends RCDialog<AddrParam> {
  private static final String TAG = "【Dialog】";

  private AddrBinding mBinding;
  /**
   * The local address, read when the dialog is shown; it may be blank.
   */
  private String myIPAddress;
  /**
   * Set only by the latest check callback; it may be null or empty until then.
   */
  private Map<ConnectType, DevInfo> mFoundDevices;
  private final View.OnClickListener mKeyPressListener = this::onKeyPress;

  public AddrDialog(Context context, AddrParam param) {
    super(context, param);
  }

  @Override
  protected View getContentView(LayoutInflater inflater) {
    ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_addr, null);
    mBinding = AddrBinding.create(v);
    mBinding.init(getParam());
    registerEvents();
    return v;
  }

  private void registerEvents() {
    Views.setOnClickListener(mBinding.bar_close, v -> close(false));
  }

  @Override
  protected void onShow() {
    myIPAddress = NetworkUtils.getIPAddress(true);
    Views.setText(mBinding.myip, mBinding.myip.getText() + " " + (Strs.isBlank(myIPAddress) ? "0.0.0.0" : myIPAddress));
    // Fills the input with the local address only when one is known and the input is empty, so
    // typed text is never replaced.
    Views.setOnClickListener(mBinding.myip, v -> {
      if (Strs.isNotBlank(myIPAddress) && Strs.isBlank(mBinding.getInputString())) {
        mBinding.ipt_edit.setText(myIPAddress);
      }
    });
    // Every child of kb_layout shares one listener; onKeyPress tells the keys apart by their label
    // text.
    Views.forEach(mBinding.kb_layout, v -> Views.setOnClickListener(v, mKeyPressListener));
    Views.setOnClickListener(mBinding.k_enter, v -> doFindDevices());
    Views.setOnClickListener(mBinding.wifi_service, v -> {
      Views.setSelected(mBinding.wifi_service, true);
      Views.setSelected(mBinding.adb_service, false);
    });
    Views.setOnClickListener(mBinding.adb_service, v -> {
      Views.setSelected(mBinding.wifi_service, false);
      Views.setSelected(mBinding.adb_service, true);
    });
    Views.setOnClickListener(mBinding.btn_use, v -> doConnectDevices());
    checkInput();
  }

  /**
   * Probes the typed address for both Wi-Fi and ADB at once by passing their combined type bits.
   */
  private void doFindDevices() {
    String address = mBinding.getInputString();
    int types = ConnectType.Wifi_ADB_bits();
    RControl.getInstance().check(address, types, devices ->
      runOnUiThread(() -> {
        mFoundDevices = devices;
        if (devices != null && !devices.isEmpty()) {
          mBinding.setSucTips(R.string.hint_addr_conn_success);
          boolean has_wifi = devices.containsKey(ConnectType.WIFI);
          boolean has_adb = devices.containsKey(ConnectType.ADB);
          boolean selected = false;
          Views.setVisibility(mBinding.service_layout, has_wifi || has_adb);
          // Wi-Fi takes priority: its selected flag is true whenever it was found, and ADB's is
          // true only when Wi-Fi was not. With both found, Wi-Fi is shown selected and ADB shown
          // unselected.
          Views.setVisibility(mBinding.wifi_service, has_wifi, selected = has_wifi);
          selected = has_adb && !selected;
          Views.setVisibility(mBinding.adb_service, has_adb, selected);

        }else {
          mBinding.setErrTips(R.string.hint_addr_conn_failed);
        }
      })
    );
  }

  /**
   * The chosen device is read from mFoundDevices, so a new check between Enter and Use changes
   * what gets connected.
   */
  private void doConnectDevices() {
    if (Maps.isEmpty(mFoundDevices)) {
      mBinding.setErrTips(R.string.hint_addr_conn_failed);
      Views.setVisibility(mBinding.service_layout, false);
      return;
    }
    // An option counts only if it was both found and selected; otherwise the code falls through to
    // the unknown-service tip.
    if (mFoundDevices.containsKey(ConnectType.WIFI) && mBinding.wifi_service.isSelected()) {
      RControl.getInstance().useCurrentDevice(mFoundDevices.get(ConnectType.WIFI));
      getParam().setResult(ConnectType.WIFI, mFoundDevices);
      close(true, 1);
      return;
    }else if (mFoundDevices.containsKey(ConnectType.ADB) && mBinding.adb_service.isSelected()) {
      getParam().setResult(ConnectType.ADB, mFoundDevices);
      RControl.getInstance().useCurrentDevice(mFoundDevices.get(ConnectType.ADB));
      close(true, 2);
      return;
    }
    mBinding.setErrTips(R.string.hint_addr_conn_unk_service);
    Views.setVisibility(mBinding.service_layout, false);
  }

  /**
   * Only the first character of a key's label counts, and blank labels are ignored. The delete key
   * is matched by id, and only after the character checks fail.
   */
  private void onKeyPress(View v) {
    if (v instanceof  TextView) {
      String key = ((TextView)v).getText().toString();
      if (Strs.isBlank(key)) {
        return;
      }
      char c = key.charAt(0);
      if (c == '.' || c == ':' || Strs.isNumber(c)) {
        onInput(c);
      }else if (v.getId() == R.id.k_del) {
        mBinding.deleteChar();
      }
      // Runs after every non-blank key, even one that was rejected, so the tip resets and Enter's
      // state tracks the current text.
      checkInput();
    }
  }

  private void onInput(char c) {
    if (c == '.') {
      mBinding.appendCharIf(mBinding.canInputDot(), c);
    }else if (c == ':') {
      mBinding.appendCharIf(mBinding.canInputColon(), c);
    }else if (Strs.isNumber(c)) {
      mBinding.appendCharIf(mBinding.canInputNum(c), c);
    }
  }

  /**
   * Each call resets the tip to its default text, so an earlier success or error message is
   * cleared as soon as the input changes.
   */
  private void checkInput() {
    mBinding.setNorTips(R.string.hint_addr_input_default);
    String ipaddr = mBinding.getInputString();
    mBinding.k_enter.setEnabled(Regex.isIP(ipaddr));
  }
}
