/*
 * A popup listing the action items added to it, in the order they were added. Each addActionItem
 * call stores the item, builds a padded TextView for it and appends it to the tracks container.
 * The view's click handler captures the item's index and action id, reports both to the registered
 * listener, and then closes the popup.
 */
package br.hyundai.linx.avaliacaoSeminovo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.avaliacaoSeminovo.ItemAvaliacao;
import linx.lib.util.quickAction.JanelaPopup;
import linx.lib.util.quickAction.MenuAtalhoItem;

/**
 * Popup over a vehicle part of the evaluation: an "Adicionar item" entry (action id -1) and one
 * entry per repair already on that part. A click reports the entry's position and action id.
 */
public class AvaliacaSeminovoMenuAtalhos extends JanelaPopup {

	public interface OnActionItemClickListener {
		void onItemClick(AvaliacaSeminovoMenuAtalhos source, int pos, int actionId);
	}

	private final Activity activity;
	private final ViewGroup mTrack;
	/**
	 * Kept in step with the views added to mTrack: index n here is the n-th entry shown.
	 */
	private final List<MenuAtalhoItem> mActionItemList = new ArrayList<MenuAtalhoItem>();
	private OnActionItemClickListener mItemClickListener;

	public AvaliacaSeminovoMenuAtalhos(Activity activity, String local) {
		super(activity);
		this.activity = activity;
		setContentView(activity.getLayoutInflater().inflate(R.layout.quickaction, null));
		// These lookups come only after setContentView, so they find the views of the quickaction
		// layout.
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		((TextView) mRootView.findViewById(R.id.tvLocalAction)).setText(local);
	}

	public MenuAtalhoItem getActionItem(int index) {
		return mActionItemList.get(index);
	}

	public void addActionItem(MenuAtalhoItem action) {
		// The size read before the add is the new item's index; the first item gets 0, and
		// getActionItem(0) returns it.
		final int pos = mActionItemList.size();
		final int actionId = action.getActionId();
		mActionItemList.add(action);
		TextView entrada = new TextView(activity);
		// Any other action id is taken as an existing repair, and its item is cast to
		// ItemAvaliacao.
		if (actionId == -1) {
			entrada.setText("Adicionar item");
		} else {
			ItemAvaliacao item = (ItemAvaliacao) action.getItem();
			entrada.setText(item.getObservacao() + " " + item.getPreco());
		}
		entrada.setPadding(24, 24, 24, 24);
		entrada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(AvaliacaSeminovoMenuAtalhos.this, pos, actionId);
				}
				// The popup closes on every click, even when no listener is set.
				dismiss();
			}
		});
		mTrack.addView(entrada);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void show(View anchor) {
		// preShow runs before the window is shown below the anchor view.
		preShow();
		mWindow.showAsDropDown(anchor);
	}
}
