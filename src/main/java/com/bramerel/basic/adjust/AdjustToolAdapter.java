/*
 * Shows a fixed row of nine image-adjustment tools, each an icon and a label, and reports taps to
 * the hosting layout. Icons, labels and highlight flags sit in three parallel arrays read by
 * position, so they must keep the same length and order. The host gets taps through
 * OnAdjustListener and turns a tool's highlight on or off through setItemSelected, which rebinds
 * every row.
 */
package com.bramerel.basic.adjust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.ColorRes;
import com.bramerel.basic.Drawables;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;

public class AdjustToolAdapter extends RecyclerView.Adapter<AdjustToolAdapter.AdjustViewHolder> {

    public interface OnAdjustListener {
        /**
         * Receives the tapped row's position and its label; for example, position 3 gives
         * "Warmth".
         */
        void onToolClick(int position, String txt);
    }

    private OnAdjustListener listener;
    private Context context;
    private int[] iconIds = {
            Drawables.basic_ic_brightness,
            Drawables.basic_ic_contrast,
            Drawables.basic_ic_exposure,
            Drawables.basic_ic_warmth,
            Drawables.basic_ic_saturation,
            Drawables.basic_ic_r,
            Drawables.basic_ic_g,
            Drawables.basic_ic_b,
            Drawables.basic_ic_tint
    };
    private String[] labels = {
            "Brightness",
            "Contrast",
            "Exposure",
            "Warmth",
            "Saturation",
            "Red",
            "Green",
            "Blue",
            "Tint"
    };

    /**
     * Highlight flag for each tool, read by position; all start off, so every row first binds in
     * the light colors.
     */
    private boolean[] enabled = {
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
    };


    /**
     * The layout passed in must implement OnAdjustListener, or the cast throws ClassCastException;
     * the adapter keeps it as the tap target.
     */
    public AdjustToolAdapter(Context context, FrameLayout layout) {
        this.listener = (OnAdjustListener) layout;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The item count comes from the icon array alone, so labels and enabled need at least as
        // many entries.
        return iconIds.length;
    }

    @Override
    public void onBindViewHolder(AdjustViewHolder viewHolder, final int position) {
        viewHolder.icon.setImageResource(iconIds[position]);
        viewHolder.label.setText(labels[position]);
        viewHolder.setIsRecyclable(true);
        // The click handler is set again on every bind, replacing the one left from the holder's
        // previous row.
        viewHolder.itemView.setOnClickListener(v -> listener.onToolClick(position, labels[position]));

        // Enabled tools get the accent color on both icon and text; the others get the light icon
        // and light text colors.
        if(enabled[position]) {
            viewHolder.icon.setColorFilter(context.getResources().getColor(ColorRes.colorAccent));
            viewHolder.label.setTextColor(context.getResources().getColor(ColorRes.colorAccent));
        } else {
            viewHolder.icon.setColorFilter(context.getResources().getColor(ColorRes.basicLightIconColor));
            viewHolder.label.setTextColor(context.getResources().getColor(ColorRes.basicLightTextColor));
        }
    }


    public void setItemSelected(boolean selected, int position) {
        // position must lie in 0 to 8, or the array write throws; notifyDataSetChanged then
        // rebinds all rows so the new color shows.
        enabled[position] = selected;
        notifyDataSetChanged();
    }

        @Override
        public AdjustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutRes.b_adapter_tool_adjust, parent, false);
            return new AdjustViewHolder(view);
        }

        class AdjustViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView label;

            AdjustViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(IdRes.item_image);
                label = itemView.findViewById(IdRes.item_text);
           }
        }
    }
