/*
 * Binds two parallel lists, captions and drawable resource ids, into bottom-sheet rows of a
 * RecyclerView and reports the tapped row's caption to an ItemListener. The row count comes from
 * texts, so images needs at least as many entries. The row at position 6 gets a white image
 * background and a fixed height. Every other row gets back the background and height its holder
 * recorded when it was built.
 */
package com.valdatix.camera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrodor.R;

import java.util.List;

public class ItemDetailsCamAdapter extends RecyclerView.Adapter<ItemDetailsCamAdapter.ViewHolder> {
    private final List<String> texts;
    private final List<Integer> images;
    /**
     * Each ViewHolder sets this as it is built, so it holds the layout of the most recently
     * created row.
     */
    RelativeLayout itemLayout;
    ImageView imageView;

    private ItemListener itemListener;
    private final Context context;


    public ItemDetailsCamAdapter(Context context, List<String> texts, List<Integer> images,ItemListener listener) {
        this.context = context;
        this.texts = texts;
        this.images = images;
        this.itemListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindText(texts.get(position));
        holder.bindImage(images.get(position));
        // A recycled holder may have shown position 6 before, so the else branch must restore the
        // saved defaults. Without it, the white background and 170-pixel height would carry over
        // to other rows.
        if(position == 6){
            holder.imageView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.imageView.getLayoutParams().height = 170;
        } else {
            holder.imageView.setBackground(holder.defaultBackground);
            holder.imageView.getLayoutParams().height = holder.defaultHeight;
        }
    }

    @Override
    public int getItemCount() {
        return texts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleText;
        String selectedText;
        int imageRes;
        ImageView imageView;
        Drawable defaultBackground;
        int defaultHeight;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleText = (TextView) itemView.findViewById(R.id.txt_details);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            // Captured once from the inflated layout, before any binding changes them, so a later
            // bind can put them back.
            defaultBackground = imageView.getBackground();
            defaultHeight = imageView.getLayoutParams().height;

            itemLayout = (RelativeLayout)itemView.findViewById(R.id.relative);
        }


        void bindText(String text) {
            selectedText = text;
            titleText.setText(text);
        }
        void bindImage(int id){
            imageRes = id;
            imageView.setImageResource(id);
        }


        @Override
        public void onClick(View v) {
            // With a null listener a tap does nothing; the caption reported is the one from the
            // holder's latest bind.
            if (itemListener != null) {
                itemListener.onItemClick(selectedText);
            }
        }
    }

    public interface ItemListener {
        void onItemClick(String text);
    }
}
