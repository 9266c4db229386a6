/*
 * Supplies a RecyclerView with one icon-and-label cell per editing category and reports taps to
 * the hosting Context. icons and labels are parallel arrays matched by position. The item count
 * comes from icons, so labels needs at least as many entries in the same order. A tap sends the
 * label text itself, so that string is the category the listener receives.
 */
package com.bramerel.basic.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.Drawables;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.IconViewHolder> {

    private OnCategoryListener listener;

    public MenuAdapter(Context context) {
        // The Context must implement OnCategoryListener, or this cast throws ClassCastException.
        listener = (OnCategoryListener) context;
    }

    public interface OnCategoryListener {
        void onCategorySelected(String category);
    }

    private int[] icons = {
            Drawables.basic_ic_enhance,
            Drawables.basic_ic_effects,
            Drawables.basic_ic_frames,
            Drawables.basic_ic_stickers,
            Drawables.basic_ic_overlay,
            Drawables.basic_ic_crop,
            Drawables.basic_ic_adjust,
            Drawables.basic_ic_sharpen,
            Drawables.basic_ic_focus,
            Drawables.basic_ic_vignette,
            Drawables.basic_ic_orientation,
            Drawables.basic_ic_color_splash,
            Drawables.basic_ic_draw,
            Drawables.basic_ic_text,
            Drawables.basic_ic_meme,
            Drawables.basic_ic_blur
    };

    /**
     * Each label is sent to onCategorySelected as is, so renaming one changes the category string
     * listeners receive.
     */
    private String[] labels = {
            "Enhance",
            "Effects",
            "Frames",
            "Stickers",
            "Overlays",
            "Crop",
            "Adjust",
            "Sharpness",
            "Focus",
            "Vignette",
            "Orientation",
            "Splash",
            "Draw",
            "Text",
            "Meme",
            "Blur"
    };

    @Override
    public int getItemCount() {
        return icons.length;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, final int position) {
        holder.icon.setImageResource(icons[position]);
        holder.label.setText(labels[position]);
        holder.setIsRecyclable(true);
        // The lambda captures the bind-time position, which stays valid because both arrays are
        // fixed.
        holder.itemView.setOnClickListener(v -> listener.onCategorySelected(labels[position]));
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.b_adapter_main, parent, false);
        return new IconViewHolder(view);
    }


    /**
     * Looks up the icon and label views once per inflated cell, so binding only sets their
     * content.
     */
    class IconViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;

        IconViewHolder(View view) {
            super(view);
            icon = view.findViewById(IdRes.item_image);
            label = view.findViewById(IdRes.item_text);
        }

    }
}
