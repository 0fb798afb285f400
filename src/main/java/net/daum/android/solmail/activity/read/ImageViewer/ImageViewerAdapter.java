/*
 * Supplies ViewPager pages, one zoomable image view per attachment. Each image loads from the
 * attachment's local path through an ImageFileLoader bounded at 1.2 times the screen width. Pages
 * are stored in viewHolders by position when created and removed when destroyed, so only pages the
 * pager currently keeps can be looked up or refreshed. Image taps go to the item listener with
 * position -1, and updateView reloads a live page after a download.
 */
package net.daum.android.solmail.activity.read.ImageViewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.loader.ImageFileLoader;
import net.daum.android.solmail.loader.ImageLoader;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.ImageUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

import uk.co.senab.photoview.PhotoView;

public class ImageViewerAdapter extends PagerAdapter{

	/**
	 * A separate list filled from the caller's list, so positions match the caller's order at
	 * construction.
	 */
	List<DAttachment> attachments = new ArrayList<>();
	WeakReference<Activity> activityRef;
	ViewPager pager;
	Drawable brokenImage;
	public static class ViewHolder{
		WeakReference<View> view;
		WeakReference<ImageView> imageView;

		public ViewHolder(View v, ImageView imageView){
			this.view = new WeakReference<>(v);
			this.imageView = new WeakReference<>(imageView);
		}
	}
	HashMap<Integer, ViewHolder> viewHolders = new HashMap<>();
	ImageFileLoader loader;
	public ImageViewerAdapter(Activity a, ViewPager pager, List<DAttachment> list){
		this.activityRef = new WeakReference<>(a);
		this.pager = pager;
		attachments.addAll(list);
		// Bounds are square: on a 1080 px wide screen both are (int)(1080 * 1.2) = 1296.
		loader = ImageFileLoader.createLoader(false, (int)(ImageUtils.getScreenWidth(a) * 1.2f), (int)(ImageUtils.getScreenWidth(a) * 1.2f));
		brokenImage = MailApplication.getInstance().getResources().getDrawable(R.drawable.ic_broken_image_black);
	}

	@Override
	public int getCount() {
		if(attachments == null) return 0;
		return attachments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself, so an identity check is enough.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = MailLayoutInflater.inflate(activityRef.get(), R.layout.activity_image_vierwer_child, null);
		PhotoView imageView = (PhotoView) v.findViewById(R.id.img_viewpager_childimage);
		imageView.setTag(position);
		imageView.setOnViewTapListener(this::onViewTap);
		String path = attachments.get(position).getPath(MailApplication.getInstance().getApplicationContext());
		loader.load(path, imageView, null, null, new ImageLoader.OnLoadListener() {
			@Override
			public void onPreLoad(View view) {
				view.setAlpha(0f); //fadein과 일치시켜야함
			}

			@Override
			public void onSuccess(View view, Bitmap bitmap, boolean isRequested) {
				// The page starts at alpha 0 from onPreLoad; the fade and the direct setAlpha
				// bring it to fully visible.
				AnimUtils.alphaAnim(view, 0f, 1f, 100, 400);
				view.setAlpha(1f);
			}

			@Override public void onIgnoreSuccess(View view, Bitmap bitmap, boolean isRequested) {
			}

			// A failed load shows the broken-image drawable at full alpha instead of leaving the
			// page invisible.
			@Override public void onError(View view) {
				view.setAlpha(1f);
				if (view instanceof PhotoView) {
					((PhotoView) view).setImageDrawable(brokenImage);
				}
			}
		});
		container.addView(v);
		// Only weak references are stored, so the map does not keep removed views alive.
		viewHolders.put(position, new ViewHolder(v, imageView));
		return v;
	}

	AdapterView.OnItemClickListener itemClickListener;

	private void onViewTap(View view, float x, float y) {
		// setOnItemSelectListener must be called before any tap, since the listener is used
		// without a null check. -1 marks a tap rather than a page choice.
		itemClickListener.onItemClick(null, view, -1, -1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Keeps viewHolders limited to the pages the pager still holds.
		viewHolders.remove(position);
	}

	public DAttachment getItem(int position) {
		return attachments.get(position);
	}

	public ImageView getItemView(int position) {
		// Needs the page at position to be instantiated; otherwise the map returns null and this
		// throws NullPointerException.
		return viewHolders.get(position).imageView.get();
	}

	public void setOnItemSelectListener(AdapterView.OnItemClickListener clickListener) {
		this.itemClickListener = clickListener;
	}

	public void updateView(int position, boolean isDownloaded){
		ViewHolder holder = viewHolders.get(position);
		// Reloads only when the page is alive and the attachment is not yet marked downloaded. The
		// flag is set afterwards, so the first successful download reloads once and later calls do
		// not.
		if (holder != null && holder.imageView.get() != null && !attachments.get(position).isDownloaded()) {
			String path = attachments.get(position).getPath(MailApplication.getInstance().getApplicationContext());
			loader.load(path, holder.imageView.get(), null, null, null);
		}
		// A false argument never clears a downloaded flag that is already set.
		if(isDownloaded){
			attachments.get(position).setDownloaded(isDownloaded);
		}
	}

	public ViewHolder getView(int position) {
		return viewHolders.get(position);
	}
}
