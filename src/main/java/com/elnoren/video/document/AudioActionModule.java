package com.elnoren.video.document;

/**
 * 音频播放服务接收的广播动作
 */
public class AudioActionModule {
	/** 继续播放（视频播放器关闭后恢复音频） */
	public static final String PLAY_ACTION = "com.elnoren.video.action.AUDIO_PLAY";
	/** 暂停播放（extra "isStop" 为 true 时同时停止服务） */
	public static final String PAUSE_ACTION = "com.elnoren.video.action.AUDIO_PAUSE";
}
