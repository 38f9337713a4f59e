package linx.lib.util.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * The date must not be null; it is kept in the arguments as milliseconds under "date", so it
     * survives fragment recreation.
     */
    public static DatePickerFragment newInstance(Date date) {
        Bundle args = new Bundle();
        args.putLong("date", date.getTime());
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //evita notificar o listener mais de uma vez
    boolean dateChanged;

    private DatePickerListener listener;

    public interface DatePickerListener {
        public void onDateChange(Date newDate);
    }

    public void setDatePickerListener(DatePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        GregorianCalendar calendar = new GregorianCalendar();
        // The current time is used only when the "date" argument is missing; newInstance always
        // sets it.
        calendar.setTimeInMillis(getArguments().getLong("date", new Date().getTime()));

        Context context = getActivity();
        //a partir do Android N usa o tema Holo
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        	context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog);

        DatePickerDialog dialog = new DatePickerDialog(context, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Once a date has been delivered, later onDateSet calls on this instance are ignored. The
        // flag is never reset.
        if(dateChanged)
            return;
        // If no listener is set when a date is picked, the date is not delivered. It is a plain
        // field, so it is lost if the fragment is recreated.
        if(listener != null)
            listener.onDateChange(new GregorianCalendar(year, month, day).getTime());
        dateChanged = true;
    }
}
