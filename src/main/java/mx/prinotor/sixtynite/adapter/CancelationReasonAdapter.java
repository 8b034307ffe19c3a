/*
 * Shows cancellation reasons in a RecyclerView, each card switching between a selected and an
 * unselected layout according to the reason's flag. The list starts empty and is replaced through
 * setReasons, which rebinds every card. Tapping a card rewrites the selection flags across the
 * shared list and then passes the tapped reason to the optional listener.
 */
package mx.prinotor.sixtynite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.map.CancelationReason;

public class CancelationReasonAdapter extends RecyclerView.Adapter<CancelationReasonAdapter.CancelationReasonViewHolder> {
	private Context context;
	private List<CancelationReason> reasons;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(CancelationReason reason);
	}

	public CancelationReasonAdapter(Context context, OnItemClickListener onItemClickListener) {
		this.context = context;
		reasons = new ArrayList<>();
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public CancelationReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.cancelation_reason_card, parent, false);
		return new CancelationReasonViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final CancelationReasonViewHolder holder, final int position) {
		// Both layouts get an explicit visibility on each bind because holders are reused. A card
		// last bound to a selected reason would otherwise keep its selected look.
		final CancelationReason reasonItem = reasons.get(position);
		holder.reason.setText(reasonItem.getReason());
		if(reasonItem.isSelected()) {
			holder.selected.setVisibility(View.VISIBLE);
			holder.unselected.setVisibility(View.GONE);
		} else {
			holder.selected.setVisibility(View.GONE);
			holder.unselected.setVisibility(View.VISIBLE);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Selection is decided by id equality. Every reason whose id equals the tapped one
				// becomes selected and all others are cleared. Each reason's id must be non-null,
				// since equals is called on it.
				for (CancelationReason reason : reasons) {
					if(!reason.getId().equals(reasonItem.getId())) {
						reason.setSelected(false);
					} else {
						reason.setSelected(true);
					}
				}
				// The listener is optional, and it is called only after the flags in the list have
				// been updated.
				if(onItemClickListener != null) {
					onItemClickListener.onItemClick(reasonItem);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return reasons.size();
	}

	/**
	 * The list is kept by reference, so taps change the flags on the caller's CancelationReason
	 * objects.
	 */
	public void setReasons(List<CancelationReason> reasons) {
		this.reasons = reasons;
		notifyDataSetChanged();
	}

	class CancelationReasonViewHolder extends RecyclerView.ViewHolder {
		TextView reason;
		LinearLayout selected;
		LinearLayout unselected;
		private CancelationReasonViewHolder(View itemView) {
			super(itemView);
			reason = itemView.findViewById(R.id.reason);
			selected = itemView.findViewById(R.id.llRoomReservationSelected);
			unselected = itemView.findViewById(R.id.llRoomReservationUnselected);
		}
	}
}
