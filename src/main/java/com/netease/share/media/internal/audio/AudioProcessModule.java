/*
 * Wraps a native audio processor behind synchronized static methods, so create, process and free
 * calls are serialized on the class lock.
 */
package com.netease.share.media.internal.audio;

public class AudioProcessModule
{
	native static boolean Create(int channels, byte bits, boolean aec);

	native static int Process(byte[] data, int size, byte[] data_out);

	native static void Free();

	public synchronized static int processAudio(byte[] data, int size, byte[] data_out)
	{
		return Process(data, size, data_out);
	}

	public synchronized static void release()
	{
		Free();
	}

	public synchronized static boolean initialize(int channels, byte bits, boolean aec)
	{
		return Create(channels, bits, aec);
	}
}
