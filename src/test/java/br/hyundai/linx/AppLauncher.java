/*
 * Drives the app's launch path end to end under Robolectric, wrapped by hand in the StandIn rule
 * so its server starts before launch() and stops after it. launch picks the activity from
 * app.activity or from the package's launcher intent, and optionally fills in and submits the
 * login form, then opens the activity that login started. It then prints any dialog still showing
 * and the activity's view tree through dump, and saves the drawn decor view as a PNG.
 */
package br.hyundai.linx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Not a test: starts the app under Robolectric (its host here). Surefire's default includes skip it.
 * Run: mvn -q test -Dtest=AppLauncher [-Dapp.screenshot=target/app.png] [-Dapp.activity=br.hyundai.linx.login.LoginActivity]
 *          [-Dapp.user=consultor -Dapp.password=hyundai123]
 * It starts the stand-in DMS server, points the app's network settings (Configurações › Rede) at it, launches the
 * manifest's launcher activity, prints the view tree with its texts and writes a PNG of the screen. With app.user
 * and app.password it types them on the login screen, taps Entrar and shows the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class AppLauncher {

    @Test
    public void start() throws Throwable {
        StandIn standIn = new StandIn();
        // ExternalResource.apply runs before(), then evaluate, then after() in a finally block, so
        // the server stops even when launch throws.
        standIn.apply(new org.junit.runners.model.Statement() {
            @Override
            public void evaluate() throws Throwable {
                launch();
            }
        }, org.junit.runner.Description.EMPTY).evaluate();
    }

    private void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String wanted = System.getProperty("app.activity");
        Intent launch = wanted != null ? new Intent().setClassName(ctx, wanted)
                : ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs main-looper tasks posted so far and those due within the next 100 ms, so the first
        // screen settles before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (System.getProperty("app.user") != null) {
            ((EditText) activity.findViewById(R.id.etLogin)).setText(System.getProperty("app.user"));
            ((EditText) activity.findViewById(R.id.etSenha)).setText(System.getProperty("app.password", ""));
            activity.findViewById(R.id.btEntrar).performClick();
            Activity login = activity;
            // A one-element array lets the lambda below store the intent it found.
            Intent[] next = new Intent[1];
            long end = System.currentTimeMillis() + 5000;
            // getNextStartedActivity removes each intent it returns, so every poll sees the next
            // one; an intent without a component is skipped and polling goes on. The 5 s clock
            // stops the loop before until's own 15 s limit.
            StandIn.until(() -> System.currentTimeMillis() > end
                    || ((next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null));
            // On timeout the login activity remains the one dumped and drawn.
            if (next[0] != null && next[0].getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                        .asSubclass(Activity.class), next[0]).setup().get();
                cls = activity.getClass();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Only the most recently created dialog is checked, and it is printed only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            dump(dialog.getWindow().getDecorView(), 1);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Launched " + cls.getName());
        dump(root, 0);

        // The decor view is already laid out, so with the w800dp-h1280dp-mdpi qualifiers the
        // bitmap is about 800 by 1280 pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is made absolute so that getParentFile is never null for a bare file name.
        File out = new File(System.getProperty("app.screenshot", "target/screenshot.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + out);
    }

    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        // Views without an id have -1 and are skipped; ids that have no resource name make
        // getResourceEntryName throw, and the id is then printed in hex.
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level is indented two more spaces than its parent.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
