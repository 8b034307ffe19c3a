/*
 * Saves the signed-in account and the current reservation as JSON strings in the private
 * "MyConfig" preferences, and rebuilds them with Gson when they are read. Each getter/setter pair
 * works on its own key. Calling a setter with null removes the key, so the next read falls back to
 * an empty default string.
 */
package mx.prinotor.sixtynite.management;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Reservation;

public class SessionManager {

    /**
     * Account and reservation share the "MyConfig" file, so their keys must stay distinct.
     */
    public static Account getAccount(Context context){
        // A fresh preferences handle is fetched on every call. No state is cached in this class,
        // so callers always see the latest commit.
        SharedPreferences settings = context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
        String accountString = settings.getString("account","");
        return accountString != null ? new Gson().fromJson(accountString,Account.class) : null;
    }

    public static void setAccount(Context context, Account account){
        SharedPreferences settings = context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // On Android, putString with a null value removes the entry instead of storing a null.
        if(account == null)
            editor.putString("account",null);
        else
            editor.putString("account",account.toJson());
        // commit writes synchronously on the calling thread. The success value it returns is
        // discarded.
        editor.commit();
    }

    public static Reservation getReservation(Context context){
        SharedPreferences settings = context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
        String reservationString = settings.getString("reservation","");
        // Same decoding path as getAccount, applied to the "reservation" key.
        return reservationString != null ? new Gson().fromJson(reservationString,Reservation.class) : null;
    }

    public static void setReservation(Context context, Reservation reservation){
        SharedPreferences settings = context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if(reservation == null)
            editor.putString("reservation",null);
        else
            editor.putString("reservation",reservation.toJson());
        // Synchronous write, like setAccount. A write failure is not reported.
        editor.commit();
    }
}
