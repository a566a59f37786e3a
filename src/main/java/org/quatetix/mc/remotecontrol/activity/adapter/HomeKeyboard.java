/*
 * Connects the home screen's controls to the remote connection. Taps on the virtual keys, the
 * d-pad menu, the touch pad and its mode button become events built by EBuilder and sent through
 * the RControl singleton. One shared tap listener sends any view tagged with a PadKey to
 * onKeyPress. That method handles three keys locally (touch pad toggle, upload and text input) and
 * forwards every other key as a key press. The class also opens the scan, radar, status, address,
 * auth, input and about screens on the UI thread, and hands each chosen device to
 * HomeActivity.onDevSelected.
 */
package org.quatetix.mc.remotecontrol.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCSettings;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.RadarActivity;
import org.quatetix.mc.remotecontrol.activity.ScanActivity;
import org.quatetix.mc.remotecontrol.activity.binding.HomeBinding;
import org.quatetix.mc.remotecontrol.activity.help.QRTextParser;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.common.OnTapListener;
import org.quatetix.mc.remotecontrol.dialog.AboutDialog;
import org.quatetix.mc.remotecontrol.dialog.AddrDialog;
import org.quatetix.mc.remotecontrol.dialog.AuthDialog;
import org.quatetix.mc.remotecontrol.dialog.InputDialog;
import org.quatetix.mc.remotecontrol.dialog.StatusDialog;
import org.quatetix.mc.remotecontrol.dialog.param.AboutParam;
import org.quatetix.mc.remotecontrol.dialog.param.AddrParam;
import org.quatetix.mc.remotecontrol.dialog.param.AuthParam;
import org.quatetix.mc.remotecontrol.dialog.param.InputParam;
import org.quatetix.mc.remotecontrol.dialog.param.StatusParam;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.enums.RequestCode;
import org.quatetix.mc.remotecontrol.event.EAction;
import org.quatetix.mc.remotecontrol.event.EBuilder;
import org.quatetix.mc.remotecontrol.event.EButton;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Activities;
import org.quatetix.mc.remotecontrol.utils.Dialogs;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Sounds;
import org.quatetix.mc.remotecontrol.utils.Views;
import org.quatetix.mc.remotecontrol.widget.dpad.DPadMenuView;
import org.quatetix.mc.remotecontrol.widget.tpad.TouchPadView;

public class HomeKeyboard {
    private static final String TAG = "【DPAD】";

    private final HomeActivity mActivity;
    private final HomeBinding mBinding;

    /**
     * Shared by the keyboard children and the settings and power buttons. It is called once when a
     * key goes down and once when it comes up, and it does nothing for views whose tag is not a
     * PadKey.
     */
    private final OnTapListener mOnKeyTapListener;

    public HomeKeyboard(@NonNull HomeActivity activity, @NonNull HomeBinding binding) {
        mActivity = activity;
        mBinding = binding;

        mOnKeyTapListener = (v, pressed) -> {
            if (v.getTag() instanceof PadKey) {
                onKeyPress(v, (PadKey) v.getTag(), pressed);

                // The click effect plays after the key is handled, on both the press call and the
                // release call.
                RCSettings.getInstance(mActivity).playClickEffect(v); // 波纹
            }
        };
    }

    public void init() {
        initDPadMenu();     // 初始化菜单
    }

    // 注册虚拟按键点击事件
    public void registerKeyboardEvents() {
        // The null check lets the binding lack a keyboard container. Every child view found by
        // Views.forEach gets the same shared tap listener.
        if (null != mBinding.kb_keyboard) {
            Views.forEach(mBinding.kb_keyboard, v -> Views.setOnTapListener(v, mOnKeyTapListener));
        }
    }

