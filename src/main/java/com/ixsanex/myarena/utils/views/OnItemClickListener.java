/*
 * Callback receiving the RoomModel of the item a user selected.
 */
package com.ixsanex.myarena.utils.views;

import com.ixsanex.myarena.model.RoomModel;

public interface OnItemClickListener {
    void onItemClick(RoomModel item);
}
