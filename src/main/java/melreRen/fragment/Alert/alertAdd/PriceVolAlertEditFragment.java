/*
 * Lists the price and volume alert conditions that a parent fragment or the activity supplies, one
 * row per alert, with the symbol name, the symbol code and a sentence describing the condition.
 * onAttach picks up the data provider and the click listener, and onLoadData then calls
 * loadAlerts, which copies the alert list and the price mode and attaches a fresh adapter.
 * loadSymbolList turns those same alerts into symbol objects, and each symbol event redraws the
 * rows so that quote names can replace stored names as they arrive. A row click reports the row's
 * symbol to the host. A click on the row icon unregisters that symbol and reports the row position
 * together with its alert text.
 */
package melreRen.fragment.Alert.alertAdd;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.alert.AlertCondition;
import app.colors.SymbolColors;
import app.log.DebugLog;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBKRegMemUIFragment;

public class PriceVolAlertEditFragment extends MBKRegMemUIFragment {
	private ArrayList<AlertCondition> alerts;
	/**
	 * Price format code passed to AlertCondition.formatNumber; 2 is used until loadAlerts copies
	 * the provider's value.
	 */
	private int priceMode = 2;
	private ListView listView;
	private PriceVolAdapter adapter;
	/**
	 * Only loadAlerts sets this, and only ever to true; other components read it through
	 * editChecker.
	 */
	private boolean editable = false;
	private AlertDataProvider alertProvider;
	private SymbolSelectListener symbolListener;

	/** 提供警示清單、價格格式與編輯模式 */
	public interface AlertDataProvider {
		boolean isEditMode();

		ArrayList<AlertCondition> getAlerts();

		int getPriceMode();
	}

	/** 查詢目前是否為編輯模式 */
	public interface EditChecker {
		boolean isEditable();
	}

	/** 點擊警示時通知宿主 */
	public interface SymbolSelectListener {
		void onSymbolSelected(byte serviceId, String code, String name);

		void onAlertClicked(int position, String strCondition);
	}

	/**
	 * Does nothing without a provider, so alerts stays null and no adapter is attached. It needs
	 * listView to have been found by initViews already, because the new adapter is set on it here.
	 */
	private void loadAlerts() {
		if (this.alertProvider == null) {
			return;
		}
		this.alerts = this.alertProvider.getAlerts();
		this.priceMode = this.alertProvider.getPriceMode();
		this.adapter = new PriceVolAdapter();
		this.listView.setAdapter(this.adapter);
		// The flag is only switched on, so a later load with edit mode off leaves it true.
		if (true == this.alertProvider.isEditMode()) {
			this.editable = true;
		}
	}

	@Override
	public void onQuoteConnectFailed() {
	}

	@Override
	protected void onLoadData() {
		// loadSymbolList reads this.alerts, so it returns an empty list until this call has run.
		this.loadAlerts();
		super.onLoadData();
	}

	@Override
	protected void onQuoteDisconnected() {
		super.onQuoteDisconnected();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragmentPriceVolAlertEdit;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		this.listView = view.findViewById(R.id.alertListView);
	}

	@Override
	protected void initChildFragments(FragmentManager fm, View view) {
	}

	@Override
	protected void setupListeners(View view) {
		this.listView.setOnItemClickListener(this.itemClickListener);
	}

	@Override
	protected void applyTheme(View view, ScreenAdapter panelBinder) {
	}

	@Override
	protected ArrayList<SymbolObj> loadSymbolList() {
		// Gives one SymbolObj per alert, in list order and including duplicates; gives an empty
		// list when alerts is null.
		ArrayList<SymbolObj> symbols = new ArrayList();
		if (null != this.alerts) {
			for (AlertCondition alert : this.alerts) {
				symbols.add(alert.toSymbolObj());
			}
		}
		return symbols;
	}

