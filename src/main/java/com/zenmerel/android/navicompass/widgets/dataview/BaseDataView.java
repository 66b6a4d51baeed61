/*
 * Base class for data panels. Its constructor calls initViews, so subclasses build their children
 * before their own field initializers and constructor body run.
 */
package com.zenmerel.android.navicompass.widgets.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseDataView extends RelativeLayout {

    public interface OnDataItemClickListener {
        void onDataItemClick(int id);
    }

    public BaseDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    protected abstract void initViews();
}
