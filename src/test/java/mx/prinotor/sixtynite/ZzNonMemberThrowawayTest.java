package mx.prinotor.sixtynite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import mx.prinotor.sixtynite.management.SessionManager;

/** THROWAWAY: a non-member at a membership hotel. */
public class ZzNonMemberThrowawayTest extends AppTest {

    @Test
    public void nonMemberThroughTheScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PaymentTest.payment(3, 31, 311); // makes an account
        System.out.println("ZZ membership=" + SessionManager.getAccount(app()).getMembership());
        Intent intent = new Intent(app(), PropertyActivity.class).putExtra("availabilityOptionId", 108);
        final PropertyActivity hotel = Robolectric.buildActivity(PropertyActivity.class, intent).setup().get();
        await("the hotel", () -> hotel.findViewById(R.id.vgProperHeader).getVisibility() == View.VISIBLE);
        System.out.println("ZZ hotel reserve=" + hotel.findViewById(R.id.rlReserveBtn).getVisibility() + " membershipInfo=" + hotel.findViewById(R.id.membershipInfo).getVisibility());
        hotel.findViewById(R.id.rlReserveBtn).performClick();
        final RoomActivity room = next(RoomActivity.class);
        final ViewGroup periods = room.findViewById(R.id.listReservationPeriods);
        await("periods", () -> periods.getChildCount() > 0);
        System.out.println("ZZ room reserve=" + room.findViewById(R.id.rlReserveBtn).getVisibility() + " membershipInfo=" + room.findViewById(R.id.membershipInfo).getVisibility()
                + " special=" + ((TextView) periods.getChildAt(0).findViewById(R.id.tvRoomSpecialPrice)).getText());
        room.findViewById(R.id.rlReserveBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirmReservation).performClick();
        final PaymentActivity payment = next(PaymentActivity.class);
        await("the room", () -> !PaymentTest.text(payment, R.id.tvRoomName).isEmpty());
        dump(payment);
    }

    @Test
    public void nonMemberPaysAtHotel4ByEachTab() {
        Robolectric.buildActivity(MainActivity.class).setup();
        PaymentActivity payment = PaymentTest.payment(4, 41, 411);
        dump(payment);
        PaymentActivity again = PaymentTest.payment(2, 22, 221);
        dump(again);
        PaymentTest.type(PaymentTest.tab(again, 1), "4242424242424242");
        ReservationActivity r = PaymentTest.reserve(again);
        System.out.println("ZZ reserved " + BackendServer.lastReservation());
        System.out.println("ZZ reservation paid=" + PaymentTest.text(r, R.id.tvReservationPaid) + " special=" + PaymentTest.text(r, R.id.tvRoomSpecialPrice));
    }

    private static void dump(PaymentActivity payment) {
        TabHost tabs = payment.findViewById(R.id.tabPaymentType);
        int n = tabs.getTabWidget().getTabCount();
        System.out.println("ZZ tabs " + n + " types=" + ((mx.prinotor.sixtynite.management.Globals) app()).getAvailabilityOption(108) );
        for (int i = 0; i < n; i++) {
            View t = PaymentTest.tab(payment, i);
            View congrats = t.findViewById(R.id.llMembershipCongrats);
            TextView discount = t.findViewById(R.id.tvMembershipDiscount);
            System.out.println("ZZ tab " + i + " price=" + PaymentTest.text(payment, R.id.tvRoomPrice) + " special=" + PaymentTest.text(payment, R.id.tvRoomSpecialPrice)
                    + " congrats=" + (congrats == null ? "none" : congrats.getVisibility()) + " discount=" + (discount == null ? "none" : discount.getText()));
        }
    }
}
