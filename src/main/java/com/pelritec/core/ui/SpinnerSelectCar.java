/*
 * A FrameLayout that works as a car picker: tapping it opens a popup with a search field and a
 * list of cars. Text typed in the search field filters the adapter. Tapping a row makes that car
 * active in CarDataController, shows the chosen car in this view and closes the popup. The popup
 * view and the list are inflated once in init, but the window is created lazily on the first tap
 * so it can use this view's measured width. setAdapter is expected before the popup is used, since
 * filtering and row clicks go through _adapter.
 */
package com.pelritec.core.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritec.core.R;
import com.pelritec.core.android.adapter.FilterAdapter;
import com.pelritec.core.android.adapter.carlist.CarListAdapter;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.interfaces.OnSelectCarClickListener;
import com.prilevel.androidtools.helper.KeyboardHelper;

public class SpinnerSelectCar extends FrameLayout {

	/**
	 * Receives the popup's RecyclerView after its first layout following each opening of the
	 * popup.
	 */
	public static interface OnLayoutChangeListener {
		void onLayoutChange(RecyclerView list);
	}

	private View _popupView;
	private RecyclerView _list;
	private CarListAdapter _adapter;
	private PopupWindow _popupWindow;
	/**
	 * setAdapter installs this on the adapter. The popup is dismissed last, and its dismiss
	 * listener then clears the search text. The null check covers a click that arrives before any
	 * window exists.
	 */
	private OnSelectCarClickListener _onSelectCarClickListener = new OnSelectCarClickListener() {
		@Override
		public void onItemClick(int position) {
			KeyboardHelper.hideKeyboard(getContext(), _popupView.findViewById(R.id.editText));
			CarDataController.getInstance().setActiveCar(_adapter.getItem(position));
			_adapter.notifyDataSetChanged();
			setSelection(position);
			if (_popupWindow != null) _popupWindow.dismiss();
		}
	};
	private OnLayoutChangeListener _onLayoutChangeListener;
	/**
	 * The one-shot layout listener is re-added on every tap because it removes itself after
	 * firing. Calling dismiss before showAsDropDown closes an already open popup so it is shown
	 * again anchored below this view.
	 */
	private OnClickListener _popupClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_popupWindow == null) setPopupWindow();
			_list.addOnLayoutChangeListener(_layoutChangeListener);
			_popupWindow.dismiss();
			_popupWindow.showAsDropDown(SpinnerSelectCar.this);
		}
	};

	public void setOnLayoutChangeListener(OnLayoutChangeListener onLayoutChangeListener) {
		this._onLayoutChangeListener = onLayoutChangeListener;
	}

	/**
	 * Removes itself on its first call, so the callback runs once per opening. The cast holds
	 * because this listener is only ever added to _list.
	 */
	private View.OnLayoutChangeListener _layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			view.removeOnLayoutChangeListener(this);
			if (_onLayoutChangeListener != null) _onLayoutChangeListener.onLayoutChange((RecyclerView) view);
		}
	};

	public SpinnerSelectCar(Context context) {
		super(context);
		init();
	}

	public SpinnerSelectCar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpinnerSelectCar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public SpinnerSelectCar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Removing before adding keeps the same scroll listener from being registered twice when
	 * setAdapter is called again with it.
	 */
	public void setAdapter(CarListAdapter adapter, RecyclerView.OnScrollListener scrollListener) {
		_adapter = adapter;
		_adapter.setOnSelectCarClickListener(_onSelectCarClickListener);
		_list.removeOnScrollListener(scrollListener);
		_list.addOnScrollListener(scrollListener);
		_list.setAdapter(_adapter);
	}

	/**
	 * Skips negative positions, a null adapter and positions past the end; for example, with 3
	 * items, position 3 is ignored. Otherwise it binds the item into a holder wrapping this view,
	 * so the spinner itself displays the chosen car.
	 */
	public void setSelection(int position) {
		if (position > -1 && _adapter != null && _adapter.getItemCount() > position) _adapter.setItemViewHolder(new CarListAdapter.SelectedCarViewHolder(this), position, true);
	}

	public CarListAdapter getAdapter() {
		return _adapter;
	}

	private void init() {
		// Inflated with no parent; the popup content is attached only when the window shows it,
		// and the list and edit text are looked up from it.
		_popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_car_spinner, null);
		_list = _popupView.findViewById(R.id.listView);
		setOnClickListener(_popupClickListener);
		setUpList();
		setEditText();
	}

	private void setEditText() {
		EditText editText = _popupView.findViewById(R.id.editText);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change re-filters with the whole current text. Clearing the text on dismiss
				// also lands here, which resets the filter to an empty query.
				_adapter.getFilter().filter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard once the search field loses focus.
				if (!hasFocus) KeyboardHelper.hideKeyboard(getContext(), v);
			}
		});
	}

	private void setUpList() {
		_list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
		_list.setItemAnimator(new DefaultItemAnimator());
		_list.addItemDecoration(new LimitedHeightRecyclerView.DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.list_divider)));
		// During init _adapter is still null here; the real adapter comes later through
		// setAdapter.
		_list.setAdapter(_adapter);
		RecyclerView.RecycledViewPool pool = _list.getRecycledViewPool();
		// Per-view-type pool sizes: items keep up to 10 recycled views, header and footer keep one
		// each.
		pool.setMaxRecycledViews(FilterAdapter.VIEW_TYPE_HEADER, 1);
		pool.setMaxRecycledViews(FilterAdapter.VIEW_TYPE_ITEM, 10);
		pool.setMaxRecycledViews(FilterAdapter.VIEW_TYPE_FOOTER, 1);
	}

	private void setPopupWindow() {
		// The width is read once, when the first tap creates the window, and that window is reused
		// for every later opening.
		_popupWindow = new PopupWindow(_popupView, getWidth(), LayoutParams.WRAP_CONTENT);
		_popupWindow.setOutsideTouchable(true);
		// Focusable so the search EditText inside the popup can take keyboard input.
		_popupWindow.setFocusable(true);
		_popupWindow.setBackgroundDrawable(getContext().getDrawable(R.drawable.car_spinner_popup_bg));
		_popupWindow.setElevation(getResources().getDimensionPixelSize(R.dimen.padding_16));
		_popupWindow.setAnimationStyle(R.style.Spinner_SelectCar_Popup_Animation);
		_popupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing on every dismiss means each opening starts with an empty search and an
				// unfiltered list.
				EditText editText = _popupView.findViewById(R.id.editText);
				editText.getText().clear();
			}
		});
	}
}
