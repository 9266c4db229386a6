/*
 * Feeds the overlay picker from the files in the app's overlays asset folder, showing each one as
 * a 200x200 thumbnail. On a tap it decodes that file again at full size and passes it, with its
 * position, to the pick listener. The listener is the FrameLayout given to the constructor, which
 * must implement OverlayPickListener.
 */
package com.bramerel.basic.overlay.adapter;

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

public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayHolder> {

    private Context context;
    private OverlayAdapter.OverlayPickListener listener;
    private String[] overlayNames;

    public OverlayAdapter(Context context, FrameLayout source) {
        // The cast throws ClassCastException if the source view does not implement
        // OverlayPickListener.
        listener = (OverlayAdapter.OverlayPickListener) source;
        this.context = context;

        try {
            // The listing gives names relative to the overlays folder, so each file is later
            // opened as "overlays/" plus its name. On failure only the stack trace is printed.
            overlayNames = this.context.getAssets().list("overlays");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return overlayNames.length;
    }

    @Override
    public void onBindViewHolder(OverlayHolder holder, int position) {
        try {
            // Each bind decodes the asset again and scales it to a fixed 200x200 without
            // filtering, ignoring its aspect ratio. If the open fails, the trace is printed and
            // the holder keeps whatever image it showed before.
            Bitmap b = BitmapFactory.decodeStream(context.getAssets().open("overlays/" + overlayNames[position]));
            b = Bitmap.createScaledBitmap(b, 200, 200, false);
            holder.image.setImageBitmap(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.setIsRecyclable(true);
        // The click listener captures the bind-time position and decodes the full-size file, not
        // the thumbnail, for the listener.
        holder.itemView.setOnClickListener(v -> {
            try {
                listener.onOverlayPicked(position, BitmapFactory.decodeStream(context.getAssets().open("overlays/" + overlayNames[position])));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public OverlayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.b_adapter_tool_overlay, parent, false);
        return new OverlayHolder(view);
    }

    class OverlayHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        OverlayHolder(View itemView) {
            super(itemView);
            // Looks up the thumbnail view once per holder so binds can reuse it.
            this.image = itemView.findViewById(IdRes.iv_overlay);
        }
    }

    public interface OverlayPickListener {
        void onOverlayPicked(int position, Bitmap bitmap);
    }
}
