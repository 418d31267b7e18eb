/*
 * Shows a dialog describing a symbol's market, exchange, quote-update frequency and quote mode,
 * using the SymbolQuote passed to the constructor. The base dialog's onCreate binds the four
 * TextViews in initialLayoutComponent and scales them in setTextSizeAndLayoutParams. It then calls
 * setContent, which fills them through setData, so the views exist before any text is set. Each
 * line is built by formatting a localized label and a value into the DEF_L2 pattern.
 */
package melreRen.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.midero.aBkManager.symbol.SymbolQuote;

import app.config.parser.SymbolManager;
import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;

import regions.RegionLookup;

import rights.ItemRights;

public class AMDescDialog extends WellabexBaseContentDialog {
    private static final String DEF_L2 = "";
    private static final String DEF_L1 = "";
    private static final String DEF_REAL = "";
    private static final String DEF_DELAY = "";
    private static final String DEF_EOD = "";

    /**
     * Holds the constructor's context, the same one the base class keeps in its own field of this
     * name.
     */
    private Context m_context = null;

    private SymbolQuote m_memoryData = null;

    private TextView m_tvMarketName = null;
    private TextView m_tvExchangeName = null;
    private TextView m_tvUpdateFrequency = null;
    private TextView m_tvQuoteMode = null;

    public AMDescDialog(Context context, SymbolQuote memoryData) {
        super(context);
        m_context = context;
        m_memoryData = memoryData;
    }

    /**
     * Left empty because the base class dismisses the dialog after calling this, so the button
     * only closes it.
     */
    @Override
    protected void onClickPositiveButton() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.amDescDialog;
    }

    @Override
    protected int getContentViewWidth() {
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the content fills the base frame's width
        // while the height is a fixed scaled value.
        return -1;
    }

    @Override
    protected int getContentViewHeight() {
        return m_mBkUIDefine.scaleY(162);
    }

    @Override
    protected void setContent(View contentView) {
        setData();
    }

    @Override
    protected void initialLayoutComponent(View rootView) {
        m_tvMarketName = (TextView) rootView.findViewById(R.id.marketName);
        m_tvExchangeName = (TextView) rootView.findViewById(R.id.exchangeName);
        m_tvUpdateFrequency = (TextView) rootView.findViewById(R.id.updateFrequency);
        m_tvQuoteMode = (TextView) rootView.findViewById(R.id.quoteMode);
    }

    @Override
    protected void setTextSizeAndLayoutParams(View rootView, ScaledScreenAdapter screenSize) {
        m_mBkUIDefine.adaptTextView(m_tvMarketName);
        m_mBkUIDefine.adaptTextView(m_tvExchangeName);
        m_mBkUIDefine.adaptTextView(m_tvUpdateFrequency);
        m_mBkUIDefine.adaptTextView(m_tvQuoteMode);
    }

    private void setData() {
        // With no quote, neither the title nor any of the four texts is set.
        if (m_memoryData == null) {
            return;
        }

        setTitle(m_context.getString(R.string.amDescTitle));

        String strRegionName = RegionLookup.getRegion(m_memoryData.getMarketType(), m_memoryData.getSymbolCode()).uiGetRegionName();
        m_tvMarketName.setText(String.format(DEF_L2, m_context.getText(R.string.marketLabel), strRegionName));

        String strExchange = RegionLookup.getName(m_memoryData.getMarketType(), m_memoryData.getSymbolCode());
        // An unknown exchange is shown as "-" instead of String.format printing "null".
        if (strExchange == null) {
            strExchange = "-";
        }

        m_tvExchangeName.setText(String.format(DEF_L2, m_context.getString(R.string.exchangeLabel), strExchange));

        String strUpdateFrequency = DEF_L1;
        String strQuoteMode = DEF_L1;

        // The status byte decides both values. Having no right means suspended, then end-of-day
        // level is checked. Otherwise the fourth right gives real-time, a delayed status gives
        // delayed mode, and anything else shows "-" for both.
        byte bySymbolStatus = SymbolManager.getInstance().getSymbolStatus(m_memoryData.getMarketType(), m_memoryData.getSymbolCode());
        boolean bSuspend = !ItemRights.hasRight(bySymbolStatus);

        if(bSuspend){
            // 暫停交易
            strUpdateFrequency = DEF_L1;
            strQuoteMode = DEF_L1;
        }else if (!ItemRights.isEodLevel(bySymbolStatus)){
            // 非暫停交易 且 非收盤
            if (ItemRights.hasFourthRight(bySymbolStatus)) {
                strUpdateFrequency = DEF_REAL;
                strQuoteMode = DEF_REAL;
            } else if (ItemRights.isDelayed(bySymbolStatus)) {
                strUpdateFrequency = "";
                strQuoteMode = DEF_DELAY;
            } else {
                strUpdateFrequency = "-";
                strQuoteMode = "-";
            }
        }else{
            // 收盤
            strUpdateFrequency = DEF_EOD;
            strQuoteMode = DEF_L1;
        }

        m_tvUpdateFrequency.setText(String.format(DEF_L2, m_context.getString(R.string.updateFrequencyLabel), strUpdateFrequency));
        m_tvQuoteMode.setText(String.format(DEF_L2, m_context.getString(R.string.quoteModeLabel), strQuoteMode));
    }
}
