/*
 * Holds the address dialog's views and routes every typed character through an EditInput wrapper
 * over ipt_edit. The can* methods are the input rules a caller checks before it appends a
 * character: digits, at most three dots and a single colon. create() disables k_enter and hides
 * the service section, and the tip setters change the message and its state together.
 */
package org.quatetix.mc.remotecontrol.dialog.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.param.AddrParam;
import org.quatetix.mc.remotecontrol.utils.EditInput;
import org.quatetix.mc.remotecontrol.utils.Views;

public class AddrBinding {

    public TextView bar_title, bar_close;
    public EditText ipt_edit;
    public TextView k_enter, tips, guide, myip;
    public ConstraintLayout kb_layout;
    public ConstraintLayout service_layout;
    public TextView btn_use;
    public LinearLayout wifi_service;
    public LinearLayout adb_service;

    private EditInput mEditInput;

    public static AddrBinding create(ViewGroup view){
        AddrBinding ins = new AddrBinding();

        ins.initHeadBar(view);
        ins.ipt_edit = view.findViewById(R.id.ipt_edit);
        ins.tips = view.findViewById(R.id.tips);
        ins.guide = view.findViewById(R.id.guide);
        ins.myip = view.findViewById(R.id.myip);
        ins.mEditInput = new EditInput(ins.ipt_edit);
        ins.kb_layout = view.findViewById(R.id.kb_layout);
        ins.k_enter = view.findViewById(R.id.k_enter);
        ins.k_enter.setEnabled(false);
        ins.service_layout = view.findViewById(R.id.service_layout);
        ins.wifi_service = view.findViewById(R.id.wifi_service);
        ins.adb_service = view.findViewById(R.id.adb_service);
        ins.btn_use = view.findViewById(R.id.btn_use);

        Views.setVisibility(ins.service_layout, View.GONE);
        return ins;
    }

    private void initHeadBar(ViewGroup view){
        bar_title = view.findViewById(R.id.bar_title);
        bar_close = view.findViewById(R.id.bar_close);
        Views.setText(bar_title, R.string.title_addr);
    }

    public void init(AddrParam param){

    }

    /**
     * The three tip setters differ only in the two flags they pass to Views.setState.
     */
    public void setErrTips(int resId){
        tips.setText(resId);
        Views.setState(tips, true, false);
    }

    public void setNorTips(int resId){
        tips.setText(resId);
        Views.setState(tips, false, false);
    }

    public void setSucTips(int resId){
        tips.setText(resId);
        Views.setState(tips, true, true);
    }

    public void deleteChar(){
        mEditInput.delete();
    }

    public void appendChar(char ch){
        if(ipt_edit!=null){
            mEditInput.insert(Character.toString(ch));
        }
    }

    /**
     * Appends only when the caller's condition holds, so a can* check can be passed inline, as in
     * appendCharIf(canInputDot(), '.').
     */
    public void appendCharIf(boolean con, char ch){
        if(con && ipt_edit!=null){
            appendChar(ch);
        }
    }

    /**
     * The first character must be 1 to 9, so no entry starts with 0; any later character may be
     * any digit.
     */
    public boolean canInputNum(char curr){
        if(mEditInput.isEmpty()){
            return curr>='1' && curr<='9';
        }
        return curr>='0' && curr<='9';
    }

    public boolean canInputDot(){
        return !mEditInput.isEmpty() && (mEditInput.getPrevChar((char) 0)!='.' && mEditInput.countChar('.')<3);
    }

    public boolean canInputColon(){
        // A colon is allowed only once, only after some text, and not directly after a dot.
        return !mEditInput.isEmpty() && (mEditInput.hasChar(':')==false
                && mEditInput.getPrevChar((char) 0)!='.');
    }

    public String getInputString(){
        return ipt_edit.getText().toString();
    }

    /**
     * Null or empty input counts as zero dots.
     */
    public int countDots(String addr){
        int count = 0;
        final int len = addr==null?0:addr.length();
        for(int i=0; i<len;i++){
            if(addr.charAt(i)=='.'){
                count++;
            }
        }
        return count;
    }
}
