/*
 * Edits one purchase lot of a stock: share count, buy price, purchase date and remark. The
 * arguments carry the symbol's AddStockManageData and an edit position, -1 for a new lot;
 * initViews binds the views, seeds the date and, when editing, copies the stored lot into the
 * fields. onDataReady subscribes to the symbol's quote and level table, and each later quote, list
 * or table callback refreshes the reference price, the price-step flag and the lot-size label.
 * Plus and minus buttons step the price by one table step and the shares by one lot, and
 * buildResultData validates the form into a one-lot result.
 */
package wellaBex.ui.dialog.stockmanage;

import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import layout.ScreenAdapter;
import layout.ScaledScreenAdapter;

import melreRen.base.MBkUIFragment;

import app.model.Slot;
import app.model.ToggleState;
import app.model.MixedNumber;

import chart.PriceFormat;

import app.pricing.LevelTableLoader;
import app.pricing.PriceLevels;
import app.pricing.LevelTable;

/**
 * Handles clicks on the four step buttons and the date icon itself, and watches remark focus to
 * swap its hint.
 */
public class AddDialogStockManageFragment extends MBkUIFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private app.tabs.StockDialogListener listener;

    /**
     * nNowPosition indexes the data's inventory list; -1 or an index past its end is treated as a
     * new lot by initDate and fillFromInventory.
     */
    static public AddDialogStockManageFragment newInstance(AddStockManageData addStockManageData, int nNowPosition) {
        AddDialogStockManageFragment dialogFragment = new AddDialogStockManageFragment();
        Bundle args = new Bundle();
        args.putSerializable("ADD_STOCK_MANAGE_DATA", addStockManageData);
        args.putInt("ADD_STOCK_MANAGE_EDIT_NOW_POSITION", nNowPosition);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private TextView stockNumberView;
    private TextView unitStockNumberView;
    private TextView buyDateView;
    private TextView buyDateValueView;
    private TextView buyPriceView;
    private TextView addValueView;
    private TextView cutValueView;
    private EditText stockNumberEdit;
    private EditText buyPriceEdit;
    private EditText remarkEdit;
    private View horizontalBuyPriceDivider;
    private View horizontalBuyDateValueDivider;
    private View horizontalUnitStockNumberDivider;
    private View stockNumberDivider;
    private View unusedDivider;
    private View buyPriceDivider;
    private View buyDateDivider;
    private ImageView buyDateIcon;
    private TextView stockAddValueView;
    private TextView stockCutValueView;

    /**
     * Must run before initDate, fillFromInventory and the listener setup, which all read these
     * fields.
     */
    private void bindViews(View vRoot) {
        stockNumberView = vRoot.findViewById(R.id.tv_stock_number);
        unitStockNumberView = vRoot.findViewById(R.id.tv_unit_stock_number);
        buyDateView = vRoot.findViewById(R.id.tv_buy_date);
        buyDateValueView = vRoot.findViewById(R.id.tv_buy_date_value);
        buyPriceView = vRoot.findViewById(R.id.tv_buy_price);
        addValueView = vRoot.findViewById(R.id.tv_add_value);
        cutValueView = vRoot.findViewById(R.id.tv_cut_value);
        stockNumberEdit = vRoot.findViewById(R.id.edit_stock_number);
        buyPriceEdit = vRoot.findViewById(R.id.edit_buy_buy_price);
        remarkEdit = vRoot.findViewById(R.id.edit_remark);
        horizontalBuyPriceDivider = vRoot.findViewById(R.id.div_horizonal_buy_price);
        horizontalBuyDateValueDivider = vRoot.findViewById(R.id.div_horizonal_buy_date_value);
        horizontalUnitStockNumberDivider = vRoot.findViewById(R.id.div_horizonal_unit_stock_number);
        stockNumberDivider = vRoot.findViewById(R.id.div_stock_number);
        buyPriceDivider = vRoot.findViewById(R.id.div_buy_price);
        buyDateDivider = vRoot.findViewById(R.id.div_buy_date);
        buyDateIcon = vRoot.findViewById(R.id.img_buy_date);
        stockAddValueView = vRoot.findViewById(R.id.tv_stock_add_value);
        stockCutValueView = vRoot.findViewById(R.id.tv_stock_cut_value);
    }

    /**
     * Read from the arguments in initViews; onDataReady later stores the live quote and market
     * status on it, and getReferencePrice reads them back from there.
     */
    private AddStockManageData stockManageData;

    /**
     * Lot size used by the share step buttons; it stays 0 until updateUnitLabel sets it from the
     * quote.
     */
    private int unitSize = 0;
    private String unitLabel = "股";
    private SymbolQuote memoryData;
    private ToggleState marketStatus;
    private ui.BidAskPresenter marketHours;
    private LevelTableLoader priceStepProvider;
    /**
     * Level-table key taken from quote field 79; when the slot exists but is not set, the previous
     * key is kept.
     */
    private byte priceStepType = 0;
    /**
     * True only after updatePriceStepFlag has found levels for priceStepType; jumpPrice shows a
     * toast instead of stepping while it is false.
     */
    private boolean hasPriceStep = false;
    /**
     * Makes the buy-price auto-fill happen once for a new lot, so later quote updates don't
     * overwrite what the user typed.
     */
    private boolean priceFilled = false;
    /**
     * Last reference price set by refreshCurrentPrice; jumpPrice uses it as the first key for the
     * step lookup.
     */
    private double currentPrice = 0;

    /**
     * Returns 0 for text Double.parseDouble rejects, such as an empty field or "abc", so callers
     * treat bad input as zero.
     */
    private double parseNumberOrZero(String sValue) {
        double dValue = 0;
        try {
            dValue = Double.parseDouble(sValue);
        } catch (NumberFormatException e) {
            dValue = 0;
        }
        return dValue;
    }

    /**
     * Runs after onDataReady and on every quote and list update.
     */
    private void refreshCurrentPrice() {
        if (stockManageData == null) {
            return;
        }

        Double dBuyPrice = getReferencePrice(stockManageData);
        // The buy price is auto-filled only for a new lot and only once; a negative reference
        // price returns here, leaving currentPrice and the unit label unchanged for this update.
        if (!priceFilled && editPosition == -1) {
            if (dBuyPrice < 0) {
                return;
            }
            PriceFormat.setTwoDecimals(dBuyPrice, buyPriceEdit);
            priceFilled = true;
        }
        currentPrice = dBuyPrice;
        String symbolName = getMemorySymbolName(stockManageData);
        // When the quote's name differs from the stored one, the host title and the stored name
        // are updated together. This happens only when a listener exists, so without one the
        // mismatch is found again on the next update.
        if (symbolName != null && stockManageData.getSymbolName() != null) {
            if (!symbolName.equals(stockManageData.getSymbolName())) {
                if (listener != null) {
                    listener.onTitleChanged(symbolName);
                    stockManageData.setSymbolName(symbolName);
                }
            }
        }

        updateUnitLabel();
    }

    /**
     * Guards a numeric field: any edit that leaves it empty, non-numeric or negative clears it and
     * puts the integer part of the rejected text in the hint. For example, "-5" gives the hint -5
     * and "abc" gives the hint 0.
     */
    private void addNumericWatcher(EditText edt) {
        // One-element array so the anonymous watcher can carry the edit start from
        // beforeTextChanged to afterTextChanged.
        int[] pos = {0};
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                pos[0] = start;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty() || !isNumeric(s.toString()) || parseNumberOrZero(s.toString()) < 0) {
                    // Detaching the watcher around setText keeps the clearing edit from
                    // re-entering afterTextChanged.
                    edt.removeTextChangedListener(this);
                    edt.setText("");
                    edt.setHint(String.valueOf((int) parseNumberOrZero(s.toString())));
                    edt.addTextChangedListener(this);
                    // The text is empty at this point, so the cursor is restored only when the
                    // edit began at index 0.
                    if (pos[0] > -1 && edt.getText().toString().length() >= pos[0]) {
                        edt.setSelection(pos[0]);
                    }
                }
            }
        });
    }

    private void updateUnitLabel() {
        // Without a quote, the label shows a dash in place of a size and unitSize keeps its old
        // value.
        if (memoryData == null) {
            unitStockNumberView.setText(getString(R.string.mbkapp_string_stock_manage_unit) + "-" + unitLabel);
        } else {
            unitSize = (int) memoryData.getValue(41);
            // A zero in field 41 falls back to 1000, so the label reads the unit text, then 1000,
            // then unitLabel.
            if (unitSize == 0) {
                unitSize = 1000;
            }
            unitStockNumberView.setText(getString(R.string.mbkapp_string_stock_manage_unit) + unitSize + unitLabel);
        }
    }

    /**
     * hasPriceStep ends true only when field 79 yields a nonzero key and the provider's table has
     * levels for that key.
     */
    private void updatePriceStepFlag() {
        if (memoryData == null) {
            hasPriceStep = false;
            return;
        }

        Slot slot = memoryData.getField(79);
        // A missing slot returns without touching hasPriceStep, so the previous result stands.
        if (slot == null) {
            return;
        }
        if (true == slot.isSet) {
            priceStepType = (byte) slot.value;
        }
        if (priceStepType == 0 || priceStepProvider == null || priceStepProvider.getTable() == null) {
            hasPriceStep = false;
            return;
        }

        PriceLevels levels = priceStepProvider.getTable().getLevels(priceStepType);
        if (levels == null) {
            hasPriceStep = false;
            return;
        }
        hasPriceStep = true;
    }

    private void jumpPrice(boolean bAdd) {
        // Because hasPriceStep was set, the provider and its table existed at the last
        // updatePriceStepFlag call; the key is re-read from field 79 in case the quote changed.
        if (memoryData != null && hasPriceStep) {
            double dCurrentPrice = memoryData.getValue(0);

            Slot slot = memoryData.getField(79);
            if (slot != null && true == slot.isSet) {
                priceStepType = (byte) slot.value;
            }
            PriceLevels priceLevels = priceStepProvider.getTable().getLevels(priceStepType);
            // With no last price in field 0, nothing is stepped.
            if (dCurrentPrice == 0) {
                return;
            }
            double dCurrentPrice2 = parseNumberOrZero(buyPriceEdit.getText().toString());
            // The step is looked up at currentPrice first. If lookupDown gives -1 there, both the
            // lookup key and the base switch to the market price in field 0, replacing the typed
            // value. For example, a typed 10.00 with a step of 0.05 gives 10.05 for plus and 9.95
            // for minus.
            double dPriceUp = priceLevels.lookupDown(currentPrice);
            if (dPriceUp == -1) {
                dCurrentPrice2 = getCurrentMarketPrice();
                dPriceUp = priceLevels.lookupDown(dCurrentPrice2);
                if (dPriceUp == -1) {
                    return;
                }
            }

            double price;
            if (bAdd) {
                Log.e("dCurrentPrice", "dCurrentPrice: " + dCurrentPrice2 + "   : " + dPriceUp);
                price = dCurrentPrice2 + dPriceUp;
            } else {
                price = dCurrentPrice2 - dPriceUp;
            }
            // A step that would go below zero leaves the field unchanged.
            if (price < 0) {
                return;
            }
            PriceFormat.setTwoDecimals(price, buyPriceEdit);
        } else {
            Toast.makeText(requireContext(), "目前取不到報價跳動點", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses quote field 47 as the name; with no quote it returns an empty string rather than null.
     */
    private String getMemorySymbolName(AddStockManageData addStockManageData) {
        if (addStockManageData.getMemoryData() != null) {
            return addStockManageData.getMemoryData().getText(47);
        }
        return "";
    }

    private Double getReferencePrice(AddStockManageData addStockManageData) {
        // The reference price comes from field 0 by default, and from field 83 when the bid/ask
        // presenter reports available and field 83 is nonzero.
        int nField = 0;
        // Needs getMemoryData() to be set, which onDataReady does before calling
        // refreshCurrentPrice.
        ui.BidAskPresenter mBidAskDisplay = new ui.BidAskPresenter(addStockManageData.getMemoryData(), addStockManageData.getMarketStatus());
        if (mBidAskDisplay.isAvailable() && 0 != addStockManageData.getMemoryData().getValue(83)) {
            nField = 83;
        }
        SymbolQuote data = addStockManageData.getMemoryData();

        MixedNumber md = data.getDisplayField(nField);
        String sValue = "";
        if ((data.getField(nField).width & 8) != 0 || nField == 83) {// flag 8 or field 83 uses the display text
            sValue = data.getDisplayText(nField);
        }

        // A value with a fraction part uses its own display text, overriding the text chosen
        // above.
        if (md != null && true == md.hasFraction()) {
            sValue = md.toDisplayText();
        }
        // Empty text yields 0; text that is not a number makes Double.valueOf throw
        // NumberFormatException.
        if (sValue.isEmpty()) {
            return 0d;
        }
        return Double.valueOf(sValue);
    }

    /**
     * Returns NaN when no quote is loaded; jumpPrice calls this only when a quote is present.
     */
    private double getCurrentMarketPrice() {
        if (memoryData != null) {
            return memoryData.getValue(0);
        }
        return Double.NaN;
    }

    private DatePickerDialog datePickerDialog;

    /**
     * Closes the soft keyboard before the date picker opens, using the given view's window token.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Picker fields use the zero-based month of Calendar and DatePickerDialog; the display text
     * and dateString add one.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay = 0;
    /**
     * -1 means a new lot; otherwise it is an index into the inventory list being edited.
     */
    private int editPosition = -1;

    private void initDate() {
        // A new lot gets today's date in the picker, the display and dateString.
        if (editPosition == -1 || (editPosition >= stockManageData.getInventoryDataArrayList().size())) {
            Calendar calendar = Calendar.getInstance();
            pickerYear = calendar.get(Calendar.YEAR);
            pickerMonth = calendar.get(Calendar.MONTH);
            pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
            buyDateValueView.setText(String.format("%04d-%02d-%02d", pickerYear, pickerMonth + 1, pickerDay));
            dateString = String.format("%04d%02d%02d", pickerYear, pickerMonth + 1, pickerDay);
        } else {
            // When editing, only the picker fields are parsed from the stored yyyyMMdd date, and
            // fillFromInventory, which runs next, formats them. A stored date shorter than 8
            // characters leaves the picker fields at their initial values.
            String sDate = stockManageData.getInventoryDataArrayList().get(editPosition).getDate();
            if (sDate.length() >= 8) {
                pickerYear = Integer.parseInt(sDate.substring(0, 4));
                // The stored month is 1-based, so 1 is subtracted to match Calendar.
                pickerMonth = Integer.parseInt(sDate.substring(4, 6)) - 1;
                pickerDay = Integer.parseInt(sDate.substring(6, 8));
            }
        }
    }

    private void fillFromInventory() {
        // Uses the same range check as initDate, so both agree on whether this is an edit; the
        // price is reformatted to two decimals and the date is rebuilt from the picker fields.
        if (editPosition != -1 && (editPosition < stockManageData.getInventoryDataArrayList().size())) {
            AddStockManageInventoryData inventoryData = stockManageData.getInventoryDataArrayList().get(editPosition);
            stockNumberEdit.setText(inventoryData.getShare());
            PriceFormat.setTwoDecimals(parseNumberOrZero(inventoryData.getPrice()), buyPriceEdit);
            remarkEdit.setText(inventoryData.getNote());
            buyDateValueView.setText(String.format("%04d-%02d-%02d", pickerYear, pickerMonth + 1, pickerDay));
            dateString = String.format("%04d%02d%02d", pickerYear, pickerMonth + 1, pickerDay);
        }
    }

    @Override
    public void onQuoteUpdate(byte nMarketType, String sSymbol, ArrayList<Integer> listField) {
        refreshCurrentPrice();
    }

    @Override
    public void onLevelTable(byte nMarketType, LevelTable theTable) {
        // A newly arrived level table may make price stepping possible, so the flag is recomputed.
        updatePriceStepFlag();
    }

    /**
     * A null string or any text Double.parseDouble rejects is non-numeric, while forms such as
     * "1." or "1e3" pass.
     */
    public boolean isNumeric(String s) {
        if (s == null) return false;
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onListUpdate(byte nMarketType, String sSymbol, ArrayList<Integer> listField) {
        refreshCurrentPrice();
    }

    @Override
    protected void onDataReady() {
        // Subscribes first, then stores the live quote and market status on stockManageData, since
        // getReferencePrice reads them from there during refreshCurrentPrice.
        requestQueue.regSymbol(stockManageData.getServiceId().byteValue(), stockManageData.getSymbolId());
        memoryData = requestQueue.getData(stockManageData.getServiceId().byteValue(), stockManageData.getSymbolId());
        marketStatus = requestQueue.getMarketStatus(stockManageData.getServiceId().byteValue(), stockManageData.getSymbolId());
        marketHours = new ui.BidAskPresenter(memoryData, marketStatus);
        stockManageData.setMemoryData(memoryData);
        stockManageData.setMarketStatus(marketStatus);
        byte mainMarket = stockManageData.getServiceId().byteValue();
        // service 17 takes its level table from service 16
        if (mainMarket == 17) {
            priceStepProvider = requestQueue.getJPriceData((byte) 16, stockManageData.getSymbolId());
        } else {
            priceStepProvider = requestQueue.getJPriceData(mainMarket, stockManageData.getSymbolId());
        }
        // The step flag is computed before the price refresh, so stepping state is known by the
        // time the buy price is filled.
        updatePriceStepFlag();
        refreshCurrentPrice();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Unregisters using the quote's own market type and code; with no quote loaded it returns
        // without unregistering.
        if (memoryData == null) {
            return;
        }
        requestQueue.unRegSymbol(memoryData.getMarketType(), memoryData.getSymbolCode());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_add_dialog_stock_manage;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View vRoot) {
        // Arguments are read before binding because initDate and fillFromInventory need
        // editPosition and stockManageData.
        stockManageData = (AddStockManageData) getArguments().getSerializable("ADD_STOCK_MANAGE_DATA");
        editPosition = getArguments().getInt("ADD_STOCK_MANAGE_EDIT_NOW_POSITION", -1);

        bindViews(vRoot);
        initDate();
        fillFromInventory();
        addValueView.setOnClickListener(this);
        cutValueView.setOnClickListener(this);
        buyDateIcon.setOnClickListener(this);
        stockAddValueView.setOnClickListener(this);
        stockCutValueView.setOnClickListener(this);
        remarkEdit.setOnFocusChangeListener(this);
        // The watchers are added after the fields are filled, so the prefilled values don't pass
        // through them.
        addNumericWatcher(stockNumberEdit);
        addNumericWatcher(buyPriceEdit);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View vRoot) {
    }

    @Override
    protected void setupListeners(View vRoot) {
    }

    @Override
    protected void applyTheme(View vRoot, ScreenAdapter sao) {
        // Scales every label, input, divider and the date icon with a scaled adapter built from
        // the root view's context rather than the passed sao.
        ScreenAdapter ssa = ScaledScreenAdapter.getScaledInstance(vRoot.getContext());
        ssa.adaptTextView(stockNumberView);
        ssa.adaptTextView((TextView) vRoot.findViewById(R.id.tv_remark));
        ssa.adaptTextView(unitStockNumberView);
        ssa.adaptTextView(buyDateView);
        ssa.adaptTextView(buyDateValueView);
        ssa.adaptTextView(buyPriceView);
        ssa.adaptTextView(addValueView);
        ssa.adaptTextView(cutValueView);
        ssa.adaptTextView(stockAddValueView);
        ssa.adaptTextView(stockCutValueView);

        ssa.adaptEditText(stockNumberEdit);
        ssa.adaptEditText(buyPriceEdit);
        ssa.adaptEditText(remarkEdit);

        ssa.adaptView(horizontalBuyPriceDivider);
        ssa.adaptView(horizontalBuyDateValueDivider);
        ssa.adaptView(horizontalUnitStockNumberDivider);
        ssa.adaptView(stockNumberDivider);
        ssa.adaptView(unusedDivider);
        ssa.adaptView(buyPriceDivider);
        ssa.adaptView(buyDateDivider);
        ssa.adaptView(buyDateIcon);
    }

    @Override
    public void onAttach(Context context) {
        // A parent fragment that implements the listener overrides the hosting context, because it
        // is checked second.
        if (context instanceof app.tabs.StockDialogListener) {
            listener = (app.tabs.StockDialogListener) context;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof app.tabs.StockDialogListener) {
            listener = (app.tabs.StockDialogListener) parent;
        }

        super.onAttach(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every path, including the early returns, calls trackViewOnClick exactly once.
        int id = v.getId();
        if (id == addValueView.getId()) {
            jumpPrice(true);
        } else if (id == cutValueView.getId()) {
            jumpPrice(false);
        } else if (id == stockAddValueView.getId()) {
            if (memoryData == null) {
                Toast.makeText(requireContext(), "目前取不到報價跳動股數", Toast.LENGTH_SHORT).show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Adds one lot and truncates to an int; for example, 1500 with a lot size of 1000
            // becomes 2500.
            int nSharePrice = (int) (parseNumberOrZero(stockNumberEdit.getText().toString()) + unitSize);
            stockNumberEdit.setText(String.valueOf(nSharePrice));
        } else if (id == stockCutValueView.getId()) {
            if (memoryData == null) {
                Toast.makeText(requireContext(), "目前取不到報價跳動股數", Toast.LENGTH_SHORT).show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int nSharePrice = (int) (parseNumberOrZero(stockNumberEdit.getText().toString()) - unitSize);
            // Below one lot, the field is set to 0 instead of going negative; for example, with a
            // lot size of 1000, 800 gives 0 and 1500 gives 500.
            if (parseNumberOrZero(stockNumberEdit.getText().toString()) < unitSize) {
                nSharePrice = 0;
            }
            if (nSharePrice < 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            stockNumberEdit.setText(String.valueOf(nSharePrice));
        } else if (id == buyDateIcon.getId()) {
            // Focus moves to the icon and the keyboard closes, so no text field is active while
            // the dialog is open.
            buyDateIcon.requestFocus();
            hideKeyboard(this.requireView());
            // The dialog opens on the last picked or seeded date. A chosen date updates the
            // display, dateString and the picker fields, so the next open starts there.
            datePickerDialog = new DatePickerDialog(
                    requireContext(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            Calendar selectedDate = Calendar.getInstance();
                            selectedDate.set(year, month, dayOfMonth);
                            buyDateValueView.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
                            dateString = String.format("%04d%02d%02d", year, month + 1, dayOfMonth);
                            pickerYear = year;
                            pickerMonth = month;
                            pickerDay = dayOfMonth;
                        }
                    },
                    pickerYear,
                    pickerMonth,
                    pickerDay
            );

            datePickerDialog.show();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Purchase date as yyyyMMdd; buildResultData refuses to build while it is empty.
     */
    private String dateString = "";

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The remark hint is hidden while the field has focus and restored when focus leaves.
        if (v.getId() == remarkEdit.getId()) {
            if (hasFocus) {
                remarkEdit.setHint("");
            } else {
                remarkEdit.setHint(R.string.mbkapp_string_stock_manage_input_remark_hint);
            }
        }
    }

    public AddStockManageData buildResultData() {
        // Returns null before the views are bound or when validation fails, so a caller must treat
        // null as nothing to save.
        if (stockNumberEdit == null || buyPriceEdit == null) {
            return null;
        }

        String sShare = stockNumberEdit.getText().toString();
        String sPrice = buyPriceEdit.getText().toString();

        // Shares must be above zero, the price must be zero or more, and a date must be set;
        // otherwise a toast is shown.
        if (sShare.isEmpty() || parseNumberOrZero(sShare) <= 0 || sPrice.isEmpty() || parseNumberOrZero(sPrice) < 0 || dateString.isEmpty()) {
            Toast.makeText(requireContext(), "請輸入有效的股數與買價", Toast.LENGTH_SHORT).show();
            return null;
        }

        // The result is a fresh object carrying only the service, symbol and name from the input
        // plus a single lot, not the input's existing inventory list.
        AddStockManageData addStockManageData = new AddStockManageData();
        addStockManageData.setServiceId(stockManageData.getServiceId());
        addStockManageData.setSymbolId(stockManageData.getSymbolId());
        addStockManageData.setSymbolName(stockManageData.getSymbolName());

        List<AddStockManageInventoryData> arrayList = new ArrayList<>();
        // The last argument is the yyyyMMdd date string parsed as an int.
        AddStockManageInventoryData inventoryData = new AddStockManageInventoryData(stockNumberEdit.getText().toString(), dateString, buyPriceEdit.getText().toString(), remarkEdit.getText().toString(), Integer.parseInt(dateString));
        arrayList.add(inventoryData);

        addStockManageData.setInventoryDataArrayList(arrayList);

        return addStockManageData;
    }
}
