/*
 * Lists diary entries as rows with title, notes, a mood icon chosen by the entry's emotion number
 * and a play or stop icon, and hands taps back to a PlaybackListener from the host. The listener
 * is both queried (isPlaying, while binding) and told (onPlayClick, onLongClick), so the icon
 * shows its playback state only as of the last bind. The list is held by reference, so the owner
 * must notify the adapter after changing it.
 */
package rabbitfoot.audiodiary.free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PlaybackAdapter extends RecyclerView.Adapter<PlaybackAdapter.PlaybackViewHolder> {
    ArrayList<DiaryEntry> entries;
     public PlaybackListener listener ;
     Context context ;

    public PlaybackAdapter(ArrayList<DiaryEntry> entries, Context context , PlaybackListener listener) {
        this.entries = entries;
        this.context = context ;
        this.listener =listener ;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public class PlaybackViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView noteView;
        ImageView moodView;
        ImageView playView;

        View itemView ;
        /**
         * Each holder keeps the adapter's listener and context, passed in when it is created.
         */
        PlaybackListener listener ;
        Context context ;

        public PlaybackViewHolder(@NonNull View itemView, Context context , PlaybackListener listener) {
            super(itemView);
            this.itemView = itemView ;
            this.listener = listener ;
            this.context = context ;
            titleView = itemView.findViewById(R.id.textView2) ;
            noteView = itemView.findViewById(R.id.textView3) ;
            moodView = itemView.findViewById(R.id.imageView2) ;
            playView = itemView.findViewById(R.id.imageView3) ;
        }

        public void bind(final DiaryEntry entry){
            titleView.setText(entry.getTitle());
            noteView.setText(entry.getNotes());
            // The emotion value indexes iconIds directly, so it must be 0 to 21. Any other value
            // throws ArrayIndexOutOfBoundsException.
            Glide.with(context).load(iconIds[entry.getEmotion()]).into(moodView);
            // The listener must be non-null: it is queried here, and in the long-click handler,
            // without a check.
            Glide.with(context).load(listener.isPlaying(entry.getPkey()) ? R.drawable.stop : R.drawable.play).into(playView);
            // Click listeners are replaced on every bind, so a recycled row always reports the
            // entry it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The row's play icon goes to the host as the anchor, so it can act on
                        // that view directly without a rebind.
                        listener.onPlayClick(entry,playView);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClick(entry);
                    // Returning true consumes the long press, so the normal click does not fire as
                    // well.
                    return true;
                }
            });
        }
    }


    /**
     * One icon per emotion number, indexed by the number itself. SelectionAdapter holds the same
     * list in the same order, so keep the two matching.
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
    } ;

    @NonNull
    @Override
    public PlaybackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_row,parent,false) ;
        // The holder is built from the adapter's context and listener, not from the parent's
        // context.
        return new PlaybackViewHolder(view,context,listener) ;
    }

    @Override
    public void onBindViewHolder(@NonNull PlaybackViewHolder holder, int position) {
        holder.bind(entries.get(position));
    }

    public interface PlaybackListener{
        public void onPlayClick(DiaryEntry entry ,ImageView anchor);
        public void onLongClick(DiaryEntry entry) ;
        public boolean isPlaying(int pkey);
    }
}
