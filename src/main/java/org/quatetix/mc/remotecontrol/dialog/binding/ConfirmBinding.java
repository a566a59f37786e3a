/*
 * Looks up the confirm dialog's views, and init copies the title and description from a
 * ConfirmParam; a null param leaves both texts as the layout set them.
 */
package org.quatetix.mc.remotecontrol.dialog.binding;

import android.view.View;
import android.widget.TextView;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.param.ConfirmParam;
import org.quatetix.mc.remotecontrol.utils.Views;

public class ConfirmBinding {

    public View bar_close, container, body;
    public TextView title, desc;
    public TextView ok_btn;

    public static ConfirmBinding create(View view){
        ConfirmBinding ins = new ConfirmBinding();
        // No header title is set here; the title view is filled from the param in init instead.
        ins.bar_close = view.findViewById(R.id.bar_close);
        ins.container = view.findViewById(R.id.container);
        ins.body = view.findViewById(R.id.body);
        ins.title = view.findViewById(R.id.title);
        ins.desc = view.findViewById(R.id.desc);
        ins.ok_btn = view.findViewById(R.id.ok_btn);
        return ins;
    }

    public void init(ConfirmParam param){
        if(param!=null){
            Views.setText(title, param.getTitle());
            Views.setText(desc, param.getDesc());
        }
    }
}
