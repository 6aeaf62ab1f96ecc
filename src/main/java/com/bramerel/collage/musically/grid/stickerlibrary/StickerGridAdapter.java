/*
 * Feeds a GridView with one cell per sticker of the current array. Each cell decodes its sticker's
 * drawable through a BitmapLoaderTask and shows a selected badge while selectCount is above zero.
 * During a decode, the cell's ImageView holds an AsyncDrawable that paints the placeholder and
 * weakly points back to its task. cancelPotentialLoad and onPostExecute use that link so a
 * recycled cell cancels an outdated load and never shows a bitmap decoded for another sticker.
 * setStickers swaps the array, and the caller must then notify the adapter.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.util.BackgroundTask;

import java.lang.ref.WeakReference;

import prophotoedite.heart.photoeditor.R;

public class StickerGridAdapter extends BaseAdapter {
    static class ViewHolder {
        ImageView imageView;
        ImageView selectedBadge;
    }

    Sticker stickers[];
    LayoutInflater inflater;
    Bitmap placeholder;
    /**
     * Reassigned in each getView call and meaningful only within that call.
     */
    ViewHolder holder;
    GridView gridView;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    Context context;

    public StickerGridAdapter(Context c, Sticker[] s, GridView gridView) {
        inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        placeholder = BitmapFactory.decodeResource(c.getResources(),
                R.drawable.empty_photo);

        context = c;
        // inSampleSize 2 halves each dimension, so a 200 x 200 drawable decodes to 100 x 100, a
        // quarter of the pixels.
        decodeOptions.inSampleSize = 2;
        stickers = s;
    }

    public static boolean cancelPotentialLoad(long stickerId, ImageView imageView) {
        BitmapLoaderTask loaderTask = getBitmapLoaderTask(imageView);

        if (loaderTask != null) {
            final long bitmapData = loaderTask.loadedId;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == 0 || bitmapData != stickerId) {
                // Cancel previous task
                loaderTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    private static BitmapLoaderTask getBitmapLoaderTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapLoaderTask();
            }
        }
        return null;
    }

    public Sticker getSticker(int position) {
        return stickers[position];
    }

    /**
     * stickerId only tells loads apart, while id is the drawable resource actually decoded. The
     * placeholder drawable is set before execute, so getBitmapLoaderTask can find the task at
     * once.
     */
    public void loadBitmap(long stickerId, ImageView imageView, int id) {
        if (cancelPotentialLoad(stickerId, imageView)) {
            final BitmapLoaderTask task = new BitmapLoaderTask(imageView,
                    context.getResources(), id);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(
                    context.getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(stickerId);
        }
    }

    public void setStickers(Sticker[] s) {
        stickers = s;
    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int position) {
        return getSticker(position);
    }

    /**
     * Positions serve as ids, so they refer to different stickers after setStickers swaps the
     * array.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_sticker_grid, null);

            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.selectedBadge = (ImageView) view.findViewById(R.id.image_view_item_selected);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Stickers flagged loaded skip decoding. The grid position is passed as the load id.
        if (!stickers[position].loaded) {
            loadBitmap(position, holder.imageView, stickers[position].resId);
        }


        // Both branches are needed because a recycled cell keeps the badge state of the sticker it
        // showed before.
        if (stickers[position].selectCount > 0) {
            if (holder.selectedBadge.getVisibility() == View.INVISIBLE) {
                holder.selectedBadge.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.selectedBadge.getVisibility() == View.VISIBLE) {
                holder.selectedBadge.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    class BitmapLoaderTask extends BackgroundTask<Long, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewRef;
        private int resId;
        private Resources resources;
        /**
         * Stays 0 until doInBackground records the id, which cancelPotentialLoad treats as not yet
         * started.
         */
        private long loadedId = 0;

        public BitmapLoaderTask(ImageView imageView, Resources resources, Integer resId) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.resId = resId;
            this.resources = resources;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            // Decoded with the adapter's shared options, at half size.
            loadedId = params[0];

            return BitmapFactory.decodeResource(resources, resId,
                    decodeOptions);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result, so it never reaches the view.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final BitmapLoaderTask loaderTask = getBitmapLoaderTask(imageView);

                // Applied only if the view still exists and its drawable still points at this
                // task. A cell reused for another sticker carries a newer task and is left alone.
                if (this == loaderTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Holds its task weakly, so the drawable does not keep the task from being collected. Once the
     * task is collected, getBitmapLoaderTask returns null and a new load may start.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapLoaderTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoaderTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<BitmapLoaderTask>(task);
        }

        public BitmapLoaderTask getBitmapLoaderTask() {
            return taskRef.get();
        }
    }
}
