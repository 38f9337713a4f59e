/*
 * Fills a sliding tab strip with one tab per ViewPager page, where each page title is a JSON
 * object holding codigo and tipo. With a custom layout set through setCustomTabViewEncerramento,
 * each tab is inflated, sized to 30% of the screen width and 60 dp high, and shows codigo
 * upper-cased and tipo as a word. Without that layout, the default tab view is used.
 * setCustomTabViewEncerramento must be called before setViewPager, because tabs are built only
 * there.
 */
package linx.lib.util.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.linx.dmscore.util.IOUtilities;

import java.util.Locale;

import linx.lib.util.draw.DrawUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SlidingTabLayout com abas de código e tipo lidos do título JSON de cada página.
 */
public class SlidingTabLayoutEncerramento extends SlidingTabLayout {

	private final static String CODIGO = "codigo";
	private final static String TIPO = "tipo";

	/**
	 * Fraction of the display width given to each tab: on a 1080 px wide screen a tab is
	 * (int)(1080 * 0.3) = 324 px wide.
	 */
	private final static Float PORCENTAGEM_TELA_TAB = new Float(0.3);
	/**
	 * Tab height in dp, converted to pixels with DrawUtilities.dpToPx.
	 */
	private final static int ALTURA_TAB = 60;

	/**
	 * Resource id do layout usado para criar as abas customizadas.
	 */
	private int mTabViewLayoutIdEncerramento;

	/**
	 * Resource ids dos {@link TextView} de código e tipo no layout da aba.
	 */
	private int mTabViewTextViewCodigoEncerramento;
	private int mTabViewTextViewTipoEncerramento;

	public SlidingTabLayoutEncerramento(Context context) {
		this(context, null);
	}

	public SlidingTabLayoutEncerramento(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayoutEncerramento(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set the custom tab layout.
	 *
	 * @param layoutResId        Layout id to be inflated
	 * @param textViewIdCodigo   Resource id of the codigo {@link TextView} in the inflated layout
	 * @param textViewIdTipo     Resource id of tipo
	 */
	public void setCustomTabViewEncerramento(int layoutResId, int textViewIdCodigo, int textViewIdTipo) {
		mTabViewLayoutIdEncerramento = layoutResId;
		mTabViewTextViewCodigoEncerramento = textViewIdCodigo;
		mTabViewTextViewTipoEncerramento = textViewIdTipo;
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		// Old tabs are removed first, so calling setViewPager again rebuilds the strip instead of
		// duplicating it; a null pager leaves it empty.
		super.getmTabStrip().removeAllViews();

		super.setmViewPager(viewPager);
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = super.getmViewPager().getAdapter();
		final TabClickListener tabClickListener = new TabClickListener();

		// Número de botões
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tvCodigo = null, tvTipo = null;

			// A layout id of 0, the value until setCustomTabViewEncerramento is called, skips JSON
			// parsing and falls through to the default tab view below.
			if (mTabViewLayoutIdEncerramento != 0) {
				// Inflate the layout, não attach it.
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutIdEncerramento,
						super.getmTabStrip(), false);
				tvCodigo = (TextView) tabView.findViewById(mTabViewTextViewCodigoEncerramento);
				tvTipo = (TextView) tabView.findViewById(mTabViewTextViewTipoEncerramento);

				String texto = adapter.getPageTitle(i).toString();

				try {

					// A title that is not valid JSON, or lacks codigo or tipo, throws
					// JSONException; it is logged and the inflated tab is still added, with
					// whatever layout params and text were set before the throw.
					JSONObject jsonObject = new JSONObject(texto);
					WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					Point size = new Point();
					int width;

					// Display.getSize exists from API 13; older versions read the width with
					// getWidth.
					if (Build.VERSION.SDK_INT >= 13) {
						display.getSize(size);
						width = size.x;
					} else{
						width = display.getWidth();
					}

					width = (int) (width * PORCENTAGEM_TELA_TAB);
					tabView.setLayoutParams(new RelativeLayout.LayoutParams(width,
							DrawUtilities.dpToPx(ALTURA_TAB, getContext())));

					// A fixed pt-BR locale keeps upper-casing the same whatever the device locale
					// is.
					Locale locale = new Locale("pt", "BR");

					// atualizando os textView dos códigos
					// codigo
					tvCodigo.setText(jsonObject.getString(CODIGO).toUpperCase(locale));
					tvCodigo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);

					// tipo
					String strTipo = "";

					// Tipo letters match in either case: e gives EXTERNA, i INTERNA, g GARANTIA, r
					// REVISÃO and f FRANQUIA; any other value leaves the tipo text empty.
					if (jsonObject.getString(TIPO).toUpperCase(locale).equals("E"))
						strTipo = "EXTERNA";
					else if (jsonObject.getString(TIPO).toUpperCase(locale).equals("I"))
						strTipo = "INTERNA";
					else if (jsonObject.getString(TIPO).toUpperCase(locale).equals("G"))
						strTipo = "GARANTIA";
					else if (jsonObject.getString(TIPO).toUpperCase(locale).equals("R"))
						strTipo = "REVISÃO";
					else if (jsonObject.getString(TIPO).toUpperCase(locale).equals("F"))
						strTipo = "FRANQUIA";
					tvTipo.setText(strTipo);

					tvTipo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

				} catch (JSONException e) {
					Context context = getContext();
					IOUtilities.logException(context, e);
					e.printStackTrace();
				}
			}

			// Reached when no custom layout was set; a tab that failed JSON parsing keeps its
			// inflated view.
			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}

			if (TextView.class.isInstance(tabView)) {
				TextView tv = (TextView) tabView;
			}

			// One click listener instance serves every tab in the strip.
			tabView.setOnClickListener(tabClickListener);

			super.getmTabStrip().addView(tabView);
		}

	}

}
