/*
 * Shows cancellation reasons in a dialog with a list and one action button, and hands the chosen
 * reason to an OnItemClickListener. Every constructor calls initCmp, which builds the dialog,
 * binds its views and wires the close icon, the list adapter and the button. setReasons fills the
 * list and preselects the first reason; tapping a reason records it and relabels the button. The
 * button passes the current reason to the listener and closes the dialog unless the reason's
 * screen is booking or feedback. Nothing shows the dialog until a caller invokes showDialog.
 */
package mx.prinotor.sixtynite.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.adapter.CancelationReasonAdapter;
import mx.prinotor.sixtynite.map.CancelationReason;

public class CancelationReasonsCmp extends FrameLayout {

    private RecyclerView recyclerView;
    private CancelationReasonAdapter cancelationReasonAdapter;
    private Dialog dialog;
    private ImageView close_dialog;
    private Context context;
    private TextView text_button;
    private CancelationReason cancelationReason;
    private OnItemClickListener onItemClickListener;
    private ImageView buttonCancelReservation;

    public CancelationReasonsCmp(Context context) {
        super(context);
        initCmp(context);
    }

    public CancelationReasonsCmp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCmp(context, attrs);
    }

    public CancelationReasonsCmp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCmp(context, attrs);
    }

    /**
     * The attributes are ignored; this overload only forwards to the single-argument initCmp.
     */
    private void initCmp(Context context, AttributeSet attrs){
        initCmp(context);
    }

    private void initCmp(Context context){
        this.context = context;
        if(dialog == null) {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.cancelation_reason_cmp);
            // Clears the window's default background so only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        close_dialog = dialog.findViewById(R.id.close_dialog);
        recyclerView = dialog.findViewById(R.id.recycler_reasons);
        buttonCancelReservation = dialog.findViewById(R.id.buttonCancelReservation);
        text_button = dialog.findViewById(R.id.text_button);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        close_dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        cancelationReasonAdapter = new CancelationReasonAdapter(context, new CancelationReasonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CancelationReason reason) {
                // Screen values feedback and booking label the button as continue, any other value
                // as cancel; a null screen throws here.
                if(reason.getScreen().equals("feedback") || reason.getScreen().equals("booking")){
                    text_button.setText(R.string.reservation_continue);
                }else{
                    text_button.setText(R.string.reservation_cancel_btn);
                }
                cancelationReason = reason;
                cancelationReasonAdapter.notifyDataSetChanged();

            }
        });
        recyclerView.setAdapter(cancelationReasonAdapter);
        buttonCancelReservation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, or no reasons loaded, the button does nothing and the
                // dialog stays open.
                if(onItemClickListener != null && cancelationReason != null){
                    // Receives the reason chosen last, or the first one given to setReasons.
                    onItemClickListener.onItemClick(cancelationReason);
                    // For booking and feedback the dialog stays open, matching the continue label,
                    // and the listener decides what follows.
                    if(!cancelationReason.getScreen().equals("booking") && !cancelationReason.getScreen().equals("feedback")) {
                        closeDialog();
                    }
                }
            }
        });
    }

    public void showDialog(){
        // Cancelable lets the back key dismiss the dialog without calling the listener.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Preselects the first reason so the button works before any tap; an empty list throws
     * IndexOutOfBoundsException at get(0).
     */
    public void setReasons(List<CancelationReason> cancelationReasons){
        cancelationReasonAdapter.setReasons(cancelationReasons);
        cancelationReason =cancelationReasons.get(0);

    }

    public void closeDialog(){
        dialog.dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(CancelationReason cancelationReason);
    }
}
