/*
 * A dialog that opens on today's date and, when a date is set, hands it as a zero-padded
 * yyyy-MM-dd string to the hosting activity if that activity implements TheListener; otherwise the
 * choice is dropped.
 */
package tv.selnoro.android.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a date and hands it to the hosting activity as yyyy-MM-dd.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface TheListener {
        void returnDate(String date);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based, so month 0 is written as 01; day 5 becomes 05 and the
        // year is padded to four digits.
        if (getActivity() instanceof TheListener) {
            ((TheListener) getActivity()).returnDate(String.format("%04d-%02d-%02d", year, month + 1, day));
        }
    }
}
