/*
 * Base for one ad shown in a banner slot. It holds the owning banner, the ad and its view, and
 * releaseView detaches the view and frees its images; clicking and showing are left to subclasses.
 */
package com.cyrelix.adlivo.androidsdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.adlivo.data.AdInfo;

abstract class AdSlot
{
	AdLivoBanner banner;
	AdInfo ad;
	View view;

	AdSlot(AdLivoBanner owner, AdInfo curAdHeader, View view)
	{
		this.banner = owner;
		this.ad = curAdHeader;
		this.view = view;
	}

	void releaseView()
	{
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof ViewGroup)
		{
			((ViewGroup) parent).removeView(view);
		}
		Manager_Image.releaseAll(view);
	}

	abstract void performClick();

	abstract void show();
}
