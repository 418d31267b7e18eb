/*
 * Binds a list of SymbolObj items into data-bound grid cells, each given the original symbol, a
 * display copy and an icon resource. Both the display text and the icon come from splitting the
 * CategoryHelper.wrapText output on line breaks and looking up its second line with RegionLookup.
 * The click listener is handed to each cell's binding when the cell is created, and the list shown
 * changes only through setSymbols.
 */
package melreRen.fragment.quote.symbolAdd;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

import layout.CategoryHelper;

import app.config.parser.SymbolManager;
import regions.RegionLookup;
import braleza.SymbolAddItemBinding;

public class SymbolListAdapter extends RecyclerView.Adapter<SymbolListAdapter.SymbolViewHolder> {
    private boolean showExchange ;
    private ArrayList<SymbolObj> symbols = null;
    private SymbolClickListener listener ;

    public SymbolListAdapter(boolean showExchangeText, SymbolClickListener listener) {
        this.showExchange = showExchangeText ;
        this.listener = listener ;
    }

    /**
     * Returns -1 when no icon applies, that is, for a null symbol or wrapped text with only one
     * line.
     */
    private int getIconRes(SymbolObj so) {
        if (so == null) { return -1; }
        String wrappedText = CategoryHelper.wrapText(so.getServiceId(), so.getSymbolId(), so.getSymbolName());
        String[] words = wrappedText.split("\n");

        // Uses the second line of the wrapped text; if the text has no line break, there is no icon.
        if (words.length < 2) { return -1; }
        return RegionLookup.getRegion(so.getServiceId(), words[1]).uiGetSmallIconRes();
    }

    /**
     * Builds a fresh SymbolObj for display; when the wrapped name has no second line, or that line
     * starts with '#', none of its name or id setters are called.
     */
    private SymbolObj buildDisplaySymbol(SymbolObj so, boolean showExchangeText) {
        if (so == null) { return null; }

        // 優先取用欄位 47 的名稱，若無則用商品名稱
        String cName = SymbolManager.getInstance().getFieldString(
                so.getServiceId(), so.m_strSymbolID, 47);
        if (cName == null || cName.isEmpty()) { cName = so.getSymbolName(); }

        String wrappedText = CategoryHelper.wrapText(so.getServiceId(), so.getSymbolId(), cName);
        String[] words = wrappedText.split("\n");
        SymbolObj displaySymbol = new SymbolObj();

        // For example, wrapped text 'ABC\nR1' with the flag on and label 'EX' gives region '
        // R1.EX'; the listed service ids then show name 'ABCR1' with an empty id, and others show
        // name 'ABC' with id ' R1.EX'.
        if (words.length > 1 && words[1].startsWith("#") == false) {
            String region = " " + words[1];
            String exchange = RegionLookup.getLabel(so.getServiceId(), words[1]);

            // The exchange suffix is added only when enabled and the lookup returns a non-empty
            // label.
            if (showExchangeText && exchange != null && !exchange.isEmpty()) {
                region = String.format("%s.%s", region, exchange);
            }

            if (so.getServiceId() == 1 || so.getServiceId() == 109 ||
                    so.getServiceId() == 106 || so.getServiceId() == 8 ||
                    so.getServiceId() == 14){
                displaySymbol.setSymbolName(words[0] + words[1]);
                displaySymbol.setSymbolId("");
            }else{
                displaySymbol.setSymbolName(words[0]);
                displaySymbol.setSymbolId(region);
            }
        }

        return displaySymbol;
    }

    @Override
    public void onBindViewHolder(SymbolListAdapter.SymbolViewHolder holder, int position) {
        // symbols is non-null here, since getItemCount reports zero rows until setSymbols stores a
        // list.
        SymbolObj so = symbols.get(position);
        holder.bind(so, buildDisplaySymbol(so, showExchange), getIconRes(so));
    }

    @Override
    public SymbolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        SymbolAddItemBinding binding = SymbolAddItemBinding.inflate(inflater, parent, false);
        // Every cell's binding gets the same listener once, at creation, not at each bind.
        binding.setListener(listener);
        return new SymbolViewHolder(binding);
    }

    public void setSymbols(ArrayList<SymbolObj> symbols) {
        // A null list is ignored, so the previous list stays on screen; otherwise the caller's
        // list is kept by reference and every row is redrawn.
        if (symbols == null) { return; }

        this.symbols = symbols;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (symbols == null) { return 0; }

        return symbols.size();
    }

    static class SymbolViewHolder extends RecyclerView.ViewHolder {
        SymbolAddItemBinding binding ;

        SymbolViewHolder(SymbolAddItemBinding bd) {
            super(bd.getRoot());
            binding = bd ;
        }

        /**
         * Each symbol is set only when non-null, so a null leaves the binding's previous value in
         * place. The icon resource, -1 when there is none, goes into the binding's position
         * variable, and executePendingBindings applies everything at once.
         */
        void bind(SymbolObj selectedSymbol, SymbolObj symbol, int iconRes) {
            if (selectedSymbol != null) { binding.setSelectedSymbol(selectedSymbol); }
            if (symbol != null) { binding.setSymbol(symbol); }

            binding.setPosition(iconRes);
            binding.executePendingBindings();
        }
    }
}
