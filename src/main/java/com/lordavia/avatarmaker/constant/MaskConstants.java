package com.lordavia.avatarmaker.constant;

import com.lordavia.avatarmaker.R;

/**
 * Face mask drawables, read together at the same index: the thumbnail, the overlay drawn over the
 * picture, and the faces mask that cuts the face out.
 */
public class MaskConstants {
    /**
     * The three arrays must keep the same length and order, since one index selects from all
     * three.
     */
    public static int[] thumbIds = {R.drawable.mask0, R.drawable.mask1, R.drawable.mask2, R.drawable.mask3};
    public static int[] maskIds = {R.drawable.mask0_0, R.drawable.mask1_0, R.drawable.mask2_0, R.drawable.mask3_0};
    public static int[] facesMaskIds = {R.drawable.mask0_1, R.drawable.mask1_1, R.drawable.mask2_1, R.drawable.mask3_1};
}
