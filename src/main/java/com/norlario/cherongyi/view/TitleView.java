/*
 * A title bar that inflates title_layout into itself and fills a back icon, a title, right-hand
 * text and an optional right image from XML attributes. Each constructor reads the TitleView
 * attributes and hands them to init, which applies them and recycles the array. The setters then
 * let code change the text, icons, enabled state and click listeners of the same child views.
 */
package com.norlario.cherongyi.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlario.cherongyi.R;

/**
 * 页面标题组合
 */

public class TitleView extends FrameLayout {
    
    private ImageView imageBack;
    private TextView textTitle;
    private TextView textRight;
    private ImageView imageRight;
    
    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        init(context, a);
    }
    
    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView, defStyleAttr, 0);
        init(context, a);
    }
    
    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView, defStyleAttr, defStyleRes);
        init(context, a);
    }
    
    private void init(Context context, TypedArray a){
        // Inflating with this as root attaches the layout's children to this view and returns this
        // view, hence the FrameLayout cast.
        FrameLayout root = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.title_layout, this);
        
        // The back button is shown unless backVisible is false; backIcon replaces its image only
        // when set.
        boolean backVisible = a.getBoolean(R.styleable.TitleView_backVisible, true);
        imageBack = root.findViewById(R.id.imageBack);
        Drawable d = a.getDrawable(R.styleable.TitleView_backIcon);
        if (d != null) {
            imageBack.setImageDrawable(d);
        }
        setBackVisible(backVisible);
    
        textTitle = root.findViewById(R.id.title);
        // A missing titleText or rightText gives null, which shows as empty text.
        String title = a.getString(R.styleable.TitleView_titleText);
        textTitle.setText(title);
        // Colours from XML are applied only when given; otherwise the layout's own colour stays.
        ColorStateList list = a.getColorStateList(R.styleable.TitleView_titleColor);
        if (list != null) {
            textTitle.setTextColor(list);
        }
    
        textRight = root.findViewById(R.id.textRight);
        String right = a.getString(R.styleable.TitleView_rightText);
        textRight.setText(right);
        list = a.getColorStateList(R.styleable.TitleView_rightColor);
        if (list != null) {
            textRight.setTextColor(list);
        }
        imageRight = root.findViewById(R.id.imageRight);
        d = a.getDrawable(R.styleable.TitleView_rightImage);
        // The right image is made visible only here, when rightImage is set; setRightResource
        // later changes the drawable but not the visibility.
        if (d != null) {
            imageRight.setVisibility(View.VISIBLE);
            imageRight.setImageDrawable(d);
        }
    
        // autoFinish is on by default, and then the back button finishes the hosting activity. If
        // the context is not an Activity, the cast fails and the exception is swallowed, so the
        // click does nothing. setBackListener replaces this listener.
        if (a.getBoolean(R.styleable.TitleView_autoFinish, true)) {
            setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        
                    }
                }
            });
        }
        // Recycled last, after every attribute has been read; the array must not be used
        // afterwards.
        a.recycle();
    }
    
    public void setBackResource(@DrawableRes int resId){
        imageBack.setImageResource(resId);
    }
    
    /**
     * GONE rather than INVISIBLE, so a hidden back button frees its space.
     */
    public void setBackVisible(boolean visible){
        imageBack.setVisibility(visible ? VISIBLE : GONE);
    }
    
    public void setBackEnable(boolean enabled){
        imageBack.setEnabled(enabled);
    }
    
    public void setBackListener(OnClickListener listener){
        imageBack.setOnClickListener(listener);
    }
    
    public void setTitle(String value){
        textTitle.setText(value);
    }
    
    public void setRight(String value){
        textRight.setText(value);
    }
    
    public void setRightEnable(boolean enabled){
        textRight.setEnabled(enabled);
    }
    
    public void setRightListener(OnClickListener listener){
        textRight.setOnClickListener(listener);
    }
    
    public void setRightResource(@DrawableRes int resId){
        imageRight.setImageResource(resId);
    }
    
    public void setRightImageEnable(boolean enabled){
        imageRight.setEnabled(enabled);
    }
    
    public void setRightImageListener(OnClickListener listener){
        imageRight.setOnClickListener(listener);
    }
}
