package com.welvotec.bastos.catecismo;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class AlarmService extends IntentService {
    private NotificationManager mManager;
    
    /**
     * Ten minutes in milliseconds: 1000 × 60 × 10 = 600000.
     */
    public static long INTERVALO_NOTIFICACAO = 1000 * 60 * 10;  // 1000 equivale a 1 segundo

    public AlarmService() {
        super("AlarmService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        String[] conteudo = getConteudo();
        boolean notificar = false;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = sp.edit();
        
        
        Calendar calendar = Calendar.getInstance();
        
        String stringHoraAtualNotificacao = "";
		int ano = calendar.get(Calendar.YEAR);
		int diaMes = calendar.get(Calendar.DAY_OF_YEAR);
		int horaMes = calendar.get(Calendar.HOUR_OF_DAY);
		
		int diaSemana = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar.SUNDAY is 1, so a notification is only posted when the service runs on a
		// Sunday; other days nothing is written or shown.
		if(diaSemana == 1){//verifica se é domingo
			// Concatenation has no padding, so the key's width varies: day 5 hour 9 of 2024 gives
			// 202459, day 45 hour 9 gives 2024459. Different dates can produce the same number.
			stringHoraAtualNotificacao = "" + ano + diaMes + horaMes;//ano, dia do ano e hora concatenados

			long longHoraAtualNotificacao = Long.valueOf(stringHoraAtualNotificacao);
			Long ultimoHorarioNotificacao = Long.valueOf(sp.getLong("DATA_HORA_NOTIFICACAO", Long.valueOf( "" + ano + (diaMes + 2) + horaMes)));
			
			notificar = true;
			// Stores day of year plus one, written before the notification is built; on the last
			// day of the year this still yields day 366 or 367, not a new year.
			ed.putLong("DATA_HORA_NOTIFICACAO", Long.valueOf( "" + ano + (diaMes + 1) + horaMes));
			ed.commit();
		}
		
        if(notificar) {
        	NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        	
        	Intent intent2 = new Intent(getApplicationContext(), MainActivity.class);

        	PendingIntent pendingIntent2 = PendingIntent.getActivity(getApplicationContext(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        	
        	int contador = 11;
        	
        	Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setAutoCancel(true);
            // Each entry needs at least two elements: title at index 0, text at index 1.
            builder.setContentTitle(conteudo[0]);
            builder.setTicker(conteudo[0]+ " - "  + conteudo[1]);
            builder.setContentText(conteudo[1]);
            builder.setSmallIcon(R.drawable.icon);
            builder.setContentIntent(pendingIntent2);
            builder.setOngoing(false);
            
            builder.setSubText(conteudo[0]+ " - "  + conteudo[1]);
            builder.build();

            Notification not = new Notification(R.drawable.icon, conteudo[0]+ " - "  + conteudo[1], System.currentTimeMillis());
            
            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            
            Notification myNotication;
            myNotication = builder.getNotification();
            // A fixed id of 11 makes each new notification replace the previous one instead of
            // stacking.
            manager.notify(contador,myNotication);
        }
    }

	public String[] getConteudo() {
		ArrayList<String[]> listaConteudos = getListaConteudo();
    	
        // Bounds are inclusive, so the list must hold at least 538 entries or get throws
        // IndexOutOfBoundsException.
        int indiceSorteado = getRandomNumberFrom(0, 537);
        String[] conteudoSorteado = listaConteudos.get(indiceSorteado);
		return conteudoSorteado;
	}
	
	public int getRandomNumberFrom(int min, int max) {
        Random foo = new Random();
        // nextInt excludes its bound, hence the +1: with 0 and 537 the result ranges over 0..537.
        int randomNumber = foo.nextInt((max + 1) - min) + min;

        return randomNumber;
    }

}