    public void registerEvents() {
        // view event
        Views.setOnClickListener(mBinding.body_layout, v -> {
            // Any click in the content area closes the settings menu if it is open. If the menu is
            // already hidden, hide leaves it as it is.
            mActivity.getHomeMenu().hide();             // 点击任意内容区域，隐藏设置菜单
        });
        Views.setOnClickListener(mBinding.kb_scan, RCSettings.getInstance(mActivity).wrapClick(v -> {
            openScanQr();                               // 扫码快连
        }));
        // These two buttons pass their PadKey along with the shared listener. The listener only
        // forwards them if the view's tag ends up being a PadKey.
        Views.setOnTapListener(mBinding.kb_settings, PadKey.SETTINGS, mOnKeyTapListener);
        Views.setOnTapListener(mBinding.kb_power, PadKey.POWER, mOnKeyTapListener);
        Views.setOnClickListener(mBinding.kb_clear, RCSettings.getInstance(mActivity).wrapClick(v -> {
            // Clear memory is sent only over a WIFI connection. Every other connection type shows
            // a toast and sends nothing.
            if (RControl.getInstance().getType() == ConnectType.WIFI) {     // WIFI连接支持扩展事件
                RControl.getInstance().dispatchEvent(EBuilder.clearMemory(), null);
            } else {    //不支持切换到WiFi
                mActivity.toast(R.string.hint_switch_to_wifi);
            }
        }));

        // 连接状态
        Views.setOnClickListener(mBinding.conn_layout, RCSettings.getInstance(mActivity).wrapClick(v -> {
            // With no current device the radar opens with a null type, which openRadar turns into
            // ConnectType.NONE.
            DevInfo dev = RControl.getInstance().getCurrentDevice();
            if (null != dev) {
                openStatus(dev);
            } else {
                openRadar(null);
            }
        }));

        // 打开高级菜单面板
        Views.setOnClickListener(mBinding.expand_indicator, v -> mActivity.getHomeMenu().toggle());

        // 触控板模式切换
        Views.setOnClickListener(mBinding.kb_tpad_mode, v -> {
            // A selected mode button means touch mode (pad mode 1), and an unselected one means
            // mouse mode (mode 0). The mouse, click and touch listeners below all check this same
            // selected state, so only one path forwards input at a time.
            v.setSelected(!v.isSelected());
            mBinding.kb_tpad.setMode(v.isSelected() ? 1 : 0);
            Sounds.vibrate(mActivity);
        });

        // 触控板输入事件：1 按下，0 抬起，2 移动
        mBinding.kb_tpad.setOnMouseActionListener((action, x, y) -> {
            // In touch mode mouse actions are dropped, and any action code other than down, up or
            // move is ignored.
            if (!mBinding.kb_tpad_mode.isSelected()) {
                if (TouchPadView.ACTION_DOWN == action) {
                    RControl.getInstance().dispatchEvent(EBuilder.downMouse(EButton.LEFT));
                } else if (TouchPadView.ACTION_UP == action) {
                    RControl.getInstance().dispatchEvent(EBuilder.upMouse(EButton.LEFT));
                } else if (TouchPadView.ACTION_MOVE == action) {
                    RControl.getInstance().dispatchEvent(EBuilder.moveMouse(x, y));
                }
            }
        });

        // 左键事件（单击）
        Views.setOnClickListener(mBinding.kb_tpad, RCSettings.getInstance(mActivity).wrapClick(v -> {
            // A single tap on the pad becomes a left click, but only in mouse mode.
            if (!mBinding.kb_tpad_mode.isSelected()) {
                RControl.getInstance().dispatchEvent(EBuilder.clickMouse(EButton.LEFT));
            }
        }));

        // 触摸事件
        mBinding.kb_tpad.setOnTouchActionListener((type, x, y) -> {
            if (mBinding.kb_tpad_mode.isSelected()) {
                // Any type other than UP or DOWN is treated as MOVE.
                EAction action = type == TouchPadView.ACTION_UP ? EAction.UP : type == TouchPadView.ACTION_DOWN ? EAction.DOWN : EAction.MOVE;
                RControl.getInstance().dispatchEvent(EBuilder.touch(action, x, y, true));
            }
        });
    }

