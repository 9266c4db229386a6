/*
 * Lists seven brush-size circle images in a RecyclerView and reports taps as an index to the
 * FrameLayout passed in, which must implement OnSizeSelectedListener. The selected row shows its
 * ring and an accent tint. A tap updates selectedIndex, notifies the listener and rebinds every
 * row so the highlight moves.
 */
package com.bramerel.basic.draw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.ColorRes;
import com.bramerel.basic.Drawables;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;

public class DrawSizeAdapter extends RecyclerView.Adapter<DrawSizeAdapter.SizeViewHolder> {

    private Context context;
    private int[] circleDrawables = new int[]{Drawables.basic_circle1, Drawables.basic_circle2, Drawables.basic_circle3, Drawables.basic_circle4, Drawables.basic_circle5, Drawables.basic_circle6, Drawables.basic_circle7};
    private OnSizeSelectedListener listener;
    /**
     * Defaults to 2, the third circle, before any tap.
     */
    private int selectedIndex = 2;

    public DrawSizeAdapter(Context context, FrameLayout fl) {
        this.listener = (OnSizeSelectedListener) fl;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return circleDrawables.length;
    }

    @Override
    public void onBindViewHolder(final SizeViewHolder holder, final int position) {

        holder.sizeCircle.setImageResource(circleDrawables[position]);
        holder.setIsRecyclable(true);
        // Captures the bind-time position; the full rebind after a tap installs fresh listeners on
        // all rows.
        holder.itemView.setOnClickListener((View v)  ->{
                selectedIndex = position;
                listener.onSizeSelected(position);
                notifyDataSetChanged();
        });

        // Both branches set visibility and tint, since a reused holder may carry the state of
        // another row.
        if (selectedIndex == position) {
            holder.selectedCircle.setVisibility(View.VISIBLE);
            holder.sizeCircle.setColorFilter(context.getResources().getColor(ColorRes.colorAccent));
        } else {
            holder.selectedCircle.setVisibility(View.INVISIBLE);
            // 0 is a fully transparent color, so the SRC_ATOP filter set by setColorFilter(int)
            // leaves the circle drawn as is.
            holder.sizeCircle.setColorFilter(0);
        }
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.b_adapter_tool_draw_size, parent, false);
        return new SizeViewHolder(view);
    }

    class SizeViewHolder extends RecyclerView.ViewHolder {

        private ImageView sizeCircle, selectedCircle;

        SizeViewHolder(View itemView) {
            super(itemView);
            sizeCircle = itemView.findViewById(IdRes.iv_draw_size);
            selectedCircle = itemView.findViewById(IdRes.iv_draw_size_selected);
        }
    }

    public interface OnSizeSelectedListener {
        void onSizeSelected(int index);
    }
}
