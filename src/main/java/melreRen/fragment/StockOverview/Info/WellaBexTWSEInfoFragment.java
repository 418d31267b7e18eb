/*
 * Extends the TWSE info page with its own layout and an extra index text view. initViews and
 * applyTheme each run the parent's version first. initViews then finds the index text and hides
 * the extra block when isSingleIndex is true. applyTheme adapts the index text and the container
 * and fits closeText. refreshIndexViews only passes through to the parent.
 */
package melreRen.fragment.StockOverview.Info;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.midero.wellaBex.R;

import ui.TextSizer;
import layout.ScreenAdapter;

/*
    加權指數資訊頁
 */
public class WellaBexTWSEInfoFragment extends TWSEInfoFragment {
    private TextView indexText = null;
    @Override
    protected int getLayoutId()
    {
        return R.layout.wellaBexTwseInfo;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        super.initViews(inflater, rootView);
        indexText = (TextView)rootView.findViewById(R.id.wellaBexIndexText);

        // With a single index the extra block is set to GONE, so it takes no space in the layout.
        if(true == isSingleIndex())
            rootView.findViewById(R.id.wellaBexExtraLayout).setVisibility(View.GONE);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter)
    {
        super.applyTheme(rootView, screenAdapter);

        screenAdapter.adaptTextView(indexText);

        screenAdapter.adaptView(rootView.findViewById(R.id.wellaBexContainer));

        // closeText's width is read at theme time; before the first layout pass getWidth() returns
        // 0, so the fit width can be zero here.
        TextSizer.adjustText(screenAdapter, closeText, closeText.getWidth(), 30.0, 16.0);
    }

    @Override
    public void refreshIndexViews(byte serviceId, String symbolCode)
    {
        super.refreshIndexViews(serviceId, symbolCode);
    }

}
