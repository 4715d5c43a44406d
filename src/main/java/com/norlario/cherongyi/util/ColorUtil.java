/*
 * Builds and adjusts packed ARGB colour ints. It resolves resource colours through a Context, sets
 * or reads the alpha byte, and builds grays, tints and shades. It can also map a fraction from 0
 * to 1 onto a hue wheel. All arithmetic works on the 0xAARRGGBB layout, using the masks and shift
 * constants below.
 */
package com.norlario.cherongyi.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ColorUtil {
    /**
     * Set by init; the overloads without a Context read it, so init must run before they are used.
     */
    private static Context context;

    public static void init(Context c){
        context=c;
    }


    public static int getColor(Context context, int id){
        return ContextCompat.getColor(context, id);
    }

    public static int getColor(Context context, int colorId, float alpha){
        return getAlphaColor(getColor(context,colorId),alpha);
    }

    public static int getColor(int colorId){
        return ContextCompat.getColor(context, colorId);
    }

    public static int getColor(int colorId, float alpha){
        return getAlphaColor(getColor(context,colorId),alpha);
    }

    public static final int RED=0xffe7423f;
    public static final int PINK=0xfff69ed3;
    public static final int BLUE=0xff46b4eb;
    public static final int CYAN=0xff39e1bc;
    public static final int GREEN=0xff55d13a;
    public static final int ORANGE=0xffefa63a;
    public static final int YELLOW=0xfff2e033;
    public static final int PURPLE=0xffb54fe6;


    public static final int WHITE=0xffffffff;
    public static final int BLACK=0xff000000;

    /**
     * Width of one of the six hue segments used by getColorPalette.
     */
    private static final float SIXTH=1f/6;
    /**
     * Channel masks in 0xAARRGGBB layout, used to isolate one channel before shifting it down.
     */
    private static final int R=0x00ff0000;
    private static final int G=0x0000ff00;
    private static final int B=0x000000ff;
    private static final int A=0xff000000;
    private static final int F=0x0000000f;
    private static final int FF=0x000000ff;
    /**
     * Shift distances that move a byte into the alpha (24), red (16) or green (8) position.
     */
    private static final int O30 = 24;
    private static final int O20 = 16;
    private static final int O10 = 8;
    public static final int ALPHA=0;
    private static final int RGB=0x00ffffff;

    /**
     * 返回颜色调色板
     */
    public static int getColorPalette(float percent){
        return getColorPalette(ColorUtil.BLACK,percent);
    }

    /**
     * Walks a hue wheel in six equal segments. Each segment holds one channel at 255 and ramps a
     * second one with a square-root curve, so the colour goes red, yellow, green, cyan, blue,
     * magenta and back to red. For example, percent 1/12 falls in the first segment: cp1 is 0.5,
     * its root is about 0.707, and k is (int)(0.707*255) = 180, giving 0xffffb400. The parameter a
     * is not read.
     */
    public static int getColorPalette(int a,float percent){
        int color=BLACK;
        // Exactly 1 returns black instead of wrapping back to red. Any value that falls through
        // all six checks also keeps the black default.
        if(percent==1){
            return color;

        }else if(percent<SIXTH){
            // Red is fixed at 255 and green rises from 0, so percent 0 gives 0xffff0000.
            float cp1=percent/SIXTH;
            int k=(int)((float)Math.sqrt(cp1)*FF);
            color=(k<<O10)+A+R;
        }else if(percent-SIXTH<SIXTH){
            // From here the segments alternate: odd segments raise the new channel with cp, and
            // even ones lower the previous channel with 1 minus cp.
            float cp2=1-(percent-SIXTH)/SIXTH;
            int k=(int)((float)Math.sqrt(cp2)*FF);
            color=(k<<O20)+A+G;
        }else if(percent-SIXTH-SIXTH<SIXTH){
            float cp3=(percent-SIXTH-SIXTH)/SIXTH;
            int k=(int)((float)Math.sqrt(cp3)*FF);
            color=k+A+G;
        }else if(percent-SIXTH-SIXTH-SIXTH<SIXTH){
            float cp4=1-(percent-SIXTH-SIXTH-SIXTH)/SIXTH;
            int k=(int)((float)Math.sqrt(cp4)*FF);
            color=(k<<O10)+A+B;
        }else if(percent-SIXTH-SIXTH-SIXTH-SIXTH<SIXTH){
            float cp5=(percent-SIXTH-SIXTH-SIXTH-SIXTH)/SIXTH;
            int k=(int)((float)Math.sqrt(cp5)*FF);
            color=(k<<O20)+A+B;
        }else if(percent-SIXTH-SIXTH-SIXTH-SIXTH-SIXTH<SIXTH){
            float cp6=1-(percent-SIXTH-SIXTH-SIXTH-SIXTH-SIXTH)/SIXTH;
            int k=(int)((float)Math.sqrt(cp6)*FF);
            color=k+A+R;

        }
        return color;
    }


    /**
     * 获取透明度
     */
    public static float getAlpha(int color){
        // The unsigned shift brings the top byte down whole, so 0x80ffffff gives 128/255, about
        // 0.502.
        return (color>>>O30)/(float)FF;
    }

    public static int getAlphaColor(int color,float alpha){
        // Alpha is expected in 0..1 and is scaled to 0..255. For example, 0.5 gives 127, which is
        // placed in the top byte over the colour's RGB bits.
        return ((int)(alpha * FF)<<O30)+(color&RGB);
    }

    public static int getGray(float percent){
        // The same byte is written to all three channels with full alpha, so 0.5 gives 127 and the
        // colour 0xff7f7f7f.
        int g=(int)(percent*FF);
        return (g<<O20)+A+(g<<O10)+g;
    }

    /**
     * 获取某个颜色在指定比例的颜色
     * @param color 颜色
     * @param percent 0~1
     */
    public static int getLightColor(int color,float percent){
        // The channels are pulled out as 0..255 values. The input alpha is dropped, because the
        // result always gets 0xff.
        int red=(color&R)>>O20;
        int green=(color&G)>>O10;
        int blue=color&B;

        float half=0.5f;
        // Below one half the colour is scaled toward black. For BLUE (70, 180, 235) at 0.25, p is
        // 0.5, which gives (35, 90, 117).
        if(percent < half){
            float p=percent/half;
            red=(int)(red*p);
            green=(int)(green*p);
            blue=(int)(blue*p);
        }else{
            // From one half upward the colour moves toward white: 0.5 keeps it unchanged, and 1
            // gives pure white.
            float p=(percent-half)/half;
            red=(int)(red+(FF-red)*p);
            green=(int)(green+(FF-green)*p);
            blue=(int)(blue+(FF-blue)*p);
        }

        return (red<<O20)+A+(green<<O10)+blue;
    }
}
