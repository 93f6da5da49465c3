/*
 * Contract for a source of paged cards: its count, the CardView at each position and a base
 * elevation.
 */
package com.symetor.ecpmobile.ecp.viewpager;

import android.support.v7.widget.CardView;

public interface PersionCard {
    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
