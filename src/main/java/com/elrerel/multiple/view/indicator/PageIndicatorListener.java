/*
 * Adds no methods of its own, so any implementer just receives ViewPager page-change callbacks.
 */
package com.elrerel.multiple.view.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicatorListener extends ViewPager.OnPageChangeListener {
}
