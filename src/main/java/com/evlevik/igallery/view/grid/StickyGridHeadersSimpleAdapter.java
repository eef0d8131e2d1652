package com.evlevik.igallery.view.grid;

import android.view.View;
import android.view.ViewGroup;

/**
 * Groups are given per item through getHeaderId(position), with no header count, unlike
 * StickyGridHeadersBaseAdapter.
 */
public interface StickyGridHeadersSimpleAdapter extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter {

    /**
     * Get an id for the header at position
     *
     * @return The id of the header at the specified position.
     */
    long getHeaderId(int position);

    /**
     * Get a View that displays the header data
     * at the specified position in the data set.
     *
     * @param position The position of the header item within the data set whose view we want.
     * @param convertView The recycled view to populate.
     * @param parent The parent ViewGroup that is used for inflation.
     * @return The header View for the specified position.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

}
