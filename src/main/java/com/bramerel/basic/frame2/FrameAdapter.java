/*
 * Shows each asset file found under the "frames" asset folder as a 200x200 thumbnail in a
 * RecyclerView, and passes the tapped frame to a listener. The file names are listed once in the
 * constructor, and that array drives both the item count and each bind. The listener is the
 * FrameLayout given to the constructor, so that view must implement FrameSelectListener. On a tap
 * the full-size asset is decoded again and handed over with its position.
 */
package com.bramerel.basic.frame2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;

import java.io.IOException;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {

    private FrameSelectListener listener;
    private String[] frameNames;
    private Context context;

    public FrameAdapter(Context context, FrameLayout fragment) {
        // The cast throws ClassCastException unless the passed view implements
        // FrameSelectListener.
        this.listener = (FrameSelectListener) fragment;
        this.context = context;
        try {
            // The listed names are relative to "frames", so each open below rebuilds the path as
            // "frames/" + name.
            frameNames = context.getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return frameNames.length;
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutRes.b_adapter_tool_frame, viewGroup, false);
        return new FrameHolder(view);
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, final int position) {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets()
                    .open("frames/" + frameNames[position]));
            // Each thumbnail is forced to 200x200 without filtering, whatever the asset's aspect
            // ratio.
            holder.imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 200, 200, false));
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.setIsRecyclable(true);
        // The listener gets a fresh full-size decode, not the scaled thumbnail, along with the
        // position captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            try {
                listener.onFrameSelected(position, BitmapFactory.decodeStream(context.getAssets()
                        .open("frames/" + frameNames[position])));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public interface FrameSelectListener {
        void onFrameSelected(int position, Bitmap bitmap);
    }

    class FrameHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        FrameHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(IdRes.iv_frame);
        }

    }
}
