/*
 * Lists diary entries as cards with title, notes and a mood icon, tinting a card blue when its
 * entry's selected flag is set, and reports taps by adapter position to a SelectionListener. A tap
 * on the title, notes, mood icon or card counts as an item click; the delete icon has its own
 * callback. The adapter never changes the selected flags itself: the host toggles them by position
 * and must notify the adapter so onBindViewHolder repaints the card.
 */
package rabbitfoot.audiodiary.free;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's, so the adapter shares that list
     * rather than a copy.
     */
    public ArrayList<DiaryEntry> entries = new ArrayList<>();
    SelectionListener listener ;
    Context context ;

    public SelectionAdapter(ArrayList<DiaryEntry> entries, Context context ,SelectionListener selectionListener) {
        this.entries = entries;
        this.context = context;
        this.listener = selectionListener ;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @NonNull
    @Override
    public SelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_row,parent,false) ;

        return new SelectionViewHolder(view) ;
    }

    /**
     * Indexed directly by emotion number, so values must be 0 to 21. The list matches
     * PlaybackAdapter's in order.
     */
    int[] iconIds = new int[]{
            R.drawable.one,
            R.drawable.two,
            R.drawable.three,
            R.drawable.four,
            R.drawable.five,
            R.drawable.six,
            R.drawable.seven,
            R.drawable.eight,
            R.drawable.nine,
            R.drawable.ten,
            R.drawable.leven,
            R.drawable.twelve,
            R.drawable.thirteen,
            R.drawable.fourteen,
            R.drawable.fifteen,
            R.drawable.sixteen,
            R.drawable.eighteen,
            R.drawable.ninteen,
            R.drawable.twenty,
            R.drawable.twentyone,
            R.drawable.twenttwo,
            R.drawable.twetythree,
    };

    @Override
    public void onBindViewHolder(@NonNull final SelectionViewHolder holder, int position) {
        holder.titleView.setText(entries.get(position).getTitle());
        holder.noteView.setText(entries.get(position).getNotes());
        Glide.with(context).load(iconIds[entries.get(position).getEmotion()]).into(holder.moodView);
        boolean selected = entries.get(position).isSelected() ;
        // The colour is set in both cases, so a recycled card that was selected is cleared when it
        // shows an unselected entry.
        int cardColor = selected?Color.rgb(2,114,200):Color.TRANSPARENT;
        holder.cardView.setCardBackgroundColor(cardColor);
    }

    public class SelectionViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView noteView;
        public ImageView moodView;
        public ImageView deleteView;
        public CardView cardView;
        public SelectionViewHolder(@NonNull View itemView) {

            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            noteView = itemView.findViewById(R.id.note);
            moodView = itemView.findViewById(R.id.mood);
            deleteView = itemView.findViewById(R.id.delete);
            cardView = itemView.findViewById(R.id.row);

            // One listener serves all five views and tells them apart by view id. The
            // SelectionListener must be non-null, since it is called without a check.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TALIA","View.getId() : "+v.getId());

                    switch (v.getId()) {
                        case R.id.mood:
                        case R.id.row:
                        case R.id.note:
                        case R.id.title:{
                            // getAdapterPosition reads the position at tap time, so it stays
                            // correct after inserts or removals. It can be NO_POSITION (-1) while
                            // a layout update is pending, and that value is passed on unchanged.
                            listener.onItemClick(getAdapterPosition());
                            break ;
                        }
                        case R.id.delete:{
                            listener.onDeleteClick(getAdapterPosition());
                            break;
                        }
                    }
                }
            };

            titleView.setOnClickListener(l);
            noteView.setOnClickListener(l);
            moodView.setOnClickListener(l);
            deleteView.setOnClickListener(l);
            // The card's listener receives taps on the card's own area. Taps on the four child
            // views are handled by their own listeners.
            cardView.setOnClickListener(l);
        }
    }

    public interface SelectionListener {
        public void onItemClick(int p);
        public void onDeleteClick(int p);
    }
}
