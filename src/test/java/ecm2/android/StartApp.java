/*
 * Runs the whole app under Robolectric and saves what the user would see after the first sync. It
 * starts the department web service from AppTestSupport and launches MainActivity from the
 * launcher intent. It then logs in through the registration dialog and waits until the account is
 * stored and incidents have reached the provider. Finally it draws the window's decor view into a
 * bitmap and writes it as a PNG. The finally block stops the service even when a wait or the write
 * throws.
 */
package ecm2.android;

import static ecm2.android.AppTestSupport.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;


import com.google.android.material.textfield.TextInputLayout;

import ecm2.android.Providers.Messages;
import ecm2.stub.DepartmentWebService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -B test -Dtest=StartApp), not one of the tests: runs the app as its
 * users do, with Robolectric as Android, against the web-service stand-in and its sample data, and
 * saves the screen after the first sync as target/ecm2-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        DepartmentWebService service = AppTestSupport.startWebService();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("ecm2.android");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            System.out.println("Web service stand-in: " + service.url());

            // With no account stored, launch shows the dialog tagged registration, as StartTest
            // checks. Its email and password fields are filled and its positive button is pressed,
            // as a user would.
            DialogFragment registration = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("registration");
            AlertDialog dialog = (AlertDialog) registration.getDialog();
            ((TextInputLayout) dialog.findViewById(R.id.email)).getEditText().setText("chief@example.org");
            ((TextInputLayout) dialog.findViewById(R.id.password)).getEditText().setText("secret1");
            Button logIn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            logIn.performClick();

            // Login counts as done once reg_acnt holds a non-empty value. The second wait then
            // polls the incidents provider until at least one row exists, closing each cursor it
            // opens.
            waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(activity).getString("reg_acnt", "").isEmpty());
            waitFor(() -> {
                android.database.Cursor c = activity.getContentResolver().query(Messages.INCIDENTS_URI, new String[]{"_id"}, null, null, null);
                int n = c.getCount();
                c.close();
                return n > 0;
            });
            // Adds roughly one more second (50 rounds × 20 ms of sleep) before the screen is
            // drawn, each round passing a waitFor whose condition is already true.
            for (int i = 0; i < 50; i++) {
                waitFor(() -> true);
                Thread.sleep(20);
            }

            View root = activity.getWindow().getDecorView();
            // Sized to the decor view. With the w411dp-h800dp-xhdpi qualifiers at 2 px per dp,
            // that is about 822 × 1600 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Resolved against the working directory; mkdirs creates target if it is absent. PNG
            // is lossless, so the quality argument of 100 has no effect.
            File png = new File("target/ecm2-start.png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: " + png);
        } finally {
            service.stop();
        }
    }
}
