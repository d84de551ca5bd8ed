// A small replacement of the JChat UI kit's SortConvList (io.jchat), which cannot be had here:
// orders conversations newest first.
package io.jchat.android.tools;

import java.util.Comparator;

import cn.jpush.im.android.api.model.Conversation;

public class SortConvList implements Comparator<Conversation> {

	@Override
	public int compare(Conversation a, Conversation b) {
		return Long.compare(b.getLastMsgDate(), a.getLastMsgDate());
	}
}
