/*
 * Shows an index's quote (price, change pair, volume and traded amount) together with its name and
 * region label, and can read prices aloud. The host calls bindListeners first. The base class's
 * hooks then call onDataLoaded to register the symbol with the request queue, draw it and start
 * speech when enabled. They call onServerConnected to register again and onDataCleared to
 * unregister. Every quote or list push goes through updateQuote, which ignores other symbols and
 * reads a fresh quote from the queue on each call; the push is also handed to a running speaker.
 * The speaker field is shared by the load path, the returned callback and the state listener.
 */
package melreRen.fragment.StockOverview.Info;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.log.DebugLog;
import com.midero.wellaBex.R;
import app.speech.SymbolPriceSpeaker;
import app.speech.TtsSpeaker;

import ui.ChangeFormatter;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import regions.RegionLookup;

import java.math.BigDecimal;
import java.util.ArrayList;

import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

public class IndexInfoFragment extends BaseInfoFragment {
	private IndexDataSource	dataSource;
	private int heightRef;
	private TextView titleText;
	private TextView subtitleText;
	private IndexListener listener;

	/**
	 * A state change from the speaker drops the reference so isRunning turns false, and then the
	 * state is passed to the listener.
	 */
	private TtsSpeaker.StateListener stateListener = new TtsSpeaker.StateListener() {
		@Override
		public void onStateChanged(int state) {
			speaker	= null;
			if (listener != null) 	listener.onStateChanged(state);
		} 
	};

	public interface IndexCallback extends RefreshCallback {}

	private IndexCallback callback = new IndexCallback() {

		@Override
		public void stop() {
			// Nothing is sent when no speaker exists; only a real stop reports state 0.
			if (speaker != null) {
				speaker.stop();
				speaker = null;
				if (listener != null) listener.onStateChanged(0);
			}			
		}

		@Override
		public boolean isRunning() {
			return (speaker != null) && speaker.isRunning();
		}
	};
	
	protected TextView	priceText	= null;
    protected TextView	upperText	= null;
    protected TextView lowerText = null, nameText = null, codeText = null;
    protected TextView volumeText;
    protected TextView amountText;
    private LinearLayout thirdLayout, firstLayout, secondLayout;
	private Button actionButton;

	protected byte serviceId = 0;
	protected String symbolId = null;

	/**
	 * Only the action button id is matched; the click is tracked for every view.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (v.getId() == R.id.actionButton) {
				listener.onActionClicked();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

    /**
     * Reads the symbol anew, then drops and re-makes the registration for that same id before
     * drawing it.
     */
    private void loadSymbolInfo() {
		if (dataSource == null) return;
		if (dataSource.getSymbolObj() == null) return;

		serviceId 		= dataSource.getSymbolObj().getServiceId();
		symbolId 		= dataSource.getSymbolObj().getSymbolId();
		symbolName		= dataSource.getSymbolObj().getSymbolName();
		if (symbolId != null) {
			requestQueue.unRegSymbol(serviceId, symbolId);
		}
		requestQueue.regSymbol(serviceId, symbolId);
		updateQuote(serviceId, symbolId);
	}

	@Override
    public void onQuoteUpdate(byte serviceId, String symbolId,
							   ArrayList<Integer> vReceivedTypes) {
		// There is no filter here because updateQuote itself returns for any other symbol.
		updateQuote(serviceId, symbolId);
		if (speaker != null && speaker.isRunning())
			speaker.onPriceUpdate(serviceId, symbolId, vReceivedTypes);
	}

	@Override
    public void onServerConnected() {
		DebugLog.info("RDLog", "AA onF1NetServerIsConnect");
		loadSymbolInfo();
	}

	@Override
    public void onListUpdate(byte serviceId, String symbolId,
								  ArrayList<Integer> vReceivedTypes) {
		updateQuote(serviceId, symbolId);

		if (speaker != null && speaker.isRunning())
			speaker.onPriceUpdate(serviceId, symbolId, vReceivedTypes);
	}

	@Override
	protected void onDataLoaded() {
		if (dataSource == null) return;
		if (dataSource.getSymbolObj() == null) return;

		serviceId 		= dataSource.getSymbolObj().getServiceId();
		symbolId 		= dataSource.getSymbolObj().getSymbolId();
		symbolName 		= dataSource.getSymbolObj().getSymbolName();

		// The code view shows the label RegionLookup builds from the service id and the code.
		nameText.setText(symbolName);
		codeText.setText(RegionLookup.getLabel(serviceId, symbolId));

		requestQueue.regSymbol(serviceId, symbolId);
		updateQuote(serviceId, symbolId);
		
		if (true == dataSource.isSpeechEnabled()) {
			// An earlier speaker is stopped directly, so unlike callback.stop no state 0 is sent
			// to the listener.
			if (speaker != null) speaker.stop();
			speaker = new SymbolPriceSpeaker(this.getActivity(), dataSource.getReferencePrice(),
					dataSource.getSpeechMode(), serviceId, symbolId, symbolName, requestQueue, stateListener);
			speaker.start();
			listener.onStarted();
		}
	}

