/*
 * Builds the body of the shortcut-ad dialog: an image view above a grey hint line. The constructor
 * also wires the dialog's title, its confirm and cancel buttons and a dismiss listener. It then
 * starts a thread running ImageLoaderTask, which fills iconBitmap and adImage. The listeners and
 * tasks reach the ad, the dialog, the activity and the bitmaps through the package-private fields.
 */
package com.cyrelix.adlivo.androidsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.util.NetworkUtil;

final class ShortcutDialogView extends LinearLayout {
	AdInfo ad;
	Activity activity;
	AlertDialog dialog;
	ImageView imageView;
	private TextView hintView;
	Bitmap iconBitmap;
	Bitmap adImage;

	public ShortcutDialogView(Activity activity, AlertDialog dialog, AdInfo ad) {
		super(activity);
		this.ad = ad;
		this.activity = activity;
		this.dialog = dialog;
		this.dialog.setTitle("추천 무료 app");
		this.dialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new InstallClickListener(this));
		this.dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "취소", new CancelClickListener(this));
		// DismissRecycleListener recycles adImage when the dialog closes, so the bitmap must not
		// be used afterwards.
		this.dialog.setOnDismissListener(new DismissRecycleListener(this));
		setOrientation(LinearLayout.VERTICAL);

		this.imageView = new ImageView(getContext());
		// Height starts as WRAP_CONTENT; ImageSetTask later sets an explicit height from the
		// image's aspect ratio.
		addView(imageView,
				new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT
						)
				);

		this.hintView = new TextView(getContext());
		this.hintView.setText("확인을 누르면 바로가기가 설치됩니다.");
		this.hintView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		this.hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		this.hintView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		this.hintView.setPadding(0, AdLivo.dpToPx(6), 0, AdLivo.dpToPx(2));
		addView(hintView,
				new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT
						)
				);

		// Loading starts as soon as the view exists, before the caller shows the dialog; a failed
		// download dismisses the dialog from the loader thread.
		loaderThread = new Thread(new ImageLoaderTask(this));
		loaderThread.start();
	}

	private Thread loaderThread;
}
