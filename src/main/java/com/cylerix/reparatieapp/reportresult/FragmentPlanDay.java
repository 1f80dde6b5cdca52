/*
 * Shows a six-week calendar in which the user picks a working day for a work order, then saves
 * that date to preferences and asks the activity to open the time step. onCreateView builds the
 * views and picks the first month to show: the work order's start month in edit mode, otherwise
 * the current month. onResume then either fetches that month's availability or redraws from the
 * cached _data. The fetch runs in a DataTask that is given this fragment and the name
 * onDayAvailabilityResult; that method stores the list in _data, builds the grid with createPage
 * and fills it with showDate. A day cell can be clicked only if it is a weekday marked available
 * in _data, and the clicked cell is tracked in _selectedCell.
 */
package com.cylerix.reparatieapp.reportresult;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerix.reparatieapp.ActivityReportResult;
import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.data.json.Report;
import com.cylerix.reparatieapp.data.task.DataTask;
import com.cylerix.reparatieapp.dialog.DialogLoadProgress;
import com.cylerix.reparatieapp.interfaces.FragmentMenuable;
import com.cylerix.reparatieapp.model.ModelObject;
import com.cylerix.reparatieapp.model.ModelObjectDayAvailabilities;
import com.cylerix.reparatieapp.model.ModelObjectDayAvailability;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrder;
import com.cylerix.reparatieapp.network.NetworkUtil;
import com.cylerix.reparatieapp.prefs.PrefsUtil;
import com.cylerix.reparatieapp.views.MultiButtonView;
import com.cylerix.reparatieapp.views.SubHeaderView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class FragmentPlanDay extends Fragment implements OnClickListener {
    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December, to build the
     * header text.
     */
    public static final String[] MONTHS = new String[] { "Januari", "Februari",
            "Maart", "April", "Mei", "Juni", "Juli", "Augustus", "September",
            "Oktober", "November", "December" };
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so index 0 is
     * only a placeholder.
     */
    public static final String[] DAYS = new String[] { "none", "zondag",
            "maandag", "dinsdag", "woensdag", "donderdag", "vrijdag",
            "zaterdag" };

    /**
     * Work order taken from DATA_BRIDGE; in edit mode its start date decides which month is shown
     * first.
     */
    private ModelObjectListWorkOrder _moListWorkOrder;

    private View _view;
    /**
     * Availability entries for the shown month only. Null means nothing is loaded, and isAvailable
     * then reports every day as unavailable.
     */
    private ArrayList<ModelObjectDayAvailability> _data;
    private DialogLoadProgress _dialog;
    /**
     * The most recently started availability request, kept so that the next request can cancel it.
     */
    private AsyncTask<?, ?, ?> _availabilityTask;
    private ImageView _nextButton;
    private ImageView _prevButton;
    private TextView _headerText;

    private MultiButtonView _buttonStartPlanTime;

    /**
     * Seven columns, Monday to Sunday, and six rows give 42 cells, enough for the worst case of 6
     * leading blanks plus 31 days, which is 37 cells.
     */
    private static final int COLUMN_COUNT = 7;
    private static final int ROW_COUNT = 6;
    /**
     * Indexed [row][column]; replaced with new cells on every createPage call.
     */
    private TextView[][] _cells;
    /**
     * Null while no day is picked; the plan-time button then shows a toast instead of moving on.
     */
    private TextView _selectedCell;
    private boolean _startUp = true;
    /**
     * The shown date, with a 0-based month as Calendar uses it; these starting values are always
     * overwritten in onCreateView.
     */
    private int _currentYearNum = 2013;
    private int _currentMonthNum = 10;
    private int _currentDayNum = 1;
    /**
     * A colour resource id read from preferences, used for the button, the sub header and the
     * selected cell.
     */
    private int _colorResourceId;
    private boolean _reportIsInEditMode = false;

    private FragmentMenuable _callback;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        _view = inflater.inflate(
                R.layout.layout_fragment_report_result_plan_day, container,
                false);

        // The preference holds the resource id as a decimal string; parseInt throws
        // NumberFormatException if it is missing or not a number.
        _colorResourceId = Integer.parseInt(PrefsUtil.getPrefValue(
                getActivity().getBaseContext(),
                getResources().getString(R.string.problem_color)));

        _dialog = new DialogLoadProgress(getActivity());
        _moListWorkOrder = DATA_BRIDGE.LIST_WORK_ORDER_OBJECT;
        _reportIsInEditMode = DATA_BRIDGE.REPORT_EDIT_MODE;

        _headerText = (TextView) _view.findViewById(R.id.text_plan_day_month);

        _nextButton = (ImageView) _view.findViewById(R.id.plan_day_next_button);
        _nextButton.setOnClickListener(this);

        _prevButton = (ImageView) _view.findViewById(R.id.plan_day_prev_button);
        _prevButton.setOnClickListener(this);

        _buttonStartPlanTime = (MultiButtonView) _view
                .findViewById(R.id.button_start_plan_time);

        _buttonStartPlanTime.setBackgroundColor(getResources().getColor(
                _colorResourceId));
        _buttonStartPlanTime.setArrowColor(getResources().getColor(
                _colorResourceId));
        _buttonStartPlanTime.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();

        // The work order start is read as "day-month-year time", and a two-digit year gets the
        // prefix "20". For example "5-3-14 09:00" gives year "2014", month "3" and day "5".
        if (_reportIsInEditMode && _moListWorkOrder != null) {

            String[] dateAndTime = _moListWorkOrder.getWorkOrderStart().split(
                    " ");
            String date = dateAndTime[0];
            String[] dateArray = date.split("-");

            String day = dateArray[0];
            String month = dateArray[1];
            String year = dateArray[2];
            if (year.length() == 2) {
                year = "20" + year;
            }

            // One is subtracted because Calendar months are 0-based, so March is 2.
            calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                    Integer.parseInt(day));
        }

        // Without edit mode these are today's date, because the calendar was never changed.
        _currentYearNum = calendar.get(Calendar.YEAR);
        _currentMonthNum = calendar.get(Calendar.MONTH);
        _currentDayNum = calendar.get(Calendar.DAY_OF_MONTH);
        // The fragment object is reused (Back from the time step), so availability fetched for
        // another month is dropped along with that month.
        _data = null;

        return _view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTexts();

        // When offline nothing is fetched or drawn, so the grid stays as it was.
        if (!NetworkUtil.isConnected(getActivity().getBaseContext())) {
            NetworkUtil.showNetworkError(getActivity(), "onError");
        } else {
            // Cached availability is reused on a resume without a new view. A new view (see
            // onCreateView), or a failed fetch, triggers a request.
            if (_data == null) {
                getDayAvailability();
            } else {
                createPage();
                showDate(_currentYearNum, _currentMonthNum);
            }
        }
        // The first resume is skipped. Later resumes (returning to this page) notify the activity
        // with REPORT_PLAN_DAY.
        if (!_startUp) {
            _callback.onFragmentStart(ActivityReportResult.REPORT_PLAN_DAY);
        } else {
            _startUp = false;
        }
    }

    /**
     * The activity must implement FragmentMenuable, because onResume and onClick report page
     * changes through _callback; any other activity is rejected here with a ClassCastException.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            _callback = (FragmentMenuable) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentStart");
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks are told apart by object identity: the two arrows, the plan-time button, and
        // otherwise a day cell, since those are the only other views given this listener.
        if (v == _nextButton) {
            showNextMonth();
        } else if (v == _prevButton) {
            showPrevMonth();
        } else if (v == _buttonStartPlanTime) {

            if (_selectedCell != null) {

                // Saves the day, the 1-based month and the year as strings before the time step is
                // opened. For 15 March 2014 the stored values are "15", "3" and "2014".
                PrefsUtil.setPrefValue(getActivity().getBaseContext(),
                        getResources().getString(R.string.work_order_day),
                        Integer.toString(_currentDayNum));
                PrefsUtil.setPrefValue(getActivity().getBaseContext(),
                        getResources().getString(R.string.work_order_month),
                        Integer.toString(_currentMonthNum + 1));
                PrefsUtil.setPrefValue(getActivity().getBaseContext(),
                        getResources().getString(R.string.work_order_year),
                        Integer.toString(_currentYearNum));
                _callback.onFragmentIntent(ActivityReportResult.REPORT_PLAN_TIME);
            } else {
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        getResources().getString(
                                R.string.notification_choose_day),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Cell tags have the form "day-row-column", so the first part is the day of the month.
            // Out-of-range cells carry day 0 but are made unclickable, so they never get here.
            String tag = (String) v.getTag();
            String[] array = tag.split("-");
            _currentDayNum = Integer.parseInt(array[0]);
            // Passing false recolours only the old and new selection, leaving the rest of the grid
            // alone.
            updateSelection((TextView) v, false);
        }
    }

    /**
     * Moving past December wraps to January of the next year (month 11 becomes 0 and the year goes
     * up by one). The grid is redrawn only when the new month's result arrives.
     */
    public void showNextMonth() {
        _currentMonthNum++;
        if (_currentMonthNum >= 12) {
            _currentYearNum++;
            _currentMonthNum = 0;
        }
        getDayAvailability();
    }

    /**
     * Moving before January wraps to December of the previous year.
     */
    public void showPrevMonth() {
        _currentMonthNum--;
        if (_currentMonthNum < 0) {
            _currentYearNum--;
            _currentMonthNum = 11;
        }
        getDayAvailability();
    }

    /**
     * Needs _cells to be built by createPage first. It clears the selection, so a month change
     * always leaves no day picked.
     */
    public void showDate(int year, int month) {
        updateSelection(null, true);

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        _headerText.setText(MONTHS[calendar.get(Calendar.MONTH)] + " " + year);

        // Weeks start on Monday: number of empty cells before the first day
        int first = calendar.get(Calendar.DAY_OF_WEEK);
        int dayOfWeek;
        if (first < Calendar.MONDAY) {
            dayOfWeek = 6;
        } else if (first > Calendar.MONDAY) {
            dayOfWeek = first - 2;
        } else {
            dayOfWeek = 0;
        }
        int numberOfDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int numberOffill = dayOfWeek;
        int day = 1;
        // Cells are filled left to right and top to bottom. numberOffill counts down the leading
        // blanks, and day advances only once the blanks are used up. With an offset of 2, cells 0
        // and 1 stay blank, cell 2 shows day 1, and every cell after the last day is blank.
        for (int i = 0; i < ROW_COUNT; i++) {
            for (int j = 0; j < COLUMN_COUNT; j++) {
                if (day <= numberOfDays && numberOffill <= 0) {
                    if (cellIsAllowed(_cells[i][j], day)) {
                        updateCellEnabled(_cells[i][j], day, i, j);
                    } else {
                        updateCellDisabled(_cells[i][j], day, i, j);
                    }
                } else {
                    updateCellOutOfBounds(_cells[i][j], i, j);
                }

                if (numberOffill <= 0) {
                    day++;
                }
                numberOffill--;
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getDayAvailability() {
        Resources resources = getActivity().getApplicationContext()
                .getResources();

        // The check keeps a second dialog from being opened when month changes follow each other
        // quickly.
        if (!_dialog.isOnScreen()) {
            _dialog.showDialog();
        }

        String[] keys = new String[] { "supplier", "start", "end" };
        String[] values = new String[3];
        values[0] = PrefsUtil.getPrefValue(getActivity().getBaseContext(),
                getResources().getString(R.string.supplier_id));
        values[1] = "1-" + (_currentMonthNum + 1) + "-" + _currentYearNum;

        // Below 11 means any month but December, so the next month is in the same year.
        if (_currentMonthNum < 11) {
            values[2] = "1-" + (_currentMonthNum + 2) + "-" + _currentYearNum;
        } else {
            values[2] = "1-1-" + (_currentYearNum + 1);
        }

        JSONObject jFilter = Report.getRequest("DAGWS-002", keys, values);
        // A request still running for a month left since is cancelled, so its late answer cannot
        // replace this month's availability.
        if (_availabilityTask != null) {
            _availabilityTask.cancel(false);
        }
        // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
        // executor is chosen there to let this request run in parallel with other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _availabilityTask = new DataTask(this, resources, jFilter, "onDayAvailabilityResult")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[] { "", "TASK_GET_DAY_AVAILABILITY",
                                    "POSTFIX_REPORT" });
        } else {
            _availabilityTask = new DataTask(this, resources, jFilter, "onDayAvailabilityResult")
                    .execute(new String[] { "", "TASK_GET_DAY_AVAILABILITY",
                            "POSTFIX_REPORT" });
        }
    }

    /**
     * Hides the progress dialog in both cases. A null result means the request failed: an error is
     * shown and neither _data nor the grid is changed.
     */
    public void onDayAvailabilityResult(ModelObject moObject) {
        _dialog.hideDialog();
        if (moObject == null) {
            NetworkUtil.showNetworkError(getActivity(), "onError");
        } else {
            // The result must be a ModelObjectDayAvailabilities, otherwise this cast throws.
            ModelObjectDayAvailabilities moDayAvailabilities = (ModelObjectDayAvailabilities) moObject;
            _data = moDayAvailabilities.getList();
            // createPage has to come before showDate, because showDate writes into the cells that
            // createPage creates.
            createPage();
            showDate(_currentYearNum, _currentMonthNum);
        }
    }

    /**
     * Builds a new 6 by 7 grid of cells and replaces whatever was in the container. Each cell
     * first shows a running number from 1 to 42, which showDate then replaces with the real dates.
     * The gray background with 1px padding and cell margins shows through as grid lines.
     */
    private void createPage() {
        int dayCounter = 1;
        _cells = new TextView[ROW_COUNT][COLUMN_COUNT];

        LinearLayout baseLayout = createLayout(LinearLayout.VERTICAL,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        baseLayout.setBackgroundColor(getResources().getColor(
                R.color.gray_highlighted));
        baseLayout.setPadding(1, 1, 1, 1);

        for (int j = 0; j < ROW_COUNT; j++) {
            LinearLayout tableRow = createLayout(LinearLayout.HORIZONTAL,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < COLUMN_COUNT; i++) {
                // The arguments are the counter, the row and the column, which form the tag
                // "counter-row-column".
                TextView cell = createCell(dayCounter, j, i);
                cell.setOnClickListener(this);

                tableRow.addView(cell);
                _cells[j][i] = cell;

                dayCounter++;
            }
            baseLayout.addView(tableRow);
        }

        ViewGroup layout = (ViewGroup) (_view
                .findViewById(R.id.plan_day_container));
        layout.removeAllViews();
        layout.addView(baseLayout, new android.widget.LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private LinearLayout createLayout(int orientation, int layoutWidth,
            int layoutHeight) {
        LayoutParams params = new LayoutParams(layoutWidth, layoutHeight);
        LinearLayout layout = new LinearLayout(getActivity().getBaseContext());
        layout.setOrientation(orientation);
        layout.setLayoutParams(params);

        return layout;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private TextView createCell(int dayCounter, int i, int j) {
        TextView textView = new TextView(getActivity().getBaseContext());
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setGravity(Gravity.CENTER);

        textView.setImeOptions(0);
        textView.setEllipsize(null);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setSingleLine(true);
        textView.setContentDescription("text");

        textView.setHint(null);
        textView.setLinksClickable(false);
        textView.setHorizontallyScrolling(false);

        textView.setVerticalFadingEdgeEnabled(false);
        textView.setVerticalScrollBarEnabled(false);

        textView.setEnabled(false);
        textView.setFreezesText(true);

        textView.setSpannableFactory(new Spannable.Factory());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            textView.setTextIsSelectable(false);
        }

        LayoutParams params = createCellLayoutParams();
        textView.setLayoutParams(params);

        // setCellText also sets the tag that onClick and updateSelection later read.
        setCellText(textView, dayCounter, i, j);

        textView.setPadding(10, 14, 10, 14);

        return textView;
    }

    /**
     * A weight of 1 on every cell makes the seven cells share the row's spare width equally.
     */
    private LayoutParams createCellLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.setMargins(1, 1, 1, 1);
        return params;
    }

    /**
     * Saturdays and Sundays are never allowed. For any other day the answer comes from the fetched
     * availability for the shown month and year.
     */
    private boolean cellIsAllowed(TextView textView, int dayCounter) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(_currentYearNum, _currentMonthNum, dayCounter);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
            return isAvailable(dayCounter, _currentMonthNum, _currentYearNum);
        }
        return false;
    }

    /**
     * A cell outside the month gets day 0 in its tag and white text on a white background, so it
     * looks empty and cannot be clicked.
     */
    private void updateCellOutOfBounds(TextView textView, int i, int j) {
        setCellText(textView, 0, i, j);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setEnabled(false);
        textView.setClickable(false);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
    }

    /**
     * A weekend or unavailable day is shown in gray and cannot be clicked.
     */
    private void updateCellDisabled(TextView textView, int dayCounter, int i,
            int j) {
        setCellText(textView, dayCounter, i, j);
        textView.setTextColor(getResources().getColor(R.color.gray_highlighted));
        textView.setEnabled(false);
        textView.setClickable(false);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
    }

    /**
     * Only these cells can be clicked, which is how a cell becomes _selectedCell.
     */
    private void updateCellEnabled(TextView textView, int dayCounter, int i,
            int j) {
        setCellText(textView, dayCounter, i, j);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setEnabled(true);
        textView.setClickable(true);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(false);
    }

    /**
     * Pads the day to two digits, so 5 becomes "05" and 0 becomes "00". The tag records the day,
     * row and column, for example "5-2-3".
     */
    private void setCellText(TextView textView, int dayCounter, int i, int j) {
        if (dayCounter < 10) {
            textView.setText("0" + Integer.toString(dayCounter));
        } else {
            textView.setText(Integer.toString(dayCounter));
        }
        textView.setTag(dayCounter + "-" + i + "-" + j);
    }

    /**
     * Writes into views that belong to the activity's layout, so those ids must exist there. It
     * runs on every resume so the headers are correct each time this page comes back.
     */
    private void updateTexts() {
        Resources resources = getResources();

        TextView textView = (TextView) getActivity().findViewById(
                R.id.header_text);

        textView.setText(resources
                .getString(R.string.report_result_header_plan_day));

        textView = (TextView) getActivity().findViewById(R.id.header_sub_text);

        if (_reportIsInEditMode) {
            textView.setText(resources
                    .getString(R.string.report_result_sub_header_summary_edit_date));
        } else {
            textView.setText(resources
                    .getString(R.string.report_result_sub_header_summary_date));
        }

        SubHeaderView subHeaderView = (SubHeaderView) getActivity()
                .findViewById(R.id.sub_header_report_result);

        subHeaderView.setTextColor(resources.getColor(R.color.white));
        subHeaderView.setBackgroundColor(resources.getColor(_colorResourceId));
        subHeaderView.setText(resources
                .getString(R.string.report_result_bar_header_summary_plan));
    }

    /**
     * Gives the previous selection back its plain white and black colours, then marks the new one
     * with the problem colour. With clearAll set it also walks every cell and resets its colour
     * from its tag: day 0 becomes blank, allowed days become black and the rest become gray.
     */
    private void updateSelection(TextView selectedCell, boolean clearAll) {
        if (_selectedCell != null) {
            _selectedCell.setBackgroundColor(getResources().getColor(
                    R.color.white));
            _selectedCell.setTextColor(getResources()
                    .getColor(R.color.black));
        }

        _selectedCell = selectedCell;

        if (_selectedCell != null) {
            _selectedCell.setBackgroundColor(getResources().getColor(
                    _colorResourceId));
            _selectedCell.setTextColor(getResources().getColor(R.color.white));
        }

        if (clearAll) {
            for (int j = 0; j < ROW_COUNT; j++) {
                for (int i = 0; i < COLUMN_COUNT; i++) {
                    TextView viewCell = _cells[j][i];

                    // showDate passes null, so no cell matches here on a month redraw.
                    if (_selectedCell == viewCell) {

                        viewCell.setBackgroundColor(getResources().getColor(
                                _colorResourceId));

                        if (viewCell.getTextColors().getDefaultColor() != getResources()
                                .getColor(R.color.white)) {
                            viewCell.setTextColor(getResources().getColor(
                                    R.color.white));
                        }
                    } else {
                        String tag;
                        String[] array;

                        tag = (String) viewCell.getTag();
                        array = tag.split("-");

                        // Day 0 marks a cell outside the month, as set by updateCellOutOfBounds.
                        int dayCounter = Integer.parseInt(array[0]);

                        if (dayCounter == 0) {
                            // Colour and click state are reset only when the current text colour
                            // is different, so cells that already look right are left as they are.
                            if (viewCell.getTextColors().getDefaultColor() != getResources()
                                    .getColor(R.color.white)) {
                                viewCell.setTextColor(getResources().getColor(
                                        R.color.white));
                                viewCell.setEnabled(false);
                                viewCell.setClickable(false);
                                viewCell.setFocusable(false);
                                viewCell.setFocusableInTouchMode(false);
                            }
                        } else if (cellIsAllowed(viewCell, dayCounter)) {
                            viewCell.setTextColor(getResources().getColor(
                                    R.color.black));
                        } else {
                            if (viewCell.getTextColors().getDefaultColor() != getResources()
                                    .getColor(R.color.gray_highlighted)) {
                                viewCell.setTextColor(getResources().getColor(
                                        R.color.gray_highlighted));
                                viewCell.setEnabled(false);
                                viewCell.setClickable(false);
                                viewCell.setFocusable(false);
                                viewCell.setFocusableInTouchMode(false);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Searches _data in order and uses the first entry that matches. Entries use a 1-based month,
     * so March (index 2) is looked up as 3. If no entry matches, or _data is null, the day counts
     * as unavailable.
     */
    private boolean isAvailable(int day, int month, int year) {
        if (_data != null) {
            for (int i = 0; i < _data.size(); i++) {
                ModelObjectDayAvailability moDayAvailability = _data.get(i);
                if (moDayAvailability.equalsDay(day, month + 1, year)) {
                    return moDayAvailability.isAvailable();
                }
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        // Sends the same fixed screen name to the tracker every time the fragment starts.
        super.onStart();
        NetworkUtil.sendTracker(getActivity(),
                "com.cylerix.reparatieapp.ActivityReportResult:FragmentPlanDay");
    }
}
