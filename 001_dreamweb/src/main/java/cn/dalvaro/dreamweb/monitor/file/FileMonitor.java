/*
 * Repeatedly asks each registered FileObserver to compare its snapshot with the disk, then sleeps
 * intervalTime milliseconds, 10 seconds by default. run() never returns, so it holds whichever
 * thread calls it.
 */
package cn.dalvaro.dreamweb.monitor.file;

import java.util.ArrayList;
import java.util.List;

public class FileMonitor implements Runnable {
	private List<FileObserver>	fileObservers	= new ArrayList<FileObserver>();
	private long				intervalTime;

	public FileMonitor() {
		this(10 * 1000L); // 默认的内部是10秒
	}

	public FileMonitor(long intervalTime) {
		this.intervalTime = intervalTime;
	}

	/**
	 * @return the fileObservers
	 */
	public List<FileObserver> getFileObservers() {
		return fileObservers;
	}

	public void addFileObservers(FileObserver fileObserver) {
		this.fileObservers.add(fileObserver);
	}

	public void setIntervalTime(long time) {
		this.intervalTime = time;
	}

	@Override
	public void run() {
		while (true) {
			for (FileObserver fileObserver : fileObservers) {
				fileObserver.checkNodify();
			}
			try {
				// An interrupt only ends the current sleep early; polling continues.
				Thread.sleep(intervalTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
