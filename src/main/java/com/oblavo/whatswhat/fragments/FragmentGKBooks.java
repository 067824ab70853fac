/*
 * Shows a fixed layout with two pictures fetched from the web: onCreateView inflates the layout,
 * finds the two ImageViews and starts one Glide load for each.
 */
package com.oblavo.whatswhat.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblavo.whatswhat.R;

public class FragmentGKBooks extends Fragment {

    ImageView imageViewPoster,imageView1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        final View rootView=inflater.inflate(R.layout.fragment_gk_books,container,false);
        imageViewPoster=(ImageView)rootView.findViewById(R.id.imageView8);
        imageView1 = (ImageView)rootView.findViewById(R.id.imageView10);
        // Glide downloads off the main thread and fades the picture in. DiskCacheStrategy.RESULT
        // keeps the final resized image on disk, so a later load of the same picture into the same
        // size can skip the download.
        Glide.with(getActivity().getApplicationContext())
                .load("http://i1.wp.com/newsportal.example/wp-content/uploads/2016/03/w1.png?w=962")
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageViewPoster);
        Glide.with(getActivity().getApplicationContext())
                .load("http://i2.wp.com/newsportal.example/wp-content/uploads/2016/03/w2.png")
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView1);

        return rootView;
    }
}
