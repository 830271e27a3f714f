/*
 * Shows the loaded ad image and sets the view's height to keep the image's aspect ratio; for
 * example, a 480-wide view with a 600×300 image gets 480 × 300 / 600 = 240.
 */
package com.cyrelix.adlivo.androidsdk;

final class ImageSetTask implements Runnable {
	final ImageLoaderTask task;

	ImageSetTask(ImageLoaderTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.view.imageView.setImageBitmap(task.view.adImage);
		task.view.imageView.getLayoutParams().height = task.view.imageView.getWidth()
				* task.view.adImage.getHeight() / task.view.adImage.getWidth();
	}

}
