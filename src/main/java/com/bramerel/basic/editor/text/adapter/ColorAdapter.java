/*
 * Shows a fixed list of colour swatches, each a circle drawable tinted with its hex colour, and
 * keeps one selected position whose mark is visible. A tap stores the position, passes the index
 * and the parsed colour int to the ColorSelectListener, then rebinds every row so the old mark
 * hides and the new one shows.
 */
package com.bramerel.basic.editor.text.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.Drawables;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;

/**
 * Horizontal palette of text colours; a tap marks the entry and reports its colour to the text
 * editor. Starts with black, the colour new text gets.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * The array order is the position reported to the listener, and index 0 is the one marked
     * before any tap. Every entry must be a string Color.parseColor accepts, or binding that row
     * throws.
     */
    private String[] colorHexes = new String[]{"#000000", "#ffffff", "#FE0000", "#FE5600", "#FFA300", "#FEFF00", "#65CF00", "#008902", "#007C52", "#00C3FD", "#0049FE", "#001A8B", "#8700A4", "#D2015F", "#683300", "#796945", "#476D7A", "#FDB8CA", "#545454", "#A8A8A8"};
    private ColorSelectListener listener;
    private int selectedPosition = 0;

    /**
     * A frame that does not implement the listener fails here with a ClassCastException, at
     * construction rather than on the first tap.
     */
    public ColorAdapter(Context context, FrameLayout frameLayout) {
        // The FrameLayout passed in must implement ColorSelectListener.
        this.listener = (ColorSelectListener) frameLayout;
    }

    @Override
    public int getItemCount() {
        return colorHexes.length;
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, final int position) {
        holder.colorView.setImageResource(Drawables.basic_ic_circle);
        holder.colorView.setColorFilter(Color.parseColor(colorHexes[position]), PorterDuff.Mode.SRC_ATOP);
        holder.container.setOnClickListener(v -> {
            selectedPosition = position;
            listener.onTextColorChanged(position, Color.parseColor(colorHexes[position]));
            // All rows are rebound, not just the two that changed, because the mark is set only in
            // onBindViewHolder; selectedPosition is assigned first so the rebind sees the new
            // value.
            notifyDataSetChanged();
        });
        holder.selectedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.b_adapter_tool_draw_color, parent, false);
        return new ColorViewHolder(view);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        private ImageView colorView, selectedView;
        private ConstraintLayout container;

        ColorViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(IdRes.rl_draw_color);
            colorView = itemView.findViewById(IdRes.iv_draw_color);
            selectedView = itemView.findViewById(IdRes.iv_draw_color_selected);
        }
    }

    public interface ColorSelectListener {
        void onTextColorChanged(int position, int colorHex);
    }
}
