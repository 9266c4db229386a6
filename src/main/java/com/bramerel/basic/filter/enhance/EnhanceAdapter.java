/*
 * Shows three fixed enhancement options (icon plus label) in a RecyclerView with at most one
 * selected at a time. Each bind sets the row's icon, text and selection marker from the parallel
 * arrays and installs a click handler. A tap toggles that row in selectedPosition, tells the
 * listener the label and its new state, then rebinds every row so the marker follows the
 * selection. The listener is the FrameLayout given to the constructor.
 */
package com.bramerel.basic.filter.enhance;

import android.content.Context;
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

public class EnhanceAdapter extends RecyclerView.Adapter<EnhanceAdapter.EnhanceViewHolder> {
    private EnhanceListener listener;
    /**
     * Parallel to labels by index; getItemCount uses this length, so labels must have at least as
     * many entries.
     */
    private int[] iconIds = {
            Drawables.basic_ic_enhance_ambience,
            Drawables.basic_ic_enhance_night,
            Drawables.basic_ic_enhance_highlight
    };


    private String[] labels = {"Ambience", "Night", "Highlight"};
    /**
     * Index of the selected row, or -1 when none is selected.
     */
    private int selectedPosition = -1;

    public EnhanceAdapter(Context context, FrameLayout frameLayout) {
        // The passed FrameLayout must implement EnhanceListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (EnhanceListener) frameLayout;
    }

    @Override
    public int getItemCount() {
        return iconIds.length;
    }

    @Override
    public void onBindViewHolder(EnhanceViewHolder holder, int position) {
        holder.imageView.setImageResource(iconIds[position]);
        holder.labelView.setText(labels[position]);

        holder.setIsRecyclable(true);

        // Toggle the selection on click
        holder.itemView.setOnClickListener(view -> {
            // Tapping the selected row clears it; tapping any other row moves the selection.
            // Example: with 1 selected, tapping 1 sends ("Night", false) and stores -1; tapping 2
            // sends ("Highlight", true) and stores 2.
            if (selectedPosition == position) {
                selectedPosition = -1;
                listener.onSelected(labels[position], false);
            } else {
                selectedPosition = position;
                listener.onSelected(labels[position], true);
            }
            // Rebinding all rows is what hides the marker on the previously selected row, which is
            // not the row that was tapped.
            notifyDataSetChanged();
        });

        // Set selected state
        holder.selectedIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public EnhanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(
                        LayoutRes.b_adapter_enhance,
                        parent,
                        false);
        return new EnhanceViewHolder(view);
    }

    class EnhanceViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView selectedIcon;
        private TextView labelView;

        EnhanceViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(IdRes.item_image);
            selectedIcon = itemView.findViewById(IdRes.item_selected);
            labelView = itemView.findViewById(IdRes.item_text);
        }
    }

    public interface EnhanceListener {
        void onSelected(String label, boolean isSelected);
    }
}
