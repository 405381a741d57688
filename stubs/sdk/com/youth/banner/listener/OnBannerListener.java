// Stand-in for the youth Banner's OnBannerListener: told which banner image was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position is the index of the tapped image in the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
