/*
 * Reads ShadowLog's entries for the tag Unity in the order they were logged, one per message, as
 * the UnityPlayer stub writes them.
 */
package com.brimemex.lhrg;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the game was sent through UnityPlayer.UnitySendMessage, as "obj.method(msg)". */
final class UnityMessages {
    static List<String> all() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
