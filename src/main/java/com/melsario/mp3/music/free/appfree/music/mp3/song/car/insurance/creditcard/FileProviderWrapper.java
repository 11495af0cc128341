package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.support.v4.content.FileProvider;

/**
 * A wrapper class for FileProvider.
 */
public class FileProviderWrapper extends FileProvider {
}
