/*
 * Detects changes under one root path. It walks a FileEntity snapshot tree alongside a fresh
 * directory listing sorted by name and fires a listener callback for each created, changed or
 * deleted entry. The constructor takes the first snapshot. Each checkNodify merges the old and new
 * children level by level, then refreshes the snapshot so the next check compares against the
 * current state.
 */
package cn.dalvaro.dreamweb.monitor.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileObserver {
	private List<FileEventListener>	listeners	= new ArrayList<FileEventListener>();

	private final FileEntity		fileEntity;

	private final Comparator<File>		comparator	= new FileComparator();

	public FileObserver(String directory) {
		this(new File(directory));
	}

	public FileObserver(File rootFile) {
		this(new FileEntity(rootFile));
	}

	public FileObserver(FileEntity fileEntity) {
		this.fileEntity = fileEntity;
		this.fileEntity.refresh(fileEntity.getFile());

	}

	public void checkNodify() {
		File file = fileEntity.getFile();
		checkNodify(fileEntity, fileEntity.getChildFiles(), listFiles(file));
	}

	/**
	 * newIndex is a cursor into the new listing while the old children are walked in name order.
	 * Example: old [a, c], new [a, b, d]. a matches index 0, so it gets an update and a recursive
	 * check, and the cursor moves to 1. For c, b sorts before c and is created, then the cursor
	 * stops at d. Since c is not d, c is deleted. The trailing loop then creates d.
	 */
	private void checkNodify(FileEntity rootEntity, FileEntity[] childOld, File[] childNew) {
		int newIndex = 0;
		// 遍历当前子文件列表
		if(childOld!=null){
			for (FileEntity fileEntity : childOld) {
				// 检查是否有新增的文件添加到队列中
				for (; newIndex < childNew.length; newIndex++) {
					if (comparator.compare(fileEntity.getFile(), childNew[newIndex]) > 0) {
						FileEntity current = createEntity(childNew[newIndex]);
						// 执行创建方法
						create(current);
					} else {
						break;
					}
				}
				// 新旧文件列表在该位置存在交集
				if (newIndex < childNew.length && comparator.compare(fileEntity.getFile(), childNew[newIndex]) == 0) {
					// 执行修改方法
					update(fileEntity, childNew[newIndex]);
					// 检查子文件夹修改情况
					checkNodify(fileEntity, fileEntity.getChildFiles(), listFiles(childNew[newIndex]));
					// 移动游标到下一个元素
					newIndex++;
				} else {
					// 执行删除方法
					delete(fileEntity);
					// An empty listing makes the recursion report every descendant of the deleted
					// directory as deleted, after the directory itself.
					checkNodify(fileEntity, fileEntity.getChildFiles(), new File[0]);
				}
				fileEntity.refresh(fileEntity.getFile());
			}
		}
		while (childNew != null && newIndex < childNew.length) {
			FileEntity current = createEntity(childNew[newIndex++]);
			// 执行创建方法
			create(current);
		}
		// Re-reads the parent's children from disk so that created entries appear and deleted ones
		// drop out before the next check.
		rootEntity.refresh(rootEntity.getFile());
	}

	private void delete(FileEntity entity) {
		for (FileEventListener fileEventListener : listeners) {
			if (entity.isDirector()) {
				fileEventListener.deleteDirector(entity.getFile());
			} else {
				fileEventListener.deleteFile(entity.getFile());
			}
		}
	}

	/**
	 * Fires only when match sees a change in existence, type, modification time or length. Names
	 * are not compared because entries are paired by name.
	 */
	private void update(FileEntity entity, File current) {
		if (entity.match(current)) {
			for (FileEventListener fileEventListener : listeners) {
				if (entity.isDirector()) {
					fileEventListener.updateDirector(current);
				} else {
					fileEventListener.updateFile(current);
				}
			}
		}
	}

	/**
	 * 功能描述: 创建文件 <br>
	 * 
	 * @param current
	 */
	private void create(FileEntity current) {
		// For a new directory this also announces each descendant, parent first, using the subtree
		// that createEntity built.
		for (FileEventListener fileEventListener : listeners) {
			if (current.isDirector()) {
				fileEventListener.createDirector(current.getFile());
			} else {
				fileEventListener.createFile(current.getFile());
			}
		}
		// 创建子文件
		FileEntity[] fileEntities = current.getChildFiles();
			for (FileEntity fileEntity : fileEntities) {
				create(fileEntity);
			}
	}

	private File[] listFiles(File file) {
		File[] children = file==null?new File[0]:file.listFiles()==null?new File[0]:file.listFiles();
		// checkNodify merges by name, so the listing is sorted the same way as the snapshot.
		Arrays.sort(children, comparator);
		return children;
	}

	/**
	 * 功能描述: 创建文件实体及子实体。<br>
	 * 
	 * @param current
	 * @return
	 */
	private FileEntity createEntity(File current) {
		FileEntity currentFileEntity = new FileEntity(current);
		// 递归刷新生成子文件实体名称
		currentFileEntity.refresh(current);
		return currentFileEntity;
	}

	public void addListener(FileEventListener fileEventListener) {
		listeners.add(fileEventListener);
	}

	static class FileComparator implements Comparator<File> {
		FileComparator() {
		}

		@Override
		public int compare(File o1, File o2) {
			return o1.getName().compareTo(o2.getName());
		}
	}

}
