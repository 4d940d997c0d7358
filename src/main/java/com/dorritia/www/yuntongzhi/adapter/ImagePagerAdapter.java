/*
 * Feeds banner slides to a paging view. Each position is mapped to a slide by remainder, and the
 * slide's picture is loaded into a reused ImageView through the shared ImageLoader. A click on the
 * picture opens BasewebActivity with the slide's url and title extras.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorritia.www.yuntongzhi.BasewebActivity;
import com.dorritia.www.yuntongzhi.bean.Slide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Banner pictures for ViewFlow. In an infinite loop the positions run on without end and wrap
 * round the slides. Tapping a picture opens its url.
 */
public class ImagePagerAdapter extends BaseAdapter {
	private Context context;
	private List<Slide> list;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<Slide> list) {
		this.context = context;
		this.list = list;
		// DataAdapter also sets the loader up, but only when the news list is bound.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		// With the loop on, the count is Integer.MAX_VALUE so the view never reaches an end;
		// positions past list.size() wrap in getItem.
		return isInfiniteLoop ? Integer.MAX_VALUE : list.size();
	}

	@Override
	public Slide getItem(int position) {
		// With 3 slides, position 7 gives 7 % 3 = 1, the second slide; an empty list makes the
		// remainder divide by zero and throw.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}
		final Slide slide = getItem(position);
		ImageLoader.getInstance().displayImage(slide.getImg(), imageView);
		// The listener is set on every bind, so a recycled ImageView opens its current slide, not
		// the one it showed before.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", slide.getUrl());
				bundle.putString("title", slide.getTitle());
				Intent intent = new Intent(context, BasewebActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return imageView;
	}
}