	@Override
	protected void onSymbolEvent(byte serviceId, String event) {
		// Both arguments are ignored; every visible row is rebound so bindView can pick up newly
		// arrived quote names.
		if (this.listView != null && adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The parent fragment is checked first and the context second, so when both implement an
		// interface the context's implementation wins.
		Fragment frag = this.getParentFragment();
		if (frag instanceof AlertDataProvider) {
			this.alertProvider = (AlertDataProvider) frag;
		}
		if (frag instanceof SymbolSelectListener) {
			this.symbolListener = (SymbolSelectListener) frag;
		}
		if (context instanceof AlertDataProvider) {
			this.alertProvider = (AlertDataProvider) context;
		}
		if (context instanceof SymbolSelectListener) {
			this.symbolListener = (SymbolSelectListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach the click handlers find symbolListener null and skip the host call.
		this.alertProvider = null;
		this.symbolListener = null;
	}

	/**
	 * Reads the live field on each call, so holders of this checker see the effect of later loads.
	 */
	private final EditChecker editChecker = new EditChecker() {
		@Override
		public boolean isEditable() {
			return editable;
		}
	};

	public EditChecker getEditChecker() {
		return this.editChecker;
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position indexes alerts directly, which matches the adapter because
			// getItem uses the same list.
			AlertCondition alert = alerts.get(position);
			if (symbolListener != null) {
				symbolListener.onSymbolSelected(alert.getServiceId(), alert.getSymbolId(),
						alert.getSymbolName());
			}
		}
	};

	/**
	 * Adapter over the fragment's alerts list; getCount treats a null list as zero rows.
	 */
	public class PriceVolAdapter extends BaseAdapter {
		private class ViewHolder {
			RelativeLayout container;
			ImageView icon;
			RelativeLayout rightContainer;
			LinearLayout lineLayout;
			TextView nameText;
			TextView codeText;
			TextView conditionText;
			ImageView removeIcon;
		}

		private void initHolder(ViewHolder holder) {
			// Scales each row's views once, when the row is inflated; rightContainer is not passed
			// to the adapter.
			ScreenAdapter panelBinder = ScreenAdapter.getInstance(getActivity());
			panelBinder.adaptView(holder.container);
			panelBinder.adaptView(holder.icon);
			panelBinder.adaptView(holder.lineLayout);
			panelBinder.adaptTextView(holder.nameText);
			panelBinder.adaptTextView(holder.codeText);
			panelBinder.adaptTextView(holder.conditionText);
			panelBinder.adaptView(holder.removeIcon);
		}

		private void bindView(ViewHolder holder, AlertCondition alert) {
			// TextUtils.isEmpty is true for both null and "", so either falls back to the name
			// stored in the alert. A symbol id of "ABC" is shown as "(ABC)" in codeText.
			String quoteName = getQuoteField(alert.getServiceId(), alert.getSymbolId());
			if (true == TextUtils.isEmpty(quoteName)) {
				quoteName = alert.getSymbolName();
				DebugLog.debug("RDLog", alert.getSymbolId() + " 尚未回補到股名, 使用檔案內的：" + quoteName);
			}
			holder.nameText.setText(quoteName);
			holder.codeText.setText(String.format("(%s)", alert.getSymbolId()));
			String strCondition = buildPriceText(alert.getItems(), alert.getOperator(),
					alert.formatNumber(priceMode));
			holder.conditionText.setText(strCondition);

			// Colors are reset on every bind because rows are recycled and a row that last showed
			// a service 122 alert would otherwise stay cyan.
			holder.codeText.setTextColor(SymbolColors.colorLightGray);
			holder.nameText.setTextColor(SymbolColors.colorLightGray);
			// 服務代碼 122 的商品使用另一種顏色
			if (122 == alert.getServiceId()) {
				holder.codeText.setTextColor(SymbolColors.colorCyan);
				holder.nameText.setTextColor(SymbolColors.colorCyan);
			}
		}

		/** 條件說明 */
		private String buildPriceText(String item, int operator, String value) {
			// Picks a label from the item string and the operator and appends the formatted value.
			// For example, item "PRICE" with operator 2 and value "10.5" gives the price label,
			// then the price-down suffix, then "10.5". UPLIMIT and DOWNLIMIT ignore the operator
			// and the value, the volume items accept only operator 1, and any other pair yields
			// "". item must not be null because equals is called on it.
			if (item.equals("UPLIMIT")) {
				return getResources().getString(R.string.alertUpLimit);
			} else if (item.equals("DOWNLIMIT")) {
				return getResources().getString(R.string.alertDownLimit);
			} else if (item.equals("PRICE") && operator == 1) {
				return getResources().getString(R.string.alertPrice)
						+ getResources().getString(R.string.alertConditionSuffix) + value;
			} else if (item.equals("PRICE") && operator == 2) {
				return getResources().getString(R.string.alertPrice)
						+ getResources().getString(R.string.alertPriceDownSuffix) + value;
			} else if (item.equals("UPDOWNPRICE") && operator == 1) {
				return getResources().getString(R.string.alertUpDownPrice1)
						+ getResources().getString(R.string.alertConditionSuffix) + value;
			} else if (item.equals("UPDOWNPRICE") && operator == 2) {
				return getResources().getString(R.string.alertUpDownPrice2)
						+ getResources().getString(R.string.alertConditionSuffix) + value;
			} else if (item.equals("UPDOWNRATIO") && operator == 1) {
				return getResources().getString(R.string.alertUpDownRatio1)
						+ getResources().getString(R.string.alertConditionSuffix) + value;
			} else if (item.equals("UPDOWNRATIO") && operator == 2) {
				return getResources().getString(R.string.alertUpDownRatio2)
						+ getResources().getString(R.string.alertConditionSuffix) + value;
			} else if (item.equals("SVOL") && operator == 1) {
				return getResources().getString(R.string.alertSVol)
						+ getResources().getString(R.string.alertConditionSuffix) + value;
			} else if (item.equals("TVOL") && operator == 1) {
				return getResources().getString(R.string.alertTVol)
						+ getResources().getString(R.string.alertConditionSuffix) + value;
			} else if (item.equals("BIDVOL") && operator == 1) {
				return getResources().getString(R.string.alertBidVol)
						+ getResources().getString(R.string.alertConditionSuffix) + value;
			} else if (item.equals("ASKVOL") && operator == 1) {
				return getResources().getString(R.string.alertAskVol)
						+ getResources().getString(R.string.alertConditionSuffix) + value;
			} else {
				return "";
			}
		}

		@Override
		public int getCount() {
			return alerts == null ? 0 : alerts.size();
		}

		@Override
		public Object getItem(int position) {
			return alerts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id, so ids are not stable when the list changes.
			return position;
		}

		/**
		 * Holds the position captured when the row was bound; getView makes a new one on every
		 * bind, so a recycled row never reports a stale position.
		 */
		class ItemClickListener implements View.OnClickListener {
			private final int position;

			ItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				// Only the row icon reacts; getView attaches this listener to the icon alone.
				if (R.id.alertItemIcon == viewId) {
					if (symbolListener != null) {
						AlertCondition alert = alerts.get(this.position);
						// 警示內容文字
						String alertText = String.format("%s(%s) %s", alert.getSymbolName(),
								alert.getSymbolId(),
								buildPriceText(alert.getItems(), alert.getOperator(),
										alert.formatNumber(priceMode)));
						// The symbol is unregistered before the host is told about the click; the
						// SymbolObj is built from the alert's symbol id and service id.
						unregisterSymbol(new SymbolObj(alert.getSymbolId(), alert.getSymbolId(),
								alert.getServiceId()));

						symbolListener.onAlertClicked(this.position, alertText);
					}
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Passing the parent with attachToRoot false keeps the row's layout params without
				// adding it to the list.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.itemPriceVolAlert, parent,
						false);
				holder = new ViewHolder();
				holder.container = convertView.findViewById(R.id.alertItemContainer);
				holder.icon = convertView.findViewById(R.id.alertItemIcon);
				holder.rightContainer = convertView.findViewById(R.id.alertItemRightContainer);
				holder.lineLayout = convertView.findViewById(R.id.alertItemLineLayout);
				holder.nameText = convertView.findViewById(R.id.alertItemName);
				holder.codeText = convertView.findViewById(R.id.alertItemCode);
				holder.conditionText = convertView.findViewById(R.id.alertItemCondition);
				holder.removeIcon = convertView.findViewById(R.id.alertItemRemoveIcon);
				this.initHolder(holder);
				convertView.setTag(holder);
			} else {
				// Recycled rows carry their holder in the tag set when they were inflated.
				holder = (ViewHolder) convertView.getTag();
			}
			AlertCondition alert = (AlertCondition) this.getItem(position);
			this.bindView(holder, alert);
			holder.icon.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}
	}
}
