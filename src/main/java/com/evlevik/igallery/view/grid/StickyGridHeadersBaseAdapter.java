package com.evlevik.igallery.view.grid;

import android.view.View;
import android.view.ViewGroup;

/**
 * Groups are given by counts: getNumHeaders headers, each with getCountForHeader(header) items,
 * rather than a header id per item as in StickyGridHeadersSimpleAdapter.
 */
public interface StickyGridHeadersBaseAdapter extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter {

    /**
     * Get the number of headers in the data set
     */
    int getNumHeaders();

    /**
     * Get the number of items associated with the specified header
     * @param header - the index of the header whose count is desired
     */
    int getCountForHeader(int header);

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
