/*
 * Fills a RecyclerView with the image files found in the app's "stickers" asset folder. The
 * constructor reads the file names once and casts the supplied FrameLayout to StickerListener.
 * Each bind decodes its file as a 200x200 thumbnail, and a tap decodes the same file again at
 * 350x350 and reports the position and bitmap to that listener.
 */
package com.bramerel.basic.sticker.adapter;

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

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private Context context;
    /**
     * Taken from the base layout passed to the constructor, which must implement StickerListener
     * or the cast throws ClassCastException.
     */
    private StickerListener listener;
    private String[] stickerNames;

    public interface StickerListener {
        void onStickerSelected(int index, Bitmap bitmap);
    }

    public StickerAdapter(Context context, FrameLayout base) {
        this.listener = (StickerListener) base;
        this.context = context;

        try {
            // If listing throws, the stack trace is printed and stickerNames stays null.
            stickerNames = context.getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return stickerNames.length;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {

        try {
            // Decoded from the asset stream on every bind and scaled to 200x200 without filtering;
            // if opening fails, only the stack trace is printed and the holder keeps whatever
            // image it showed before.
            holder.stickerImage
                    .setImageBitmap(Bitmap
                            .createScaledBitmap(BitmapFactory.decodeStream(context.getAssets()
                                    .open("stickers/" + stickerNames[position])), 200, 200, false));

        } catch (IOException e) {
            e.printStackTrace();
        }


        holder.setIsRecyclable(true);
        // The tap decodes the file again instead of reusing the thumbnail, so the listener gets a
        // larger 350x350 bitmap scaled with filtering; the position is the one captured at bind
        // time.
        holder.itemView.setOnClickListener(view -> {
            try {
                listener.onStickerSelected(position, Bitmap
                        .createScaledBitmap(BitmapFactory.decodeStream(context.getAssets()
                                .open("stickers/" + stickerNames[position])), 350, 350, true));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.b_adapter_tool_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    /**
     * Looks up the sticker ImageView once per holder, so binding does not search the row layout
     * again.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView stickerImage;

        StickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(IdRes.iv_sticker);
        }
    }
}
