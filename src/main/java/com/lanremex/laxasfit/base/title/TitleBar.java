/*
 * Builds its children in code as one vertically centred row: a 48dp back image, a title that takes
 * the width left over, a 48dp right image and a right text. The right image starts INVISIBLE, so
 * it keeps its 48dp and the title stays centred. The right text starts GONE, and the setters make
 * each one visible. Clicks on either right view go to one RightCallback, while the back image goes
 * to the listener from setCallback, or else finishes the host activity.
 */
package com.lanremex.laxasfit.base.title;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's title bar: back image, title, right image or text. Back finishes the activity unless
 * a callback is set.
 */
public class TitleBar extends LinearLayout {

    public interface RightCallback {
        void rightClick(View view);
    }

    private final ImageView leftImage;
    private final TextView titleText;
    private final ImageView rightImage;
    private final TextView rightText;
    /**
     * When not null, it replaces the default back action.
     */
    private OnClickListener callback;
    private RightCallback rightCallback;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(48));
        leftImage = new ImageView(context);
        titleText = new TextView(context);
        rightImage = new ImageView(context);
        rightText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setGravity(Gravity.CENTER);
        addView(leftImage, new LayoutParams(dp(48), dp(48)));
        // Width 0 with weight 1 gives the title all the width its fixed-size siblings leave.
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightImage, new LayoutParams(dp(48), dp(48)));
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        leftImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightImage.setVisibility(INVISIBLE);
        rightText.setPadding(dp(8), 0, dp(16), 0);
        rightText.setVisibility(GONE);
        // Without a callback, and with a context that is not an Activity, a back click does
        // nothing.
        leftImage.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick(v);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        // One listener shared by the right image and the right text; the click does nothing until
        // setRightCallback is called.
        OnClickListener right = v -> {
            if (rightCallback != null) {
                rightCallback.rightClick(v);
            }
        };
        rightImage.setOnClickListener(right);
        rightText.setOnClickListener(right);
    }

    /**
     * The cast truncates: at density 1.33125, dp(48) is 63.9 and becomes 63.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Here color is a colour value, not a resource id.
     */
    public void setTitle(String title, int color) {
        titleText.setText(title);
        titleText.setTextColor(color);
    }

    public void setTitle(int resId, int color) {
        setTitle(getContext().getString(resId), color);
    }

    public void setLeftImage(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setRightImage(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(VISIBLE);
    }

    /**
     * Only the text is made visible; rightImage keeps its own visibility, so both can show at
     * once.
     */
    public void setRightBtnText(int resId, int color) {
        rightText.setText(resId);
        rightText.setTextColor(color);
        rightText.setVisibility(VISIBLE);
    }

    /**
     * Takes a drawable or colour resource id, unlike setTitle, which takes a colour value.
     */
    public void setTitleBg(int colorRes) {
        setBackgroundResource(colorRes);
    }

    public void setCallback(OnClickListener callback) {
        this.callback = callback;
    }

    public void setRightCallback(RightCallback rightCallback) {
        this.rightCallback = rightCallback;
    }

    /**
     * Shows or hides the back image.
     */
    public void setVis(boolean visible) {
        // INVISIBLE rather than GONE keeps the 48dp slot, so the title does not shift when the
        // image is hidden.
        leftImage.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
