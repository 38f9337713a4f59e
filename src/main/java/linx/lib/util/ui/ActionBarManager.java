package linx.lib.util.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;

import br.linx.dmscore.AppPreferences;

import linx.lib.util.PreferenceHelper;

/**
 * 		Classe ActionBarManager contem métodos do tipo static. São métodos que tem funções padronizadas de botões
 * da ActionBar funcione sempre da mesma maneira. 
 */
public final class ActionBarManager 
{
	/**
	 * 		Está função realiza o método de ação "Configuração" que está na ActionBar. 
	 * @param activityConfig
	 * @param activity
	 * @param is_net_editable
	 */
	public static void config(Class<?> activityConfig, Activity activity, boolean is_net_editable)
	{
		/**
		 * 		Ao tocar em Configuração, o usuário é direcionado para a tela de configuração informada.
		 */
		Intent i = new Intent(activity.getApplicationContext(), activityConfig);
		// The target screen must read this flag under the exact key "is_net_editable".
		i.putExtra("is_net_editable", is_net_editable);
		activity.startActivity(i);
	}
	
	/**
	 * 		Realiza a ação do botão de "Logout".
	 * @param loginActivity
	 * @param activity
	 */
	public static void exit(final Class<?> loginActivity, final Activity activity)
	{
		/**
		 * 		Classe interna que extende BaseOnClickListener e confirma o logout.
		 */
		final class ExitListener extends BaseOnClickListener
		{
			
			/**
			 * 		Método de ação realizado pelo o dialog do botão "Logout" confirmar a ação de realizar logout.
			 */
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				/**
				 * 		Ao realizar o logout o dialog é descartado, o login automático é desativado caso esteja
				 * ativo e por fim é realizado o direcionamento do aplicativo para a tela de login.
				 */
				dialog.cancel();
				
				// Auto login is switched off before the login screen is started, so that screen
				// finds it already disabled.
				if(PreferenceHelper.isAutoLogin(activity.getApplicationContext()))
					PreferenceHelper.setAutoLogin(activity.getApplicationContext(), false);
				
				Intent i = new Intent(activity.getApplicationContext(), loginActivity);
				// Only the login screen is started here; the current activity is not finished by
				// this method.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
				
				/**
				 * 		Ao sair do aplicativo a opção de log de erro é definida como falso e o código do usuário é limpo.
				 */
				AppPreferences.setReport_log(false);
				// These resets run in the same click callback, before the new activity is created,
				// so the login screen starts with the user code already null.
				AppPreferences.setCod_user(null);
			}
		}
		
		/**
		 * 		Aqui é realizada o método que mostra a caixa de dialog que tem opções confirmar ou cancelar a ação do botão de "Logout".
		 */
		DialogHelper.showConfirmDialog(activity.getFragmentManager()
				, "Sair do App Exemplo"
				, "Deseja sair da aplicação?"
				, new ExitListener()
				, null);
	}
	
	/**
	 * 		Realiza o método que chama a ação de "Help" que está na ActionBar. 
	 * @param fm
	 * @param message
	 */
	public static void help(FragmentManager fm, String message)
	{
		/**
		 * 		Ao clicar em Help o usuário recebe uma mensagem 
		 */
		DialogHelper.showOkDialog(fm, "Ajuda", message, null);
	}
}
