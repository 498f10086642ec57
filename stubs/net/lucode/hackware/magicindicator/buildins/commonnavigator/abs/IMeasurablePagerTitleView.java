// Stands in for MagicIndicator (net.lucode.hackware.magicindicator, not served): tab titles with an indicator line over a ViewPager.
// IMeasurablePagerTitleView: a title that tells where its content (the text) sits, for a wrap-content indicator line.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
