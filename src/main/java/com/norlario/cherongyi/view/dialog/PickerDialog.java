/*
 * Builds a fresh single-choice dialog from the current list on every show, pre-checking the last
 * pick once one exists. A tap dismisses the dialog and goes through select, the same path callers
 * use to set a choice in code, so index, the picked flag and the ok callback stay in step. Backing
 * out calls cancel and leaves the earlier choice as it was.
 */
package com.norlario.cherongyi.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

/**
 * 列表选择对话框。The picked position and text go to the callback; index keeps the position and
 * isSelect turns true once something is picked, by the user or by select.
 */

public class PickerDialog {
    
    private Activity activity;
    private List<String> list;
    private PickerCallback callback;
    private int index;
    private boolean select;
    
    public PickerDialog(Activity activity, List<String> list, PickerCallback callback) {
        this.activity = activity;
        this.list = list;
        this.callback = callback;
    }
    
    public void show() {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(list.toArray(new String[0]), select ? index : -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        select(which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.cancel();
                    }
                })
                .show();
    }
    
    public void select(int i) {
        // i must index the current list, since list.get(i) reads the text for the callback.
        index = i;
        select = true;
        callback.ok(i, list.get(i));
    }
    
    public void setList(List<String> list) {
        // The new list takes effect on the next show; index and the picked flag are kept as they
        // were.
        this.list = list;
    }
    
    public int getIndex() {
        return index;
    }
    
    public boolean isSelect() {
        return select;
    }
    
    public interface PickerCallback {
        void ok(int position, String text);
        
        void cancel();
    }
}
