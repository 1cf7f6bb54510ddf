/*
 * Shows rooms in a RecyclerView, one row per RoomModel, with section headers for free and occupied
 * rooms. The adapter keeps the room list and two counts given at construction or by updateData.
 * onCreateViewHolder inflates a row and records the Context, and onBindViewHolder fills the
 * headers and row styling from the room at that position. A tap on a row's room area passes that
 * room to the OnItemClickListener.
 */
package com.ixsanex.myarena.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.myarena.R;
import com.ixsanex.myarena.model.RoomModel;
import com.ixsanex.myarena.utils.common.FontUtils;
import com.ixsanex.myarena.utils.views.OnItemClickListener;

import java.util.ArrayList;

public class AvailableRoomsAdapter extends RecyclerView.Adapter<AvailableRoomsAdapter.ViewHolder> {
    private ArrayList<RoomModel> RoomList;
    /**
     * Counts shown in the section headers; they are taken as given and not recomputed from the
     * list.
     */
    private int Available, Unavailable;
    private Context context;
    private final OnItemClickListener listener;

    public AvailableRoomsAdapter(ArrayList<RoomModel> data, int available, int unavailable, OnItemClickListener listener) {
        RoomList = data;
        Available = available;
        Unavailable = unavailable;
        this.listener = listener;
    }

    /**
     * Replaces the list and counts without calling any notify method, so rows already on screen
     * keep their old content until the adapter is notified.
     */
    public void updateData(ArrayList<RoomModel> roomlist, int available, int unavailable) {
        RoomList = roomlist;
        Available = available;
        Unavailable = unavailable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which needs it for strings, colours and fonts; RecyclerView
        // creates a holder before binding one, so it is set in time.
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.available_roomlist_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RoomModel item = RoomList.get(position);

        holder.rlHeader.setVisibility(View.GONE);
        // The first row always carries the free-rooms header with the Available count. If that
        // count is 0, a second header with the Unavailable count and the occupied label is shown
        // as well, since no free rows precede it.
        if (position == 0) {
            holder.rlHeader.setVisibility(View.VISIBLE);
            holder.tvHeader.setText("" + Available);
            holder.tvHeaderAvailable.setText(context.getResources().getString(R.string.available));
            if (Available == 0) {
                holder.rlHeaderAll.setVisibility(View.VISIBLE);
                holder.tvHeaderAll.setText("" + Unavailable);
                holder.tvHeaderAvailableAll.setText(context.getResources().getString(R.string.occupied));
            } else {
                holder.rlHeaderAll.setVisibility(View.GONE);
            }
        } else {
            // Elsewhere a header appears only where the Availability string differs from the row
            // above, and it is labelled with the occupied count. Example: rows free, free,
            // occupied, occupied with counts 2 and 2 give an available header showing 2 on row 0
            // and an occupied header showing 2 on row 2.
            if (!item.getAvailability().equals(RoomList.get(position - 1).getAvailability())) {
                holder.rlHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText("" + Unavailable);
                holder.tvHeaderAvailable.setText(context.getResources().getString(R.string.occupied));
            } else {
                holder.rlHeader.setVisibility(View.GONE);
            }
        }

        holder.tvRoomName.setText(item.getRoom_name());
        holder.tvCapacity.setText("" + item.getSeat_count());
        // Occupied rooms show timeLeft followed by the m string and the mleft label, a red name,
        // the red map icon and the light font. Free rooms hide those labels and use green, the
        // green icon and the black font. Both branches set every styled view, so a recycled row
        // never keeps the other state.
        if (item.isNotAvailable()) {
            holder.tvTime.setText(item.getTimeLeft() + "" + context.getResources().getString(R.string.m));
            holder.tvLeft.setText(context.getResources().getString(R.string.mleft));
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvLeft.setVisibility(View.VISIBLE);
            holder.tvRoomName.setTextColor(context.getResources().getColor(R.color.red_room));
            holder.imgSeeOnMap.setImageResource(R.drawable.map_r);
            Typeface adineuePROTTLight = FontUtils.getTypeface(context, "fonts/adineuePROTT-Light.ttf");
            holder.tvRoomName.setTypeface(adineuePROTTLight);

        } else {
            holder.tvTime.setVisibility(View.GONE);
            holder.tvLeft.setVisibility(View.GONE);

            holder.tvRoomName.setTextColor(context.getResources().getColor(R.color.lightgreen));
            holder.imgSeeOnMap.setImageResource(R.drawable.map_g);
            Typeface adineuePROTTBlack = FontUtils.getTypeface(context, "fonts/adineuePROTT-Black.ttf");
            holder.tvRoomName.setTypeface(adineuePROTTBlack);

        }

    }

    @Override
    public int getItemCount() {
        return RoomList.size();
    }


    /**
     * Looks up all row views once and registers itself as the click listener of the room area; the
     * time labels and header start hidden until a bind shows them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvRoomName, tvHeader;
        public TextView tvHeaderAvailable;
        public ImageView imgSeeOnMap;
        public TextView tvCapacity;
        public TextView tvTime;
        public TextView tvLeft;
        public RelativeLayout rlSeeOnMap;
        public LinearLayout rlHeader;
        public LinearLayout rlHeaderAll;
        public TextView tvHeaderAll, tvHeaderAvailableAll;

        public ViewHolder(View v) {
            super(v);
            tvRoomName = (TextView) v.findViewById(R.id.tvRoomName);
            tvHeader = (TextView) v.findViewById(R.id.tvHeader);
            tvHeaderAvailable = (TextView) v.findViewById(R.id.tvHeaderAvailable);
            imgSeeOnMap = (ImageView) v.findViewById(R.id.imgSeeOnMap);
            tvCapacity = (TextView) v.findViewById(R.id.tvCapacity);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            tvLeft = (TextView) v.findViewById(R.id.tvLeft);
            rlSeeOnMap = (RelativeLayout) v.findViewById(R.id.rlRoomList);
            rlHeader = (LinearLayout) v.findViewById(R.id.rlHeader);
            rlHeaderAll = (LinearLayout) v.findViewById(R.id.allOccupiedHeader);
            tvHeaderAll = (TextView) v.findViewById(R.id.tvHeaderAllOccupied);
            tvHeaderAvailableAll = (TextView) v.findViewById(R.id.tvHeaderAvailableAllOccupied);
            tvTime.setVisibility(View.GONE);
            rlHeader.setVisibility(View.GONE);
            tvLeft.setVisibility(View.GONE);
            rlSeeOnMap.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so the room passed on is the one currently bound
            // to this row.
            RoomModel mRoomModel = RoomList.get(getPosition());
            listener.onItemClick(mRoomModel);
        }
    }

}
