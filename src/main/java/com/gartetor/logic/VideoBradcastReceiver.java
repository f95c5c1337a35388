/*
 * Turns video and audio broadcasts into statistics events. The intent action chooses between play
 * video, download video and play audio, and for video the "module" extra chooses which StatWrapper
 * event is sent. Ids and names from the extras are put into name-value pairs and encoded with
 * NetUtil.encodeParams before the StatWrapper call.
 */
package com.gartetor.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VideoBradcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(VideoModuleConfig.ACTION_PLAY_VIDEO)){
			// An intent without a "module" extra yields -1, which matches no branch, so nothing is
			// recorded.
			int module = intent.getIntExtra("module", -1);
			// Module 1 sends names as well as ids; modules 3 and 4 send only videoId and seriesId,
			// each to a different event.
			if(module == 1){
				String videoId = intent.getStringExtra("videoId");
				String videoName = intent.getStringExtra("videoName");
				String seriesName = intent.getStringExtra("seriesName");
				String seriesId = intent.getStringExtra("seriesId");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("videoId", videoId));
				params.add(new BasicNameValuePair("videoName", videoName));
				params.add(new BasicNameValuePair("seriesName", seriesName));
				params.add(new BasicNameValuePair("seriesId", seriesId));
				StatWrapper.onOpenCourseShowVideo(context, NetUtil.encodeParams(params));
			} else if(module == 3){
				String videoId = intent.getStringExtra("videoId");
				String seriesId = intent.getStringExtra("seriesId");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("videoId", videoId));
				params.add(new BasicNameValuePair("seriesId", seriesId));
				StatWrapper.onVideoPlayVideo(context, NetUtil.encodeParams(params));
			} else if(module == 4){
				String videoId = intent.getStringExtra("videoId");
				String seriesId = intent.getStringExtra("seriesId");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("videoId", videoId));
				params.add(new BasicNameValuePair("seriesId", seriesId));
				StatWrapper.onPlayVideoOnLine(context, NetUtil.encodeParams(params));
			}
		} else if(intent.getAction().equals(VideoModuleConfig.ACTION_DOWNLAOD_VIDEO)){
			// Only module 1 has a download event; other modules are ignored.
			int module = intent.getIntExtra("module", -1);
			if(module == 1){
				String videoId = intent.getStringExtra("videoId");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("videoId", videoId));
				// This is the one event that is skipped when videoId is absent.
				if (videoId != null) {
					StatWrapper.onOpenCourseDownloadVideo(context, NetUtil.encodeParams(params));
				}
			}
		}else if(intent.getAction().equals(VideoModuleConfig.ACTION_PLAY_AUDIO)){
			// The audio action does not read "module"; seriesId and audioId are always sent to
			// onListenAudio.
			String seriesId = intent.getStringExtra("seriesId");
			String audioId = intent.getStringExtra("audioId");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("seriesId", seriesId));
			params.add(new BasicNameValuePair("audioId", audioId));
			StatWrapper.onListenAudio(context, NetUtil.encodeParams(params));
		}
	}

	
}
