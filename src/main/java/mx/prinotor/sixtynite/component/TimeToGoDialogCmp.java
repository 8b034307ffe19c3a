/*
 * Shows a cancelable confirmation dialog with the hotel name and party size. The host fills those
 * with setHotelName and setQuantity, calls showDialog, and learns of a confirmation through
 * OnItemClickListener. The Dialog is built once per component, and its views are looked up inside
 * it rather than in this frame.
 */
package mx.prinotor.sixtynite.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mx.prinotor.sixtynite.R;

public class TimeToGoDialogCmp extends FrameLayout {

    private Context context;
    private Dialog dialog;
    private ImageView close_dialog;
    private RelativeLayout buttonConfirmReservation;

    private OnItemClickListener onItemClickListener;
    private TextView tvConfirmCopy,tvTime,tvHotelName,tvPersons;

    public TimeToGoDialogCmp(Context context) {
        super(context);
        initCmp(context);
    }

    public TimeToGoDialogCmp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCmp(context,attrs);
    }

    public TimeToGoDialogCmp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCmp(context,attrs);
    }

    private void initCmp(Context context, AttributeSet attrs) {
        initCmp(context);
    }

    private void initCmp(Context context) {
        this.context = context;


        //Container Dialog
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_time_to_go);
        }

        //Commponents
        tvPersons = (TextView) dialog.findViewById(R.id.persons);
        tvHotelName = (TextView) dialog.findViewById(R.id.hotelName);
        tvTime = (TextView) dialog.findViewById(R.id.time_remainig);
        tvConfirmCopy = (TextView)dialog.findViewById(R.id.confirm_copy);
        buttonConfirmReservation = (RelativeLayout) dialog.findViewById(R.id.buttonConfirmReservation);
        // The transparent window background means only the layout's own drawn background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        close_dialog = (ImageView)dialog.findViewById(R.id.close_dialog);


        close_dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Without a listener the button does nothing, not even close. With one, the callback runs
        // first and the dialog closes after it.
        buttonConfirmReservation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick();
                    closeDialog();
                }
            }
        });


    }

    /**
     * The dialog is cancelable, so back or an outside tap also dismisses it, skipping closeDialog
     * and its reset of the persons text.
     */
    public void showDialog() {
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Reloads the to_arrive label as a prefix on every call so repeated calls do not stack names,
     * then appends the name in bold through Html.fromHtml. With prefix P and name "Sol", the HTML
     * is "P  <b> Sol</b>".
     */
    public void setHotelName(String hotelName) {
        tvHotelName.setText(R.string.to_arrive);
        String text = tvHotelName.getText().toString();
        tvHotelName.setText("");
        if (tvHotelName !=null){
            String htmlName = text + "  <b> "+hotelName+"</b>";
            tvHotelName.append(Html.fromHtml(htmlName));
        }
    }

    /**
     * Uses the same prefix-and-bold pattern as setHotelName: qty 2 gives "P <b> 2 personas</b> ",
     * and a null qty prints "null".
     */
    public void setQuantity(Integer qty) {
        tvPersons.setText(R.string.total_ocupancy);
        String text = tvPersons.getText().toString();
        tvPersons.setText("");
        if (tvPersons !=null){
            String htmlPersons = text + " <b> "+qty+" personas</b> ";
            tvPersons.append(Html.fromHtml(htmlPersons));
        }
    }

    /**
     * Resets the persons line to its bare label before dismissing, so the next setQuantity
     * rebuilds the count. The hotel name is left as set.
     */
    private void closeDialog() {
        tvPersons.setText(R.string.total_ocupancy);
        dialog.dismiss();
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick();
    }
}
