/*
 * A title bar with a left button (icon and text), a second left text button, a centered title and
 * a right button (icon and text), inflated from a layout by every constructor. Taps on the three
 * clickable areas go through one shared listener, which dispatches by view id to whichever
 * callback interface has been set. The setters change the child views directly, and background
 * calls are redirected to a dedicated background view. Subclasses can hook onInit, which runs
 * after all child views are found and their text sizes are set.
 */
package com.lanrolix.mini.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.minigallery.R;

public class TitleBar extends RelativeLayout {
    private Context context;
    private View titleBarBackground;

    private LinearLayout leftLayout;
    private ImageView leftImage;
    private TextView leftText;
    private TextView leftSecondText;

    private LinearLayout rightLayout;
    private ImageView rightImage;
    private TextView rightText;

    private TextView titleText;
    private View bottomDivider;

    private OnLeftBtnClickListener leftListener;
    private OnLeftSecondBtnClickListener leftSecondListener;
    private OnRightBtnClickListener rightListener;



    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * clickListener is already set here even though it is declared further down, because field
     * initializers run right after the super constructor and before init.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View titleBar = inflater.inflate(R.layout.widget_title_bar, this, true);

        titleBarBackground = titleBar.findViewById(R.id.v_titleBarWidget_titleBarBg);

        leftLayout = (LinearLayout) titleBar.findViewById(R.id.ll_widgetTitleBar_left);
        // The listener sits on the whole left layout, so a tap anywhere in it, on the icon or the
        // text, counts as the left button.
        leftLayout.setOnClickListener(clickListener);
        leftImage = (ImageView) titleBar.findViewById(R.id.imgBtn_titleBarWidget_leftImgBtn);
        leftText = (TextView) titleBar.findViewById(R.id.tv_titleBarWidget_leftImgBtnText);


        leftSecondText = (TextView) titleBar.findViewById(R.id.tv_titleBarWidget_leftSecondBtn);
        leftSecondText.setOnClickListener(clickListener);

        titleText = (TextView) titleBar.findViewById(R.id.tv_titleBarWidget_titelText);

        rightLayout = (LinearLayout) titleBar.findViewById(R.id.ll_widgetTitleBar_right);
        rightLayout.setOnClickListener(clickListener);
        rightImage = (ImageView) titleBar.findViewById(R.id.imgBtn_titleBarWidget_rightImgBtn);
        rightText = (TextView) titleBar.findViewById(R.id.tv_titleBarWidget_rightBtn);
        bottomDivider = titleBar.findViewById(R.id.v_titleBarWidget_bottomDivider);

