package com.valmevex.syncmanager.model;

import java.util.Map;

/**
 * A time machine entry: when, the operation (0 delete, 1 update, 2 insert) and its contacts under
 * "contact" in extras.
 */
public class HistoryItem {
    public String timestamp;
    public int op;
    public Map<String, Object> extras;
}
