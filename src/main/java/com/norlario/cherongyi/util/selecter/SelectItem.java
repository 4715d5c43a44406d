/*
 * Base for selectable items: keeps the clickable view, and subclasses define its selected and
 * unselected looks.
 */
package com.norlario.cherongyi.util.selecter;

import android.view.View;

public abstract class SelectItem {
    public View view;

    public SelectItem(View view) {
        this.view = view;
    }

    public abstract void selectIn();
    public abstract void selectOut();

}