	@Override
	protected void onDataCleared() {
		// Only the registration is dropped; the service id and code keep their values.
		if (symbolId != null) {
			requestQueue.unRegSymbol(serviceId, symbolId);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.indexInfo;
	}

	@Override
    protected void initViews(LayoutInflater inflater, View rootView) {
		titleText = (TextView)rootView.findViewById(R.id.indexTitleText);
    	subtitleText = (TextView)rootView.findViewById(R.id.indexSubtitleText);

		priceText	= (TextView) rootView.findViewById(R.id.indexPriceText);
		upperText = (TextView) rootView.findViewById(R.id.indexUpperText);
		volumeText = (TextView) rootView.findViewById(R.id.indexVolumeText);
		amountText = (TextView) rootView.findViewById(R.id.indexAmountText);
		lowerText = (TextView) rootView.findViewById(R.id.indexLowerText);


		nameText = (TextView) rootView.findViewById(R.id.indexNameText);

		thirdLayout = (LinearLayout) rootView.findViewById(R.id.indexThirdLayout);
		firstLayout = (LinearLayout) rootView.findViewById(R.id.indexFirstLayout);
		secondLayout = (LinearLayout) rootView.findViewById(R.id.indexSecondLayout);
		actionButton=(Button) rootView.findViewById(R.id.actionButton);
		codeText = (TextView) rootView.findViewById(R.id.indexCodeText);
    }

	@Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

	@Override
    protected void setupListeners(View rootView) {
		actionButton.setOnClickListener(clickListener);
    }

	@Override
	protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
		heightRef = getActivity().getResources().getInteger(R.integer.heightReference);

		// Views are adapted with the scaled instance rather than the adapter passed in. heightRef
		// is stored for updateQuote's text sizing.
		ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getContext());

		scaledAdapter.adaptTextView(titleText);
		scaledAdapter.adaptTextView(subtitleText);

		scaledAdapter.adaptTextView(priceText);
		scaledAdapter.adaptTextView(upperText);
		scaledAdapter.adaptTextView(volumeText);
		scaledAdapter.adaptTextView(amountText);
		scaledAdapter.adaptTextView(lowerText);


		scaledAdapter.adaptTextView(nameText);
		scaledAdapter.adaptView(thirdLayout);
		scaledAdapter.adaptView(firstLayout);
		scaledAdapter.adaptView(secondLayout);
		scaledAdapter.adaptButton(actionButton);
		scaledAdapter.adaptTextView(codeText);

	}

    public void updateQuote(byte serviceId, String symbolCode) {
    	if (this.serviceId != serviceId) return;
    	if (!symbolId.equals(symbolCode)) return;

    	// The quote is fetched on each call rather than held, so the views reflect the queue's
    	// latest data.
    	ScreenAdapter screenAdapter = ScreenAdapter.getInstance(getActivity());
        SymbolQuote quote = requestQueue.getData(this.serviceId, this.symbolId);

		PriceTextView.bindPriceDefault(priceText, quote, 0);
		new ChangeFormatter(quote).apply(priceText);
		// The change pair's text size is the screen height times 12 over heightRef; 1920 pixels
		// with a reference of 960 gives 24.
		PriceTextView.bindPriceSignedDefault(upperText, quote, 6, getActivity(),
				(int) (screenAdapter.getMetrics().heightPixels * 12.0 / heightRef));
		PriceTextView.bindPriceSignedDefault(lowerText, quote, 7, getActivity(),
				(int) (screenAdapter.getMetrics().heightPixels * 12.0 / heightRef));


		// Volume, amount and name are updated only when the queue returns a quote.
		if (quote != null) {
			VolumeTextUtil.setKMVolume(volumeText, quote.getDisplayText(1));

			// 欄位33除以100後以(億)顯示
			double amountValue = quote.getValue(33);
			// For example, 12345.678 becomes 123.45678, is truncated toward zero to 123.45 and is
			// shown as 123.45(億). A result of 0 shows a dash instead.
			amountValue = amountValue /  100;
			amountValue = BigDecimal.valueOf(amountValue).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();//無條件捨去
			amountText.setText(amountValue == 0 ? "-" : String.valueOf(amountValue ).concat("(億)"));

			// column 47 holds the symbol name
			symbolName = quote.getText(47);

		}
		// Service 22 gets a pale gray name color.
		if(22==this.serviceId){
			nameText.setTextColor(SymbolColors.colorPaleGray);
		}
		// For service 21, an id without a leading # is shown in the name view in place of the
		// name.
		if(21==this.serviceId&&!symbolId.startsWith("#")){
			nameText.setText(symbolId);
		}else {
			nameText.setText(symbolName);
		}
    }


	public interface IndexListener {
		void onStarted();
		void onActionClicked();
		void onStateChanged(int newState);
	}

	public interface IndexDataSource {
		SymbolObj getSymbolObj();

		double getReferencePrice();

		int getSpeechMode();

		boolean isSpeechEnabled();

	}
	
	/**
	 * Stores the data source and listener that the load path reads, and returns the callback the
	 * host uses to stop speech.
	 */
	public IndexCallback bindListeners(IndexDataSource data, IndexListener listener) {
		this.dataSource = data;
		this.listener = listener;
		return this.callback;
	}

	@Override
	public void onTradeUpdated(byte serviceId, String symbolCode) {
		// Forwarded only while the speaker runs.
		if (speaker != null && speaker.isRunning())
			speaker.promoteSymbol(serviceId, symbolCode);
	}
}
