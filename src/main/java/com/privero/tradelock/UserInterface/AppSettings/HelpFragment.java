/*
 * Help screen with clickable rows: one opens a video page in whatever app handles web links, and
 * another starts IntroSliderActivity to replay the intro slides. Unlike the other settings
 * fragments, it binds its views in onViewCreated from the fragment's own inflated view, and
 * onActivityCreated only marks the fragment alive.
 */
package com.privero.tradelock.UserInterface.AppSettings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;

public class HelpFragment extends BaseFragment {

    LinearLayout lytIntro;
    LinearLayout lytYouTube;
    LinearLayout lytQuickIntro;
    /**
     * The video row hands this address to an ACTION_VIEW intent, so the system chooses which app
     * shows it.
     */
    String youtubeVideoURL = "https://www.youtube.com/watch?v=0YGxPSq-_L8";

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        lytIntro = view.findViewById(R.id.lytIntro);
        lytYouTube = view.findViewById(R.id.lytYouTube);
        lytQuickIntro = view.findViewById(R.id.lytQuickIntro);

        lytIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        lytYouTube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeVideoURL));
                startActivity(intent);
            }
        });

        lytQuickIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() serves as the Context for this explicit intent, so the intro opens
                // above the current activity.
                Intent intent = new Intent(getActivity(), IntroSliderActivity.class);
                startActivity(intent);
            }
        });
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here and cleared by BaseFragment.onPause, so it is true from activity creation until
        // the next pause; resuming does not set it again.
        isAlive = true;
    }
}
