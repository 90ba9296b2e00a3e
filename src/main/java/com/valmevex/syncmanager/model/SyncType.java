/*
 * Holds the four automatic sync frequencies as one shared, mutable list, with instant sync
 * selected at class load. SyncCore compares its stored sync_freq setting against these codes.
 */
package com.valmevex.syncmanager.model;

import java.util.ArrayList;
import java.util.List;

public class SyncType {

    public static final int SYNC_WHEN_CHANGED = 0;
    public static final int SYNC_EVERY_DAY = 1;
    public static final int SYNC_EVERY_WEEK = 2;
    /**
     * SyncCore also falls back to SYNC_CLOSE when no frequency has been stored.
     */
    public static final int SYNC_CLOSE = 3;

    public static List<OptionMenuItem> syncTypes = new ArrayList<>();

    static {
        syncTypes.add(new OptionMenuItem("即时同步","即刻监控手机和云端的数据变化，有任何修改立刻同步",SYNC_WHEN_CHANGED,true));
        syncTypes.add(new OptionMenuItem("每日同步一次","每隔一天，通讯录都会自动帮您备份一次数据",SYNC_EVERY_DAY,false));
        syncTypes.add(new OptionMenuItem("每周同步一次","每隔一周，通讯录都会自动帮您备份一次数据",SYNC_EVERY_WEEK,false));
        syncTypes.add(new OptionMenuItem("关闭智能同步","用户完全手动进行同步操作",SYNC_CLOSE,false));
    }

    /**
     * The last selected item in list order wins. With none selected, the result is 0, which is
     * SYNC_WHEN_CHANGED.
     */
    public static int getSelectType(){
        int selectType = 0;
        for(OptionMenuItem item : syncTypes){
            if(item.isSelected) selectType = item.code;
        }
        return selectType;
    }

    /**
     * Leaves exactly one item selected, the instant-sync one, and all others cleared.
     */
    public static void reset(){
        for(OptionMenuItem item : syncTypes){
            if(item.code == SYNC_WHEN_CHANGED){
                item.isSelected = true;
            }else{
                item.isSelected = false;
            }
        }
    }
}
