/*
 * Abstract data-binding class for one symbol row: it exposes the row's add button and two text
 * views, holds the four bound variables, and builds itself from its layout through static inflate
 * helpers. A subclass implements the setters, records which variables changed, and updates the
 * views when the framework rebinds.
 */
package braleza;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import melreRen.fragment.quote.symbolAdd.SymbolClickListener;

public abstract class SymbolAddItemBinding extends ViewDataBinding {
  /**
   * Only the click handling reads this: it is passed to the listener, while mSymbol supplies the
   * displayed text.
   */
  protected SymbolObj mSelectedSymbol;

  protected SymbolObj mSymbol;

  /**
   * Boxed so it can be null; the rebind turns null into 0 before using it.
   */
  protected Integer mPosition;

  /**
   * Read at click time, so a listener set after binding still receives later clicks.
   */
  protected SymbolClickListener mListener;

  public final ImageButton addButton;

  public final TextView nameView;

  public final TextView symbolNameView;

  /**
   * The subclass finds the three views in the inflated layout and passes them in, so the public
   * final view fields are set once here.
   */
  protected SymbolAddItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton addButton, TextView nameView, TextView symbolNameView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addButton = addButton;
    this.nameView = nameView;
    this.symbolNameView = symbolNameView;
  }

  /**
   * Uses the default binding component from DataBindingUtil.
   */
  public static SymbolAddItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.mbkui_layout_fragment_metro_symbol_add_item. The result is cast to this binding type, so that layout
   * must produce a SymbolAddItemBinding.
   */
  @Deprecated
  public static SymbolAddItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Both inflate overloads end here, with the attachToRoot and component arguments passed
    // straight to the framework.
    return (SymbolAddItemBinding) inflateInternal(inflater, R.layout.mbkui_layout_fragment_metro_symbol_add_item, root, attachToRoot, component);
  }

  public abstract void setListener(SymbolClickListener listener);

  public abstract void setPosition(Integer position);

  public abstract void setSymbol(SymbolObj symbol);

  public abstract void setSelectedSymbol(SymbolObj selectedSymbol);
}
