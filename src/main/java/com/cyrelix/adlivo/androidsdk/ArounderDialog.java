/*
 * Builds a dialog for an arounder ad: a background image plus close, show-detail and confirm
 * buttons, placed on an AdCanvasLayout in a 506 by 433 coordinate space. The buttons are wired to
 * DialogCancelListener, DetailClickListener and DialogConfirmListener. Only the confirm path sets
 * clicked before dismissing. onDismiss runs on every dismissal, including cancel, and frees the
 * dialog's images. When clicked is true, it also sends a ReportRequest flagged for permitted
 * location, grants location permission, records a content view and opens the ad's link URL.
 */
package com.cyrelix.adlivo.androidsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.util.NetworkUtil;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.request.ReportRequest;
import com.cyrelix.adlivo.view.AdCanvasLayout;

final class ArounderDialog extends Dialog implements DialogInterface.OnDismissListener
{
    /**
     * Set only by the confirm listener; onDismiss reads it to decide whether the dismissal counts
     * as acceptance.
     */
    boolean clicked = false;

    AdInfo ad;
    private AdCanvasLayout content;

    ArounderDialog(final Context context, AdInfo curAdHeader)
    {
        super(context, android.R.style.Theme_Panel);

        ad = curAdHeader;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.getWindow().getAttributes());
        // The window takes 4/5 of the screen width and the content 3/4; a width of 720 gives a
        // 576-pixel window and 540-pixel content.
        params.width = NetworkUtil.getScreenWidth() * 4 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);

        this.setCancelable(true);
        this.setOnDismissListener(this);

        // All image positions and sizes below are in this 506 by 433 space; the background fills
        // it completely.
        content = new AdCanvasLayout(getContext(), 506f, 433f);
        this.setContentView(content, new LinearLayout.LayoutParams(NetworkUtil.getScreenWidth() * 3 / 4, LinearLayout.LayoutParams.WRAP_CONTENT));

        content.addImage(Manager_Image.acquire_AssetDrawable(this, "assets/adlivo/arounders/bg_dialog.png"), 0f, 0f, 506f, 433f);

        /*
         * CLOSE BUTTON
         */
        ImageView cancelButton = content.addImage(Manager_Image.acquire_AssetDrawable(this, "assets/adlivo/arounders/btn_close_n.png"), 418f, 12f, 71f, 70f);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new DialogCancelListener(this));

        /*
         * SHOW DETAIL BUTTON
         */
        ImageView showDetailButton = content.addImage(Manager_Image.acquire_AssetDrawable(this, "assets/adlivo/arounders/btn_show_detail_n.png"), 205f, 251f, 105f, 22f);
        showDetailButton.setClickable(true);
        showDetailButton.setOnClickListener(new DetailClickListener(this));

        /*
         * CONFIRM BUTTON
         */
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added before the empty state set, because a StateListDrawable uses
        // the first matching entry and the empty set matches every state.
        drawable.addState(new int[] { android.R.attr.state_pressed }, Manager_Image.acquire_AssetDrawable(this, "assets/adlivo/arounders/btn_confirm_p.png"));
        drawable.addState(new int[] {}, Manager_Image.acquire_AssetDrawable(this, "assets/adlivo/arounders/btn_confirm_n.png"));

        ImageView confirmButton = content.addImage(drawable, 151f, 284f, 213f, 70f);
        confirmButton.setClickable(true);
        confirmButton.setOnClickListener(new DialogConfirmListener(this));
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {
        Logger.info("Dialog_Arounders onDismiss");

        Manager_Image.releaseAll(this);

        if (clicked == true)
        {
			ReportRequest request = new ReportRequest();
			request.Call_PermittedLocation = true;
			AdLivo.newRequest(request).start();
			AdLivo.grantLocationPermission();
			AdFlushThread.registerContentView(ad.mAdKey, AdLivo.getTimeout());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.mLinkURL));
			// NEW_TASK lets the activity start even when the dialog's context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
        }
    }
}