    // 键盘按下事件
    private void onKeyPress(View v, @Nullable PadKey key, boolean pressed) {
        // A null key returns early, so the view's pressed state is left unchanged.
        if (null == key) {
            return;
        }

        // The view's pressed look follows the key state, because these views are driven by tap
        // events rather than by normal clicks.
        v.setPressed(pressed);

        if (key == PadKey.MC_MOUSE) {   // 触控板
            ConnectType type = RControl.getInstance().getType();
            // Over WIFI or Bluetooth the pad is toggled on release only, so one tap flips it once
            // and not twice.
            if ((type == ConnectType.WIFI || type == ConnectType.BLU)
            ) {
                if (!pressed) {
                    // For example, if the pad is INVISIBLE then show is true: the pad appears and
                    // the key view becomes selected.
                    boolean show = mBinding.kb_tpad.getVisibility() != View.VISIBLE;
                    showTouchPad(show);
                    v.setSelected(show);

                    if (show) { // 来回移动一次鼠标
                        // The cursor moves +1,+1 and then -1,-1, so it is nudged but ends where it
                        // started.
                        RControl.getInstance().dispatchEvent(EBuilder.moveMouse(1, 1));
                        RControl.getInstance().dispatchEvent(EBuilder.moveMouse(-1, -1));
                    }
                }
            } else { // 使用遥控按键模拟点击
                // For any other connection type the pad is forced closed. Only IR sends the
                // MC_MOUSE key code, on both press and release; other types send nothing.
                showTouchPad(false);    // 关闭触控板
                v.setSelected(false);

                if (type == ConnectType.IR) {
                    RControl.getInstance().dispatchEvent(EBuilder.pressKey(PadKey.MC_MOUSE.getKeyCode(), pressed));
                }
            }
        } else if (key == PadKey.MC_UPLOAD) {
            // Upload acts on release only, and only over WIFI. Other connection types show a
            // toast.
            if (!pressed) {
                if (RControl.getInstance().getType() == ConnectType.WIFI) {     // 发送事件提示，受限于连接状态，目前仅支持WIFI连接
                    mActivity.getHomeUpload().checkPermissionsAndOpenFileSelector();
                } else { // 不支持
                    mActivity.toast(R.string.hint_switch_to_wifi);
                }
            }
        } else if (key == PadKey.MC_KB_INPUT) {
            if (!pressed) {
                openInputText();
            }
        } else {
            Logs.debug(TAG, "onKeyPress: %s, pressed: %b", key, pressed);

            // Every remaining key is forwarded on both press and release, so the remote side sees
            // a matching down and up.
            RControl.getInstance().dispatchEvent(EBuilder.pressKey(key, pressed));
        }
    }

    // 切换触控
    private void showTouchPad(boolean show) {
        // Both branches reset the pad to mode 0 and deselect the mode button, so a reopened pad
        // always starts in mouse mode. The pad and d-pad swap places through INVISIBLE, which
        // keeps their layout space. The mode button uses GONE.
        if (show) {     // 显示触控板
            mBinding.kb_tpad.setVisibility(View.VISIBLE);
            mBinding.kb_tpad.setMode(0);
            mBinding.kb_tpad_mode.setSelected(false);
            mBinding.kb_tpad_mode.setVisibility(View.VISIBLE);
            mBinding.kb_clear.setVisibility(View.INVISIBLE);
            mBinding.kb_dpad.setVisibility(View.INVISIBLE);
        } else {
            mBinding.kb_tpad.setVisibility(View.INVISIBLE);
            mBinding.kb_tpad.setMode(0);
            mBinding.kb_tpad_mode.setSelected(false);
            mBinding.kb_tpad_mode.setVisibility(View.GONE);
            mBinding.kb_clear.setVisibility(View.VISIBLE);
            mBinding.kb_dpad.setVisibility(View.VISIBLE);
        }
    }

    // 初始化导航菜单
    private void initDPadMenu() {
        if (null != mBinding.kb_dpad) {
            // The d-pad reports each position on both press and release. The click effect plays on
            // the whole d-pad view, not on a single segment.
            mBinding.kb_dpad.setOnMenuTapListener((pos, pressed) -> {
                Logs.debug(TAG, "onTap pos: %d, pressed: %b", pos, pressed);

                onDPADNav(pos, pressed);

                RCSettings.getInstance(mActivity).playClickEffect(mBinding.kb_dpad); //波纹
            });
        }
    }

    // 连接状态浮动窗口
    private void openStatus(@NonNull DevInfo dev) {
        mActivity.runOnUiThread(() -> {
            StatusDialog dialog = new StatusDialog(mActivity, new StatusParam(dev).ok(result -> {
                // The dialog reports a numeric action: 1 scans a QR code, 2 opens address input, 3
                // opens the radar and 4 switches to the connection type the dialog returns. Any
                // other value does nothing.
                if (result.getAction() == 1) {     // 二维码
                    openScanQr();
                } else if (result.getAction() == 2) {    //地址
                    openAddrInput();
                } else if (result.getAction() == 3) {    // 雷达
                    openRadar(null);
                } else if (result.getAction() == 4) {    // 切换协议
                    mActivity.getHomeConnect().switchType(result.getConnectType());
                }
            }));

            dialog.open();
        });
    }

