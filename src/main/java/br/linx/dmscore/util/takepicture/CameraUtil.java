package br.linx.dmscore.util.takepicture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.List;

public final class CameraUtil {

    private CameraUtil() {
    }

    /**
     * Opens a camera app that saves the photo at destino and answers the activity with
     * codigoRequisicao. With cameraInterna the device's own (system) camera is used when there is
     * one; otherwise Android lets the user pick among the installed camera apps.
     */
    public static void takePicture(Activity activity, Uri destino, int codigoRequisicao, boolean cameraInterna) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destino);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (cameraInterna) {
            List<ResolveInfo> cameras = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo camera : cameras) {
                if ((camera.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    intent.setClassName(camera.activityInfo.packageName, camera.activityInfo.name);
                    break;
                }
            }
        }
        try {
            activity.startActivityForResult(intent, codigoRequisicao);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Nenhum aplicativo de câmera disponível.", Toast.LENGTH_SHORT).show();
        }
    }
}
