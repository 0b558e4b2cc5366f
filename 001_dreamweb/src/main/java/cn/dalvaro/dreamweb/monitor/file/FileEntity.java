/*
 * Holds a snapshot of one file or directory: whether it exists, its name, whether it is a
 * directory, its modification time and its length, with a directory's length recorded as 0.
 * refresh re-reads the snapshot and, for an existing path, rebuilds the whole child tree sorted by
 * name. match re-reads only this entry's own attributes and reports whether any of them changed.
 * FileObserver keeps a tree of these snapshots and compares it with the disk.
 */
package cn.dalvaro.dreamweb.monitor.file;

import java.io.File;
import java.util.Arrays;

public class FileEntity {

	/**
	 * 实体文件
	 */
	private File       file;
	/**
	 * 文件名称
	 */
	private String     name;
	/**
	 * 子文件列表
	 */
	private FileEntity[] childFiles;
	/**
	 * 文件是否存在
	 */
	private boolean    exists;
	/**
	 * 是否是文件夹
	 */
	private boolean    isDirector;
	/**
	 * 文件修改时间
	 */
	private long       lastModified;
	/**
	 * 文件大小
	 */
	private long       length;

	/**
	 * Unlike refresh, the constructor leaves childFiles null. It also leaves name null when the
	 * file does not exist.
	 */
	public FileEntity(File file) {
		this.file = file;
		this.exists = this.file.exists();
		if (this.exists) {
			this.name=file.getName();
		}
		this.isDirector = this.file.isDirectory();
		this.lastModified = file.lastModified();
		this.length = this.isDirector ? 0 : file.length();
	}

	/**
	 * 功能描述: 刷新当前文件实体数据<br>
	 * @param file
	 */
	public void refresh(File file) {
		this.file = file;
		this.exists = this.file.exists();
		if (this.exists) {
			this.name=file.getName();
			// The subtree is rebuilt recursively on every refresh, so the cost grows with the
			// number of descendants.
			this.childFiles = doChildFile(file);
		}
		this.isDirector = this.file.isDirectory();
		this.lastModified = file.lastModified();
		this.length = this.isDirector ? 0 : file.length();
	}

	/**
	 * 功能描述: 匹配当前文件与传进来的文件是否一致<br>
	 * @param file
	 * @return
	 */
	public boolean match(final File file) {
		// The old values are kept for the comparison, but match also overwrites the snapshot, so a
		// second call on an unchanged file returns false. For a missing file every attribute
		// becomes false or 0. For example, a deleted 120-byte file changes exists from true to
		// false and length from 120 to 0, so match returns true. The name is reassigned but is not
		// compared.
		boolean origExists = this.exists;
		long origLastModified = this.lastModified;
		boolean origDirectory = this.isDirector;
		long origLength = this.length;
		this.name=file.getName();
		this.exists = file.exists();
		this.isDirector = this.exists ? file.isDirectory() : false;
		this.lastModified = this.exists ? file.lastModified() : 0;
		this.length = this.exists ? (this.isDirector ? 0 : file.length()) : 0;
		return this.exists != origExists || this.lastModified != origLastModified || this.isDirector != origDirectory || this.length != origLength;
	}

	/**
	 * 功能描述: 递归生成子文件列表信息<br>
	 * @param file
	 * @return
	 */
	private FileEntity[] doChildFile(File file) {
		// listFiles returns null for a non-directory, which gives an empty array here.
		File [] childFiles = file.listFiles();
		if (childFiles != null && childFiles.length > 0) {
			// In name order, as FileObserver merges the snapshot with a sorted listing.
			Arrays.sort(childFiles, new FileObserver.FileComparator());
			 FileEntity[] fileEntities=new FileEntity[childFiles.length];
			for (int i = 0; i < childFiles.length; i++) {
				fileEntities[i]=new FileEntity(childFiles[i]);
				  FileEntity[] subfileEntities=doChildFile(childFiles[i]);
				  fileEntities[i].setChildFiles(subfileEntities);
			}
			return fileEntities;
		}
		return new FileEntity[0];
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public FileEntity[] getChildFiles() {
		return childFiles;
	}

	public void setChildFiles(FileEntity[] childFiles) {
		this.childFiles = childFiles;
	}

	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public boolean isDirector() {
		return isDirector;
	}

	public void setDirector(boolean isDirector) {
		this.isDirector = isDirector;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
