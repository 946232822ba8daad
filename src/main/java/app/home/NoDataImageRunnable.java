/*
 * Sets the no-data image on the given image view when run; the fragment reference is only stored
 * and never read.
 */
package app.home;

import android.widget.ImageView;

import au.com.mvgc.monavale.R;

/**
 * Shows the no data image
 */
class NoDataImageRunnable implements Runnable
{
    final ModulePage fragment;
    final ImageView imageView;

    NoDataImageRunnable(ModulePage fragment, ImageView imageView)
    {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void run()
    {
        imageView.setImageResource(R.drawable.no_data);
    }
}
