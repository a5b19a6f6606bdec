package com.pelvebex.template;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvebex.template.activities.ActivityCargando;
import com.pelvebex.template.activities.SesionUsuario;
import com.pelvebex.template.fachadas.FachadaSuscriptores;
import com.pelvebex.template.modelo.Suscriptor;
import com.pelvebex.template.util.Constantes;
import com.pelvebex.template.util.UtilBadge;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFcmListenerService extends FirebaseMessagingService {
    
    private static final String TAG ="MyFcmListenerService";
    
    private static final String CHANNEL_ID_GENERAL="channel_id_general";
    
    
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        SharedPreferences sharedPreferences = getSharedPreferences("_", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("fb", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> mapData = remoteMessage.getData();

        String sIdNotificacion = mapData.get("idNotificacion");
        String sIdSuscriptor = mapData.get("idSuscriptor");
        
        String sTipoNotificacion = mapData.get("tipo");
        String sIdModuloAsociado = mapData.get("idModuloAsociado");
        String sIdAsociado = mapData.get("idAsociado");
        String sIdRespuesta = mapData.get("idRespuesta");
        String smessage = mapData.get("message");
        String sTitulo = mapData.get("title");
        String sBadge = mapData.get("badge");

        long idNotificacion = 0L;
        if (sIdNotificacion != null)
            idNotificacion = Long.parseLong(sIdNotificacion);
        
        long idSuscriptor = -1L;
        if (sIdSuscriptor != null)
            idSuscriptor = Long.parseLong(sIdSuscriptor);

        int tipoNotificacion = -1;
        if (sTipoNotificacion != null)
            tipoNotificacion = Integer.parseInt(sTipoNotificacion);
        
        Integer idModuloAsociado = null;
        try{
            idModuloAsociado = Integer.parseInt(sIdModuloAsociado);
        }
        catch (NumberFormatException ignored){}

        Integer idAsociado = null;
      try{
            idAsociado = Integer.parseInt(sIdAsociado);
        }
        catch (NumberFormatException ignored){}

        Long idRespuesta = null;
        try{
            idRespuesta = Long.parseLong(sIdRespuesta);
        }
        catch (NumberFormatException ignored){}

        Integer badge = null;
        try{
            badge = Integer.parseInt(sBadge);
        }
        catch (NumberFormatException ignored){}
        
        sendNotification(idNotificacion, idSuscriptor, tipoNotificacion, idModuloAsociado, idAsociado, idRespuesta, sTitulo, smessage, badge);

    }


    private void sendNotification(long idNotificacion, long idSuscriptor, int tipoNotificacion, Integer idModuloAsociado, Integer idAsociado, Long idRespuesta, String sTitulo, String message, Integer badge) {
        Intent intent = new Intent(this, ActivityCargando.class);
        if (idModuloAsociado != null) {
            intent.putExtra("idModuloAsociado", idModuloAsociado);
            
            if (idAsociado != null) {
                intent.putExtra("idAsociado", idAsociado);
            }


            if (idRespuesta != null) {
                intent.putExtra("idRespuesta", idRespuesta);
            }
            intent.putExtra("idNotificacion", idNotificacion);
            intent.putExtra("tipoNotificacion", tipoNotificacion);
        }
        intent.putExtra("actividadAbiertaDesdeNotificacion",true);
        intent.putExtra("idSuscriptor", idSuscriptor);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        
        String textoTitulo = sTitulo==null?getResources().getString(R.string.nombre_app):sTitulo;

        String channelId = createNotificationChannel(getResources().getString(R.string.nombre_app), this);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notificacion_grande)
                .setContentTitle(textoTitulo)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setTicker(message);


        NotificationManager notificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.notify((int) idNotificacion, notificationBuilder.build());
        }


        Context context = getApplicationContext();
        SesionUsuario sesionUsuario = SesionUsuario.getInstancia();

        UtilBadge.setBadge(context, badge);
        Suscriptor suscriptor = sesionUsuario.getSuscriptor();
        if (suscriptor != null) {
            suscriptor.setNotificacionesSinLeer(badge);
            Intent intentActualizarCuenta = new Intent("actualizarCuenta");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentActualizarCuenta);
        }


        // Log the opening offline depending on the notification type
        switch (tipoNotificacion){
            case Constantes.NOTIFICACION_TIPO_SISTEMA:
            default: break;

            case Constantes.NOTIFICACION_TIPO_INSTITUCIONAL: FachadaSuscriptores.getInstancia().logOffline(sesionUsuario.getIdSuscriptor(context), Constantes.LOG_NOTIFICACION_RECIBIDA, idNotificacion ,context); break;

            case Constantes.NOTIFICACION_TIPO_RESPUESTA: FachadaSuscriptores.getInstancia().logOffline(sesionUsuario.getIdSuscriptor(context), Constantes.LOG_RESPUESTA_RECIBIDA, idRespuesta ,context); break;

        }

    }
    public static String createNotificationChannel(String textoTitulo, Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library

        String channelId;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        channelId = CHANNEL_ID_GENERAL;


        NotificationChannel channel = new NotificationChannel(channelId, textoTitulo, importance);
        channel.setDescription(textoTitulo);
        channel.enableVibration(true);
        // Register the channel with the system; you can't change the importance or other notification behaviors after this
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);


        return channelId;
    }
}
