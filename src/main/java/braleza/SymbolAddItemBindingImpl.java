/*
 * Concrete binding that records changed variables as bits in mDirtyFlags and applies only the
 * matching view updates when the framework calls executeBindings. Each setter stores its value,
 * sets its bit under the object lock, notifies the property change and requests a rebind: bit 1 is
 * position, 2 symbol, 4 listener, 8 selected symbol and 16 a full rebind. Clicks on the root
 * layout reach onClick with id 1 and clicks on the add button with id 2, through two
 * SymbolClickHandlers objects that route back to this class.
 */
package braleza;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import chart.TextViewBindingAdapter;

import com.midero.aBkManager.dataobj.SymbolObj;

import layout.DrawableUtils;

import melreRen.fragment.quote.symbolAdd.SymbolClickListener;

import symbolclick.SymbolClickHandlers;

import com.midero.wellaBex.BR;

public class SymbolAddItemBindingImpl extends SymbolAddItemBinding implements SymbolClickHandlers.ClickHandler {
  /**
   * Null because every view is found through the binding slots, so mapBindings gets no extra id
   * table.
   */
  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Starts with every bit set; the constructor's markDirty then narrows it to the full-rebind bit.
   */
  private long mDirtyFlags = -1L;

  private final ConstraintLayout mboundView0;

  private final View.OnClickListener mCallback1;

  private final View.OnClickListener mCallback2;

  public SymbolAddItemBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // Four slots: index 0 is the root ConstraintLayout, 1 symbolNameView, 2 nameView and 3
    // addButton, matching the casts below.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private SymbolAddItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageButton) bindings[3]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        );
    // Clears the layout tags that were used to locate these views.
    this.addButton.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.nameView.setTag(null);
    this.symbolNameView.setTag(null);
    setRootTag(root);
    // listeners
    mCallback1 = new SymbolClickHandlers(this, 1);
    mCallback2 = new SymbolClickHandlers(this, 2);
    // Sets bit 16 so the first executeBindings attaches the click listeners and fills in the text
    // and drawable.
    markDirty();
  }

  @Override
  public void setListener(SymbolClickListener Listener) {
    this.mListener = Listener;
    synchronized (this) {
      // No view shows the listener; onClick reads mListener when a click happens.
      mDirtyFlags |= 4L;
    }
    notifyPropertyChanged(BR.listener);
    super.requestRebind();
  }

  @Override
  public void setPosition(Integer Position) {
    this.mPosition = Position;
    synchronized (this) {
      mDirtyFlags |= 1L;
    }
    notifyPropertyChanged(BR.position);
    super.requestRebind();
  }

  @Override
  public void setSymbol(SymbolObj Symbol) {
    this.mSymbol = Symbol;
    synchronized (this) {
      mDirtyFlags |= 2L;
    }
    notifyPropertyChanged(BR.symbol);
    super.requestRebind();
  }

  @Override
  public void setSelectedSymbol(SymbolObj SelectedSymbol) {
    this.mSelectedSymbol = SelectedSymbol;
    synchronized (this) {
      // The selected symbol only matters at click time, when onClick reads the field.
      mDirtyFlags |= 8L;
    }
    notifyPropertyChanged(BR.selectedSymbol);
    super.requestRebind();
  }

  public void markDirty() {
    synchronized (this) {
      // Assigns rather than ORs; this is safe because every mask tested in executeBindings
      // includes bit 16.
      mDirtyFlags = 16L;
    }
    requestRebind();
  }

  @Override
  public final void onClick(int sourceId,  View callbackArg_0) {
    // The ids match the ones given to the two SymbolClickHandlers in the constructor.
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        // listener
        SymbolClickListener Listener = mListener;
        // symbol
        SymbolObj symbol = mSelectedSymbol;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // Is Listener.onAdd(symbol)
        listenerJavaLangObjectNull = (Listener) != (null);
        // With no listener the click is dropped; a null selected symbol is still passed through.
        if (listenerJavaLangObjectNull) {
          Listener.onAdd(symbol);
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // listener
        SymbolClickListener Listener = mListener;
        // symbol
        SymbolObj symbol = mSelectedSymbol;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // Is Listener.onRemove(symbol)
        listenerJavaLangObjectNull = (Listener) != (null);
        if (listenerJavaLangObjectNull) {
          // Like case 1, this uses mSelectedSymbol and not mSymbol.
          Listener.onRemove(symbol);
        }
        break;
      }
    }
  }

  @Override
  protected void executeBindings() {
    // The flags are copied and cleared under the lock, so a setter that runs during this pass sets
    // fresh bits for the next rebind.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // field mPosition
    Integer mPosition = null;
    // Symbol
    SymbolObj symbol = mSymbol;
    // field mPositionAddItemPosition
    int mPositionAddItemPosition = 0;
    // field mSymbolSymbolName
    String symbolSymbolName = null;
    // field mSymbolSymbolID
    String symbolSymbolID = null;

    // currently bound to variable
    mPosition = this.mPosition;
    // 0x11 means the position changed or a full rebind is due. With mask 16 and no position set,
    // the unboxed value stays 0, since safeUnbox maps null to 0.
    if ((dirtyFlags & 0x11L) != 0) {
      // unbox mPosition
      mPositionAddItemPosition = ViewDataBinding.safeUnbox(mPosition);
    }
    // currently bound to variable
    symbol = mSymbol;
    // Mask 0x12 covers a symbol change or a full rebind; with a null symbol both strings stay null
    // and are passed on as null.
    if ((dirtyFlags & 0x12L) != 0) {

      if(symbol != null) {
        // read Symbol.SymbolName
        symbolSymbolName = symbol.m_strSymbolName;
        // read Symbol.SymbolID
        symbolSymbolID = symbol.m_strSymbolID;
      }
    }
    // The callbacks are final and never replaced, so they are attached only on a full rebind.
    if ((dirtyFlags & 0x10L) != 0) {
      // api target 1
      this.addButton.setOnClickListener(mCallback2);
      this.mboundView0.setOnClickListener(mCallback1);
    }
    if ((dirtyFlags & 0x12L) != 0) {
      // api target 1
      TextViewBindingAdapter.setText(this.nameView, symbolSymbolID);
      TextViewBindingAdapter.setText(this.symbolNameView, symbolSymbolName);
    }
    if ((dirtyFlags & 0x11L) != 0) {
      // api target 1
      DrawableUtils.setDrawableResource(this.nameView, mPositionAddItemPosition);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any bit counts, including the 16 left by construction before the first bind.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
}
