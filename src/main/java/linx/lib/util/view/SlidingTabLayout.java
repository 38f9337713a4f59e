package linx.lib.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import linx.lib.util.draw.DrawUtilities;

/**
 * Horizontal strip of tabs for a ViewPager, one tab per page. The strip scrolls so the selected tab
 * stays in view, an indicator line under the tabs follows the pager while it is swiped, and a
 * click on a tab selects its page. Subclasses build their own tab views by overriding
 * setViewPager, using getmTabStrip, InternalViewPagerListener and TabClickListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Distance kept between the left edge and the selected tab when scrolling to it.
	 */
	private static final int TITLE_OFFSET_DIPS = 24;
	private static final int TAB_VIEW_PADDING_DIPS = 16;
	private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

	private final int mTitleOffset;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

	private final TabStrip mTabStrip;

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setHorizontalScrollBarEnabled(false);
		// The strip fills the width when its tabs are narrower than the view.
		setFillViewport(true);

		mTitleOffset = DrawUtilities.dpToPx(TITLE_OFFSET_DIPS, context);

		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Listener that also receives the pager's page changes. The pager's own listener is replaced
	 * by this layout in setViewPager, so callers must register here instead.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * Links the pager and builds one default tab per page from the page titles. The pager must
	 * already have its adapter. A null pager leaves the strip empty.
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();

		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		final OnClickListener tabClickListener = new TabClickListener();

		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tabView = createDefaultTabView(getContext());
			CharSequence titulo = adapter.getPageTitle(i);
			tabView.setText(titulo);
			tabView.setOnClickListener(tabClickListener);
			mTabStrip.addView(tabView);
		}
	}

	/**
	 * Default tab: bold, upper-case, centred text with padding.
	 */
	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setAllCaps(true);

		int padding = DrawUtilities.dpToPx(TAB_VIEW_PADDING_DIPS, context);
		textView.setPadding(padding, padding, padding, padding);

		return textView;
	}

	/**
	 * Container of the tab views, in page order.
	 */
	protected ViewGroup getmTabStrip() {
		return mTabStrip;
	}

	protected ViewPager getmViewPager() {
		return mViewPager;
	}

	protected void setmViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * Scrolls so the tab at tabIndex, moved by positionOffset pixels towards the next tab, sits
	 * mTitleOffset from the left edge (the first tab stays at the start).
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = mTabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			if (tabIndex > 0 || positionOffset > 0) {
				targetScrollX -= mTitleOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}

	/**
	 * Keeps the indicator and the scroll position in step with the pager and passes every event
	 * on to the listener given to setOnPageChangeListener.
	 */
	protected class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = mTabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			mTabStrip.onViewPagerPageChanged(position, positionOffset);

			View selectedTitle = mTabStrip.getChildAt(position);
			int extraOffset = (selectedTitle != null)
					? (int) (positionOffset * selectedTitle.getWidth())
					: 0;
			scrollToTab(position, extraOffset);

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While idle (a tab click or setCurrentItem without a swipe) no onPageScrolled moves
			// the indicator, so it jumps here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}

	/**
	 * Selects the page of the clicked tab.
	 */
	protected class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				if (v == mTabStrip.getChildAt(i)) {
					mViewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}

	/**
	 * Row of tabs that draws a thin line along its bottom and a thicker indicator under the
	 * selected tab, sliding between two tabs while the pager is between pages.
	 */
	private static class TabStrip extends LinearLayout {

		private static final int BORDA_INFERIOR_DIPS = 1;
		private static final int INDICADOR_DIPS = 3;
		private static final int COR_INDICADOR = 0xFF33B5E5;
		private static final int COR_BORDA = 0x26000000;

		private final int mAlturaBorda;
		private final int mAlturaIndicador;
		private final Paint mPaintBorda;
		private final Paint mPaintIndicador;

		private int mPosicaoSelecionada;
		private float mDeslocamento;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);

			mAlturaBorda = DrawUtilities.dpToPx(BORDA_INFERIOR_DIPS, context);
			mAlturaIndicador = DrawUtilities.dpToPx(INDICADOR_DIPS, context);

			mPaintBorda = new Paint();
			mPaintBorda.setColor(COR_BORDA);
			mPaintIndicador = new Paint();
			mPaintIndicador.setColor(COR_INDICADOR);
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mPosicaoSelecionada = position;
			mDeslocamento = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final int altura = getHeight();
			final int quantidade = getChildCount();

			if (quantidade > 0 && mPosicaoSelecionada < quantidade) {
				View selecionada = getChildAt(mPosicaoSelecionada);
				int esquerda = selecionada.getLeft();
				int direita = selecionada.getRight();

				// Between pages the indicator is interpolated towards the next tab.
				if (mDeslocamento > 0f && mPosicaoSelecionada < quantidade - 1) {
					View proxima = getChildAt(mPosicaoSelecionada + 1);
					esquerda = (int) (mDeslocamento * proxima.getLeft() + (1f - mDeslocamento) * esquerda);
					direita = (int) (mDeslocamento * proxima.getRight() + (1f - mDeslocamento) * direita);
				}

				canvas.drawRect(esquerda, altura - mAlturaIndicador, direita, altura, mPaintIndicador);
			}

			canvas.drawRect(0, altura - mAlturaBorda, getWidth(), altura, mPaintBorda);
		}
	}
}
