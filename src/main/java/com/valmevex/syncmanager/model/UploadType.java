/*
 * Keeps the upload modes as one shared list of OptionMenuItems, with cover selected at class load.
 * getSelectType reads the chosen code, and reset restores cover.
 */
package com.valmevex.syncmanager.model;

import java.util.ArrayList;
import java.util.List;

public class UploadType {

    public static final int UPLOAD_COVER = 0;
    public static final int UPLOAD_MERGE = 1;

    public static List<OptionMenuItem> uploadTypes = new ArrayList<>();

    static {
        uploadTypes.add(new OptionMenuItem("手机通讯录覆盖网络(推荐)","",UPLOAD_COVER,true));
        uploadTypes.add(new OptionMenuItem("手机通讯录与网络合并","",UPLOAD_MERGE,false));
    }

    /**
     * If several items are selected, the last one in list order wins. If none is selected, the
     * result is 0, which is UPLOAD_COVER.
     */
    public static int getSelectType(){
        int selectType = 0;
        for(OptionMenuItem item : uploadTypes){
            if(item.isSelected) selectType = item.code;
        }
        return selectType;
    }

    public static void reset(){
        for(OptionMenuItem item : uploadTypes){
            // Cover becomes the only selected item.
            if(item.code == UPLOAD_COVER){
                item.isSelected = true;
            }else{
                item.isSelected = false;
            }
        }
    }
}
