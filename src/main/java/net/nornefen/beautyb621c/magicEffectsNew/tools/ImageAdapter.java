/*
 * Shows one image per drawable resource id, copied into a list at construction. getItem returns
 * the resource id and getItemId returns the position. getView inflates a fresh cell on every call
 * and does not reuse convertView, which is what the ViewHolder lint suppression refers to.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import net.nornefen.beautyb621c.R;

public class ImageAdapter extends BaseAdapter {
    int[] resourceIds;
    ArrayList<Integer> items;
    Context context;

    public ImageAdapter(Context context, int[] resourceIds) {
        this.resourceIds = resourceIds;
        this.context = context;
        // The list holds the ids in array order, so position n shows resourceIds[n].
        items=new ArrayList<>();
        for(int i=0;i<this.resourceIds.length;i++)
        {
            items.add(this.resourceIds[i]);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with false applies the parent's layout params without attaching the view,
        // since the list attaches it itself.
        convertView = mInflater.inflate(R.layout.magic_adapter_image, parent,false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_vw);
        imageView.setImageResource(items.get(position));
        return convertView;
    }
}
