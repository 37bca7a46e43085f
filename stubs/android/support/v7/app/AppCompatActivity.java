/*
 * Stand-in for the support library's AppCompatActivity: appcompat-v7 is not served whole here,
 * so this is a plain Activity with only what MainActivity needs. Its callers use findViewById's
 * result directly, as they do with the real one; the annotation keeps Kotlin from inheriting the
 * framework's @Nullable here, which the real class's callers never see.
 */
package android.support.v7.app;

import android.app.Activity;
import android.view.View;
import org.jetbrains.annotations.NotNull;

public class AppCompatActivity extends Activity {

    @NotNull
    @Override
    public <T extends View> T findViewById(int id) {
        // Unlike the real class, skips AppCompatDelegate.
        return super.findViewById(id);
    }
}
