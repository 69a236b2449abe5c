/*
 * Checks and requests runtime permissions for a fragment and reports a single boolean back to it.
 * startForFragment packs the permission names into the "requested_permission" extra and launches
 * this activity for a result. onCreate keeps only the ungranted permissions. If any of them needs
 * a rationale it shows a dialog first; otherwise it requests them directly, or finishes with true
 * when none are missing. The system answer arrives in onRequestPermissionsResult under request
 * code 1, and every path ends in finishWithResult.
 */
package com.brirotix.photo.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brirotix.photo.rd.R;

import java.util.ArrayList;
import java.util.Arrays;

public class RuntimePermissionActivity extends AppCompatActivity {

    /**
     * Keeps the input order and returns an empty list when everything is already granted.
     */
    private ArrayList<String> getUngrantedPermissions(ArrayList<String> permissions) {
        ArrayList<String> ungrantedPermissions = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permission);
            }
        }
        return ungrantedPermissions;
    }

    /**
     * Takes only permissions that are already ungranted, and returns those for which the system
     * asks for an explanation first.
     */
    private ArrayList<String> getRationalePermissions(ArrayList<String> permissions) {
        ArrayList<String> rationalePermissions = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                rationalePermissions.add(permission);
            }
        }
        return rationalePermissions;
    }

    /**
     * Cancel, back and any other dismissal report false. Only Ok goes on to the system request,
     * with every ungranted permission.
     */
    private void showRationaleDialog(String message, final String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes after this click; the answer comes in onRequestPermissionsResult.
                ((AlertDialog) dialog).setOnDismissListener(null);
                requestPermissionsNow(permissions);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(false);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishWithResult(false);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishWithResult(false);
            }
        });
        builder.create().show();
    }

    /**
     * The first permission is required. A null varargs array yields a one-item list. The request
     * list uses the same extra key that later carries the boolean result.
     */
    public static void startForFragment(Fragment fragment, int requestCode, String permission, String... permissions) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, RuntimePermissionActivity.class);
        int additionalPermissionSize = permissions != null ? permissions.length : 0;
        ArrayList<String> permissionList = new ArrayList<>(additionalPermissionSize + 1);
        permissionList.add(permission);
        if (permissions != null) {
            permissionList.addAll(Arrays.asList(permissions));
        }
        intent.putStringArrayListExtra("requested_permission", permissionList);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void requestPermissionsNow(String[] permissions) {
        // Request code 1 is the only code that onRequestPermissionsResult handles itself.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    public void finishWithResult(boolean success) {
        Intent intent = new Intent();
        intent.putExtra("requested_permission", success);
        // The result code is RESULT_OK even on denial, so the caller must read the boolean extra
        // to learn the outcome.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<String> requestedPermissions = intent.getStringArrayListExtra("requested_permission");
        // The launching intent must carry the permission list; a missing extra gives null, and the
        // loop in getUngrantedPermissions then throws.
        ArrayList<String> ungrantedPermissions = getUngrantedPermissions(requestedPermissions);
        ArrayList<String> rationalePermissions = getRationalePermissions(ungrantedPermissions);
        if (!rationalePermissions.isEmpty()) {
            // The message is the string resource followed by the rationale permissions from index
            // 1 onward. For example, rationale list [A, B, C] gives "<text>, B, C".
            String message = getString(R.string.squarecamera__request_write_storage_permission_text);
            for (int i = 1; i < rationalePermissions.size(); i++) {
                message += ", " + rationalePermissions.get(i);
            }
            showRationaleDialog(message, ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]));
            return;
        }

        if (!ungrantedPermissions.isEmpty()) {
            requestPermissionsNow(ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]));
            return;
        }

        // Nothing is missing, so the activity reports success at once without showing any UI.
        finishWithResult(true);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                boolean isGranted = grantResults.length > 0;
                // All or nothing: one denial makes the result false, and so does an empty
                // grantResults array, which an interrupted request delivers.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                finishWithResult(isGranted);
                break;
            default:
                // Other request codes are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onStart() {
        super.onStart();
        setVisible(true);
    }

}