    // 遥控按键事件
    private void onDPADNav(int pos, boolean pressed) {
        // Positions 0 to 3 go clockwise from up, CENTER sends OK, and any other position is
        // ignored.
        if (pos == 0) { //上
            RControl.getInstance().dispatchEvent(EBuilder.pressKey(PadKey.DPAD_UP, pressed));
        } else if (pos == 1) { //右
            RControl.getInstance().dispatchEvent(EBuilder.pressKey(PadKey.DPAD_RIGHT, pressed));
        } else if (pos == 2) {  //下
            RControl.getInstance().dispatchEvent(EBuilder.pressKey(PadKey.DPAD_DOWN, pressed));
        } else if (pos == 3) { //左
            RControl.getInstance().dispatchEvent(EBuilder.pressKey(PadKey.DPAD_LEFT, pressed));
        } else if (pos == DPadMenuView.CENTER) {
            RControl.getInstance().dispatchEvent(EBuilder.pressKey(PadKey.DPAD_OK, pressed)); // 中间按钮
        }
    }

    public void openAuth(@NonNull DevInfo dev) {
        mActivity.runOnUiThread(() -> {
            AuthDialog dialog = new AuthDialog(mActivity, new AuthParam(dev).ok(result -> {
                // Once auth is confirmed, the same device is passed back to the activity as if it
                // had just been selected.
                mActivity.onDevSelected(dev);
            }));

            Dialogs.show(mActivity.getBlurService(), dialog);
        });
    }

    // 打开设备雷达
    public void openRadar(@Nullable ConnectType type) {
        // A null type becomes NONE, and its ordinal goes with the radar request.
        ConnectType t = type == null ? ConnectType.NONE : type;
        mActivity.runOnUiThread(() -> {
            Activities.startForResult(mActivity, RadarActivity.class, RequestCode.RADAR_DEV, t.ordinal(), (res, data) -> {
                Logs.debug(TAG, "OnRadarResult: res(%d): %b, data: %b", res, Activity.RESULT_OK == res, data != null);

                // Missing data gives action -1 and a missing "action" extra gives 0, and neither
                // does anything.
                if (Activity.RESULT_OK == res) {
                    int action = null == data ? -1 : data.getIntExtra("action", 0);

                    if (action == 1) { // 连接设备
                        // Only a DevInfo from the "dev" extra is accepted. Anything else is
                        // dropped without a message.
                        Object o = data.getSerializableExtra("dev");

                        if (o instanceof DevInfo) {
                            mActivity.onDevSelected((DevInfo) o);
                        }
                    } else if (action == 2) {   // 手动连接
                        openAddrInput();
                    }
                }
            });
        });
    }

    // 打开扫QR码
    private void openScanQr() {
        mActivity.runOnUiThread(() -> {
            // The scanner only opens when camera permission is granted. A denial does nothing.
            Activities.requestPermissions(mActivity, RequestCode.CAMERA, (granted, permissions, grantResults) -> {
                if (granted) {
                    Intent intent = new Intent(mActivity, ScanActivity.class);
                    Activities.startForResult(mActivity, intent, RequestCode.SCAN_QR, (res, data) -> {
                        // Whether the text is parsed depends only on the "text" extra, not on res.
                        // A null intent, a missing extra or an empty string all skip parsing.
                        String text = data == null ? null : data.getStringExtra("text");
                        Logs.debug(TAG, "OnScanResult: res(%d): %b, text(%b): %s", res, Activity.RESULT_OK == res, data != null, text);

                        if (null != text && !text.isEmpty()) {
                            new QRTextParser(mActivity).parse(text);
                        }
                    });
                }
            });
        });
    }

    // 点击添加
    public void openAddrInput() {
        mActivity.runOnUiThread(() -> {
            AddrDialog dialog = new AddrDialog(mActivity, new AddrParam().ok(result -> {
                // The device is looked up in the result's map by the current type. A null type, a
                // null map or a missing entry means nothing is selected.
                ConnectType type = result.getCurrentType();
                DevInfo dev = null;
                if (null != type && null != result.getConnectDevices()) {
                    dev = result.getConnectDevices().get(type);
                }

                if (null != dev) {
                    mActivity.onDevSelected(dev);
                }
            }));

            Dialogs.show(mActivity.getBlurService(), dialog);
        });
    }

    // 输入文本发送到MC客户端
    public void openInputText() {
        mActivity.runOnUiThread(() -> {
            // The input dialog is built with an empty InputParam and no result callback, and it is
            // shown through the activity's blur service like the other dialogs here.
            InputDialog dialog = new InputDialog(mActivity, new InputParam());

            Dialogs.show(mActivity.getBlurService(), dialog);
        });
    }

    // 关于
    public void openAbout() {
        mActivity.runOnUiThread(() -> {
            AboutDialog dialog = new AboutDialog(mActivity, new AboutParam());
            Dialogs.show(mActivity.getBlurService(), dialog);
        });
    }

}
