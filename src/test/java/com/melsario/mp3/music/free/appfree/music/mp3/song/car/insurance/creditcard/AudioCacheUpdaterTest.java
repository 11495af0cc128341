package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.PKG;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.actions;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.handOn;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheUpdaterTest {

    @Test
    public void eachMissingExtraEndsInErrorAndWritesNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> got = listen("AudioCacheUpdater.broadcast.ERROR", "AudioCacheUpdater.broadcast.SAVED");
        List<String> extras = Arrays.asList("AUDIO_CACHE_FILENAME", "KEY", "PATH");
        for (String missing : extras) {
            Intent intent = new Intent(PKG + "AudioCacheUpdater.action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class);
            for (String extra : extras) {
                if (!extra.equals(missing)) {
                    intent.putExtra(PKG + "extra." + extra, extra.equals("KEY") ? "http://host/a.mp3" : "index.dat");
                }
            }
            handOn(intent);
        }
        assertEquals(Arrays.asList("ERROR", "ERROR", "ERROR"), actions(got));
        assertFalse(app.getFileStreamPath("index.dat").exists());
    }
}
