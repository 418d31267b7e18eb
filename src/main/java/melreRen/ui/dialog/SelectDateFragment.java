/*
 * Lets the user pick a date for a caller-supplied TextView through a DatePickerDialog, optionally
 * bounded to a range and restricted to allowed days. onCreateDialog starts the picker from the
 * text's yyyy-MM-dd value and replaces the OK button's handler, so confirmClickListener calls
 * onDateSet itself and then decides from the shared flags isDialogClosed and hasDateError whether
 * to dismiss. Allowed days come from the weekday rule, or from per-day characters when the
 * arguments carry a "CalendarData" string array, where '0' marks an allowed day. A rejected day
 * starts a backward search for the nearest allowed earlier day, which fails once it reaches a day
 * before today. setDateText and setRangeLimit are read when the dialog is created.
 */
package melreRen.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.log.DebugLog;
import com.midero.wellaBex.R;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Both the source of the starting date and the target of the result; while null, onDateSet
     * changes nothing.
     */
    private TextView dateText = null;
    /**
     * When false, confirm dismisses on any accepted date without the invalid-date toast or
     * placeholder text.
     */
    private boolean updateTextOnSelect = true;
    private boolean useRangeLimit = false;
    private Calendar minDate = null;
    private Calendar maxDate = null;
    /**
     * Row 0 holds the flags for the current month and row 1 those for any other month; character
     * i-1 belongs to day i.
     */
    private String[] calendarData = null;
    /**
     * isDialogClosed tells the confirm handler to dismiss; hasDateError marks that the shown date
     * was moved away from the user's pick.
     */
    private boolean isDialogClosed = false, hasDateError = false;
    private DatePicker datePicker = null;
    private DatePickerDialog datePickerDialog = null;
    /**
     * saved* hold the result of the backward search and selected* the user's pick, both with
     * 1-based months.
     */
    private int savedYear, savedMonth, savedDay, selectedYear = 0, selectedMonth = 0, selectedDay = 0;

    public SelectDateFragment() {
        // Empty constructor required for DialogFragment
    }

    public void setDateText(TextView dateText) {
        this.dateText = dateText;
    }

    /**
     * The Calendar objects are stored as given, so later changes by the caller move the bounds;
     * they reach the picker only in onCreateDialog.
     */
    public void setRangeLimit(Calendar minDate, Calendar maxDate) {
        this.useRangeLimit = true;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    //判斷是星期六或星期日
    private boolean isWeekday(int date_year, int date_month, int date_day) {
        // Expects a 0-based month, as Calendar.set does; out-of-range days roll over leniently, so
        // day 0 means the last day of the previous month.
        Calendar date_info = Calendar.getInstance();

        date_info.set(date_year, date_month, date_day);
        DebugLog.info("sCheckDateIsExpire", String.format("AA date_year=%d,date_month=%d,date_day=%d", date_year, date_month, date_day));
        if (date_info.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || date_info.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return false;
        }

        return true;
    }

    //判斷假日是否為0
    private boolean isPlaceZero(int arr_number, int sp_num) {
        String tag_no;
        // Takes the one character for 1-based day sp_num: row "0110" with day 2 gives "1", so
        // false. A day beyond the row's length makes substring throw.
        tag_no = calendarData[arr_number].substring(sp_num - 1, sp_num);
        if (tag_no.equals("0")) {
            return true;
        }
        return false;
    }

    //判斷在設定天期內
    private boolean isInRange(Calendar cal) {
        // Compares full instants, including the time of day both Calendars carry. Outside the
        // bounds, the fallback checks only whether the day-of-month equals the upper bound's.
        if (!cal.before(getMinDate()) && !cal.after(getMaxDate())) {
            return true;
        } else {
            return cal.get(Calendar.DATE) == getMaxDate().get(Calendar.DATE);
        }
    }

    //取年月日分開(陣列)
    @SuppressLint("SimpleDateFormat")
    private int[] parseDateParts(String dateText) {
        Date date_format = null;
        int[] date_parts = new int[3];
        try {
            // A failed parse only logs and leaves date_format null. The format call below then
            // throws, and onCreateDialog catches that and opens on today instead.
            date_format = new SimpleDateFormat("yyyy-MM-dd").parse(dateText);
        } catch (ParseException e) {
            DebugLog.logException("RDLog:", e);
        }

        SimpleDateFormat sDateyear = new SimpleDateFormat("yyyy");
        String now_year = sDateyear.format(date_format);
        SimpleDateFormat sDatemonth = new SimpleDateFormat("MM");
        String now_month = sDatemonth.format(date_format);
        SimpleDateFormat sDateday = new SimpleDateFormat("dd");
        String now_day = sDateday.format(date_format);

        // parse year, month and day
        date_parts[0] = Integer.parseInt(now_year);
        // Month stays 1-based here; onCreateDialog subtracts 1 for the picker.
        date_parts[1] = Integer.parseInt(now_month);
        date_parts[2] = Integer.parseInt(now_day);
        return date_parts;
    }

    //取可設定時間末端
    private Calendar getMaxDate() {
        Calendar cal = maxDate;

        // Without a set maximum, the limit is one month from now, built fresh on every call.
        if (cal == null) {
            cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, 1);
        }

        return cal;
    }

    //取一個月的天數
    public static int getDaysInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Day 0 rolls back to the last day of the month before month, so the result is the
        // previous month's length: getDaysInMonth(y, 3) gives February's 28 or 29.
        // findPreviousValidDate uses it as the length of the month it steps back into.
        cal.set(year, month - 1, 0);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    //取可設定時間起始
    private Calendar getMinDate() {
        Calendar cal = minDate;

        // Without a set minimum, the limit is the current instant, built fresh on every call.
        if (cal == null) {
            cal = Calendar.getInstance();
        }

        return cal;
    }

    //取當前日期
    public static String getCurrentDay() {
        // Two-digit day of today; callers turn it into an int, so "05" becomes 5.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.TAIWAN);
        return dateFormat.format(new Date());
    }

    //取當前月份
    public static String getCurrentMonth() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM", Locale.TAIWAN);
        return dateFormat.format(new Date());
    }

    //找符合的選單可用值
    private void findPreviousValidDate(int year, int month, int day) {
        // month is 1-based. prevMonthDays is fixed before the loop, which fits one step back
        // across a month boundary, the most a weekend search needs.
        int Count = 0, searchMonth = month, searchDay = day;
        int prevMonthDays = getDaysInMonth(year, month);
        int dayCurrent = Integer.valueOf(getCurrentDay());
        int monthCurrent = Integer.valueOf(getCurrentMonth());
        int yearCurrent = Calendar.getInstance().get(Calendar.YEAR);
        // Each pass steps one day back and stops on one of two outcomes: a day before today,
        // leaving isDialogClosed false, or a weekday, setting it true. From a Sunday on day 1 of
        // month 3, it steps to day 0, wraps to month 2 at prevMonthDays, finds a Saturday, then
        // stops on the Friday before it.
        while (true) {
            if (Count >= 1) {
                break;
            }
            searchDay -= 1;
            // Day 0 moves the search to the last day of the previous month.
            if (0 == searchDay) {
                searchMonth -= 1;
                if (0 == searchMonth) {
                    searchMonth = 12;
                    year -= 1;
                }
                searchDay = prevMonthDays;
            }
            // Reaching a day before today ends the search without a result, and the weekday test
            // below is then skipped because Count is already 1.
            if (yearCurrent > year || (yearCurrent == year && (monthCurrent > searchMonth
                    || (monthCurrent == searchMonth && dayCurrent > searchDay)))) {
                isDialogClosed = false;
                Count += 1;
            }

            // Converts the month to 0-based for isWeekday. A weekday is only taken when the
            // search has not already stopped in this pass.
            if (Count < 1 && isWeekday(year, searchMonth - 1, searchDay)) {
                isDialogClosed = true;
                Count += 1;
            }
        }

        // Stored in both outcomes; only isDialogClosed tells a found weekday from a stop on a past
        // day.
        savedYear = year;
        savedMonth = searchMonth;
        savedDay = searchDay;
    }

    //找符合的選單可用值(data)
    private void findPreviousValidDateFromData(int year, int month, int day, int array_num) {
        // day_array_num picks the calendarData row. Stepping back past day 1 switches to row 0 and
        // to day calendarData[0].length().
        int Count = 0, day_array_num = array_num;
        int nextMonthDayCnt = calendarData[0].length();
        int dayCurrent = Integer.valueOf(getCurrentDay());
        int monthCurrent = Integer.valueOf(getCurrentMonth());
        int yearCurrent = Calendar.getInstance().get(Calendar.YEAR);
        boolean findflag = false;

        while (true) {
            if (Count >= 1) {
                break;
            }
            day -= 1;
            // The past-day check is skipped in the pass that wraps the month, so the wrapped day
            // is tested against row 0 directly.
            if (0 == day) {
                month -= 1;
                if (0 == month) {
                    month = 12;
                    year -= 1;
                }
                day = nextMonthDayCnt;
                day_array_num = 0;
            } else {
                // Stops without a result when the year or month is behind today's, or when, on row
                // 0, the day is before today's day.
                if (yearCurrent > year || (yearCurrent == year && monthCurrent > month)
                        || (day_array_num == 0 && dayCurrent > day)) {
                    isDialogClosed = false;
                    Count += 1;
                }
            }

            if (Count < 1 && isPlaceZero(day_array_num, day)) {
                isDialogClosed = true;
                findflag = true;
                Count += 1;
            }
        }
        // Saved fields change only when an allowed day was found; otherwise they keep earlier
        // values and isDialogClosed stays false.
        if (true == findflag) {
            savedYear = year;
            savedMonth = month;
            savedDay = day;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Read on every creation, so the arguments set before showing decide between the data rule
        // and the weekday rule.
        if (bundle != null)
            calendarData = bundle.getStringArray("CalendarData");

        try {
            // Any failure here, including a null dateText or unparsable text, falls back to
            // today's date in the catch below.
            int[] dateParts = parseDateParts(dateText.getText().toString());
            datePickerDialog =
                    new DatePickerDialog(getActivity(), this, dateParts[0], dateParts[1] - 1, dateParts[2]);
            // Shown inside onCreateDialog because getButton below returns null until the
            // AlertDialog has been created.
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();

            final Calendar c = Calendar.getInstance();
            int yy = c.get(Calendar.YEAR);
            int mm = c.get(Calendar.MONTH);
            int dd = c.get(Calendar.DAY_OF_MONTH);
            datePickerDialog =
                    new DatePickerDialog(getActivity(), this, yy, mm, dd);
            datePickerDialog.show();
        }

        datePicker = datePickerDialog.getDatePicker();

        // The picker then refuses dates outside the bounds; onDateSet still checks the range on
        // its own.
        if (useRangeLimit) {
            datePicker.setMinDate(getMinDate().getTimeInMillis());
            datePicker.setMaxDate(getMaxDate().getTimeInMillis());
        }
        if (datePickerDialog != null) {
            // Replacing the positive button's listener removes the built-in handler that would
            // call onDateSet and dismiss, so confirmClickListener does both itself.
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(confirmClickListener);
        }

        return datePickerDialog;
    }

    //點選OK鍵後，再判斷日期
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Passes the picker's current values, month 0-based, through the same validation as
            // the built-in path, which sets the flags read below.
            onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            if (true == updateTextOnSelect) {
                // Not accepted: the dialog stays open and the text is reset to a fixed
                // placeholder.
                if (true != isDialogClosed) {
                    DebugLog.info("sCheckDateIsExpire", "AA bIsCloseDatePickerDialog=" + isDialogClosed);
                    Toast.makeText(getActivity(), getString(R.string.invalidDateMessage), Toast.LENGTH_SHORT).show();
                    if (dateText != null) {
                        dateText.setText("指定日期");
                    }
                } else {
                    DebugLog.info("sCheckDateIsExpire", "AA bIsCloseDatePickerDialog=" + isDialogClosed);
                    // An adjusted pick names the user's original date, with selectedMonth already
                    // 1-based, before the dialog dismisses.
                    if (true == hasDateError) {
                        DebugLog.info("sCheckDateIsExpire", "AA bChangeDateError=" + hasDateError);
                        Toast.makeText(getActivity(), String.format("%04d/%02d/%02d",
                                selectedYear, selectedMonth, selectedDay) + getString(R.string.dateAdjustedMessage), Toast.LENGTH_SHORT).show();
                    }
                    datePickerDialog.dismiss();
                }
            } else {
                // With updateTextOnSelect false, dismissal depends only on isDialogClosed, and no
                // toast is shown.
                if (true == isDialogClosed) {
                    datePickerDialog.dismiss();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // With no dateText, no flag changes, so the confirm handler acts on values left from
        // earlier calls.
        if (dateText != null) {

            // Without range limits, any date is accepted as picked, with no day-rule check.
            if (!useRangeLimit) {
                dateText.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                isDialogClosed = true;
            } else {
                // cal keeps the current time of day and only its date fields are replaced, which
                // matters for isInRange's instant comparisons.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DATE, dayOfMonth);

                selectedYear = year;
                selectedMonth = monthOfYear + 1;
                selectedDay = dayOfMonth;

                boolean bResult = false;
                int array_num = 0;

                if (null == calendarData) {
                    bResult = isWeekday(year, monthOfYear, dayOfMonth);
                    if (false == bResult) {
                        hasDateError = true;
                        findPreviousValidDate(year, monthOfYear + 1, dayOfMonth);
                    } else {
                        isDialogClosed = true;
                        hasDateError = false;
                    }
                } else {
                    // Row 0 applies when the picked month number equals the current month's, row 1
                    // otherwise.
                    if (Integer.valueOf(getCurrentMonth()) == monthOfYear + 1) {
                        bResult = isPlaceZero(0, dayOfMonth);
                        array_num = 0;
                    } else {
                        bResult = isPlaceZero(1, dayOfMonth);
                        array_num = 1;
                    }

                    if (false == bResult) {
                        hasDateError = true;
                        findPreviousValidDateFromData(year, monthOfYear + 1, dayOfMonth, array_num);
                    } else {
                        isDialogClosed = true;
                        hasDateError = false;
                    }
                }

                // The range is checked on the user's pick, not the adjusted date; the text gets
                // the adjusted date only when the pick was rejected.
                if (isInRange(cal)) {
                    if (true == updateTextOnSelect) {
                        if (false == bResult) {
                            dateText.setText(String.format("%04d-%02d-%02d", savedYear, savedMonth, savedDay));
                        } else {
                            dateText.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                        }
                    } else {
                        dateText.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                        isDialogClosed = true;
                    }
                } else {
                    // Out of range overrides any earlier acceptance: isDialogClosed false keeps
                    // the dialog open, and confirm then also shows the invalid-date toast.
                    Toast.makeText(getActivity(), getString(R.string.dateOutOfRangeMessage), Toast.LENGTH_SHORT).show();
                    isDialogClosed = false;
                }
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        // Each lifecycle override below calls the superclass first and then hands the event to the
        // analytics fragment tracker.
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }


    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this,view,savedInstanceState);

    }



    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser);
    }

}
