/*
 * Creates one card per item through the activity's ItemBindingUtils, forwards taps to the
 * listener, and keeps each card's image at a fixed aspect ratio. The image height is worked out
 * from its laid-out width, so the grid decides the width and the ratio decides the height. The
 * item count, inflation and binding all come from the same provider.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The dashboard's cards; the provider's ItemBindingUtils creates and fills them, and a click on a
 * card goes to the listener.
 */
public class DashboardAdapter extends RecyclerView.Adapter<BindingViewHolder> {
    private final DashboardActivity activity;
    private final OnItemClickListener listener;
    /**
     * Height over width of the item images, from a "width:height" ratio such as "16:9".
     */
    private final float imageRatio;

    public DashboardAdapter(DashboardActivity activity, OnItemClickListener listener, String aspectRatio) {
        this.activity = activity;
        this.listener = listener;
        String[] parts = aspectRatio.split(":");
        // A ratio without ':' throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException. Example: "16:9" gives 9 / 16 = 0.5625, so an image 320 px wide
        // gets 180 px of height.
        imageRatio = Float.parseFloat(parts[1]) / Float.parseFloat(parts[0]);
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every card is inflated from the same layout.
        ViewDataBinding binding = activity.getItemBindingUtils().inflate(LayoutInflater.from(parent.getContext()), parent);
        final BindingViewHolder holder = new BindingViewHolder(binding);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the holder rather than a position lets the listener read the holder's
                // position at click time, which stays correct after items move.
                listener.onItemClick(view, holder);
            }
        });
        // Every card layout needs an ImageView with the imageView id, or this line fails.
        final ImageView image = (ImageView) holder.itemView.findViewById(R.id.imageView);
        image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The height follows the width, which is known only once the grid has laid it out.
                int height = Math.round((right - left) * imageRatio);
                // Height is set and layout requested only when it changes, which stops the
                // relayout from setting off layout-change callbacks without end.
                if (image.getLayoutParams().height != height) {
                    image.getLayoutParams().height = height;
                    // requestLayout is posted because a request made during a layout pass may not
                    // take effect.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            image.requestLayout();
                        }
                    });
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        activity.getItemBindingUtils().bind(holder.binding, position);
    }

    @Override
    public int getItemCount() {
        return activity.getItemBindingUtils().getItemCount(activity);
    }
}
