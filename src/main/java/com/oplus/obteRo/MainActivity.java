/*
 * Shows the main layout edge to edge and pads its root view by the system bar insets, which keeps
 * content clear of the status and navigation bars.
 */
package com.oplus.obteRo;

import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class MainActivity extends AppCompatActivity {
    /**
     * Pads all four sides by the system bar insets and returns the insets unconsumed, so child
     * views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdge.enable(this);
        setContentView(LayoutIds.activityMain);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.main), (view, insets) -> applyWindowInsets(view, insets));
    }
}
