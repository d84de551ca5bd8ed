/*
 * Callback interface for handing over a loaded bitmap together with the ImageView it belongs to.
 */
package com.cydelor.childtravel.photochoice;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    /**
     * 加载图片回调
     * @param iv
     * @param bm
     */
    public void resultImgCall(ImageView iv, Bitmap bm);

}
