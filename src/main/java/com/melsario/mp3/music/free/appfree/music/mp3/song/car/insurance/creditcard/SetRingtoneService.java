/*
 * Works on IntentService's single worker thread, one intent at a time: onHandleIntent reads the
 * extras, copy streams the track into the public folder for its type, and the copy is then
 * registered in the media store and made that type's default. Any IOException or RuntimeException
 * in these steps switches the broadcast to ERROR, so exactly one of the two broadcasts goes out
 * for each intent.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the phone's ringtone, notification sound or alarm sound: it copies the track to
 * the matching public folder of the external storage, adds it to the media store and makes it the
 * default for its type. It broadcasts RINGTONE_SET or ERROR locally, with category DEFAULT.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.SetRingtoneService.";
    public static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    /** The asset folder that an asset track's uri is relative to. */
    public static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    /** RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    public static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    public static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    public static final String BROADCAST_ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // Without a type extra the track becomes the ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String action = BROADCAST_RINGTONE_SET;
        try {
            File file = copy(item, folder, type);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // One flag is true for each of the three known types; any other type value leaves all
            // three false.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            // Changing the default needs permission to write system settings; a SecurityException
            // is a RuntimeException, so it ends as ERROR.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            // A missing AudioItem extra fails with a NullPointerException and is reported as ERROR
            // too.
            e.printStackTrace();
            action = BROADCAST_ERROR;
        }
        Intent result = new Intent(action);
        // An intent's categories must all appear in a receiver's filter, so receivers have to list
        // CATEGORY_DEFAULT.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private File copy(AudioItem item, String folder, int type) throws IOException {
        // Every type other than alarm and notification, TYPE_RINGTONE included, uses the ringtones
        // folder.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        File file = new File(Environment.getExternalStoragePublicDirectory(directory), item.fileName);
        file.getParentFile().mkdirs();
        // Assets resolve under the folder when one is given, e.g. folder tones and uri a.mp3 open
        // tones/a.mp3; remote items stream from their URL, and all others are read as a file path.
        InputStream in = item.isAsset() ? getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri)
                : item.isRemote() ? new URL(item.uri).openStream() : new FileInputStream(item.uri);
        // The nested finally blocks close the output, then the input, and still close the input
        // when the output cannot be opened.
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }
}
