/*
 * Sets the colour, title and left/right buttons of a title bar made of a RelativeLayout, a
 * TextView and two ImageViews.
 */
package cn.calteno.wostoreunion.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

@Deprecated
public class TitleBarController {

    private Context mContext;
    private RelativeLayout relativeLayout;
    private TextView tvTitle;
    private ImageView btnLeft;
    private ImageView btnRight;

    /**
     * Keeps only the context, which setTitleBarColor uses to resolve colour resources. The view
     * argument is not read here.
     */
    public TitleBarController(Context context, View view) {
        this.mContext = context;
    }

    /**
     * color is a colour resource id resolved through the context, not an ARGB value.
     */
    public void setTitleBarColor(int color) {
        relativeLayout.setBackgroundColor(mContext.getResources().getColor(color));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setBtnLeftVisibility(int visibility) {
        btnLeft.setVisibility(visibility);
    }

    public void setBtnRightVisibility(int visibility) {
        btnRight.setVisibility(visibility);
    }

    /**
     * Clicks are forwarded to the caller's listener, so a null listener throws only when the
     * button is tapped.
     */
    public void setBtnLeft(int drawable, final View.OnClickListener onClickListener) {
        btnLeft.setImageResource(drawable);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

    public void setBtnRight(int drawable, final View.OnClickListener onClickListener) {
        btnRight.setImageResource(drawable);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

}
