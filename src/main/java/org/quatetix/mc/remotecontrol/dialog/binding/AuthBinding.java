/*
 * Manages a four-box pairing code entry in which the selected box acts as the cursor. addChar
 * fills the selected box and advances the cursor, deleteChar clears backwards, and countInputs and
 * getInputs read the boxes that are not blank. init must select the first box before any input,
 * because both editing methods act only on a selected box. setStatus shows the pairing state for a
 * DevStatus value on the status view's thread.
 */
package org.quatetix.mc.remotecontrol.dialog.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.param.AuthParam;
import org.quatetix.mc.remotecontrol.enums.DevStatus;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Views;

public class AuthBinding {

    public TextView bar_title, bar_close;
    public TextView ma_1, ma_2, ma_3, ma_4;
    public TextView[] ma_inputs;
    public TextView ma_status;
    public ConstraintLayout kb_layout;

    public static AuthBinding create(ViewGroup view){
        AuthBinding ins = new AuthBinding();

        ins.initHeadBar(view);
        ins.ma_1 = view.findViewById(R.id.ma_1);
        ins.ma_2 = view.findViewById(R.id.ma_2);
        ins.ma_3 = view.findViewById(R.id.ma_3);
        ins.ma_4 = view.findViewById(R.id.ma_4);
        ins.ma_inputs = new TextView[]{ins.ma_1, ins.ma_2, ins.ma_3, ins.ma_4};
        ins.ma_status = view.findViewById(R.id.ma_status);
        ins.kb_layout = view.findViewById(R.id.kb_layout);
        return ins;
    }

    private void initHeadBar(ViewGroup view){
        bar_title = view.findViewById(R.id.bar_title);
        bar_close = view.findViewById(R.id.bar_close);
        // For this dialog the header title is hidden instead of being set.
        Views.setVisibility(bar_title, View.INVISIBLE);
    }

    public void init(AuthParam param){
        ma_1.setSelected(true);
    }

    public void select(TextView ma){
        for(TextView it : ma_inputs){
            it.setSelected(it==ma);
        }
    }

    public int countInputs(){
        int count = 0;
        for(TextView it : ma_inputs){
            if(Strs.isNotBlank(it.getText())){
                count++;
            }
        }
        return count;
    }

    /**
     * Joins the boxes that are not blank, in order and skipping blanks, so the result can be
     * shorter than four characters.
     */
    public String getInputs(){
        StringBuilder ma = new StringBuilder();
        for(TextView it : ma_inputs){
            if(Strs.isNotBlank(it.getText())){
                ma.append(it.getText());
            }
        }
        return ma.toString();
    }

    /**
     * A selected box that holds a character is cleared in place. A blank selected box clears the
     * previous box and selects it. For example, after entering 1 and 2 the cursor is on the blank
     * third box, so delete clears the 2 and moves the cursor to box two; on a blank first box
     * nothing happens.
     */
    public void deleteChar(){
        for(int i=0;i<ma_inputs.length;i++){
            TextView input = ma_inputs[i];
            if(input.isSelected()){
                if(Strs.isBlank(input.getText())){
                    if(i>0){
                        input.setSelected(false);
                        ma_inputs[i-1].setText("");
                        ma_inputs[i-1].setSelected(true);
                    }
                }else {
                    input.setText("");
                }
                return;
            }
        }
    }

    /**
     * On the last box the cursor stays in place, so each further key overwrites it: the keys 1, 2,
     * 3, 4, 5 leave the boxes as 1, 2, 3, 5.
     */
    public void addChar(char ch){
        for(int i=0;i<ma_inputs.length;i++){
            TextView input = ma_inputs[i];
            if(input.isSelected()){
                input.setText(String.valueOf(ch));
                input.setSelected(i==ma_inputs.length-1);
                if(i<ma_inputs.length-1){
                    ma_inputs[i+1].setSelected(true);
                }
                return;
            }
        }
    }

    /**
     * The view's tag keeps the last status shown, so a repeated UNK does not rewrite the pending
     * text. A status other than the four handled ones changes no text but still becomes the tag.
     */
    public void setStatus(final DevStatus status){
        if(ma_status!=null && status!=null){
            ma_status.post(()->{
                if(status==DevStatus.UNK){
                    if(ma_status.getTag()!=DevStatus.UNK){
                        Views.setText(ma_status, R.string.pair_status_pending);
                        Views.setState(ma_status, false, false);
                    }
                }else if(status==DevStatus.PAIRING){
                    Views.setText(ma_status, R.string.pair_status_pairing);
                    Views.setState(ma_status, false, false);
                }else if(status==DevStatus.FAILED){
                    Views.setText(ma_status, R.string.pair_status_failure);
                    Views.setState(ma_status, true, false);
                }else if(status==DevStatus.CONNECTED){
                    Views.setText(ma_status, R.string.pair_status_success);
                    Views.setState(ma_status, true, true);
                }
                ma_status.setTag(status);
            });
        }
    }
}
