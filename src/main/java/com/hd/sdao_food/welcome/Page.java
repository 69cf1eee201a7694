package com.hd.sdao_food.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hd.sdao_food.R;

/**
 * Shows one full-screen image from the welcome_page layout; the image is a drawable resource ID
 * passed in at construction and kept in the arguments, so a rebuilt fragment shows it too.
 */
public class Page extends Fragment {
    private static final String IMAGE_ID = "imageID";

    // The system rebuilds the fragment through this constructor.
    public Page() {
    }

    public Page(int imageID) {
        Bundle args = new Bundle();
        args.putInt(IMAGE_ID, imageID);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int imageID = getArguments().getInt(IMAGE_ID);
        View v = inflater.inflate(R.layout.welcome_page, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        // An ID of 0 means no resource, so setImageResource clears the image.
        imageView.setImageResource(imageID);
        return v;
    }
}
