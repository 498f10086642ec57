// Stands in for Banner 1.x (com.youth.banner, not served): a self-advancing image carousel.
// OnBannerListener: a tap on the banner's page at position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
