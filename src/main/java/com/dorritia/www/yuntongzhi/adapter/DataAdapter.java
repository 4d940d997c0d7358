/*
 * Binds Data items to rows that show an image, a title and an intro, loading the image URL through
 * the Universal Image Loader singleton. Each getView call initialises the loader with the default
 * configuration. It also builds display options with a stub drawable, a drawable for empty URLs
 * and failures, and memory and disk caching, and passes them to the row's DataHolder. The static
 * nested holder reaches the loader through the static imageLoader field, so images can be
 * displayed only after getView has set that field.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.bean.Data;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class DataAdapter extends BaseAdapter {

    private List<Data> list;
    private static Context context;
    private String tag;
    private static Handler mHandle;
    private DisplayImageOptions options;
    private static ImageLoader imageLoader;

    public DataAdapter(Context mContext, List<Data> list, Handler handle) {
        this.list = list;
        context = mContext;
        mHandle = handle;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Data getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.meinv)
                .showImageOnFail(R.drawable.meinv)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        View v = convertView;
        DataHolder holder;
        // A recycled view without a tag is inflated again, so every returned view carries a
        // DataHolder.
        if (convertView == null || v.getTag() == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_data, null);
            holder = new DataHolder(tag, v);
            v.setTag(holder);
        } else {
            holder = (DataHolder) v.getTag();
        }
        // The same holder is both receiver and argument. setupView takes the image view from the
        // argument and the text views from the receiver, which are one object here.
        holder.setEntity(getItem(position), holder, options);

        return v;
    }

    public static final class DataHolder {
        ImageView mImg;
        TextView mTitle;
        TextView mIntro;
        Data mEntity;
        private String tag;

        public DataHolder(String tag, View v) {
            this.tag = tag;
            mImg = (ImageView) v.findViewById(R.id.item_img);
            mTitle = (TextView) v.findViewById(R.id.item_title);
            mIntro = (TextView) v.findViewById(R.id.item_intro);
        }


        public void setEntity(Data data, DataHolder Holder, DisplayImageOptions Options) {
            mEntity = data;
            setupView(Holder, Options);

        }

        private void setupView(DataHolder holder, DisplayImageOptions options) {
            // displayImage loads asynchronously into the given ImageView. It shows the stub while
            // loading and the meinv drawable when the URL is empty or the load fails.
            imageLoader.displayImage(mEntity.getImg(), holder.mImg, options);
            mTitle.setText(mEntity.getTitle());
            mIntro.setText(mEntity.getIntro());
        }
    }
}
