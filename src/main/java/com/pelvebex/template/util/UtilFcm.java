/*
 * Fetches the Firebase instance ID token asynchronously and registers it with the server, together
 * with the session's device UUID and a subscriber id. The one-argument overload passes -1, which
 * makes the callback read the subscriber id from the session instead.
 */
package com.pelvebex.template.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class UtilFcm {

    public static void enviarTokenAlServidor(Context context) {
        enviarTokenAlServidor(-1, context);
    }

    /**
     * Obtiene el token de dispositivo y lo envia al servidor.
     */
    public static void enviarTokenAlServidor(long idSuscriptor, Context context) {
        // The listener runs later, so registration happens after this method has returned, not
        // during the call.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure only a warning is logged and nothing is sent, and there is no
                        // retry.
                        if (!task.isSuccessful()) {
                            Log.w("Tag", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        if (task.getResult() != null) {
                            String token = task.getResult().getToken();
                            String uuid = SesionUsuario.getInstancia().getUuid(context);

                            // -1 marks "no caller-given id", so the id is taken from the current
                            // session at callback time.
                            if (idSuscriptor == -1) {
                                FachadaSuscriptores.getInstancia().registrarDispositivo(uuid, token, SesionUsuario.getInstancia().getIdSuscriptor(context));
                            } else {
                                FachadaSuscriptores.getInstancia().registrarDispositivo(uuid, token, idSuscriptor);
                            }
                        }
                    }
                });
    }

}
