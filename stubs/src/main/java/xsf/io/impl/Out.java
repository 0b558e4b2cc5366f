// Stand-in for the maker's xsf library (not served by any registry): in-memory output sink.
package xsf.io.impl;

import xsf.io.IOut;

public class Out implements IOut {

	private final StringBuilder sb = new StringBuilder();

	public Out() {
	}

	@Override
	public void write(String text) {
		sb.append(text);
	}

	/** 内部缓冲区本身（调用方可直接清空、写入） */
	public StringBuilder stringBuilder() {
		return sb;
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
