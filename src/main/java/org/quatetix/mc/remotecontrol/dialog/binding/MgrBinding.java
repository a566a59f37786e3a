/*
 * Collects the app manager dialog's header, its app RecyclerView and its D-pad control box, and
 * titles the header at creation.
 */
package org.quatetix.mc.remotecontrol.dialog.binding;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.param.MgrParam;
import org.quatetix.mc.remotecontrol.utils.Views;
import org.quatetix.mc.remotecontrol.widget.dpad.DPadMenuView;

public class MgrBinding {

    public TextView bar_title, bar_close;
    /**
     * app_list and ctrl_box are the views MgrAppList drives: the list of apps, and the box whose
     * visibility gates D-pad editing.
     */
    public RecyclerView app_list;
    public DPadMenuView ctrl_box;

    public static MgrBinding create(ViewGroup view){
        MgrBinding ins = new MgrBinding();
        ins.initHeadBar(view);
        ins.app_list = view.findViewById(R.id.app_list);
        ins.ctrl_box = view.findViewById(R.id.ctrl_box);
        return ins;
    }

    private void initHeadBar(ViewGroup view){
        bar_title = view.findViewById(R.id.bar_title);
        bar_close = view.findViewById(R.id.bar_close);
        Views.setText(bar_title, R.string.title_mgr);
    }

    public void init(MgrParam param){

    }
}
