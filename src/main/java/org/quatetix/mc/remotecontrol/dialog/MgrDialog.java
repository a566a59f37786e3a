/*
 * Lets the user edit a list of apps. A list helper built over the dialog's binding receives menu
 * taps from the control box. When the close bar is pressed, the list the helper saves is stored in
 * the param, and the dialog closes with a positive result only if that list is non-empty.
 */
package org.quatetix.mc.remotecontrol.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.dialog.adapter.MgrAppList;
import org.quatetix.mc.remotecontrol.dialog.binding.MgrBinding;
import org.quatetix.mc.remotecontrol.dialog.param.MgrParam;
import org.quatetix.mc.remotecontrol.dialog.support.RCDialog;
import org.quatetix.mc.remotecontrol.utils.Lists;
import org.quatetix.mc.remotecontrol.utils.Views;

public class MgrDialog extends RCDialog<MgrParam> {

    private static final String TAG = "\u3010Dialog\u3011";

    private MgrBinding mBinding;
    private MgrAppList mMgrAppList;

    public MgrDialog(Context context, MgrParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_mgr, null);
        mBinding = MgrBinding.create(v);
        mBinding.init(getParam());
        // The helper is built only after the binding is initialised, because it works on the
        // binding's views.
        mMgrAppList = new MgrAppList(inflater, mBinding);
        mBinding.ctrl_box.setOnMenuTapListener(mMgrAppList::onDPADClick);
        return v;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onShow() {
        Views.setOnClickListener(
                mBinding.bar_close,
                v -> {
                    List<AppInfo> apps = mMgrAppList.save();
                    getParam().setResultApps(apps);
                    // Example: if save() returns an empty list, the empty list is still stored and
                    // close(false) is called; if it returns any apps, close(true) is called.
                    close(Lists.isNotEmpty(apps));
                }
        );
    }
}
