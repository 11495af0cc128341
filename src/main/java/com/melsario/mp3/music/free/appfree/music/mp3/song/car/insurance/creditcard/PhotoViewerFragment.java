/*
 * Builds one viewer page from its arguments. newInstance stores the path, title, caption and
 * caption flag in a Bundle. onCreateView fills in the texts, loads the asset image and sets the
 * caption panel's starting state, and setCaptionVisible changes that state later. Because
 * everything lives in the arguments, a page the framework recreates shows the same content and
 * caption state.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo viewer: the photo, with its title and caption in a sliding panel.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Argument keys that newInstance, onCreateView and setCaptionVisible must share.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_SHOW_CAPTION = "show_caption";

    /**
     * Null until onCreateView runs, which is why setCaptionVisible checks it.
     */
    private SlidingPanel captionPanel;

    /**
     * @param assetPath the photo's path in the assets.
     * @param prefs the gallery's thumbnails; the page loads its full-size photo through Glide.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean showCaption, PhotoPrefs prefs) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_SHOW_CAPTION, showCaption);
        // Arguments are used instead of constructor parameters because the framework recreates
        // fragments through the no-argument constructor.
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // attachToRoot is false because the pager attaches the page itself.
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/" + args.getString(ARG_PATH)))
                .into((ImageView) view.findViewById(R.id.photo));
        // A long press opens the viewer's menu, whose items act on the page shown.
        registerForContextMenu(view.findViewById(R.id.photo));
        captionPanel = (SlidingPanel) view.findViewById(R.id.caption_panel);
        // false skips the animation, so the page opens already in its stored caption state.
        captionPanel.setPanelShown(args.getBoolean(ARG_SHOW_CAPTION), false);
        return view;
    }

    /**
     * Shows or hides the caption; the choice is kept with the page's state.
     */
    public void setCaptionVisible(boolean show, boolean animate) {
        // Written to the arguments even when there is no view, so the next onCreateView starts
        // from the new choice.
        getArguments().putBoolean(ARG_SHOW_CAPTION, show);
        if (captionPanel != null) {
            captionPanel.setPanelShown(show, animate);
        }
    }
}
