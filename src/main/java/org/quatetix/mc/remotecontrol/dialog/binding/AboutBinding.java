/*
 * Finds the about dialog's header and version views and titles the header at creation; the version
 * text is filled only when init() is called.
 */
package org.quatetix.mc.remotecontrol.dialog.binding;

import android.view.View;
import android.widget.TextView;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.utils.Views;

public class AboutBinding {

    public TextView bar_title, bar_close;
    public TextView app_version;

    public static AboutBinding create(View view){
        AboutBinding ins = new AboutBinding();
        ins.initHeadBar(view);
        ins.app_version = view.findViewById(R.id.app_version);
        return ins;
    }

    private void initHeadBar(View view){
        bar_title = view.findViewById(R.id.bar_title);
        bar_close = view.findViewById(R.id.bar_close);
        Views.setText(bar_title, R.string.title_about);
    }

    /**
     * Writes a fixed version label into app_version, so create() must have run first.
     */
    public void init(){
        Views.setText(app_version, "V25.06.20_1027");
    }
}
