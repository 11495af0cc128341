/*
 * Tap callback that receives the tapped view and its holder, so the handler can read the position
 * and the binding.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, BindingViewHolder holder);
}
