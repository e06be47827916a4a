package com.nordemex.mobile.isai.appbabyschool.vo;

import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;

import java.util.ArrayList;

/** The files of one upload area: their kind (1 images, 2 a video, 3 an audio) and the items. */
public class UploadFile {
    public int fileType;
    public ArrayList<PickPicListAdapter.Item> imageList = new ArrayList<>();

    public String[] getImagePathList() {
        return getPathList();
    }

    public String[] getVideoPathList() {
        return getPathList();
    }

    /** Each item's download URL once it is on the server, else its local path. */
    private String[] getPathList() {
        String[] paths = new String[imageList.size()];
        for (int i = 0; i < paths.length; i++) {
            PickPicListAdapter.Item item = imageList.get(i);
            paths[i] = item.serverPic == null || item.serverPic.isEmpty() ? item.imgPath : ApiHelper.getQiniuUrl(item.serverPic);
        }
        return paths;
    }
}
