// Stand-in for AspectRatioImageView: not the real library. An image view that, when enabled, keeps its
// drawable's (or background's) aspect ratio from the dominant side (0 width, 1 height).
package com.ilmasoft.aspectratioimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectRatioImageView extends AppCompatImageView {
    private boolean aspectRatioEnabled;
    private int dominantMeasurement;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    public void setDominantMeasurement(int dominantMeasurement) {
        this.dominantMeasurement = dominantMeasurement;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable picture = getDrawable() != null ? getDrawable() : getBackground();
        if (!aspectRatioEnabled || picture == null || picture.getIntrinsicWidth() <= 0 || picture.getIntrinsicHeight() <= 0) return;
        float ratio = (float) picture.getIntrinsicWidth() / picture.getIntrinsicHeight();
        if (dominantMeasurement == 0) {
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() / ratio));
        } else {
            setMeasuredDimension(Math.round(getMeasuredHeight() * ratio), getMeasuredHeight());
        }
    }
}
