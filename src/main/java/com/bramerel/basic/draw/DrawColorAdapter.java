/*
 * Supplies a palette of color swatches to a RecyclerView and reports taps to the FrameLayout
 * passed in, which must implement OnColorSelectedListener. Each bind tints a circle with one hex
 * color, or shows an eraser icon for the final entry, and shows the selection mark only on
 * selectedPosition. A tap stores the position, sends the parsed color to the listener, then
 * rebinds every row so the mark moves.
 */
package com.bramerel.basic.draw;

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

public class DrawColorAdapter extends RecyclerView.Adapter<DrawColorAdapter.ColorViewHolder> {

    /**
     * Twenty-one entries; the last one has alpha 00, so the eraser reports a fully transparent
     * color through the listener.
     */
    private String[] colorHexes = new String[]{"#000000", "#ffffff", "#FE0000", "#FE5600", "#FFA300", "#FEFF00", "#65CF00", "#008902", "#007C52", "#00C3FD", "#0049FE", "#001A8B", "#8700A4", "#D2015F", "#683300", "#796945", "#476D7A", "#FDB8CA", "#545454", "#A8A8A8","#00FFFFFF"};
    private OnColorSelectedListener listener;
    /**
     * Starts at 0, so the first swatch is marked before any tap.
     */
    private int selectedPosition = 0;

    public DrawColorAdapter(Context context, FrameLayout fl) {
        // Throws ClassCastException if fl does not implement OnColorSelectedListener.
        this.listener = (OnColorSelectedListener) fl;
    }

    @Override
    public int getItemCount() {
        return colorHexes.length;
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, final int position) {
        // The last entry is the eraser
        if (position == colorHexes.length-1) {
            holder.colorView.setImageResource(Drawables.basic_color_eraser);
            // Clears any tint a recycled holder kept from a color row, so the eraser icon shows in
            // its own colors.
            holder.colorView.setColorFilter(null);
        } else {
            holder.colorView.setColorFilter(Color.parseColor(colorHexes[position]), PorterDuff.Mode.SRC_ATOP);
            holder.colorView.setImageResource(Drawables.basic_ic_circle);
        }
        holder.setIsRecyclable(true);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time; notifyDataSetChanged rebinds all
                // rows, which installs fresh listeners too.
                selectedPosition = position;
                listener.onColorSelected(position, Color.parseColor(colorHexes[position]));
                notifyDataSetChanged();
            }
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

    public interface OnColorSelectedListener {
        void onColorSelected(int position, int color);
    }
}
