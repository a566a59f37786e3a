/*
 * Finds the text input dialog's header, edit field and send button, and sets the header title when
 * the binding is created.
 */
package org.quatetix.mc.remotecontrol.dialog.binding;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.param.InputParam;
import org.quatetix.mc.remotecontrol.utils.Views;

public class InputBinding {

    public TextView bar_title, bar_close;
    public EditText ipt_edit;
    public TextView btn_send;

    /**
     * The header title is applied inside create(), so it is already in place before init runs.
     */
    public static InputBinding create(ViewGroup view){
        InputBinding ins = new InputBinding();
        ins.initHeadBar(view);
        ins.ipt_edit = view.findViewById(R.id.ipt_edit);
        ins.btn_send = view.findViewById(R.id.btn_send);
        return ins;
    }

    private void initHeadBar(ViewGroup view){
        bar_title = view.findViewById(R.id.bar_title);
        bar_close = view.findViewById(R.id.bar_close);
        Views.setText(bar_title, R.string.title_input);
    }

    public void init(InputParam param){

    }
}
