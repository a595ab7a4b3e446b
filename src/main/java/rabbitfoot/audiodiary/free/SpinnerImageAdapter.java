/*
 * Backs a Spinner whose choices are drawable resource ids, drawing each as an image in both the
 * closed spinner and its drop-down. getView and getDropDownView both delegate to one private
 * helper.
 */
package rabbitfoot.audiodiary.free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

public class SpinnerImageAdapter extends ArrayAdapter<Integer> {
    private Integer[] icons;
    Context context;

    public SpinnerImageAdapter(Context context, Integer[] icons) {
        // The same array is given to the superclass so its count and items match the icons.
        // simple_spinner_item is never shown, because both view methods build their own layout.
        super(context, android.R.layout.simple_spinner_item, icons);
        this.icons = icons;
        this.context = context;
    }

    /**
     * convertView is not reused: every call inflates a new R.layout.spin row. Glide then loads the
     * resource id at that position into it.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        View spin = LayoutInflater.from(parent.getContext()).inflate(R.layout.spin,parent,false) ;
        ImageView img = spin.findViewById(R.id.imageView4) ;
        Glide.with(context).load(icons[position]).into(img) ;
        return spin;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
