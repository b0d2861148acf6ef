package com.lordavia.avatarmaker.sticker;

/**
 * One face mask choice: its thumbnail, the overlay drawn over the picture, and the faces mask
 * that cuts the face out of the capture.
 */
public class MaskItem {
    private int resId;
    private int maskRid;
    private int facesMaskRid;

    /**
     * Arguments follow MaskConstants at one index: thumbIds, maskIds, facesMaskIds; swapping two
     * of them shows the wrong drawable.
     */
    public MaskItem(int resId, int maskRid, int facesMaskRid) {
        this.resId = resId;
        this.maskRid = maskRid;
        this.facesMaskRid = facesMaskRid;
    }

    public int getResId() {
        return resId;
    }

    public int getMaskRid() {
        return maskRid;
    }

    public int getFacesMaskRid() {
        return facesMaskRid;
    }
}
