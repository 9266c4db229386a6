/*
 * Shows a horizontal list of colour effects, each item displaying a preview of the current source
 * image with that effect's lookup-table image applied. Previews are built lazily by ThumbnailTask
 * when an item binds and are cached per position. Tapping an item filters the full source image on
 * the spot and reports the result to the hosting layout through OnEffectSelectedListener.
 * setSourceBitmap must be called before any item other than position 0 binds or is tapped, because
 * both paths copy sourceBitmap.
 */
package com.bramerel.basic.effect2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.Drawables;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;
import com.bramerel.basic.effect.lut.LutProcessor;

import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    /**
     * Paired by index with effectIcons. Both arrays must keep the same length and order because
     * getItemCount counts only the icons.
     */
    private String[] effectNames;
    private int[] effectIcons;
    /**
     * -1 means nothing is selected yet, so the first tap on any item, including position 0, counts
     * as a new selection.
     */
    private int selectedPosition;
    private LutProcessor effectProcessor;
    private Bitmap sourceBitmap;
    private EffectAdapter.OnEffectSelectedListener listener;
    private Context context;
    /**
     * Holds one preview slot per item. A slot stays null until its ThumbnailTask finishes, and
     * slot 0 stays null for good.
     */
    private ArrayList<Bitmap> thumbnails;

    @Override
    public int getItemCount() {
        return this.effectIcons.length;
    }

    public EffectAdapter(Context context, FrameLayout parent) {
        this.effectNames = new String[]{"Original", "Cruz", "Metropolis", "Sage", "Sentosa", "Boardwalk", "Keylime", "Dean", "Lucky", "Arizona", "Haas", "Avenue", "Clyde"};
        this.effectIcons = (new int[]{Drawables.basic_ic_original, Drawables.basic_effect1, Drawables.basic_effect2, Drawables.basic_effect3, Drawables.basic_effect4, Drawables.basic_effect5, Drawables.basic_effect6, Drawables.basic_effect7, Drawables.basic_effect8, Drawables.basic_effect9, Drawables.basic_effect10, Drawables.basic_effect11, Drawables.basic_effect12});
        this.selectedPosition = -1;
        this.thumbnails = new ArrayList<>();
        // The parent layout must implement OnEffectSelectedListener, or this cast throws
        // ClassCastException when the adapter is built.
        this.listener = (OnEffectSelectedListener) parent;
        this.context = context;
        this.effectProcessor = new LutProcessor(context);

        // Pre-filling with nulls gives every position a slot, so get(position) in binding and
        // set(position) in ThumbnailTask stay in range.
        for (int i = 0; i < this.effectIcons.length; ++i) {
            this.thumbnails.add(null);
        }

    }

    public void setSourceBitmap(Bitmap bitmap) {
        // The scaled copy is created but not kept
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true), 150, 150, true);
        // Only the reference is stored. Every consumer copies it before filtering.
        this.sourceBitmap = bitmap;
        // Rebinding every item starts preview tasks for any slot that is still empty.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EffectAdapter.ViewHolder holder, final int position) {
        // Position 0 is the original image and gets no generated thumbnail
        if (this.thumbnails.get(position) == null && position != 0) {
            (new EffectAdapter.ThumbnailTask(position, holder.thumbnail)).execute();
        } else {
            // For position 0 the slot is null, so this clears the image view and the original icon
            // shown below takes its place.
            holder.thumbnail.setImageBitmap(this.thumbnails.get(position));
        }

        // The same position indexes effectNames, so a shorter names array would throw here.
        holder.nameText.setText(this.effectNames[position]);

        holder.setIsRecyclable(true);
        holder.itemView.setOnClickListener(view -> {
            // Tapping the item that is already selected only reports reselected=true with a null
            // bitmap and leaves the selection alone.
            if (selectedPosition == position) {
                listener.onEffectSelected(position, null, true);
            } else {
                selectedPosition = position;
                Bitmap lutBitmap;
                Bitmap filtered;
                if (position != 0) {
                    // The item's drawable is decoded as the lookup table for applyLut. Filtering
                    // the full-size copy runs on the UI thread inside the click.
                    lutBitmap = BitmapFactory.decodeResource(context.getResources(), effectIcons[position]);
                    filtered = effectProcessor.applyLut(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), lutBitmap);
                    listener.onEffectSelected(position, filtered, false);
                } else {
                    // The original is passed on as the stored reference itself, not as a copy.
                    listener.onEffectSelected(position, sourceBitmap, false);
                }

                // Rebinding all items moves the check mark to the new selection.
                notifyDataSetChanged();
            }

        });
        // INVISIBLE keeps each view's space, so item sizes stay equal.
        if (position != 0) {
            if (this.selectedPosition == position) {
                holder.selectedCheck.setVisibility(View.VISIBLE);
            } else {
                holder.selectedCheck.setVisibility(View.INVISIBLE);
            }

            holder.originalIcon.setVisibility(View.INVISIBLE);
            holder.originalText.setVisibility(View.INVISIBLE);
        } else {
            holder.originalIcon.setVisibility(View.VISIBLE);
            holder.originalText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public EffectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.b_adapter_tool_effect, parent, false);
        return new EffectAdapter.ViewHolder(v);
    }

    /**
     * Builds one item's preview off the main thread, then stores it in the cache slot and shows it
     * in the image view captured at bind time.
     */
    class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private int position;
        private ImageView imageView;
        private Bitmap lutBitmap;

        public ThumbnailTask(int position, ImageView icon) {
            this.position = position;
            this.imageView = icon;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            this.lutBitmap = BitmapFactory.decodeResource(EffectAdapter.this.context.getResources(), EffectAdapter.this.effectIcons[this.position]);
            // A mutable ARGB_8888 copy goes to applyLut, so the shared source bitmap is never
            // touched.
            return EffectAdapter.this.effectProcessor.applyLut(EffectAdapter.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), this.lutBitmap);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            this.imageView.setImageBitmap(result);
            // The slot is filled before the rebind. The next bind then finds a non-null preview,
            // takes the else branch and starts no new task.
            EffectAdapter.this.thumbnails.set(this.position, result);
            EffectAdapter.this.notifyDataSetChanged();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ImageView selectedCheck;
        private TextView nameText;
        private ImageView originalIcon;
        private TextView originalText;

        ViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(IdRes.iv_effect);
            this.selectedCheck = itemView.findViewById(IdRes.iv_effect_selected);
            this.nameText = itemView.findViewById(IdRes.item_text);
            this.originalIcon = itemView.findViewById(IdRes.iv_effect_original);
            this.originalText = itemView.findViewById(IdRes.item_text_original);
        }
    }

    public interface OnEffectSelectedListener {
        /**
         * When reselected is true, bitmap is null. Otherwise it holds the filtered image, or the
         * unfiltered source for position 0.
         */
        void onEffectSelected(int position, Bitmap bitmap, boolean reselected);
    }
}
