package com.cisco.veop.sf_ui.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.cisco.veop.sf_sdk.log.ObjectCopyUtil;
import com.cisco.veop.sf_ui.utils.StackFactory.StackEntry;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The row form of a navigation frame in t_session_frames. Arguments and state are stored as the
 * text form of their Java serialization.
 */
public final class SessionFrameCodec
{
    private static final int MODE_PERSISTENT = 0;
    private static final int MODE_TRANSIENT = 1;

    /**
     * The columns a frame is read from, and their table.
     */
    @SuppressWarnings("unchecked")
    public static final Pair<String, String>[] FRAME_COLUMNS = new Pair[]
            { new Pair<String, String>("c_time, c_mode, c_tag, c_class, c_params, c_state", "t_session_frames") };

    private SessionFrameCodec()
    {
    }

    /**
     * A frame that is not persistent gets c_mode 1, which the next session deletes.
     */
    public static ContentValues toContentValues(long now, boolean persistent, StackEntry entry)
    {
        ContentValues values = new ContentValues();
        values.put("c_time", now);
        values.put("c_mode", persistent ? MODE_PERSISTENT : MODE_TRANSIENT);
        values.put("c_tag", entry.tag);
        values.put("c_class", entry.className);
        values.put("c_params", (entry.params == null) ? null : ObjectCopyUtil.serializeToString((Serializable) entry.params));
        values.put("c_state", (String) serializeState((Serializable) entry.state, persistent));
        return values;
    }

    @SuppressWarnings("unchecked")
    public static StackEntry fromCursor(Cursor cursor)
    {
        return new StackEntry(cursor.getString(cursor.getColumnIndexOrThrow("c_tag")),
                cursor.getString(cursor.getColumnIndexOrThrow("c_class")),
                (List<Serializable>) ObjectCopyUtil.deserializeFromString(cursor.getString(cursor.getColumnIndexOrThrow("c_params"))),
                (Map<String, Serializable>) ObjectCopyUtil.deserializeFromString(cursor.getString(cursor.getColumnIndexOrThrow("c_state"))));
    }

    /**
     * Both modes are encoded the same way; the mode itself is kept in c_mode.
     */
    public static Object serializeState(Serializable state, boolean persistent)
    {
        return (state == null) ? null : ObjectCopyUtil.serializeToString(state);
    }
}
