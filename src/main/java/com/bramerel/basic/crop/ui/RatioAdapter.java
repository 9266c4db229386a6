/*
 * Feeds a RecyclerView of crop aspect-ratio choices and reports each tap to the enclosing
 * FrameLayout as a position plus an X:Y pair. Three parallel arrays indexed by adapter position
 * supply the icon, the label and its swapped label. The shared selectedIndex and flipped fields
 * decide how every row is drawn. A tap updates those fields, parses the chosen label into numbers
 * and rebinds the whole list, so the highlight, invert marker and icon rotation follow the new
 * state.
 */
package com.bramerel.basic.crop.ui;

import android.content.Context;
import android.graphics.Color;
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

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    private RatioListener listener;

    /**
     * Icons indexed by adapter position; its length sets the item count, so both label arrays need
     * at least as many entries.
     */
    private int[] cropIconRes = {
            Drawables.basic_crop_original,
            Drawables.basic_crop_square,
            Drawables.basic_crop_custom,
            Drawables.basic_crop_2_3,
            Drawables.basic_crop_3_4,
            Drawables.basic_crop_3_5,
            Drawables.basic_crop_4_5,
            Drawables.basic_crop_4_6,
            Drawables.basic_crop_5_6,
            Drawables.basic_crop_5_7,
            Drawables.basic_crop_11_14,
            Drawables.basic_crop_9_16,
            Drawables.basic_crop_10_16,
            Drawables.basic_crop_1_2_35
    };

    private String[] ratioLabels = {"Original", "Square", "Custom", "2:3", "3:4", "3:5", "4:5", "4:6", "5:6", "5:7", "11:14", "9:16", "10:16", "1:2.35"};
    /**
     * Same positions as ratioLabels with each X:Y swapped; the first three entries have no colon
     * and so parse to no ratio.
     */
    private String[] invertedLabels = {"Original", "Square", "Custom", "3:2", "4:3", "5:3", "5:4", "6:4", "6:5", "7:5", "14:11", "16:9", "16:10", "2.35:1"};

    /**
     * Starts on index 2, the Custom entry; indices 0 to 2 are the non-fixed choices and never
     * flip.
     */
    private int selectedIndex = 2;
    private Context context;
    /**
     * One orientation flag for the whole list, so switching to another fixed ratio keeps the
     * current orientation.
     */
    private boolean flipped = false;


    public interface RatioListener {
        void onRatioSelected(int position, float ratioX, float ratioY);
    }

    /**
     * The FrameLayout passed in is cast to RatioListener, so it must implement that interface or
     * construction throws ClassCastException.
     */
    public RatioAdapter(Context context, FrameLayout frameLayout) {
        this.listener = (RatioListener) frameLayout;
        this.context = context;
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.b_adapter_tool_crop, parent, false);
        return new RatioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RatioViewHolder holder, int position) {
        holder.ratioIcon.setImageResource(cropIconRes[position]);
        holder.nameText.setText(flipped ? invertedLabels[position] : ratioLabels[position]);
        holder.setIsRecyclable(true);

        holder.itemView.setOnClickListener(v -> {
            // Tapping the selected fixed ratio again swaps its orientation
            if (position > 2 && selectedIndex == position) {
                flipped = !flipped;
            }
            selectedIndex = position;

            // Example: tapping 3:4 at position 4 while it is already selected sets flipped, so
            // invertedLabels[4] gives "4:3" and the listener receives (4, 4.0, 3.0). Tapping
            // "Original" splits into one piece and reports (0, 0, 0).
            if (flipped) {
                String[] split = invertedLabels[position].split(":");
                if (split.length != 2) listener.onRatioSelected(position, 0, 0);
                else listener.onRatioSelected(
                        position, Float.parseFloat(split[0]), Float.parseFloat(split[1])
                );
            } else {
                String[] split = ratioLabels[position].split(":");
                if (split.length != 2) listener.onRatioSelected(position, 0, 0);
                else listener.onRatioSelected(
                        position, Float.parseFloat(split[0]), Float.parseFloat(split[1])
                );
            }
            // Rebinds every row because one tap can change the highlight of two rows and, through
            // flipped, the rotation of all fixed-ratio rows.
            notifyDataSetChanged();
        });

        // Only the selected row gets the accent tint; its invert marker appears only for a fixed
        // ratio and is mirrored horizontally while flipped.
        if (selectedIndex == position) {
            holder.ratioIcon.setColorFilter(context.getResources().getColor(ColorRes.colorAccent));

            if (selectedIndex > 2) {
                holder.invertIcon.setVisibility(View.VISIBLE);
                holder.invertIcon.setColorFilter(context.getResources().getColor(ColorRes.colorAccent));
                if (flipped) holder.invertIcon.setScaleX(-1f);
                else holder.invertIcon.setScaleX(1f);
            } else {
                holder.invertIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.ratioIcon.setColorFilter(Color.parseColor("#546268"));
            holder.invertIcon.setVisibility(View.INVISIBLE);
        }
        // Rotation is set in both branches because a recycled holder keeps whatever rotation its
        // previous binding gave it.
        if (position > 2 && flipped)
            holder.ratioIcon.setRotation(90f);
        else
            holder.ratioIcon.setRotation(0);
    }

    @Override
    public int getItemCount() {
        return cropIconRes.length;
    }

    class RatioViewHolder extends RecyclerView.ViewHolder {

        private ImageView ratioIcon;
        private ImageView invertIcon;
        private TextView nameText;

        RatioViewHolder(View itemView) {
            super(itemView);
            ratioIcon = itemView.findViewById(IdRes.iv_crop_ratio);
            invertIcon = itemView.findViewById(IdRes.iv_crop_invert);
            nameText = itemView.findViewById(IdRes.tv_crop_name);
        }
    }

}
