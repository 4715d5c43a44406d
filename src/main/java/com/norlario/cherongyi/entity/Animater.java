/*
 * Plays one-off animations on a single View: each method builds a new scale, alpha or translate
 * animation, gives it the shared duration (150 ms unless changed) and starts it on the view, which
 * replaces any animation already running there. The pivot set in the constructor or through
 * setPivot is used only by the scale methods. The view must be set before any animation or
 * visibility call. Because fillAfter is never set, the view returns to its original state when
 * each animation ends.
 */
package com.norlario.cherongyi.entity;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class Animater{
    private View view;
    /**
     * Duration in milliseconds for each animation started after it is set; changing it does not
     * alter one already running.
     */
    private long time = 150;

    /**
     * Pivot in pixels from the view's top-left corner, because the six-argument ScaleAnimation
     * constructor treats it as absolute; for a 200x100 view, setPivot(100, 50) scales about the
     * center.
     */
    private float pivotX;
    private float pivotY;

    private static final int S = Animation.RELATIVE_TO_SELF;//相对于自己
    private static final int P = Animation.RELATIVE_TO_PARENT;//相对于父布局

    public Animater(View v){
        setView(v);
    }

    public Animater(View v, double pX, double pY){
        setView(v);
        setPivot(pX, pY);
    }

    public Animater(View v, long time){
        setView(v);
        setTime(time);
    }

    public View getView(){
        return view;
    }

    public void setView(View v){
        view = v;
    }

    /**
     * 0,0为左上角
     * */
    public void setPivot(double x, double y){
        pivotX = (float) x;
        pivotY = (float) y;
    }

    public float getPivotX(){
        return pivotX;
    }

    public float getPivotY(){
        return pivotY;
    }

    public void setTime(long t){
        time = t;
    }

    public long getTime(){
        return time;
    }

    public void scale(double xFrom,double xTo,double yFrom,double yTo){
        ScaleAnimation animation = new ScaleAnimation((float)xFrom, (float)xTo, (float)yFrom, (float)yTo, pivotX, pivotY);
        animation.setDuration(time);
        view.startAnimation(animation);
    }

    public void scaleX(double f,double t){
        scale(f,t,1,1);
    }

    public void scaleY(double f,double t){
        scale(1,1,f,t);
    }

    public void alpha(double f, double t){
        AlphaAnimation animation = new AlphaAnimation((float) f, (float) t);
        animation.setDuration(time);
        view.startAnimation(animation);
    }

    public void trans(double xf, double xt, double yf, double yt){
        // Values are fractions of the view's own size, so trans(0, 1, 0, 0) slides it right by one
        // full width.
        TranslateAnimation animation = new TranslateAnimation(S, (float) xf, S, (float) xt, S, (float) yf, S, (float) yt);
        animation.setDuration(time);
        view.startAnimation(animation);
    }

    public void transX(double xf, double xt){
        trans(xf, xt, 0, 0);
    }

    public void transY(double yf, double yt){
        trans(0, 0, yf, yt);
    }

    public void transParent(double xf, double xt, double yf, double yt){
        // Fractions here are of the parent's size, so 0.5 moves the view by half the parent's
        // width or height.
        TranslateAnimation animation = new TranslateAnimation(P, (float) xf, P, (float) xt, P, (float) yf, P, (float) yt);
        animation.setDuration(time);
        view.startAnimation(animation);
    }

    public void transXParent(double xf, double xt){
        transParent(xf, xt, 0, 0);
    }

    public void transYParent(double yf, double yt){
        transParent(0, 0, yf, yt);
    }

    public void transAbs(double xf, double xt, double yf, double yt){
        // This constructor takes plain pixel offsets.
        TranslateAnimation animation = new TranslateAnimation((float) xf, (float) xt, (float) yf, (float) yt);
        animation.setDuration(time);
        view.startAnimation(animation);
    }

    public void transXAbs(double xf, double xt){
        transAbs(xf, xt, 0, 0);
    }

    public void transYAbs(double yf, double yt){
        transAbs(0, 0, yf, yt);
    }

    public void gone() {
        view.setVisibility(View.GONE);
    }

    public void setVisible(boolean on) {
        // False hides the view but, unlike gone, keeps its layout space.
        view.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
    }
}
