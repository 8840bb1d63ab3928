/*
 * Reads rounded-background styling from a view's XML attributes and builds the view's background.
 * The background is a solid or left-to-right gradient GradientDrawable with either one corner
 * radius or four per-corner radii, an optional stroke with dashes, and an optional pressed
 * variant. The constructor only fills the fields; nothing is applied until updateBackground runs,
 * and the two setters call it after changing a field. Integer.MAX_VALUE marks an unset pressed
 * color and 0 an unset gradient color. On API 21+ with ripple enabled, solid backgrounds become a
 * RippleDrawable; otherwise a StateListDrawable switches between normal and pressed shapes.
 */
package velrora.u304au436u304au304au304au304au304a.u436u304au304au304au304a.u436u304au304au304au304a.u304au304au304au304au304a;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.xd.camera.sweetbud.R;

public class RoundViewDelegate {
    public View view;
    public Context context;
    public boolean rippleEnabled;
    public int backgroundColor;
    public int cornerRadius;
    public int strokeColor;
    public int strokeWidth;
    /**
     * Defaults to Integer.MAX_VALUE, which updateBackground reads as "no pressed fill".
     */
    public int pressedColor;
    /**
     * A gradient is used only when both gradient colors are non-zero; otherwise backgroundColor
     * fills the shape.
     */
    public int gradientStartColor;
    public int gradientEndColor;
    public int pressedStrokeColor;
    public int pressedGradientStartColor;
    public int pressedGradientEndColor;
    public int dashWidth;
    public int dashGap;
    public int pressedTextColor;
    public boolean stateful;
    public boolean textBold;
    public int topLeftRadius;
    public int topRightRadius;
    public int bottomLeftRadius;
    public int bottomRightRadius;

