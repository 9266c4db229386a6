/*
 * Feeds a list of StickerInfo into a RecyclerView. Each row is inflated from R.layout.image_list,
 * shows the drawable whose id is the item's order value, and reports taps on its layout to the
 * listener set through setOnItemClickListener.
 */
package net.nornefen.beautyb621c.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.sticker.listener.OnItemClickListener;
import net.nornefen.beautyb621c.sticker.model.StickerInfo;

public class StickerAdapter
        extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private List<StickerInfo> stickers;

    private OnItemClickListener listener;

    public StickerAdapter(List<StickerInfo> list, Context context) {
        stickers = list;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layout;

        private ImageView image;

        StickerViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.ll_stickers);
            image = view.findViewById(R.id.iv_stickers);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before its data does.
        if (stickers != null && stickers.size() > 0) {
            return stickers.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        holder.image.setImageResource(stickers.get(position).getOrder());
        // A new click handler replaces the old one each time a recycled row is bound. The listener
        // must be set before any row is tapped.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time, so it gives the row's current position
                // rather than the one it was bound at.
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list, parent, false);
        StickerViewHolder viewHolder = new StickerViewHolder(view);
        return viewHolder;
    }
}
