package br.hyundai.linx.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.util.IOUtilities;

import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONException;

/**
 * Activity para controle da tela de recepcao
 * 
 */
public class RecepcaoActivity extends FragmentActivity {

	/** Tag para identificar o fragmento do quadro de agendamentos */
	private static final String TAG_QUADRO_FRAGMENT = "quadro";

	/** Tag para identificar o fragmento dos passantes */
	private static final String TAG_PASSANTES_FRAGMENT = "passantes";

	/** Instância da aplicação */
	private HyundaiMobileApp ldmApp;

	/** View do item do menu que conterá as notificações */
	private MenuItem menuItem;

	/** Instância da própria activity */
	private Activity recepcaoActivity;

	/** FragmentManager, permite interação com fragmentos associado com a activity */
	private FragmentManager fragManager;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application and the fragment manager are set before buildView and before the menu
		// callbacks, which use them.
		recepcaoActivity = this;
		ldmApp = (HyundaiMobileApp) getApplication();
		fragManager = getFragmentManager();
		buildView();
	}

	/**
	 * Constrói a view
	 */
	private void buildView() {
		setContentView(R.layout.checkin_recepcao_activity);

		// getActionBar returns null when the theme has no action bar, and the calls below would
		// then throw.
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Check-in de Oficina");
		if (PreferenceHelper.isViewDemo(getApplicationContext()))
			actionBar.setSubtitle("DEMO");

		// Only the appointment board tab is added here. Its listener creates the fragment on first
		// selection.
		actionBar.addTab(actionBar
			.newTab()
			.setText("Quadro de Agendamentos")
			.setTabListener(
				new SupportTabListener<QuadroAgendamentoFragment>(this, QuadroAgendamentoFragment.class, TAG_QUADRO_FRAGMENT)));
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();

		// The board fragment is added through the support fragment manager, so it can only be
		// found there. The platform manager used below keeps its own, separate set of fragments.
		androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
		QuadroAgendamentoFragment inflarView = (QuadroAgendamentoFragment) fragmentManager.findFragmentByTag(TAG_QUADRO_FRAGMENT);

		// The board is reloaded on return to the activity only if it exists and is shown. Hidden
		// or absent fragments are left as they are.
		if (inflarView != null && inflarView.isVisible())
			inflarView.onDateChange(null);

		PassantesFragment intercaladoView = (PassantesFragment) getFragmentManager().findFragmentByTag(TAG_PASSANTES_FRAGMENT);
		if (intercaladoView != null && intercaladoView.isVisible()) {
			// JSON failures are logged and shown through the error handler instead of being thrown
			// out of onResume.
			try {
				intercaladoView.carregarListaCheckinsPassantes();
			} catch (JSONException e) {
				IOUtilities.logException(this, e);

				ErrorHandler.handle(getFragmentManager(), e);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_checkin_recepcao_activity, menu);

		// The notification item is kept so the counter can be refreshed in onPrepareOptionsMenu
		// and marked as read on click. The menu is created before it is prepared, so the field is
		// set by then.
		menuItem = menu.findItem(R.id.notificacoes_actbar);

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
		} catch (JSONException e) {
			IOUtilities.logException(this, e);

			ErrorHandler.handle(fragManager, e);
		}

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true. Any other item goes to the superclass.
		switch (item.getItemId()) {
			case R.id.sair_actbar:
				ActionBarManager.exit(ldmApp.getLoginClass(), recepcaoActivity);
				break;
			case R.id.configuracoes_actbar:
				ActionBarManager.config(ldmApp.getConfigClass(), recepcaoActivity, false);
				// The caller's class name is stored statically, so it holds only the most recent
				// caller.
				ConfiguracaoActivity.setChamador(getClass().getName());
				break;
			case R.id.ajuda_actbar:
				ActionBarManager.help(fragManager, "Navegue entre as abas [Quadro de Agendamentos e Passantes] que estão n"
					+ "a parte superior da tela. Na aba Quadro de Agendamentos é possível editar o Check-In de um agendamento."
					+ " Utilize a aba Passantes para realizar um novo Check-In.");
				break;
			case android.R.id.home:
				// The up arrow behaves the same as the back button.
				onBackPressed();
				break;
			case R.id.notificacoes_actbar:
				try {
					NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
				} catch (JSONException e) {
					IOUtilities.logException(this, e);

					ErrorHandler.handle(fragManager, e);
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Classe Listener para exibir as telas(fragments) das Tabs.
	 * 
	 * 
	 * @param <T>
	 *            Tipo do fragment exibido pela Tab.
	 */
	private static class SupportTabListener<T extends Fragment> implements ActionBar.TabListener {
		/** Activity contexto para a tab listener */
		private final FragmentActivity activity;

		/** Fragment da Activity atual */
		private Fragment fragment;

		/** Argumentos para o fragment relativo a Tab */
		private final Bundle args;

		/** Classe do fragment relativo a Tab */
		private final Class<T> clss;

		/** Tag do fragment relativo a Tab */
		private final String tag;

		/**
		 * Constrói um SupportTabListener sem argumentos para o fragment.
		 * 
		 * @param activity
		 *            Contexto Activity atual.
		 * @param clss
		 *            {@link Class} Classe para instanciar .
		 * @param tag
		 *            Tag para o fragment
		 */
		public SupportTabListener(FragmentActivity activity, Class<T> clss, String tag) {
			this(activity, clss, null, tag);
		}

		/**
		 * Constrói um SupportTabListener.
		 * 
		 * @param activity
		 *            Contexto Activity atual.
		 * @param clss
		 *            {@link Class} Classe para instanciar .
		 * @param tag
		 *            Tag para o fragment
		 * @param args
		 *            {@link Bundle} arguments para colocar no Fragment.
		 */
		public SupportTabListener(FragmentActivity activity, Class<T> clss, Bundle args, String tag) {
			this.activity = activity;
			this.clss = clss;
			this.args = args;
			this.tag = tag;
		}

		/** {@inheritDoc} */
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		/** {@inheritDoc} */
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The platform transaction passed in is ignored, and a support transaction is
			// committed instead. The fragment is created and added once (or found under its tag
			// after a recreation), then only shown or hidden, so its state survives tab switches.
			androidx.fragment.app.FragmentTransaction tran = activity.getSupportFragmentManager().beginTransaction();

			if (fragment == null) {
				fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
			}
			if (fragment == null) {
				fragment = Fragment.instantiate(activity, clss.getName(), args);

				// The fragment goes into the activity's content root under its tag, which is how
				// onResume finds it.
				tran.add(Window.ID_ANDROID_CONTENT, fragment, tag);
			} else {
				tran.show(fragment);
			}

			tran.commit();
		}

		/** {@inheritDoc} */
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Unselecting before the first selection does nothing.
			if (fragment != null) {
				androidx.fragment.app.FragmentTransaction tran = activity.getSupportFragmentManager().beginTransaction();

				tran.hide(fragment);

				tran.commit();
			}
		}
	}
}