    /**
     * These two drawables are restyled in place on every updateBackground call, not recreated.
     */
    public GradientDrawable normalDrawable = new GradientDrawable();
    public GradientDrawable pressedDrawable = new GradientDrawable();
    /**
     * Eight values, an x and a y radius per corner, in GradientDrawable order: top-left,
     * top-right, bottom-right, bottom-left.
     */
    public float cornerRadii[] = new float[8];

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {

        // Every read must happen before recycle at the end, which hands the TypedArray back.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);

        backgroundColor = attributes.getColor(R.styleable.RoundTextView_rv_backgroundColor, 0);
        gradientStartColor = attributes.getColor(R.styleable.RoundTextView_rv_backgroundStartColor, 0);
        gradientEndColor = attributes.getColor(R.styleable.RoundTextView_rv_backgroundEndColor, 0);
        // Pressed colors default to Integer.MAX_VALUE, so later code can tell an unset attribute
        // from a color that was given.
        pressedColor = attributes.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, Integer.MAX_VALUE);
        pressedGradientStartColor = attributes.getColor(R.styleable.RoundTextView_rv_backgroundPressStartColor, Integer.MAX_VALUE);
        pressedGradientEndColor = attributes.getColor(R.styleable.RoundTextView_rv_backgroundPressEndColor, Integer.MAX_VALUE);
        // Radius, stroke and dash values are read as whole pixels, with no dp conversion here.
        cornerRadius = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0);
        strokeWidth = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0);
        strokeColor = attributes.getColor(R.styleable.RoundTextView_rv_strokeColor, 0);
        pressedStrokeColor = attributes.getColor(R.styleable.RoundTextView_rv_strokePressColor, Integer.MAX_VALUE);
        dashWidth = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeDashWidth, 0);
        dashGap = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeDashGap, 0);
        pressedTextColor = attributes.getColor(R.styleable.RoundTextView_rv_textPressColor, Integer.MAX_VALUE);
        stateful = attributes.getBoolean(R.styleable.RoundTextView_rv_isStateful, false);
        textBold = attributes.getBoolean(R.styleable.RoundTextView_rv_textBold, false);
        topLeftRadius = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TL, 0);
        topRightRadius = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TR, 0);
        bottomLeftRadius = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BL, 0);
        bottomRightRadius = attributes.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BR, 0);
        // Ripple is on unless the attribute turns it off, so on API 21+ solid backgrounds get a
        // RippleDrawable by default.
        rippleEnabled = attributes.getBoolean(R.styleable.RoundTextView_rv_rippleEnable, true);
        attributes.recycle();

    }

    public final void setSolidStyle(GradientDrawable drawable, int solidColor, int strokeColor) {
        drawable.setColor(solidColor);
        // Per-corner radii win when any of them is positive, and corners left at 0 then stay
        // square even if cornerRadius is set. Example: TL = 8 with the rest at 0 gives
        // [8,8,0,0,0,0,0,0].
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0) {
            cornerRadii[0] = topLeftRadius;
            cornerRadii[1] = topLeftRadius;

            cornerRadii[2] = topRightRadius;
            cornerRadii[3] = topRightRadius;

            cornerRadii[4] = bottomRightRadius;
            cornerRadii[5] = bottomRightRadius;

            cornerRadii[6] = bottomLeftRadius;
            cornerRadii[7] = bottomLeftRadius;

            drawable.setCornerRadii(cornerRadii);
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        // Normal and pressed shapes share stroke width and dash settings; only the stroke color
        // passed in differs.
        drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
    }

    public final void setGradientStyle(GradientDrawable drawable, int startColor, int endColor, int strokeColor) {
        // Same corner and stroke rules as setSolidStyle, but the fill is a two-color left-to-right
        // gradient.
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(new int[]{startColor, endColor});
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0) {
            cornerRadii[0] = topLeftRadius;
            cornerRadii[1] = topLeftRadius;

            cornerRadii[2] = topRightRadius;
            cornerRadii[3] = topRightRadius;

            cornerRadii[4] = bottomRightRadius;
            cornerRadii[5] = bottomRightRadius;

            cornerRadii[6] = bottomLeftRadius;
            cornerRadii[7] = bottomLeftRadius;

            drawable.setCornerRadii(cornerRadii);
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
    }


    public void setCornerRadius(int cornerRadius) {
        // The argument is in dp and is converted here, unlike the attribute radius, which is
        // already in pixels; it has no visible effect while any per-corner radius is positive.
        this.cornerRadius = dp2px(cornerRadius);
        updateBackground();
    }

    public int dp2px(float dpVal) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        updateBackground();
    }

    public boolean isStateful() {
        return stateful;
    }


    @TargetApi(11)
    public final ColorStateList createColorStateList(int normal, int pressed) {
        // ColorStateList takes the first state set that matches, so pressed, focused and activated
        // all map to pressed; the empty set comes last and catches every other state as normal.
        int[] colors = new int[]{pressed, pressed, pressed, normal};

        int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_activated};
        states[3] = new int[]{};
        return new ColorStateList(states, colors);
    }

    @SuppressLint("ObsoleteSdkInt")
    public void updateBackground() {
        StateListDrawable drawable = new StateListDrawable();
        if (Build.VERSION.SDK_INT >= 21 && rippleEnabled) {
            if (gradientStartColor != 0 && gradientEndColor != 0) {
                setGradientStyle(normalDrawable, gradientStartColor, gradientEndColor, strokeColor);
                // Registered under the negated pressed state, so the StateListDrawable shows this
                // shape whenever the view is not pressed.
                drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                // && binds tighter than ||, so a pressed shape is added when both pressed gradient
                // colors are set, or when a pressed stroke color alone is set.
                if (pressedGradientStartColor != Integer.MAX_VALUE && pressedGradientEndColor != Integer.MAX_VALUE || pressedStrokeColor != Integer.MAX_VALUE) {
                    setGradientStyle(pressedDrawable, pressedGradientStartColor, pressedGradientEndColor, pressedStrokeColor);
                    drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }

                view.setBackground(drawable);
            } else {
                setSolidStyle(normalDrawable, backgroundColor, strokeColor);
                // The ripple uses pressedColor for pressed, focused and activated states and
                // backgroundColor otherwise, drawn over normalDrawable as content.
                RippleDrawable renderDrawable = new RippleDrawable(createColorStateList(backgroundColor, pressedColor), normalDrawable, null);

                view.setBackground(renderDrawable);
            }
        } else {
            if (gradientStartColor != 0 && gradientEndColor != 0) {
                setGradientStyle(normalDrawable, gradientStartColor, gradientEndColor, strokeColor);
                drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                if (pressedGradientStartColor != Integer.MAX_VALUE && pressedGradientEndColor != Integer.MAX_VALUE || pressedStrokeColor != Integer.MAX_VALUE) {
                    setGradientStyle(pressedDrawable, pressedGradientStartColor, pressedGradientEndColor, pressedStrokeColor);
                    drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
            } else {
                setSolidStyle(normalDrawable, backgroundColor, strokeColor);
                drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                if (pressedColor != Integer.MAX_VALUE || pressedStrokeColor != Integer.MAX_VALUE) {
                    // For whichever pressed value is unset, the pressed solid shape falls back to
                    // the normal fill or stroke.
                    setSolidStyle(pressedDrawable,
                            pressedColor == Integer.MAX_VALUE ? backgroundColor : pressedColor,
                            pressedStrokeColor == Integer.MAX_VALUE ? strokeColor : pressedStrokeColor);

                    drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
            }

            // View.setBackground exists from API 16; older versions need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }

        if (this.view instanceof TextView && pressedTextColor != Integer.MAX_VALUE) {
            TextView textView = (TextView) this.view;
            // Taken before the text colors are replaced, so the non-pressed text keeps the color
            // the view already had.
            int color = textView.getTextColors().getDefaultColor();

            ColorStateList textColorList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{color, pressedTextColor});
            ((TextView) this.view).setTextColor(textColorList);
        }
    }

    public boolean isTextBold() {
        return textBold;
    }
}
