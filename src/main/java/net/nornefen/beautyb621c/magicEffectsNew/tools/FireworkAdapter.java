/*
 * Supplies thumbnail images to a horizontal list, one cell per entry of fireworkThumbs. The cell
 * whose index equals selectedPosition shows its image from fireworkThumbsSelected instead. A
 * caller sets selectedPosition and calls notifyDataSetChanged to move the highlight, and getView
 * reuses recycled cells through a tag holder.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.nornefen.beautyb621c.R;

public class FireworkAdapter extends BaseAdapter {
    Context context;
    public int[] fireworkThumbs={
            R.drawable.fire_t1,R.drawable.fire_t2,R.drawable.fire_t3, R.drawable.fire_t4,R.drawable.fire_t5,R.drawable.fire_t6,
            R.drawable.fire_t7,R.drawable.fire_t8,R.drawable.fire_t9,R.drawable.fire_t10,R.drawable.fire_t11,R.drawable.fire_t12,
            R.drawable.fire_t13
    };
    /**
     * Must keep the same length and order as fireworkThumbs, because getView reads both arrays
     * with the same position.
     */
    public int[] fireworkThumbsSelected={
            R.drawable.fire_s1,R.drawable.fire_s2,R.drawable.fire_s3, R.drawable.fire_s4,R.drawable.fire_s5,R.drawable.fire_s6,
            R.drawable.fire_s7,R.drawable.fire_s8,R.drawable.fire_s9,R.drawable.fire_s10,R.drawable.fire_s11,R.drawable.fire_s12,
            R.drawable.fire_s13
    };
    /**
     * -1 matches no position, so every cell shows its plain thumbnail until a caller picks one.
     */
    public int selectedPosition=-1;
    public FireworkAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getCount() {
        return fireworkThumbs.length;
    }

    @Override
    public Object getItem(int i) {
        return fireworkThumbs.length;
    }

    @Override
    public long getItemId(int i) {
        return fireworkThumbs.length;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ImageViewHolder holder;
        // A new cell is inflated and its ImageView is cached in a holder stored as the view's tag.
        // A recycled cell gets that holder back, which skips the findViewById lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.magic_adapter_firework,null);
            holder = new ImageViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);


            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // Runs for new and recycled cells alike, so a reused cell never keeps the image or
        // highlight of the position it showed before.
        holder.imageView.setImageResource(selectedPosition==i?fireworkThumbsSelected[i]:fireworkThumbs[i]);

        return convertView;
    }

    private class ImageViewHolder {

        ImageView imageView;


    }
}
