/*
 * Control interface for the audio service; its Stub returns itself from asBinder, so an in-process
 * binder is also the interface.
 */
package com.elnoren.video.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 音频播放服务的控制接口（本进程内绑定，Stub 即 Binder）
 */
public interface IMediaPlayerControler extends IInterface {

	boolean isPlaying() throws RemoteException;

	String getSeriesId() throws RemoteException;

	abstract class Stub extends Binder implements IMediaPlayerControler {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
