/*
 * Stand-in for the Flutter embedding, which no registry serves: the activity that hosts Flutter.
 * As the real host does, it creates its engine when the activity is created, calls
 * configureFlutterEngine, and swaps the launch theme for the NormalTheme named in the manifest.
 * It draws no Flutter UI.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/** Activity que hospeda o Flutter. */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        trocarParaTemaNormal();
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    private void trocarParaTemaNormal() {
        try {
            var dados = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            int tema = dados != null ? dados.getInt("io.flutter.embedding.android.NormalTheme") : 0;
            if (tema != 0) {
                setTheme(tema);
            }
        } catch (PackageManager.NameNotFoundException semActivity) {
            // Sem registro no manifesto, fica o tema de abertura.
        }
    }
}
