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
 * SlidingTabLayout com abas de código, descrição e tipo lidos do título JSON de cada página.
 */
public class SlidingTabLayoutValorizacao extends SlidingTabLayout {

	private final static String CODIGO = "codigo";
	private final static String TIPO = "tipo";
	private final static String DESCRICAO = "descricao";
	private final static Float PORCENTAGEM_TELA_TAB = new Float(0.3);
	private final static int ALTURA_TAB = 60;

	/**
	 * Resource id do layout usado para criar as abas customizadas.
	 */
	private int mTabViewLayoutIdValorizacao;

	/**
	 * Resource ids dos {@link TextView} de código, descrição e tipo no layout da aba.
	 */
	private int mTabViewTextViewCodigoValorizacao;
	private int mTabViewTextViewDescricaoValorizacao;
	private int mTabViewTextViewTipoValorizacao;

	public SlidingTabLayoutValorizacao(Context context) {
		this(context, null);
	}

	public SlidingTabLayoutValorizacao(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayoutValorizacao(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set the custom tab layout.
	 *
	 * @param layoutResId          Layout id to be inflated
	 * @param textViewIdCodigo     Resource id of the codigo {@link TextView} in the inflated layout
	 * @param textViewIdDescricao  Resource id of descricao
	 * @param textViewIdTipo       Resource id of tipo
	 */
	public void setCustomTabViewValorizacao(int layoutResId, int textViewIdCodigo, int textViewIdDescricao, int textViewIdTipo) {

		// This must be called before setViewPager. While the layout id is 0, the default tab views
		// are used.
		mTabViewLayoutIdValorizacao = layoutResId;
		mTabViewTextViewCodigoValorizacao = textViewIdCodigo;
		mTabViewTextViewDescricaoValorizacao = textViewIdDescricao;
		mTabViewTextViewTipoValorizacao = textViewIdTipo;
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		super.getmTabStrip().removeAllViews();

		// The previous tabs are removed before the new pager is stored, so a repeated call does
		// not duplicate them.
		super.setmViewPager(viewPager);
		if (viewPager != null) {
			// This replaces any page change listener already set on the pager. A null pager leaves
			// the strip empty.
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		// The pager must already have an adapter. There is one tab per page, added in adapter
		// order.
		final PagerAdapter adapter = super.getmViewPager().getAdapter();
		final TabClickListener tabClickListener = new TabClickListener();

		// Número de botões
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tvCodigo = null, tvDescricao = null, tvTipo = null;

			if (mTabViewLayoutIdValorizacao != 0) {
				// Inflate the layout, não attach it.
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutIdValorizacao,
						super.getmTabStrip(), false);
				tvCodigo = (TextView) tabView.findViewById(mTabViewTextViewCodigoValorizacao);
				tvDescricao = (TextView) tabView.findViewById(mTabViewTextViewDescricaoValorizacao);
				tvTipo = (TextView) tabView.findViewById(mTabViewTextViewTipoValorizacao);

				// Each page title must be a JSON object string with "codigo", "descricao" and
				// "tipo". A null title fails here.
				String texto = adapter.getPageTitle(i).toString();

				try {

					JSONObject jsonObject = new JSONObject(texto);
					WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					Point size = new Point();
					int width;

					// Display.getSize is used from API 13 on; older versions use getWidth.
					if (Build.VERSION.SDK_INT >= 13){ 
						display.getSize(size);
						width = size.x;
					} else{
						width = display.getWidth();
					}

					// The tab width is 0.3 of the screen width and the height is 60 dp. For
					// example, a 720 px wide screen gives tabs 216 px wide.
					width = (int) (width * PORCENTAGEM_TELA_TAB);
					tabView.setLayoutParams(new RelativeLayout.LayoutParams(width,
							DrawUtilities.dpToPx(ALTURA_TAB, getContext())));

					// A fixed pt-BR locale keeps the uppercasing independent of the device locale.
					Locale locale = new Locale("pt", "BR");

					// atualizando os textView dos códigos
					// codigo
					tvCodigo.setText(jsonObject.getString(CODIGO).toUpperCase(locale));
					tvCodigo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);

					// descrição
					tvDescricao.setText(jsonObject.getString(DESCRICAO).toUpperCase(locale));
					tvDescricao.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

					// tipo
					tvTipo.setText(jsonObject.getString(TIPO).toUpperCase(locale));
					tvTipo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					
				} catch (JSONException e) {
					// On a JSON error the inflated tab is still added. A missing key leaves the
					// later text views with their layout texts.
					Context context = getContext();
					IOUtilities.logException(context, e);
					e.printStackTrace();	
				}
			}

			// A default tab is created only when no custom layout id was set.
			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}

			if (TextView.class.isInstance(tabView)) {
				TextView tv = (TextView) tabView;
			}

			tabView.setOnClickListener(tabClickListener);
			super.getmTabStrip().addView(tabView);
		}

	}

}
