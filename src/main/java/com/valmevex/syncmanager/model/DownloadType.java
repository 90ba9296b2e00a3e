/*
 * Keeps the download modes as one shared list of OptionMenuItems, with cover selected at class
 * load. getSelectType reads the chosen mode's code, and reset puts the choice back to cover.
 */
package com.valmevex.syncmanager.model;

import java.util.ArrayList;
import java.util.List;

public class DownloadType {

    public static final int DOWNLOAD_COVER = 0;
    public static final int DOWNLOAD_MERGE = 1;

    /**
     * This list is static and public, so every caller sees and changes the same items and their
     * isSelected flags.
     */
    public static List<OptionMenuItem> downloadTypes = new ArrayList<>();

    static {
        downloadTypes.add(new OptionMenuItem("网络通讯录覆盖手机(推荐)","",DOWNLOAD_COVER,true));
        downloadTypes.add(new OptionMenuItem("网络通讯录与手机合并","",DOWNLOAD_MERGE,false));
    }

    /**
     * If several items are selected, the last one in list order wins. If none is selected, the
     * result is 0, which is DOWNLOAD_COVER.
     */
    public static int getSelectType(){
        int selectType = 0;
        for(OptionMenuItem item : downloadTypes){
            if(item.isSelected) selectType = item.code;
        }
        return selectType;
    }

    public static void reset(){
        for(OptionMenuItem item : downloadTypes){
            if(item.code == DOWNLOAD_COVER){
                item.isSelected = true;
            }else{
                item.isSelected = false;
            }
        }
    }
}