        //设置文字大小
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.spToPx(9.0f));
        // Like the left text, these sizes are converted by AppUtils.spToPx and applied as raw
        // pixels.
        leftSecondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.spToPx(9.0f));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.spToPx(10.0f));
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.spToPx(9.0f));

        onInit();
    }

    public TextView getRightBtnTv(){
        return rightText;
    }

    /**
     * Unlike init, this uses setTextSize's default unit, scaled pixels, so textSize is read as sp;
     * setTitleTextSize behaves the same way.
     */
    public void setRightTextSize(int textSize){
        rightText.setTextSize(textSize);
    }

    public void setRightLlOrientation(int orientation){
        rightLayout.setOrientation(orientation);
        rightLayout.invalidate();
    }

    /**
     * visibility is a View constant such as VISIBLE or GONE, as in setRightBtnTvVisibility.
     */
    public void setRightImgBtnVisibility(int visibility){
        rightImage.setVisibility(visibility);
    }

    public void setRightBtnTvVisibility(int visibility){
        rightText.setVisibility(visibility);
    }

    /**
     * Empty hook for subclasses, called once at the end of init. Because it runs during
     * construction, it runs before any subclass constructor body.
     */
    public void onInit() {
    }


    /**
     * Before init has found the background view, the call falls back to the bar itself;
     * setBackgroundColor does the same.
     */
    @Override
    public void setBackgroundResource(int resid) {
        if (titleBarBackground == null) {
            super.setBackgroundResource(resid);
        } else {
            titleBarBackground.setBackgroundResource(resid);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (titleBarBackground == null) {
            super.setBackgroundColor(color);
        } else {
            titleBarBackground.setBackgroundColor(color);
        }
    }

    public View getTitleBarBackgroundView() {
        return titleBarBackground;
    }

    public void setLeftImgBtnImg(int resid) {
        if (leftImage != null) {
            leftImage.setImageResource(resid);
        }
    }

    public void setLeftImgBtnText(String text) {
        if (leftText != null) {
            leftText.setText(text);
        }
    }

    /**
     * Takes a color value, while setLeftTextColor takes a color resource id and resolves it.
     */
    public void setLeftImgBtnTextColor(int color) {
        if (leftText != null) {
            leftText.setTextColor(color);
        }
    }

    /**
     * Resolves a color resource id through Resources.getColor.
     */
    public void setLeftTextColor(int resId) {
        if (leftText != null) {
            this.leftText.setTextColor(this.getResources().getColor(resId));
        }
    }

    public void setLeftSecondBtnText(String text) {
        if (leftSecondText != null) {
            leftSecondText.setText(text);
        }
    }
    public void setLeftSecondBtnTextColor(int color) {
        if (leftSecondText != null) {
            leftSecondText.setTextColor(color);
        }
    }

    /**
     * Sets the second left button's text color from a color resource id.
     */
    public void setLeftCloseColor(int resId) {
        if (leftSecondText != null) {
            this.leftSecondText.setTextColor(this.getResources().getColor(resId));
        }
    }

    public void setTitleTextSize(float textSize){
        if(titleText != null){
            titleText.setTextSize(textSize);
        }
    }

    public void setTitleText(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    /**
     * Takes a color resource id, while setTitleTextColor takes a color value.
     */
    public void setContentTitleTextColor(int resId) {
        if (titleText != null) {
            this.titleText.setTextColor(this.getResources().getColor(resId));
        }
    }

    public void setRightImgBtn(int resid) {
        if (rightImage != null) {
            rightImage.setImageResource(resid);
        }
    }


    public void setRightBtnText(String str) {
        if (rightText != null) {
            rightText.setText(str);
        }
    }

    public void setRightBtnTextColor(int color) {
        if (rightText != null) {
            rightText.setTextColor(color);
        }
    }

    /**
     * Takes a color resource id, while setRightBtnTextColor takes a color value.
     */
    public void setRightTextColor(int resId) {
        if (rightText != null) {
            this.rightText.setTextColor(this.getResources().getColor(resId));
        }
    }

    public void setRightBtnBackgroundResource(int resid) {
        if (rightText != null) {
            this.rightText.setBackgroundResource(resid);
        }
    }

    /**
     * false uses GONE rather than INVISIBLE, so the icon takes no space; setBottomDividerVisible
     * works the same way.
     */
    public void setLeftImgBtnVisibility(boolean visibility) {
        if (leftImage != null) {
            if (visibility) {
                leftImage.setVisibility(View.VISIBLE);
            } else {
                leftImage.setVisibility(View.GONE);
            }
        }
    }

    public void setBottomDividerVisible(boolean visible) {
        if (this.bottomDivider != null) {
            if (visible) {
                bottomDivider.setVisibility(View.VISIBLE);
            } else {
                bottomDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passing null removes the callback, and taps on that area are then ignored.
     */
    public void setLeftBtnOnClickListener(OnLeftBtnClickListener ll) {
        leftListener = ll;
    }

    public void setLeftSecondBtnOnClickListener(OnLeftSecondBtnClickListener ll) {
        leftSecondListener = ll;
    }

    public void setRightBtnOnClickListener(OnRightBtnClickListener ll) {
        rightListener = ll;
    }


    /**
     * Shared by the left layout, the second left text and the right layout. The view id picks the
     * callback to run, and an unset callback makes the tap a no-op.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_widgetTitleBar_left:
                    if (null != leftListener) {
                        leftListener.onClick();
                    }
                    break;
                case R.id.tv_titleBarWidget_leftSecondBtn:
                    if (null != leftSecondListener) {
                        leftSecondListener.onClick();
                    }
                    break;
                case R.id.ll_widgetTitleBar_right:
                    if (null != rightListener) {
                        rightListener.onClick();
                    }
                    break;

            }
        }
    };


    /**
     * Each callback takes no arguments and fires only for its own area.
     */
    public interface OnLeftBtnClickListener {
        void onClick();
    }

    public interface OnLeftSecondBtnClickListener {
        void onClick();
    }

    public interface OnRightBtnClickListener {
        void onClick();
    }


}
