/*
 * Binds a Playlist to RecyclerView rows. getItemCount and getItem read from the current playlist,
 * onCreateViewHolder inflates a row and wires its click and context-menu listeners once per
 * holder, and onBindViewHolder fills the three texts. setPlaylist swaps the data and redraws every
 * row, and a null playlist shows an empty list.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in the row layout it is given, which holds the TextViews row_title,
 * row_description and row_state. A tap on a row calls onTrackSelected with the row's index; a long
 * press opens the row's context menu, which the ContextMenuListener fills. The current track's row
 * shows the playlist's playback state.
 */
public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.ViewHolder> {

    public interface TrackClickListener {
        void onTrackSelected(int index);
    }

    public interface ContextMenuListener {
        void populateContextMenu(ContextMenu menu, int index);
    }

    private final LayoutInflater inflater;
    private final TrackClickListener trackClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayoutResId;
    /**
     * The adapter's only mutable state; null means no rows.
     */
    private Playlist playlist;

    public TrackListAdapter(Context context, TrackClickListener trackClickListener, ContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.trackClickListener = trackClickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // notifyDataSetChanged rebinds every row, since the new playlist may differ in size and
        // order.
        notifyDataSetChanged();
    }

    /**
     * Returns the track at a row, or null when there is none.
     */
    public AudioItem getItem(int index) {
        return playlist != null ? playlist.getItem(index) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(inflater.inflate(rowLayoutResId, parent, false));
        // Listeners are attached at creation rather than at binding, so getAdapterPosition reads
        // the position when the event happens; it is RecyclerView.NO_POSITION, -1, while the
        // holder has no current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClickListener.onTrackSelected(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                contextMenuListener.populateContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItem does not return null here, since rows exist only while getItemCount counts a
        // non-null playlist.
        AudioItem item = getItem(position);
        setText(holder.title, item.title);
        setText(holder.description, item.description);
        // Only the current track's row shows the state name, e.g. LOADING; other rows pass null,
        // so their state view is hidden.
        setText(holder.state, playlist.isCurrentIndex(position) ? playlist.state.name() : null);
    }

    /**
     * Hides the view when the text is null or empty.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        // GONE rather than INVISIBLE lets the row give up the space of a missing text.
        view.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain all three ids, or these views are null and binding
            // fails.
            title = (TextView) itemView.findViewById(R.id.row_title);
            description = (TextView) itemView.findViewById(R.id.row_description);
            state = (TextView) itemView.findViewById(R.id.row_state);
        }
    }
}
