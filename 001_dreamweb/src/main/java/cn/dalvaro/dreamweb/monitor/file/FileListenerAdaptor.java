/*
 * Implements every FileEventListener callback as an empty method. A subclass overrides only the
 * events it needs, and the remaining callbacks do nothing.
 */
package cn.dalvaro.dreamweb.monitor.file;

import java.io.File;

/**
 * 提供默认方法，不需要实现Listener所有方法
 */
public class FileListenerAdaptor implements FileEventListener {
	public FileListenerAdaptor() {
	}

	@Override
	public void createDirector(File file) {
	}

	@Override
	public void updateDirector(File file) {
	}

	@Override
	public void deleteDirector(File file) {
	}

	@Override
	public void createFile(File file) {
	}

	@Override
	public void updateFile(File file) {
	}

	@Override
	public void deleteFile(File file) {
	}
}
