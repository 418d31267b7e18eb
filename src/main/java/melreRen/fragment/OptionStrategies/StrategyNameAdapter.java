/*
 * Fills a RecyclerView column with one centred TextView for each name that the name source
 * returned at construction. A row whose name the source reports as selected gets the selected
 * background; every other row gets the normal one. A position with no name shows "-". Text size
 * and row height are scaled by ScreenAdapter, so each row matches the button height that the
 * button rows also use.
 */
package melreRen.fragment.OptionStrategies;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ui.TextSizer;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import java.util.ArrayList;

/**
 * 组合单表格的标题的adapter、
 */

public class StrategyNameAdapter extends RecyclerView.Adapter<StrategyNameAdapter.NameHolder> {

    /**
     * getNames is read once by the constructor; isSelected is asked on every bind.
     */
    public interface StrategyNameSource {
        ArrayList<String> getNames();
        boolean isSelected(String name);
    }
    /**
     * Null when there is no source, which makes the item count 0.
     */
    private ArrayList<String> names;
    private StrategyNameSource source;

    private Context context;

    StrategyNameAdapter(Context context, StrategyNameSource source) {
        super();
        this.names = null;
        this.context = context;
        this.source = source;
        // Names are taken only here, so the rows shown follow this list.
        if(this.source != null) this.names = this.source.getNames();
    }

    /**
     * The label is styled once when the holder is created; binding only changes its background and
     * text.
     */
    class NameHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public NameHolder(TextView view) {
            super(view);
            this.label = view ;
            this.label.setTextColor(context.getResources().getColor(R.color.colorText));
            this.label.setGravity(Gravity.CENTER);
            this.label.setEllipsize(TextUtils.TruncateAt.END);

            ScreenAdapter layoutHelper = ScreenAdapter.getInstance(context);
            layoutHelper.adaptTextViewText(13, this.label);

            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The row height uses the same buttonHeight resource and scaling as the buy/sell
            // buttons, so a name row lines up with a button row.
            layoutParams.height = layoutHelper.scaleY(context.getResources().getInteger(R.integer.buttonHeight));
            this.label.setLayoutParams(layoutParams);

            this.label.setPadding(layoutHelper.scaleX(0.5), layoutHelper.scaleY(0.5),
                    layoutHelper.scaleX(0.5), layoutHelper.scaleX(0.5));
        }
    }


    @Override
    public NameHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        TextView label = new TextView(context) ;
        return new NameHolder(label) ;
    }

    @Override
    public void onBindViewHolder(NameHolder view, int position) {
        // Reset on every bind because holders are reused; without it, a selected row's highlight
        // would stay on a row reused for another name.
        view.label.setBackgroundColor(context.getResources().getColor(R.color.colorBackground));
        if (null != this.names && position < this.names.size()) {
            String name = this.names.get(position);

            // A source that reports a name as selected overrides the normal background.
            if (null != this.source && true == this.source.isSelected(name))
                view.label.setBackgroundColor(context.getResources().getColor(R.color.colorSelected));

            view.label.setText(name);

            TextSizer.setTextStyle(ScreenAdapter.getInstance(context), view.label,
                    ScreenAdapter.getInstance(context).scaleX(54), 13, 8);
        }
        else view.label.setText("-");
    }


    @Override
    public int getItemCount() {
        // Zero when no names were loaded.
        return (null != this.names) ? this.names.size() : 0;
    }

}
