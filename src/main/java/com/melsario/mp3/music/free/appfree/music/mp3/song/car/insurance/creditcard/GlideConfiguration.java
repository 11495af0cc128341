package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Makes Glide prefer ARGB_8888 when decoding images.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(GlideBuilder builder) {
        // Sets PREFER_ARGB_8888, which keeps full colour depth at four bytes per pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
