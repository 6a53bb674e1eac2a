package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.utils.statistics.StatisticsTracker;

public class MarketTracerReceiver extends BroadcastReceiver {

	private String utmSource,utmCampaign,utmMedium,utmTerm,utmContent,gclid;
	@Override
	public void onReceive(Context context, Intent intent) {
		//拆分referrer
		try {
			if(intent != null && intent.getExtras() != null){
				String referrer = intent.getExtras().getString("referrer");
				if(referrer != null){
					String [] param = referrer.split("&");
					for (int i = 0; i < param.length; i++) {
						if(param[i] != null){
							String [] key_value = param[i].split("=");
							if(key_value.length < 2){
								continue;
							}
							if(key_value[0].equals("utm_source")){
								utmSource = key_value[1];
							}else if(key_value[0].equals("utm_campaign")){
								utmCampaign = key_value[1];
							}else if(key_value[0].equals("utm_medium")){
								utmMedium = key_value[1];
							}else if(key_value[0].equals("utm_term")){
								utmTerm = key_value[1];
							}else if(key_value[0].equals("utm_content")){
								utmContent = key_value[1];
							}else if(key_value[0].equals("gclid")){
								gclid = key_value[1];
							}
						}
					}
				}
				
				if(TextUtils.isEmpty(utmSource)){
					return;
				}
				StatisticsTracker StatisticsTracker = FeApplicationBase.getStatistics();
				StatisticsTracker.recordSource(utmSource);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
