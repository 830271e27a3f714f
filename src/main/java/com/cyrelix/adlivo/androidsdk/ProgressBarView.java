/*
 * Horizontal progress bar built from two asset images: progress_off as the background and
 * progress_on stretched in a child whose width is width * progress / 100. The width is only known
 * after onSizeChanged, so the child is resized there and on each setProgress, and images are freed
 * on detach. For example, a width of 400 and progress of 25 give a 100-pixel fill.
 */
package com.cyrelix.adlivo.androidsdk;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jm.co.shallwead.sdk.Manager_Image;

final class ProgressBarView extends LinearLayout
{
    private Activity activity = null;
    private ImageView progressImage = null;
    private int progress = 0;
    private int width = 0;

    public ProgressBarView(final Activity context)
    {
        super(context);

        activity = context;

        setBackgroundDrawable(Manager_Image.acquire_AssetDrawable(this, "assets/adlivo/progressbar/progress_off.png"));
        progressImage = new ImageView(activity);
        progressImage.setImageDrawable(Manager_Image.acquire_AssetDrawable(this, "assets/adlivo/progressbar/progress_on.png"));
        progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The width is still 0 here, so the fill starts with zero width.
        addView(progressImage, width * progress / 100, LayoutParams.FILL_PARENT);
    }

    @Override
    protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        width = w;

        if (width > 0)
        {
            progressImage.setLayoutParams(new LinearLayout.LayoutParams(width * progress / 100, LayoutParams.FILL_PARENT));
            requestLayout();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected final void onDetachedFromWindow()
    {
        Manager_Image.releaseAll(this);
        super.onDetachedFromWindow();
    }

    /**
     * Expects a percentage from 0 to 100; before the first size change the fill stays empty, and
     * onSizeChanged later applies the stored value.
     */
    final void setProgress(final int progress)
    {
        this.progress = progress;
        progressImage.setLayoutParams(new LinearLayout.LayoutParams(width * this.progress / 100, LayoutParams.FILL_PARENT));
        requestLayout();
    }
}
