/*
 * Callbacks that FileObserver invokes with the affected path when a watched directory or file is
 * created, changed or deleted.
 */
package cn.dalvaro.dreamweb.monitor.file;

import java.io.File;

/**
 * 文件监听器<br>
 * 添加对目录、文件的创建、修改、删除的监听<br>
 */
public interface FileEventListener {
	void createDirector(File file);

	void updateDirector(File file);

	void deleteDirector(File file);

	void createFile(File file);

	void updateFile(File file);

	void deleteFile(File file);
}
