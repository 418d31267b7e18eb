/*
 * Supplies rows for a list or spinner from any list of objects, showing each item's toString() in
 * a single text view. getView and getDropDownView each inflate their own layout the first time a
 * row is needed. The layouts can be changed with setItemLayout and setDropDownLayout. On inflation
 * the text is scaled through ScreenAdapter, and the found TextView is cached in a ViewHolder
 * stored as the row's tag, so recycled rows skip the lookup. The item count comes straight from
 * the list set by setItems, and is zero while no list is set.
 */
package melreRen.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

public class TextItemAdapter extends BaseAdapter
{
    /**
     * Layout changes only reach rows inflated after the setter call, because recycled rows keep
     * the layout they were built from.
     */
    private int itemLayout = R.layout.TEXT_ITEM;
    private int dropDownLayout = R.layout.TEXT_ITEM_DROPDOWN;

    /**
     * Passed to ScreenAdapter only when a row is first inflated, so recycled rows keep the size
     * they were scaled to then.
     */
    private double textSize = 14;
    private ArrayList<?> items = null;
    /**
     * Overwritten on every getView/getDropDownView call with the holder of the row being built or
     * recycled, so each is meaningful only inside that call.
     */
    ViewHolder viewHolder = null;
    ViewHolder dropDownHolder = null;
    protected Context context;

    public TextItemAdapter(Context context)
    {
        this.context = context;
    }

    public void setItems(ArrayList<?> items)
    {
        this.items = items;
    }

    public void setItemLayout(int itemLayout)
    {
        this.itemLayout = itemLayout;
    }

    public void setDropDownLayout(int dropDownLayout)
    {
        this.dropDownLayout = dropDownLayout;
    }

    @Override
    public int getCount()
    {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ScreenAdapter screenAdapter = ScreenAdapter.getInstance(this.context);

        // A null convertView means there is no row to recycle. The row is inflated against the
        // parent with attachToRoot false, so its layout params resolve but the adapter view still
        // does the attaching.
        if (row == null)
        {
            dropDownHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(this.context.getApplicationContext());
            row = inflater.inflate(dropDownLayout, parent, false);
            TextView textView = (TextView)row.findViewById(R.id.SPINNER_DROPDOWN_TEXT);
            if (textView != null)
            {
                screenAdapter.adaptTextViewText(textSize, textView);
                dropDownHolder.textView = textView;
            }
            row.setTag(dropDownHolder);
        }
        else
        {
            dropDownHolder = (ViewHolder)row.getTag();
        }

        // The text is set on both new and recycled rows, because a recycled row still shows the
        // text of the position it last displayed.
        if (items != null && position < items.size())
        {
            dropDownHolder.textView.setText(items.get(position).toString());
        }
        return row;
    }

    @Override
    public Object getItem(int position)
    {
        if (items != null && position < items.size())
            return items.get(position);
        return null;
    }

    /**
     * The id is the position itself whether or not it is in range, so ids are not stable across
     * list changes.
     */
    @Override
    public long getItemId(int position)
    {
        if (items != null && position < items.size())
            return position;
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ScreenAdapter screenAdapter = ScreenAdapter.getInstance(this.context);

        if (row == null)
        {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(this.context.getApplicationContext());
            // Inflated without a parent, so the layout root's own layout params are not applied
            // and the adapter view supplies them.
            row = inflater.inflate(itemLayout, null);

            TextView textView = (TextView)row.findViewById(R.id.SPINNER_TEXT);

            if (textView != null)
            {
                screenAdapter.adaptTextViewText(textSize, textView);
                viewHolder.textView = textView;
            }
            row.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder)row.getTag();
        }

        if (items != null && position < items.size())
        {
            viewHolder.textView.setText(items.get(position).toString());
        }
        return row;
    }

    /**
     * Caches the row's TextView so a recycled row needs no findViewById.
     */
    private class ViewHolder
    {
        TextView textView;
    }
}
