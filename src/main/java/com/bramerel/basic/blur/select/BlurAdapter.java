/*
 * Lists six circle icons as blur size choices and keeps exactly one of them highlighted. A tap
 * stores the position as selectedPosition, reports it to the hosting layout through
 * OnBlurListener, and rebinds all rows so the highlight moves. The row at index 2 starts selected.
 */
package com.bramerel.basic.blur.select;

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

public class BlurAdapter extends RecyclerView.Adapter<BlurAdapter.BlurViewHolder> {

    public interface OnBlurListener {
        void onBlurSelected(int position);
    }

    private OnBlurListener listener;
    private Context context;
    /**
     * Index of the highlighted row; it starts at 2, the third circle, before any tap.
     */
    private int selectedPosition = 2;
    private int[] blurIcons = {
            Drawables.basic_circle1,
            Drawables.basic_circle2,
            Drawables.basic_circle3,
            Drawables.basic_circle4,
            Drawables.basic_circle5,
            Drawables.basic_circle6
    };

    /**
     * layout must implement OnBlurListener, or the cast throws ClassCastException.
     */
    public BlurAdapter(Context context, FrameLayout layout) {
        this.listener = (OnBlurListener) layout;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return blurIcons.length;
    }

    @Override
    public void onBindViewHolder(BlurViewHolder viewHolder, final int position) {
        viewHolder.icon.setImageResource(blurIcons[position]);
        viewHolder.setIsRecyclable(true);
        viewHolder.itemView.setOnClickListener(v -> {
            // The selection is stored before notifyDataSetChanged, so the rebinds see the new
            // position.
            selectedPosition = position;
            listener.onBlurSelected(position);
            notifyDataSetChanged();
        });

        if(selectedPosition == position){
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            viewHolder.icon.setColorFilter(context.getResources().getColor(ColorRes.colorAccent));
        } else {
            // Color 0 is fully transparent, so unselected circles show with no visible tint.
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
            viewHolder.icon.setColorFilter(0);
        }
    }

    @Override
    public BlurViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutRes.b_adapter_tool_blur, parent, false);
        return new BlurViewHolder(view);
    }

    class BlurViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon, selectedIcon;

        BlurViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(IdRes.iv_blur);
            selectedIcon = itemView.findViewById(IdRes.iv_blur_selected);
        }
    }
}
