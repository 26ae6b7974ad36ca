package zwee.ly.account;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.keepnet.pro.R;

import zwee.ly.keepnet.BaseActivity;

/**
 * Opened by MainActivity when any of the six permissions is missing. It asks for all six and
 * closes once every one is granted.
 */
public class PermissionsActivity extends BaseActivity {

    private static final int MY_PERMISSIONS_REQUEST = 1;
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        findViewById(R.id.permissions_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(PermissionsActivity.this, permissions, MY_PERMISSIONS_REQUEST);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers permissions granted in the system settings while this screen was away.
        if (allGranted()) {
            close();
        }
    }

    boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was cancelled, so the screen stays.
        if (requestCode == MY_PERMISSIONS_REQUEST && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            close();
        }
    }

    void close() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.abc_slide_out_bottom);
    }
}
